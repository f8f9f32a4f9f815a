/*
 * Stand-in for a Microsoft SQL Server database (DB kind 0), for tests and the example: no SQL Server
 * runs here. A JDBC driver for URLs "jdbc:sqlserverstandin:<name>" that hands every connection on to
 * an in-memory H2 database <name> in MSSQLServer mode, loads the platform schema that ships with the
 * runtime on the first connect, and rewrites only the T-SQL that H2 lacks: @@IDENTITY, @@TRANCOUNT
 * and SERVERPROPERTY('productversion').
 */
package ixtazo.stubs;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

public class SqlServerStandInDriver implements Driver
{
	public static final String PREFIX = "jdbc:sqlserverstandin:";
	private static final Set initialised = new HashSet();

	static
	{
		try
		{
			DriverManager.registerDriver(new SqlServerStandInDriver());
		}
		catch (SQLException e)
		{
			throw new RuntimeException(e);
		}
	}

	public boolean acceptsURL(String url)
	{
		return url != null && url.startsWith(PREFIX);
	}

	public Connection connect(String url, Properties info) throws SQLException
	{
		if (!acceptsURL(url))
			return null;
		String name = url.substring(PREFIX.length());
		Connection h2 = DriverManager.getConnection("jdbc:h2:mem:" + name + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE", "sa", "");
		synchronized (initialised)
		{
			if (initialised.add(name))
				loadSchema(h2);
		}
		return (Connection) wrap(Connection.class, h2, h2);
	}

	private static void loadSchema(Connection h2) throws SQLException
	{
		String script;
		try (InputStream in = SqlServerStandInDriver.class.getResourceAsStream("/ixtazo/hubedition/runtimeplatform/platform_schema.sql"))
		{
			script = new String(in.readAllBytes(), "UTF-8");
		}
		catch (Exception e)
		{
			throw new SQLException("Platform schema not found", e);
		}
		try (Statement st = h2.createStatement())
		{
			for (String sql : script.replaceAll("(?m)^--.*$", "").split(";"))
				if (sql.trim().length() > 0)
					st.execute(sql);
		}
	}

	/** T-SQL that H2 has under another name. */
	static String translate(String sql, Connection h2) throws SQLException
	{
		return sql.replaceAll("(?i)@@IDENTITY", "SCOPE_IDENTITY()")
			.replaceAll("(?i)@@TRANCOUNT", h2.getAutoCommit() ? "0" : "1")
			.replaceAll("(?i)SERVERPROPERTY\\s*\\(\\s*'productversion'\\s*\\)", "H2VERSION()");
	}

	/** Proxies a Connection or Statement so that SQL text passed to it is translated first. */
	private static Object wrap(Class type, final Object target, final Connection h2)
	{
		return Proxy.newProxyInstance(SqlServerStandInDriver.class.getClassLoader(), new Class[] { type }, new InvocationHandler()
		{
			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
			{
				if (m.getName().equals("equals"))
					return proxy == args[0];
				if (args != null && args.length > 0 && args[0] instanceof String && !m.getName().startsWith("set") && !m.getName().startsWith("get") && !m.getName().equals("unwrap"))
					args[0] = translate((String) args[0], h2);
				try
				{
					Object result = m.invoke(target, args);
					if (m.getName().equals("createStatement"))
						return wrap(Statement.class, result, h2);
					return result;
				}
				catch (InvocationTargetException e)
				{
					throw e.getCause();
				}
			}
		});
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
	{
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion()
	{
		return 1;
	}

	public int getMinorVersion()
	{
		return 0;
	}

	public boolean jdbcCompliant()
	{
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}
}
