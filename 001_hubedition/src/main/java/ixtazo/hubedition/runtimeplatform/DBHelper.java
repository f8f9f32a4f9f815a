/*
 * Static helpers that build commands and parameters bound to a transaction, run them as queries,
 * scalars or updates, and time each run so that runs slower than QueryTreshold milliseconds are
 * written to the general log under "SLOWSQL". Most execute methods first pass the command to
 * DBTransactionManager.cleanParameterSyntax and then call logSlowQuery with a start time taken
 * before execution; the DontClean and WithoutSlowSqlLog variants skip one of those steps. The
 * database kind from DBTransactionManager selects Oracle parameter values and connection string
 * templates, and three regular expressions read fields back out of connection strings.
 */
package ixtazo.hubedition.runtimeplatform;

import java.sql.SQLException;
import java.sql.Types;
import java.util.regex.Pattern;

import ixtazo.hubedition.runtimeplatform.db.DbCommand;
import ixtazo.hubedition.runtimeplatform.db.DbParameter;
import ixtazo.hubedition.runtimeplatform.db.DbTransaction;
import ixtazo.hubedition.runtimeplatform.db.OSResultSet;
import ixtazo.hubedition.runtimeplatform.db.RecordList;
import ixtazo.hubedition.runtimeplatform.db.RtDbHelper;
import ixtazo.hubedition.runtimeplatform.log.GeneralLog;
import ixtazo.hubedition.runtimeplatform.log.GeneralLogType;
import ixtazo.hubedition.util.ClassUtils;
import ixtazo.hubedition.util.DateTime;
import ixtazo.hubedition.util.Match;
import ixtazo.hubedition.util.RegexUtils;
import ixtazo.hubedition.util.StringUtils;

public class DBHelper
{

    public DBHelper()
    {
    }

    /**
     * Builds the command on the transaction's own connection and attaches the transaction, so the
     * statement runs inside it; the timeout is read from DBTransactionManager on each call, so a
     * change there affects commands created afterwards.
     */
    public static DbCommand createCommand(DbTransaction tr, String commandText)
        throws InvalidDBTransactionManagerAccess, SQLException
    {
        DbCommand command = new DbCommand(tr.getConnection());
        command.setTransaction(tr);
        command.setCommandText(commandText);
        command.setCommandTimeout(DBTransactionManager.getQueryTimeout());
        return command;
    }

    /**
     * Creates a command with empty text that the caller fills in later, as
     * sqlServerTransactionExists does.
     */
    public static DbCommand createCommand(DbTransaction tr)
        throws InvalidDBTransactionManagerAccess, SQLException
    {
        return createCommand(tr, "");
    }

    private static void setCorrectDBType(int type, DbParameter param)
    {
        param.setDbType(type);
    }

    /**
     * When the command already has a parameter with this name, that existing parameter is returned
     * unchanged, so a duplicate name keeps its first value and type; otherwise the new parameter
     * is filled, added and returned.
     */
    public static DbParameter addParameter(DbCommand command, String name, int dbType, Object value)
        throws Exception, InvalidDBTransactionManagerAccess
    {
        DbParameter param = command.createParameter();
        param.setName(name);
        setCorrectDBType(dbType, param);
        if(command.hasParameter(name))
            return command.getParameter(name);
        Object nullValue = null;
        if(value == null)
            param.setValue(nullValue);
        else
        {
            // The space substitution applies only when the type is VARCHAR; an empty string given
            // with any other type is passed unchanged.
            String s;
            // On Oracle, empty string values are sent as a single space
            if(DBTransactionManager.getDatabaseKind() == DBKind.Oracle && dbType == Types.VARCHAR && (s = (String)ClassUtils.safeCast(value, java.lang.String.class)) != null && s.length() == 0)
                param.setValue(" ");
            else
                param.setValue(value);
        }
        // On Oracle an empty Object array is replaced by a null value with size 0; a non-empty
        // array keeps the value set above.
        if(DBTransactionManager.getDatabaseKind() == DBKind.Oracle && value != null && (java.lang.Object[].class).isInstance(value) && ((Object[])value).length == 0)
        {
            param.setValue(nullValue);
            param.setSize(0);
        }
        command.addParameter(param);
        return param;
    }

    public static DbParameter addParameter(DbCommand command, String name, Object value)
        throws Exception, InvalidDBTransactionManagerAccess
    {
        // Uses VARCHAR when no type is given.
        return addParameter(command, name, Types.VARCHAR, value);
    }

    /**
     * Boxes the int and delegates, so the same duplicate-name and Oracle rules apply.
     */
    public static DbParameter addParameter(DbCommand command, String name, int dbType, int value)
        throws Exception
    {
        return addParameter(command, name, dbType, new Integer(value));
    }

    /**
     * Boxes the boolean and delegates to the Object overload.
     */
    public static DbParameter addParameter(DbCommand command, String name, int dbType, boolean value)
        throws Exception
    {
        return addParameter(command, name, dbType, new Boolean(value));
    }

    /**
     * Unlike executeReader, this runs the query without cleaning parameter syntax and without
     * associating the result set with the transaction; only the slow-query check is added.
     */
    public static OSResultSet createAndFillDataSet(DbCommand command, String logDescr, boolean customLog)
        throws InvalidReleaseException, SQLException, Exception
    {
        DateTime start = new DateTime();
        OSResultSet rs = command.executeQuery();
        logSlowQuery(start, logDescr, customLog);
        return rs;
    }

    public static OSResultSet createAndFillDataSet(DbCommand command)
        throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
    {
        return createAndFillDataSet(command, null, false);
    }

    /**
     * With useOracleMultiLine true the parameter syntax is cleaned before execution; the reader is
     * then registered with the current DBTransactionManager against the command's transaction.
     * With dontLog true no slow-query check is made here, leaving the timing to the caller.
     */
    public static OSResultSet executeReader(DbCommand command, String logDescr, boolean customLog, boolean useOracleMultiLine, boolean dontLog)
        throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
    {
        DateTime start = new DateTime();
        if(useOracleMultiLine)
            DBTransactionManager.cleanParameterSyntax(command);
        OSResultSet reader = command.executeQuery();
        DBTransactionManager.getCurrent().associateReader(command.getTransaction(), reader);
        if(!dontLog)
            logSlowQuery(start, logDescr, customLog);
        return reader;
    }

    public static void executeAdvancedQuery(RecordList recordList, DbCommand command, String logDescription)
        throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
    {
        executeQuery(recordList, command, logDescription, false);
    }

    public static void executeSimpleQuery(RecordList recordList, DbCommand command, String logDescription)
        throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
    {
        executeQuery(recordList, command, logDescription, true);
    }

    public static void newExecuteSimpleQuery(RecordList recordList, DbCommand command, String logDescription)
        throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
    {
        executeQuery(recordList, command, logDescription, false);
    }

    /**
     * The newRead flag is passed on as useOracleMultiLine, so executeSimpleQuery cleans parameter
     * syntax and the other two wrappers do not. Logging inside executeReader is turned off so each
     * query gets a single slow-query check, made here with the caller's description and customLog
     * true, which leaves the description without the "OS: " prefix.
     */
    private static void executeQuery(RecordList recordList, DbCommand command, String logDescription, boolean newRead)
        throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
    {
        DateTime startTimeStamp = new DateTime();
        recordList.setReader(executeReader(command, "", true, newRead, true));
        logSlowQuery(startTimeStamp, logDescription, true);
    }

    /**
     * Cleans parameter syntax and runs the slow-query check.
     */
    public static OSResultSet executeReader(DbCommand command, String logDescr, boolean customLog)
        throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
    {
        return executeReader(command, logDescr, customLog, true, false);
    }

    public static OSResultSet executeReader(DbCommand command)
        throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
    {
        return executeReader(command, null, false);
    }

    /**
     * Cleans parameter syntax before executing, unlike executeScalarDontCleanParameters; the
     * result is whatever DbCommand.executeScalar returns.
     */
    public static Object executeScalar(DbCommand command, String logDescr, boolean customLog)
        throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
    {
        DateTime start = new DateTime();
        DBTransactionManager.cleanParameterSyntax(command);
        Object result = command.executeScalar();
        logSlowQuery(start, logDescr, customLog);
        return result;
    }

    /**
     * Skips parameter cleaning; any slow-query entry uses the caller name found on the stack, with
     * the "OS: " prefix.
     */
    public static Object executeScalarDontCleanParameters(DbCommand command)
        throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
    {
        DateTime start = new DateTime();
        Object result = command.executeScalar();
        logSlowQuery(start, null, false);
        return result;
    }

    public static Object executeScalar(DbCommand command)
        throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
    {
        return executeScalar(command, null, false);
    }

    /**
     * Returns the count from DbCommand.execute; dontLog true suppresses the slow-query check,
     * which executeNonQueryWithoutSlowSqlLog relies on.
     */
    private static int executeNonQuery(DbCommand command, String logDescr, boolean customLog, boolean dontLog)
        throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
    {
        DateTime start = new DateTime();
        DBTransactionManager.cleanParameterSyntax(command);
        int result = command.execute();
        if(!dontLog)
            logSlowQuery(start, logDescr, customLog);
        return result;
    }

    /**
     * Runs the command text as written, with no parameter cleaning, and always makes the
     * slow-query check.
     */
    public static int executeNonQueryDontCleanParameters(DbCommand command, String logDescr, boolean customLog)
        throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
    {
        DateTime start = new DateTime();
        int result = command.execute();
        logSlowQuery(start, logDescr, customLog);
        return result;
    }

    public static int executeNonQueryWithoutSlowSqlLog(DbCommand command)
        throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
    {
        return executeNonQuery(command, null, false, true);
    }

    public static int executeNonQuery(DbCommand command, String logDescr, boolean customLog)
        throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
    {
        return executeNonQuery(command, logDescr, customLog, false);
    }

    public static int executeNonQuery(DbCommand command)
        throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
    {
        return executeNonQuery(command, null, false, false);
    }

    /**
     * Maps the current database kind to a parameter type name; any kind other than SqlServer or
     * Oracle throws, and because DBKind.toString gives null for unknown codes the message then
     * ends in "null".
     */
    public static String dbParameterType()
        throws Exception, InvalidDBTransactionManagerAccess
    {
        switch(DBTransactionManager.getDatabaseKind())
        {
        default:
            throw new Exception((new StringBuilder()).append("Unknown dbkind: ").append(DBKind.toString(DBTransactionManager.getDatabaseKind())).toString());

        case DBKind.SqlServer:
            return "System.Data.SqlClient.SqlParameter";

        case DBKind.Oracle:
            return "System.Data.OracleClient.OracleParameter";
        }
    }

    /**
     * Finds the first stack frame outside DBHelper by throwing and catching an exception, and
     * returns it as class.method; the frames of getCallerName and its DBHelper callers are skipped
     * because they share the class name.
     */
    private static String getCallerName()
    {
        try
        {
            throw new Exception();
        }
        catch(Exception ex)
        {
            StackTraceElement elements[] = ex.getStackTrace();
            for(int i = 0; i < elements.length; i++)
            {
                StackTraceElement st = elements[i];
                if(!DBHelper.class.getName().equals(st.getClassName()))
                    return (new StringBuilder()).append(st.getClassName()).append(".").append(st.getMethodName()).toString();
            }

        }
        // Reached only when every frame belongs to DBHelper.
        return "getCallerName: Cannot find caller...";
    }

    /**
     * Logs only when more than QueryTreshold milliseconds have passed since startTime; exactly the
     * threshold is not logged. Example: with the default 200 and 350.8 ms elapsed, the message is
     * "OS: Caller.method took 350 ms", the int cast dropping the fraction. A null description is
     * replaced by the caller name, and the "OS: " prefix is added unless customLog is true.
     */
    public static void logSlowQuery(DateTime startTime, String logDescr, boolean customLog)
        throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
    {
        double elapsedTime = (new DateTime()).subtract(startTime).getTotalMilliseconds();
        if(elapsedTime > QueryTreshold)
        {
            if(logDescr == null)
                logDescr = getCallerName();
            if(!customLog)
                logDescr = (new StringBuilder()).append("OS: ").append(logDescr).toString();
            HeContext context = null;
            // In an HTTP request whose application info has eSpace id 0, nothing is logged;
            // otherwise session, eSpace, tenant and user ids come from the context. Outside a
            // request, or with no application info, the entry gets an empty session id and zeros.
            if(HttpContext.getCurrent() != null)
            {
                AppInfo info = AppInfo.getAppInfo();
                if(info != null)
                {
                    if(info.geteSpaceId() == 0)
                        return;
                    context = AppInfo.getAppInfo().getOsContext();
                }
            }
            (new GeneralLog()).write(startTime, context == null ? "" : context.getSession().getSessionID(), context == null ? 0 : context.getAppInfo().geteSpaceId(), context == null ? 0 : context.getAppInfo().getTenant().getId(), context == null ? 0 : context.getSession().getUserId(), (new StringBuilder()).append(logDescr).append(" took ").append((int)elapsedTime).append(" ms").toString(), GeneralLogType.toString(GeneralLogType.WARNING), "SLOWSQL", "");
        }
    }

    /**
     * Joins host, port and instance with colons into one data source, e.g. "db1", "1521" and
     * "ORCL" give "db1:1521:ORCL", then delegates.
     */
    public static String createConnectionString(int dbKind, String instance, String initialCatalog, String serverHost, String serverPort, String user, String pwd)
        throws Exception
    {
        return createConnectionString(dbKind, (new StringBuilder()).append(serverHost).append(":").append(serverPort).append(":").append(instance).toString(), initialCatalog, user, pwd);
    }

    /**
     * Fills {0} user, {1} password, {2} data source and {3} catalog into the template for the
     * kind; neither Oracle template has a catalog placeholder, so initialCatalog is ignored there,
     * and unknown kinds throw.
     */
    public static String createConnectionString(int dbKind, String dataSource, String initialCatalog, String user, String pwd)
        throws Exception
    {
        String connString = null;
        switch(dbKind)
        {
        case DBKind.SqlServer:
            connString = ConnString_MSSQL;
            break;

        case DBKind.Oracle:
            // The JDBC URL form is chosen when RuntimePlatformUtils.isJava() returns true,
            // otherwise the key=value form.
            if(RuntimePlatformUtils.isJava())
                connString = ConnString_OracleJDBC;
            else
                connString = ConnString_Oracle;
            break;

        default:
            throw new Exception((new StringBuilder()).append("Unknown Database Kind : ").append(DBKind.toString(dbKind)).toString());
        }
        return StringUtils.format(connString, new Object[] {
            user, pwd, dataSource, initialCatalog
        });
    }

    public static String createConnectionString(String dataSource, String initialCatalog, String user, String pwd)
        throws Exception, InvalidDBTransactionManagerAccess
    {
        return createConnectionString(DBTransactionManager.getDatabaseKind(), dataSource, initialCatalog, user, pwd);
    }

    /**
     * Returns the value after "user id=" up to the next space or semicolon, or null when the
     * string is null or has no user id entry ended by a semicolon; e.g. "user id=app;" gives
     * "app", while the JDBC Oracle form gives null.
     */
    public static String getConnectionStringUsername(String connString)
    {
        String result = null;
        if(connString != null)
        {
            Match m = RegexUtils.match(_userIdRegex, connString);
            if(m != null && m.group(1) != null)
                result = m.group(1);
        }
        return result;
    }

    /**
     * Same matching as getConnectionStringUsername for the initial catalog entry; neither Oracle
     * template contains one, so strings built from them give null.
     */
    public static String getConnectionStringCatalog(String connString)
    {
        String result = null;
        if(connString != null)
        {
            Match m = RegexUtils.match(_catalogRegex, connString);
            if(m != null && m.group(1) != null)
                result = m.group(1);
        }
        return result;
    }

    /**
     * Same matching for the data source entry; the JDBC Oracle form has no such key and gives
     * null.
     */
    public static String getConnectionStringDatasource(String connString)
    {
        String result = null;
        if(connString != null)
        {
            Match m = RegexUtils.match(_datasourceRegex, connString);
            if(m != null && m.group(1) != null)
                result = m.group(1);
        }
        return result;
    }

    public static boolean sqlServerTransactionExists(DbTransaction tr)
        throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
    {
        DbCommand cmd = createCommand(tr);
        cmd.setCommandText(TRANSCOUNT_QUERY);
        int result = ((Integer)executeScalar(cmd)).intValue();
        return result > 0;
    }

    /**
     * Always returns the fixed offset "00:00".
     */
    public static String getOracleTimeZoneStr()
    {
        return "00:00";
    }

    public static void releaseAllConnectionPools()
    {
        RtDbHelper.releaseAllConnectionPools();
    }

    /**
     * True when the column's name is null or empty.
     */
    public static boolean isDummyColumn(OSResultSet rs, int column)
        throws SQLException
    {
        String columnName = rs.getName(column);
        return columnName == null || StringUtils.equals(columnName, "");
    }

    /**
     * Slow-query threshold in milliseconds, compared with a strict greater-than in logSlowQuery;
     * it is public and mutable, so a change affects every later check.
     */
    public static int QueryTreshold = 200;
    private static final String TRANSCOUNT_QUERY = "select @@TRANCOUNT";
    /**
     * Templates take positional arguments in the order user, password, data source, catalog,
     * filled by StringUtils.format in createConnectionString.
     */
    static final String ConnString_MSSQL = "user id={0}; password={1}; data source={2}; initial catalog={3};";
    static final String ConnString_Oracle = "user id={0}; password={1}; data source={2};";
    static final String ConnString_OracleJDBC = "jdbc:oracle:thin:{0}/{1}@{2}";
    /**
     * Case-insensitive, so keys match in any case.
     */
    static Pattern _userIdRegex = Pattern.compile("user id=\\s*([^ ;]+)\\s*;", Pattern.CASE_INSENSITIVE);
    /**
     * Same shape as the user id pattern: the captured value stops at the first space or semicolon
     * and must be followed, after optional spaces, by a semicolon.
     */
    static Pattern _catalogRegex = Pattern.compile("initial catalog=\\s*([^ ;]+)\\s*;", Pattern.CASE_INSENSITIVE);
    static Pattern _datasourceRegex = Pattern.compile("data source=\\s*([^ ;]+)\\s*;", Pattern.CASE_INSENSITIVE);

}
