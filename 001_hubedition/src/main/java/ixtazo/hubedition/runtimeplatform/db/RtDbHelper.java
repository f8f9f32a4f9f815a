package ixtazo.hubedition.runtimeplatform.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ixtazo.hubedition.runtimeplatform.DBHelper;

/**
 * Opens connections for the database kind named by the assembly string (".SqlServer" or ".Oracle").
 */
public class RtDbHelper
{
	private static Pattern _passwordRegex = Pattern.compile("password=\\s*([^;]*?)\\s*;", Pattern.CASE_INSENSITIVE);

	private boolean isOracle;

	public RtDbHelper(String assemblyString)
	{
		isOracle = assemblyString.endsWith(".Oracle");
	}

	/**
	 * A "jdbc:" URL is used as it is (Oracle's through the connection pool). The SQL Server form
	 * "user id=u; password=p; data source=host[:port[:instance]]; initial catalog=db;" becomes a SQL
	 * Server JDBC URL.
	 */
	public Connection getConnection(String connString) throws SQLException
	{
		if (isOracle)
			return OJDBCPool.getInstance().getConnection(connString);
		if (connString.startsWith("jdbc:"))
			return DriverManager.getConnection(connString);

		String[] dataSource = String.valueOf(DBHelper.getConnectionStringDatasource(connString)).split(":");
		String url = "jdbc:sqlserver://" + dataSource[0];
		if (dataSource.length > 1 && dataSource[1].length() > 0)
			url += ":" + dataSource[1];
		if (dataSource.length > 2 && dataSource[2].length() > 0)
			url += ";instanceName=" + dataSource[2];
		String catalog = DBHelper.getConnectionStringCatalog(connString);
		if (catalog != null)
			url += ";databaseName=" + catalog;
		Matcher password = _passwordRegex.matcher(connString);
		return DriverManager.getConnection(url, DBHelper.getConnectionStringUsername(connString), password.find() ? password.group(1) : null);
	}

	/**
	 * Parameters are already "?" markers. Oracle takes multi-line text with '\n' line ends only.
	 */
	public void cleanParameterSyntax(DbCommand command)
	{
		if (isOracle && command.getCommandText().indexOf('\r') >= 0)
		{
			try
			{
				command.setCommandText(command.getCommandText().replace("\r\n", "\n").replace('\r', '\n'));
			}
			catch (SQLException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	public static void releaseAllConnectionPools()
	{
		OJDBCPool.getInstance().releaseAllConnectionPools();
	}
}
