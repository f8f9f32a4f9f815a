/*
 * Wraps a JDBC connection in manual-commit mode. Each constructor turns auto-commit off and may
 * set the isolation level, and commit and rollback pass straight to the connection. When
 * closeOnFinalize is true, finalization of the wrapper closes the connection without committing.
 */
package ixtazo.hubedition.runtimeplatform.db;

import java.sql.Connection;
import java.sql.SQLException;

public class DbTransaction
{
	private Connection conn;

	protected boolean closeOnFinalize = false;

	public DbTransaction(Connection conn, int isolationLevel) throws SQLException
	{
		this.conn = conn;
		conn.setAutoCommit(false);
		conn.setTransactionIsolation(isolationLevel);
	}

	public DbTransaction(Connection conn) throws SQLException
	{
		this.conn = conn;
		conn.setAutoCommit(false);
	}

	public DbTransaction(Connection conn, int isolationLevel, boolean closeOnFinalize)
		throws SQLException
	{
		this.conn = conn;
		conn.setAutoCommit(false);
		conn.setTransactionIsolation(isolationLevel);

		this.closeOnFinalize = closeOnFinalize;
	}

	public DbTransaction(Connection conn, boolean closeOnFinalize) throws SQLException
	{
		this.conn = conn;
		conn.setAutoCommit(false);
		this.closeOnFinalize = closeOnFinalize;
	}

	public Connection getConnection()
	{
		return conn;
	}

	public void commit() throws SQLException
	{
		conn.commit();
	}

	public void rollback() throws SQLException
	{
		conn.rollback();
	}

	/**
	 * Compares the wrapped connections with the connection's own equals; a null argument throws
	 * NullPointerException.
	 */
	public boolean Equals(DbTransaction transaction)
	{
		return conn.equals(transaction.getConnection());
	}

	/**
	 * Errors raised while closing are swallowed, and nothing is committed or rolled back first.
	 */
	public void close()
	{
		try
		{
			if (conn != null)
			{
				conn.close();
			}

		}
		catch (Exception e)
		{

		}
	}

	protected void finalize() throws Throwable
	{
		if (closeOnFinalize)
		{
			close();

		}

		super.finalize();
	}
}
