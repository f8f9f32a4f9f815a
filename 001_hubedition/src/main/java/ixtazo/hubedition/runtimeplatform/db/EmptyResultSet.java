/*
 * Acts as an OSResultSet with no columns and no rows. next() is always false and close() does
 * nothing, while every column getter, by index or by name, throws an SQLException saying there are
 * no rows. getResultSet() returns null because no JDBC result set backs this object, and
 * getStatement() returns an EmptyStatement built around this instance.
 */
package ixtazo.hubedition.runtimeplatform.db;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import ixtazo.hubedition.util.DateTime;

/**
 * The result of a statement that returned no columns: it has no rows, so every getter throws.
 */
public class EmptyResultSet implements OSResultSet
{
	/**
	 * The statement is created once per instance, so repeated getStatement calls return the same
	 * object.
	 */
	private Statement statement = new EmptyStatement(this);

	/**
	 * A new exception is built for each call, so each throw carries its own stack trace.
	 */
	private static SQLException noRow()
	{
		return new SQLException("The result set has no rows.");
	}

	public ResultSet getResultSet() { return null; }
	/**
	 * Always false, so a usual while (rs.next()) loop runs zero times and never reaches the
	 * throwing getters.
	 */
	public boolean next() { return false; }
	public Statement getStatement() { return statement; }
	/**
	 * Nothing is held, so closing more than once is harmless.
	 */
	public void close() { }
	public String getName(int index) throws SQLException { throw noRow(); }
	public Object getObject(int index) throws SQLException { throw noRow(); }
	public Object getObject(String columnName) throws SQLException { throw noRow(); }
	public int getInt(String columnName) throws SQLException { throw noRow(); }
	public int getInt(int index) throws SQLException { throw noRow(); }
	public boolean getBoolean(String columnName) throws SQLException { throw noRow(); }
	public boolean getBoolean(int index) throws SQLException { throw noRow(); }
	public DateTime getDate(int index) throws SQLException { throw noRow(); }
	public DateTime getDate(String columnName) throws SQLException { throw noRow(); }
	public String getString(String columnName) throws SQLException { throw noRow(); }
	public String getString(int index) throws SQLException { throw noRow(); }
	public byte getByte(String columnName) throws SQLException { throw noRow(); }
	public byte getByte(int index) throws SQLException { throw noRow(); }
	public byte[] getBytes(String columnName) throws SQLException { throw noRow(); }
	public byte[] getBytes(int index) throws SQLException { throw noRow(); }
	public BigDecimal getBigDecimal(String columnName) throws SQLException { throw noRow(); }
	public BigDecimal getBigDecimal(int index) throws SQLException { throw noRow(); }
	public short getShort(String columnName) throws SQLException { throw noRow(); }
	public short getShort(int index) throws SQLException { throw noRow(); }
	public long getLong(String columnName) throws SQLException { throw noRow(); }
	public long getLong(int index) throws SQLException { throw noRow(); }
	public float getFloat(String columnName) throws SQLException { throw noRow(); }
	public float getFloat(int index) throws SQLException { throw noRow(); }
	public double getDouble(String columnName) throws SQLException { throw noRow(); }
	public double getDouble(int index) throws SQLException { throw noRow(); }
}
