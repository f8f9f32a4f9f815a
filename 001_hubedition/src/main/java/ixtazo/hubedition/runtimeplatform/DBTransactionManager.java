/*
 * Hands out JDBC-backed DbTransaction objects and tracks their lifetime for one HTTP request or,
 * outside a request, for the whole process. Static configuration read from Settings (database
 * kind, connection string, schema, query timeout) decides whether callers share one lazily built
 * main transaction or take reserved transactions from a per-manager pool. Pooled transactions are
 * released back for reuse, private ones must be committed or rolled back, and ending or aborting
 * any of them closes its connection. New connections pass through getConnection, which retries
 * failed opens and prepares Oracle sessions. While the static block flag is set, most static entry
 * points throw.
 */
package ixtazo.hubedition.runtimeplatform;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.jdbc.OracleConnection;

import ixtazo.hubedition.runtimeplatform.db.DbCommand;
import ixtazo.hubedition.runtimeplatform.db.DbTransaction;
import ixtazo.hubedition.runtimeplatform.db.OSResultSet;
import ixtazo.hubedition.runtimeplatform.db.RtDbHelper;
import ixtazo.hubedition.runtimeplatform.log.ErrorLog;
import ixtazo.hubedition.runtimeplatform.log.ServerLog;
import ixtazo.hubedition.util.DateTime;
import ixtazo.hubedition.util.LogUtils;
import ixtazo.hubedition.util.Settings;
import ixtazo.hubedition.util.StringUtils;

public class DBTransactionManager
{
  /**
   * getConnection makes at most this many open attempts; with the pause after each failed attempt
   * but the last, a persistent SQLException surfaces after 4 × 500 = 2000 ms of sleeping.
   */
  static final int MAX_CONNECTION_RETRIES = 5;

  /**
   * Milliseconds getConnection sleeps between failed attempts.
   */
  static final int RETRY_CONNECTION_TIME = 500;

  /**
   * The attempt number on whose SQLException getConnection also releases all connection pools
   * before retrying.
   */
  static final int CONNECTION_POOL_CLEANUP_RETRIES = 3;

  /**
   * Pool entry wrapping one DbTransaction with its reservation state and the result sets read
   * through it. A pooled transaction stays poolable and releasable; getPrivateTransaction clears
   * both, which makes releaseTransaction reject it and commitTransaction or rollbackTransaction
   * accept it.
   */
  private class TransactionInfo
  {
    private DbTransaction _trans;

    /**
     * False while a caller holds the transaction; pool scans only hand out entries where this is
     * true.
     */
    private boolean _free;
    public boolean isFree()
    {
      return _free;
    }
    private boolean _isReleasable;
    public boolean isIsReleasable()
    {
      return _isReleasable;
    }
    public void setIsReleasable(boolean value)
    {
      _isReleasable = value;
    }

    private boolean _isPoolable;
    public boolean isIsPoolable()
    {
      return _isPoolable;
    }

    public void setIsPoolable(boolean value)
    {
      _isPoolable = value;
    }
    private DateTime _creationTime;
    private DateTime _lastChange;
    private List _readers; // list of OSResultSet

    public DbTransaction getTransaction()
    {
      return _trans;
    }

    public TransactionInfo(DbTransaction trans)
    {
      // Readers may be added from several threads, so the list is synchronized; closeReaders still
      // locks it by hand for its iteration, as such lists require.
      _readers = Collections.synchronizedList(new ArrayList());
      _trans = trans;
      _creationTime = new DateTime();
      _lastChange = new DateTime();
      _free = true;
      _isPoolable = true;
      _isReleasable = true;
    }

    /**
     * getAndReserveFromPoolUnchecked calls this only under the entry's own lock after rechecking
     * isFree, so two threads cannot both reserve the same entry.
     */
    public void reserve()
    {
      _free = false;
      markChange();
    }

    /**
     * Closing the readers' statements here means a reused transaction starts without statements
     * left open by its previous holder.
     */
    public void release() throws SQLException
    {
      _free = true;
      markChange();
      closeReaders();
    }

    /**
     * Stamps _lastChange; called on reserve, release and each getMainTransaction.
     */
    public void markChange()
    {
      _lastChange = new DateTime();
    }

    public void addReader(OSResultSet reader) throws Exception
    {
      _readers.add(reader);
    }

    private void closeReaders() throws SQLException
    {
      // The lock covers the whole walk and the clear, so an addReader racing with it waits and its
      // reader is not cleared away unclosed.
      synchronized (_readers)
      {
        for (Iterator it = _readers.iterator(); it.hasNext();)
        {
          OSResultSet reader = (OSResultSet) it.next();
          // a reader the caller already closed has no statement left to close
          if (reader.getResultSet() != null && reader.getResultSet().isClosed())
            continue;

          Statement st  = reader.getStatement();
          if(st != null)
            st.close();
        }
        _readers.clear();
      }
    }
  }

  private static int _sqlServerVersion = DBSqlServerVersion.Unknown; // 0 = sqlserver 2000; 1 = sqlserver 2005; 2 = standard sql

  /**
   * JDBC isolation level given to every transaction createTransaction builds; set together with
   * the database kind.
   */
  private static int _isolationLevel;

  private static int _databaseKind;

  private static RtDbHelper _dbHelper;
  /**
   * True for any kind other than SqlServer; decides whether getTransaction returns the shared main
   * transaction or a reserved pooled one.
   */
  private static boolean _allowMultipleReaders;
  private static String _connectionString = null;
  private static String _schema;

  /**
   * Manager used when no HttpContext exists; reset to null on every reconfiguration so the next
   * getCurrent builds a fresh one.
   */
  private static DBTransactionManager _currentConnection;

  private static int _timeout;

  /**
   * Configures the manager from Settings when the class is first initialized; any failure is
   * rethrown as a RuntimeException, so class initialization itself fails.
   */
  static
  {
    try
    {
      createDBTransactionManager();
    } catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * When true, every method that calls checkAccess throws InvalidDBTransactionManagerAccess naming
   * the blocked member; instance methods are affected only through the static calls they make,
   * such as getConnection.
   */
  private static boolean blockAllAccesses = false;
  
  private static void checkAccess(String method) throws InvalidDBTransactionManagerAccess {
    if (blockAllAccesses) {
      throw new InvalidDBTransactionManagerAccess("Blocked access when trying to to access 'DBTransactionManager." + method + "'.");
    }
  }

  /**
   * Within an HTTP request the manager lives in the request attribute "TransactionManager", so
   * each request gets its own pool and main transaction; otherwise one shared instance serves all
   * callers. Both paths check, lock and check again so concurrent first calls build only one
   * manager. The lock for the shared instance is _dbHelper, which a configuration call must have
   * set.
   */
  public static DBTransactionManager getCurrent() throws InvalidDBTransactionManagerAccess
  {
    checkAccess("Current");
    HttpContext context = HttpContext.getCurrent();
    if (context == null) // Web service or other mechanism
    {
      if (_currentConnection == null)
      {
        synchronized (_dbHelper)
        {
          if (_currentConnection == null)
          {
            _currentConnection = new DBTransactionManager();
          }
        }
      }
      return _currentConnection;
    } else
    {
      // Information is stored in HttpContext
      if (context.getRequest().getAttribute("TransactionManager") == null)
      {
        synchronized (context)
        {
          if (context.getRequest().getAttribute("TransactionManager") == null)
            context.getRequest().setAttribute("TransactionManager", new DBTransactionManager());
        }
      }
      return (DBTransactionManager) context.getRequest().getAttribute("TransactionManager");
    }
  }

  public static int getDatabaseKind() throws InvalidDBTransactionManagerAccess
  {
    checkAccess("DatabaseKind");
    return _databaseKind;
  }

  /**
   * Runs one scalar query on a connection of its own, outside any managed transaction, and closes
   * that connection even when the query throws. The result is cast to String, so the query must
   * yield a string or null.
   */
  public static String executeScalarReturnString(String connectionString, String commandText)
      throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException,
      InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException,
      SQLException
  {
    checkAccess("ExecuteScalarReturnString");
    Connection connection  = createConnection(connectionString);

    try
    {
      DbCommand cmd = new DbCommand(connection);
      cmd.setCommandText(commandText);
      return (String) DBHelper.executeScalar(cmd);
    } finally
    {
      connection.close();
    }
  }

  // Version codes: 2 = standard sql, 0 = sqlserver 8 (2000), 1 = sqlserver 9 (2005)
  public static int getSqlServerVersion() throws Exception, IllegalAccessException,
      IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException,
      InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
  {
    checkAccess("SqlServerVersion");
    // Only an Unknown value triggers the query; for example "9.00.1399" splits to "9" and caches
    // Sql2005, while any major version other than 8 or 9 leaves Unknown, so the query runs again
    // on the next call.
    if (_sqlServerVersion == DBSqlServerVersion.Unknown /*standard sql*/)
    {
      String s = executeScalarReturnString(_connectionString, "SELECT SERVERPROPERTY('productversion')");
      String[] versions = StringUtils.split(s, '.');
      if (StringUtils.equals(versions[0], "8"))
        _sqlServerVersion = DBSqlServerVersion.Sql2000; // sqlserver 2000
      else if (StringUtils.equals(versions[0], "9"))
        _sqlServerVersion = DBSqlServerVersion.Sql2005; // sqlserver 2005
      else
        _sqlServerVersion = DBSqlServerVersion.Unknown; // standard sql
    }
    return _sqlServerVersion;
  }

  public static String getSchema() throws InvalidDBTransactionManagerAccess {
    checkAccess("Schema");
    return _schema;
  }

  public static int getQueryTimeout() throws InvalidDBTransactionManagerAccess {
    checkAccess("QueryTimeout");
    return _timeout;
  }

  public static String getConnectionString() throws InvalidDBTransactionManagerAccess
  {
    checkAccess("ConnectionString");
    return _connectionString;
  }

  /**
   * freeupResources(false) rolls back and closes every transaction of the current manager before
   * the switch, so none keeps a connection opened with the old string.
   */
  public static void setConnectionString(String value) throws InvalidDBTransactionManagerAccess
  {
    checkAccess("ConnectionString");
    // need to free up the current transaction manager
    getCurrent().freeupResources(false);
    _connectionString = value;
  }

  public static boolean isBlockAccess() {
    return blockAllAccesses;
  }

  /**
   * Not guarded by checkAccess, so a blocked caller can still lift the block.
   */
  public static void setBlockAccess(boolean value) {
    blockAllAccesses = value;
  }

  /**
   * Counts reserved pool entries, private ones included; the main transaction is never pooled and
   * so never counted. The walk runs over a copy so concurrent pool changes do not break it.
   */
  public int getPooledBusyTransactionCount()
  {
    int i = 0;
    Iterator it = new ArrayList(_transactionPool.values()).iterator();
    while (it.hasNext())
      if (!((TransactionInfo) it.next()).isFree())
        i++;
    return i;
  }

  /**
   * DBKind defaults to SqlServer when unset, and a missing or non-numeric QueryTimeout falls back
   * to 30, since any exception from trim or parseInt is caught.
   */
  public static void createDBTransactionManager() throws InvalidDBTransactionManagerAccess
  {
    checkAccess("CreateDBTransactionManager");
    int databaseKind = DBKind.SqlServer;
    if (Settings.get("IxtaZo.HubEdition.DBKind") != null)
      databaseKind = DBKind.parse(Settings.get("IxtaZo.HubEdition.DBKind"), true);

    String connString = Settings.get("IxtaZo.HubEdition.SQLDBConnectionString");
    String schema = Settings.get("IxtaZo.HubEdition.DBSchema");

    int qTimeOut = 0;
    try
    {
      qTimeOut = Integer.parseInt(Settings.get("IxtaZo.HubEdition.QueryTimeout").trim());
    } catch (Exception e)
    {
      qTimeOut = 30;
    }
    createDBTransactionManager(databaseKind, connString, schema, qTimeOut);
  }

  /**
   * SqlServer uses READ_UNCOMMITTED and a single reader, so getTransaction hands out pooled
   * transactions. Any other kind uses READ_COMMITTED, and all callers share the main transaction.
   */
  public static void createDBTransactionManager(int databaseKind, String connectionString,
      String schema, int qTimeOut) throws InvalidDBTransactionManagerAccess
  {
    checkAccess("CreateDBTransactionManager");
    // On reconfiguration the current manager's transactions are rolled back and closed first; on
    // the first call from the static initializer _dbHelper is still null and this is skipped.
    if (_dbHelper != null)
    {
      // need to free up current resources
      getCurrent().freeupResources(false);
    }

    _databaseKind = databaseKind;
    String assemblyString;
    if (_databaseKind == DBKind.SqlServer)
    {
      _isolationLevel = Connection.TRANSACTION_READ_UNCOMMITTED;
      assemblyString = "GotDotNet.ApplicationBlocks.Data.SqlServer";
      _allowMultipleReaders = false;
    } else
    {
      _isolationLevel = Connection.TRANSACTION_READ_COMMITTED;
      assemblyString = "GotDotNet.ApplicationBlocks.Data.Oracle";
      _allowMultipleReaders = true;
    }
    // The helper built here serves getConnection, cleanParameterSyntax and the lock in getCurrent.
    _dbHelper = new RtDbHelper(assemblyString);

    _connectionString = connectionString;
    _schema = schema;
    // Only the shared non-HTTP manager is dropped; managers already stored on a request keep their
    // pool and main transaction.
    _currentConnection = null;
    _timeout = qTimeOut;
  }

  /**
   * Keyed by each entry's DbTransaction, so releaseTransaction, commitTransaction and
   * associateReader find entries from the transaction a caller holds. The main transaction is
   * never put here.
   */
  private Map _transactionPool = java.util.Collections.synchronizedMap(new HashMap());
  /**
   * Built lazily by getMainTransaction; commitAllTransactions, rollbackAllTransactions,
   * freeupResources and abortTransaction of it set it back to null, and the next
   * getMainTransaction opens a new connection.
   */
  private TransactionInfo _mainTransaction = null;

  public DbTransaction getMainTransaction() throws Exception, IllegalAccessException, IllegalArgumentException,
      InterruptedException, InvalidDBTransactionManagerAccess, SQLException
  {
    // Synchronizing on the manager keeps concurrent first calls from building two main
    // transactions.
    synchronized (this)
    {
      if (_mainTransaction == null)
      {
        _mainTransaction = buildTransactionInfo();
      }
      _mainTransaction.markChange();
      return _mainTransaction.getTransaction();
    }
  }

  /**
   * A pooled transaction returned here must be handed back with releaseTransaction; releasing the
   * main transaction does nothing because it is not in the pool.
   */
  public DbTransaction getTransaction() throws Exception, IllegalAccessException,
      IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException,
      InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
  {
    if (_allowMultipleReaders)
      return getMainTransaction();
    else
      return getAndReserveFromPool().getTransaction();
  }

  /**
   * Registers a reader so its statement is closed when the transaction is released, ended or
   * aborted. A transaction that is neither the main one nor pooled is ignored.
   */
  public void associateReader(DbTransaction trans, OSResultSet reader) throws Exception
  {
    TransactionInfo info;
    if (_mainTransaction != null && _mainTransaction.getTransaction().equals(trans))
      info = _mainTransaction;
    else
      info = (TransactionInfo) _transactionPool.get(trans);
    if (info != null)
      info.addReader(reader);
  }

  /**
   * Always opens a new connection; the entry sits in the pool, reserved, only so commitTransaction
   * or rollbackTransaction can find it, and releaseTransaction on it throws.
   */
  public DbTransaction getPrivateTransaction() throws Exception, IllegalAccessException,
      IllegalArgumentException, InterruptedException, InvalidDBTransactionManagerAccess,
      SQLException
  {
    TransactionInfo t = addToPoolAndReserve();
    t.setIsPoolable(false);
    t.setIsReleasable(false);
    return t.getTransaction();
  }

  /**
   * Null and transactions not in the pool, such as the main one, are ignored. A releasable pooled
   * entry just turns free again, keeping its connection open for the next getTransaction.
   */
  public void releaseTransaction(DbTransaction trans) throws InvalidReleaseException, SQLException
  {
    if (trans == null)
      return;

    TransactionInfo t = (TransactionInfo) _transactionPool.get(trans);
    if (t != null)
    {
      if (t.isIsReleasable())
      {
        if (t.isIsPoolable())
          t.release();
        else
          _transactionPool.remove(trans);
      } else
      {
        throw new InvalidReleaseException(
            "Cannot release a transaction that was created with \"GetPrivateTransaction\". Use commit or rollback");
      }
    }
  }

  public void commitTransaction(DbTransaction trans) throws InvalidCommitOrRollbackException, SQLException
  {
    this.endCommitableTransaction(trans, true);
  }

  public void rollbackTransaction(DbTransaction trans) throws InvalidCommitOrRollbackException, SQLException
  {
    this.endCommitableTransaction(trans, false);
  }

  /**
   * Commits and closes only the main transaction, then builds a new one at once, so a fresh
   * connection is open when this returns; pooled and private transactions are untouched.
   */
  public void commitAllTransactions() throws Exception, IllegalAccessException, IllegalArgumentException,
      InterruptedException, InvalidDBTransactionManagerAccess, SQLException
  {
    if(_mainTransaction != null)
      this.endTransaction(_mainTransaction, true);
    _mainTransaction = null;
    getMainTransaction();
  }

  /**
   * Same sequence as commitAllTransactions, with a rollback instead of a commit.
   */
  public void rollbackAllTransactions() throws Exception, IllegalAccessException, IllegalArgumentException,
      InterruptedException, InvalidDBTransactionManagerAccess, SQLException
  {
    if(_mainTransaction != null)
      this.endTransaction(_mainTransaction, false);
    _mainTransaction = null;
    getMainTransaction();
  }

  /**
   * Ends every pooled transaction, reserved and private ones included, then the main one,
   * committing or rolling back all alike per the flag, and leaves no main transaction behind. The
   * first exception stops the remaining ends and is only logged, so callers never see it.
   */
  public void freeupResources(boolean commit)
  {
    try
    {
      // Get a collection of the transactions currently open to avoid concurrency issues
      Collection transactionInfoCol = new ArrayList<TransactionInfo>(_transactionPool.values());
      for (Iterator it = transactionInfoCol.iterator(); it.hasNext();)
      {
        TransactionInfo info = (TransactionInfo) it.next();
        endTransaction(info, commit);
      }

      synchronized(this)
      {
        if(_mainTransaction != null)
          endTransaction(_mainTransaction, commit);
        _mainTransaction = null;
      }
    }
    catch(Exception e)
    {
      ServerLog.writeError("Error closing the connection to the database: " + e.getMessage());
    }
  }

  public static void cleanParameterSyntax(DbCommand command) throws InvalidDBTransactionManagerAccess
  {
    checkAccess("CleanParameterSyntax");
    _dbHelper.cleanParameterSyntax(command);
  }

  /**
   * Opens a connection through the helper with up to five attempts. On an SQLException, attempt 1
   * logs and retries, attempt 3 logs and releases all connection pools, attempts 2 and 4 retry
   * silently, and attempt 5 logs and rethrows; each retry waits 500 ms. Any other exception is
   * rethrown at once.
   */
  public static Connection getConnection(String connString) throws Exception,
      IllegalAccessException, IllegalArgumentException, InterruptedException,
      InvalidDBTransactionManagerAccess, SQLException
  {
    checkAccess("GetConnection");
    int i = 0;
    Connection conn = null;
    while (i++ < MAX_CONNECTION_RETRIES)
    {
      try
      {
        conn = _dbHelper.getConnection(connString);
        break;
      } catch (Exception ex)
      {
        if (conn != null)
        {
          conn.close();
        }

        if (ex instanceof SQLException)
        {
          if (i == 1)
          {
            ServerLog.writeError("Error openning connection to the database: " + ex.getMessage() + "\nRetrying...");
          } else if (i == CONNECTION_POOL_CLEANUP_RETRIES)
          {
            ServerLog.writeError("Error openning connection to the database: " + ex.getMessage() + "\nCleaning the connection pools.");
            DBHelper.releaseAllConnectionPools();
          } else if (i >= MAX_CONNECTION_RETRIES)
          {
            ServerLog.writeError("Error openning connection to the database: " + ex.getMessage() + "\nThe retrying was unsuccessful.");
            throw ex;
          }
          Thread.sleep(RETRY_CONNECTION_TIME);
        } else
        {
          throw ex;
        }
      }
    }
    // Every new Oracle connection gets a '.' decimal separator, the configured schema and a UTC
    // session time zone.
    if (_databaseKind == DBKind.Oracle)
    {
      try
      {
      // Fix to make sure Oracle uses a '.' as number decimal point
      DbCommand cmd = new DbCommand(conn);
      cmd.setCommandText("alter session set NLS_NUMERIC_CHARACTERS='.,'");
      cmd.execute();

      // Set the session's default schema
      cmd.setCommandText("ALTER SESSION SET CURRENT_SCHEMA = " + getSchema());
      cmd.execute();

      // Use the GMT +0 time zone for the session
      cmd.setCommandText("ALTER SESSION SET TIME_ZONE = '00:00'");
      cmd.execute();
      } catch (Exception ex)
      {
        // a connection that failed its session setup goes back instead of leaking
        conn.close();
        throw ex;
      }
    }
    return conn;
  }

  /**
   * Behaves as getConnection apart from its own checkAccess name; the caller owns the connection
   * and must close it.
   */
  public static Connection createConnection(String connString) throws Exception,
      IllegalAccessException, IllegalArgumentException, InterruptedException,
      InvalidDBTransactionManagerAccess, SQLException
  {
    checkAccess("CreateConnection");
    return getConnection(connString);
  }

  /**
   * Each transaction gets a connection of its own and the isolation level chosen with the database
   * kind.
   */
  public DbTransaction createTransaction(String connString) throws Exception,
      IllegalAccessException, IllegalArgumentException, InterruptedException,
      InvalidDBTransactionManagerAccess, SQLException
  {
    Connection connection = getConnection(connString);
    return new DbTransaction(connection, _isolationLevel, true);
  }

  /**
   * Closes only the connection, with no commit, rollback or pool change; a null transaction or
   * connection does nothing.
   */
  public void closeTransaction(DbTransaction trans)
  {
    if (trans != null && trans.getConnection() != null)
    {
      try
      {
        trans.getConnection().close();
      } catch (Exception ex)
      {
        // errors while closing are ignored
      }
    }
  }

  private TransactionInfo buildTransactionInfo() throws Exception, IllegalAccessException,
      IllegalArgumentException, InterruptedException, InvalidDBTransactionManagerAccess, SQLException
  {
    // Always uses the configured connection string, so pooled and main transactions follow
    // setConnectionString.
    return new TransactionInfo(createTransaction(_connectionString));
  }

  /**
   * Writes the exception to the error log under "RuntimePlatform", taking session, eSpace, tenant
   * and user ids from the application context only during an HTTP request.
   */
  private void logLostConnectionInTransaction(DateTime d, Exception ex) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
  {
    HeContext currentCtx = null;
    if (HttpContext.getCurrent() != null)
    {
      // Without an application context the error is still logged, with empty session data
      if (AppInfo.getAppInfo() != null)
        currentCtx = AppInfo.getAppInfo().getOsContext();
    }

    ErrorLog.staticWrite(
            d,
            (currentCtx != null) ? currentCtx.getSession().getSessionID() : "",
            (currentCtx != null) ? currentCtx.getAppInfo().geteSpaceId() : 0,
            (currentCtx != null) ? currentCtx.getAppInfo().getTenant().getId() : 0,
            (currentCtx != null) ? currentCtx.getSession().getUserId() : 0,
            ex.getMessage(),
            LogUtils.getStackTrace(ex).toString(),
            "RuntimePlatform"
    );
  }

  /**
   * Hands out the first free entry, rechecking isFree under the entry's lock since another thread
   * may reserve it between the two checks; when none is free it opens a new transaction.
   */
  private TransactionInfo getAndReserveFromPoolUnchecked() throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidDBTransactionManagerAccess, InvalidTransactionException, SQLException
  {
    // A copy, taken under the map's lock, so entries added meanwhile do not break the iteration
    Iterator it = new ArrayList(_transactionPool.values()).iterator();
    while (it.hasNext())
    {
      TransactionInfo info = (TransactionInfo) it.next();
      if (info.isFree())
      {
        synchronized (info)
        {
          if (info.isFree())
          {
            info.reserve();

            // An entry whose connection is gone is dropped and reported with counts taken after
            // the removal; for example, with three entries, the bad one and one other free, the
            // message reads Total: 2, Free: 1.
            if(info.getTransaction().getConnection() == null) {
              _transactionPool.remove(info.getTransaction());
              int total = _transactionPool.values().size();
              int free = 0;
              for (it = new ArrayList(_transactionPool.values()).iterator(); it.hasNext();) {
                TransactionInfo inf  = (TransactionInfo) it.next();
                if(inf.isFree())
                  free++;
              }
              throw new InvalidTransactionException("Connection in transaction is null. (Total: " + total + ", Free: " + free + ")");
            }

            return info;
          }
        }
      }
    }
    return addToPoolAndReserve();
  }

  /**
   * Loops until it gets an entry, logging each lost connection; every retry makes progress because
   * the bad entry left the pool, and once no free entry remains a new transaction is opened.
   */
  private TransactionInfo getAndReserveFromPool() throws Exception,
      IllegalAccessException, IllegalArgumentException, InterruptedException,
      InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException,
      SQLException
  {
    TransactionInfo result = null;
    while (result == null)
    {
      try{
        result = getAndReserveFromPoolUnchecked();
      } catch(InvalidTransactionException e) {
        logLostConnectionInTransaction(new DateTime(), e);
        result = null;
      }
    }
    return result;
  }

  /**
   * Creates a new transaction, reserves it and adds it to the pool
   */
  private TransactionInfo addToPoolAndReserve() throws Exception, IllegalAccessException,
      IllegalArgumentException, InterruptedException, InvalidDBTransactionManagerAccess, SQLException
  {
    TransactionInfo t = buildTransactionInfo();
    // Reserving before the put means no concurrent scan can hand the new entry to another caller.
    t.reserve();
    _transactionPool.put(t.getTransaction(), t);
    return t;
  }

  /**
   * Only private, non-poolable transactions may be committed or rolled back here; an unknown
   * transaction, for instance one already ended by freeupResources on another thread, is rejected.
   */
  private void endCommitableTransaction(DbTransaction trans, boolean commit)
      throws InvalidCommitOrRollbackException, SQLException
  {
    TransactionInfo t = (TransactionInfo) _transactionPool.get(trans);
    if (t == null)
      throw new InvalidCommitOrRollbackException("Cannot " + (commit ? "commit" : "rollback")
          + " this transaction: Possibly already closed by a Thread");

    if (t.isIsPoolable())
      throw new InvalidCommitOrRollbackException("Cannot " + (commit ? "commit" : "rollback")
          + " a transaction that was created with \"GetTransaction\". Use Release.");
    endTransaction(t, commit);
  }

  private void endTransaction(TransactionInfo t, boolean commit) throws SQLException
  {
    // Removal comes before release, so an entry marked free is no longer in the pool for later
    // scans; release also closes the readers before the commit or rollback runs.
    _transactionPool.remove(t.getTransaction());
    t.release();
    Connection conn = t.getTransaction().getConnection();
    try
    {
      if (commit)
        t.getTransaction().commit();
      else
        t.getTransaction().rollback();
    } finally
    {
      // closed even when the commit or rollback throws, as the entry has already left the pool
      conn.close();
    }
  }

  /**
   * Discards a main or pooled transaction by closing its readers and its connection with no commit
   * or rollback; unknown transactions are ignored. Aborting the main one clears it, so the next
   * getMainTransaction opens a new connection.
   */
  public void abortTransaction(DbTransaction trans) throws SQLException
  {
    if (trans == null)
      return;

    TransactionInfo t;
    boolean isMain = false;
    if (_mainTransaction != null && trans.Equals(_mainTransaction.getTransaction()))
    {
      isMain = true;
      t = _mainTransaction;
    } else
    {
      t = (TransactionInfo) _transactionPool.get(trans);
    }
    if (t != null)
    {
      Connection conn = t.getTransaction().getConnection();
      t.release();

      if (isMain)
        _mainTransaction = null;
      else
        _transactionPool.remove(t.getTransaction());

      conn.close();
    }
  }

  // Checks whether the main transaction's Oracle connection belongs to the given user
  public boolean isConnectedUser(String username)
  {
    if (_databaseKind == DBKind.Oracle)
    {
      try
      {
        // getMainTransaction may first open the main transaction; any failure, including a
        // connection that is not an OracleConnection, yields false.
        OracleConnection conn = (OracleConnection) this.getMainTransaction().getConnection();
        return conn.getUserName().equalsIgnoreCase(username);
      }
      catch (Exception ex)
      {
        return false;
      }
    }
    // other database kinds are not supported
    return false;
  }

  /**
   * Leaves the rest of the configuration in place; createDBTransactionManager must run again
   * before the non-HTTP path of getCurrent or any connection method, which rely on _dbHelper.
   */
  public static void clearStaticVariables()
  {
    _currentConnection = null;
    _dbHelper = null;
  }
}
