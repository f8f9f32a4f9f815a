/*
 * Runs SQL text on a JDBC connection, rewriting @name placeholders into positional '?' markers and
 * binding them from named DbParameter objects. setCommandText parses the text into
 * preparedCommandText and an ordered list of names. execute and executeQuery then either run the
 * raw text through a plain Statement, when the text has no '@', or prepare the rewritten text and
 * bind each position by looking up its name. Parameters are looked up only at execution, so they
 * must be added before executing. Changing the connection or the text drops the cached
 * PreparedStatement.
 */
package ixtazo.hubedition.runtimeplatform.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DbCommand
{

	private Connection conn;

	private String commandText;

	/**
	 * Query timeout in seconds, applied to every statement this command runs; the default is 30.
	 */
	private int timeout = 30;

	private DbTransaction trans;

	/**
	 * Added parameters, keyed by lower-cased name, including the leading '@'.
	 */
	private HashMap parameterValues = new HashMap();

	/**
	 * Lower-cased names in the order their '?' markers appear; a name used twice in the text
	 * appears twice here.
	 */
	private ArrayList parameters;

	/**
	 * Rewritten text with '?' markers; it is null when the command text has no '@' at all, and
	 * that case runs as-is.
	 */
	private String preparedCommandText;

	private PreparedStatement preparedStatement;

	private static Pattern parameterPattern =
		Pattern.compile("(?<!\\w)(@\\w+)|'|@@");

	public DbCommand(Connection conn)
	{
		this.conn = conn;
	}

	/**
	 * Fetch size hint set on every query statement before it runs.
	 */
	static private short _resultSetFetchSize = 100;

	public DbCommand()
	{
		this.conn = null;
		this.commandText = null;
		this.trans = null;
		this.parameters = null;
		this.preparedCommandText = null;
		this.preparedStatement = null;
	}

	/**
	 * Clears the cached statement so the next execution prepares it again on the new connection.
	 */
	public void setConnection(Connection conn)
	{
		this.conn = conn;
		this.preparedStatement = null;
	}

	/**
	 * Parsing happens here, so the '?' positions are fixed when the text is set, whatever order
	 * parameters are added in.
	 */
	public void setCommandText(String commandText) throws SQLException
	{
		this.commandText = commandText;
		parseCommandText();
	}

	public String getCommandText()
	{
		return commandText;
	}

	public void setCommandType(int commandType)
	{
	}

	// Replaces @name parameters outside quoted literals with '?' placeholders
	private void parseCommandText() throws SQLException
	{
		this.preparedStatement = null;
		this.preparedCommandText = null;
		// With no '@' there is nothing to rewrite, so preparedCommandText stays null and execution
		// uses a plain Statement.
		if (commandText.indexOf("@") == -1)
			return;
		parameters = new ArrayList();
		Matcher m = parameterPattern.matcher(commandText);
		StringBuffer sb = new StringBuffer();
		// Each quote toggles this flag, so a doubled quote '' toggles twice and leaves the state
		// unchanged.
		boolean insideQuotes = false;
		while (m.find())
		{
			String s = m.group();
			if (s.equals("'"))
			{
				insideQuotes = !insideQuotes;
				m.appendReplacement(sb, s);
			}
			else
			{
				// @@ names and @names inside quotes are copied unchanged. For example, "WHERE a=@A
				// AND b='@x'" becomes "WHERE a=? AND b='@x'", with the name list [@a].
				if (!insideQuotes && !s.equals("@@"))
				{
					// Lower-casing matches the keys that addParameter and getParameter use.
					parameters.add(s.toLowerCase());
					m.appendReplacement(sb, "?");
				}
				else
					m.appendReplacement(sb, s);
			}
		}
		m.appendTail(sb);
		preparedCommandText = sb.toString();
	}

	/**
	 * Prepares the rewritten text only when no statement is cached. It then binds list entry i to
	 * JDBC index i+1, so the first marker is index 1.
	 */
	private void setParameters() throws SQLException
	{
		if (preparedStatement == null)
			preparedStatement = conn.prepareStatement(preparedCommandText);
		for (int i = 0; i < parameters.size(); i++)
		{
			String parameterName = (String) parameters.get(i);
			DbParameter dbParameter = getParameter(parameterName);
			// A name in the text with no matching added parameter fails here, before the statement
			// runs.
			if (dbParameter == null)
			{  
					throw new SQLException("Parameter " + parameterName + " has not been created");
			}
			dbParameter.set(preparedStatement, i + 1);
		}
		preparedStatement.setQueryTimeout(timeout);
	}

	/**
	 * Returns the update count. The parameterless path creates a fresh Statement and closes it in
	 * finally. The prepared path closes and clears its statement after running, so the next call
	 * prepares again.
	 */
	public int execute() throws SQLException
	{
		if (preparedCommandText == null)
		{
			Statement st = conn.createStatement();
			try
			{
				st.setQueryTimeout(timeout);
				return st.executeUpdate(commandText);
			}
			finally
			{
				st.close();
			}
		}
		setParameters();
		int rv = preparedStatement.executeUpdate();
		preparedStatement.close();
		preparedStatement = null;
		return rv;
	}


	/**
	 * For non-empty results the statement stays open behind the returned wrapper, which receives
	 * this command as well.
	 */
	public OSResultSet executeQuery() throws SQLException
	{
		boolean isEmptyResultSet = false;
		ResultSet rs;
		if (preparedCommandText == null)
		{
			Statement st = conn.createStatement();
			st.setQueryTimeout(timeout);
			st.setFetchSize(_resultSetFetchSize);					
			rs = st.executeQuery(commandText);
		}
		else
		{
			setParameters();
			preparedStatement.setFetchSize(_resultSetFetchSize);
			rs = preparedStatement.executeQuery();
		}
		// Missing metadata, zero columns, or any error while reading the metadata all count as an
		// empty result.
		try
		{
			ResultSetMetaData rsMeta = rs.getMetaData();
			if (rsMeta == null)
				isEmptyResultSet = true;
			else
				if (rsMeta.getColumnCount() == 0)
					isEmptyResultSet = true;
		}
		catch (Throwable ignore)
		{
			isEmptyResultSet = true;
		}
		// For an empty result, its statement is closed here, and an EmptyResultSet is returned
		// instead of the JDBC result.
		if (isEmptyResultSet)
		{
			rs.getStatement().close();
			return new EmptyResultSet();
		}
		else
		{
			return new OSResultSetImpl(rs, this);
		}
	}

	/**
	 * Returns column 1 of the first row, or null when there is no row, and closes the statement
	 * behind the result.
	 */
	public Object executeScalar() throws SQLException
	{
		OSResultSet osResultSet = executeQuery();
		Object result = null;
		if (osResultSet.next())
			result = osResultSet.getObject(1);
		osResultSet.getStatement().close();
		return result;
	}

	public void setTransaction(DbTransaction trans)
	{
		this.trans = trans;
	}

	public DbTransaction getTransaction()
	{
		return trans;
	}

	public DbParameter createParameter()
	{
		return new DbParameter();
	}

	public void addParameter(DbParameter parameter)
	{
		parameterValues.put(parameter.getName().toLowerCase(), parameter);
	}

	public DbParameter getParameter(String name)
	{
		return (DbParameter) parameterValues.get(name.toLowerCase());
	}

	public HashMap getParameters()
	{
		return parameterValues;
	}

	/**
	 * Clears only the added values; the parsed name list stays, so executing parameterized text
	 * afterwards fails until parameters are added again.
	 */
	public void clearParameters()
	{
		parameterValues.clear();
	}

	public boolean hasParameter(String name)
	{
		return getParameter(name) != null;
	}

	public void setCommandTimeout(int timeout) throws SQLException
	{
		this.timeout = timeout;
	}

	public int getCommandTimeout()
	{
		return timeout;
	}

	/**
	 * Lists each parameter's toString in HashMap iteration order, which need not match the order
	 * of the '?' markers.
	 */
	public String toString()
	{
		if (preparedCommandText == null)
			return commandText;
		StringBuffer retVal = new StringBuffer(preparedCommandText);
		retVal.append(" [");
		Iterator keys = parameterValues.keySet().iterator();
		while (keys.hasNext())
		{
			String name = (String) keys.next();
			retVal.append(parameterValues.get(name) + " ");
		}
		retVal.append("]");
		return retVal.toString();
	}
}
