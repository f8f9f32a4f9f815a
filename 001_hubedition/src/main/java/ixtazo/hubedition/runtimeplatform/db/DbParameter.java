/*
 * Holds one named value for DbCommand and writes it to a JDBC PreparedStatement at a given index.
 * Each setValue overload stores the value in the field for its kind and sets valueType, so only
 * the last setValue call counts. set then switches on valueType to pick the matching JDBC setter.
 * Values given through setValue(Object) use dbType as their SQL type, with special handling for
 * DateTime, null, and byte arrays or long strings on Oracle connections.
 */
package ixtazo.hubedition.runtimeplatform.db;

import java.io.OutputStream;
import java.io.Writer;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

import ixtazo.hubedition.util.DateTime;

public class DbParameter
{

	private String name;

	/**
	 * SQL type code from java.sql.Types; it is read only for values given through setValue(Object)
	 * and is Types.OTHER unless setDbType is called.
	 */
	private int dbType;

	/**
	 * Holds the BigDecimal, DateTime, String or Object value, depending on valueType.
	 */
	private Object objectValue;

	private boolean booleanValue;

	/**
	 * Shared by the byte, short, int and long setters.
	 */
	private long longValue;

	private double doubleValue;

	private float floatValue;

	/**
	 * Selects which field holds the current value. It starts as 0, which is OBJECT_VALUE, before
	 * any setValue call.
	 */
	private int valueType;

	private static final int OBJECT_VALUE = 0;

	private static final int BIGDECIMAL_VALUE = 1;

	private static final int BOOLEAN_VALUE = 2;

	private static final int BYTE_VALUE = 3;

	private static final int DATE_VALUE = 4;

	private static final int DOUBLE_VALUE = 5;

	private static final int FLOAT_VALUE = 6;

	private static final int INT_VALUE = 7;

	private static final int LONG_VALUE = 8;

	private static final int SHORT_VALUE = 9;

	private static final int STRING_VALUE = 10;

	public DbParameter()
	{
		dbType = Types.OTHER;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setDbType(int dbType)
	{
		this.dbType = dbType;
	}

	public void setValue(BigDecimal value)
	{
		valueType = BIGDECIMAL_VALUE;
		this.objectValue = value;
	}

	public void setValue(boolean value)
	{
		valueType = BOOLEAN_VALUE;
		this.booleanValue = value;
	}

	public void setValue(byte value)
	{
		valueType = BYTE_VALUE;
		this.longValue = value;
	}

	public void setValue(DateTime value)
	{
		valueType = DATE_VALUE;
		this.objectValue = value;
	}

	public void setValue(double value)
	{
		valueType = DOUBLE_VALUE;
		this.doubleValue = value;
	}

	public void setValue(float value)
	{
		valueType = FLOAT_VALUE;
		this.floatValue = value;
	}

	public void setValue(int value)
	{
		valueType = INT_VALUE;
		this.longValue = value;
	}

	public void setValue(long value)
	{
		valueType = LONG_VALUE;
		this.longValue = value;
	}

	public void setValue(Object value)
	{
		valueType = OBJECT_VALUE;
		this.objectValue = value;
	}

	public void setValue(short value)
	{
		valueType = SHORT_VALUE;
		this.longValue = value;
	}

	public void setValue(String value)
	{
		valueType = STRING_VALUE;
		this.objectValue = value;
	}

	public void setSize(int size)
	{
	}

	/**
	 * DbCommand calls this with the 1-based index of each '?' marker.
	 */
	void set(PreparedStatement preparedStatement, int idx) throws SQLException
	{
		switch (valueType)
		{
			case OBJECT_VALUE :
			{
				// A DateTime passed through setValue(Object) is bound as a Timestamp with the same
				// epoch milliseconds, whatever dbType is.
				if (objectValue instanceof DateTime)
				{
					DateTime v = (DateTime) objectValue;
					preparedStatement.setTimestamp(idx, new Timestamp(v.toDate().getTime()));
				}
				else{
				// A null object binds SQL NULL typed by dbType. A parameter whose value was never
				// set also takes this path, since valueType starts at OBJECT_VALUE and objectValue
				// is null.
				if (objectValue != null)
				{
					// Oracle needs temporary LOBs for binary data and strings over 4000 chars
					if (dbType == Types.BINARY
						&& preparedStatement.getConnection() instanceof OracleConnection && objectValue instanceof byte[])
					{
						// Temporary BLOB lasting for the session, created with caching off (the
						// false argument) and filled from the byte array before binding.
						BLOB blob =
							BLOB.createTemporary(
								(OracleConnection) preparedStatement.getConnection(),
								false,
								BLOB.DURATION_SESSION);
						OutputStream os = blob.getBinaryOutputStream();
						try
						{
							byte[] bin = (byte[])objectValue;
							os.write(bin);
							os.flush();
							os.close();
						}
						catch (Throwable e)
						{
							// Any write failure surfaces as a SQLException carrying only this
							// message.
							throw new SQLException("Error Writing Binary Data.");
						}
						((OraclePreparedStatement) preparedStatement).setBLOB(idx, blob);
					}
					else
					{
						// Only strings longer than 4000 characters take the CLOB path: a
						// 4000-character string goes through setObject, while a 4001-character one
						// becomes a session-duration temporary CLOB.
						if (objectValue instanceof String
							&& preparedStatement.getConnection() instanceof OracleConnection && ((String)objectValue).length() > 4000)
						{						
							CLOB clob =
								CLOB.createTemporary(
									(OracleConnection) preparedStatement.getConnection(),
									false,
									CLOB.DURATION_SESSION);
							Writer w = clob.getCharacterOutputStream();
							try
							{
								String s = (String) objectValue; 
								w.write(s);
								w.flush();
								w.close();
							}
							catch (Throwable e)
							{
								throw new SQLException("Error Writing Binary Data.");
							}
							((OraclePreparedStatement) preparedStatement).setCLOB(idx, clob);
						}
						else
						{
							// All other non-null objects reach setObject with dbType as the target
							// SQL type, including byte arrays when dbType is not BINARY or the
							// connection is not Oracle.
							preparedStatement.setObject(idx, objectValue, dbType);
						}							
							
					}
				}
				else
					preparedStatement.setNull(idx, dbType);
				}
				break;
			}
			// The BigDecimal, String and DateTime kinds keep their typed JDBC setter even when
			// their value is null.
			case BIGDECIMAL_VALUE :
				preparedStatement.setBigDecimal(idx, (BigDecimal) objectValue);
				break;
			case BOOLEAN_VALUE :
				preparedStatement.setBoolean(idx, booleanValue);
				break;
			// The integral kinds share longValue and narrow back with a cast; this loses nothing
			// because the setter stored a value of that same width.
			case BYTE_VALUE :
				preparedStatement.setByte(idx, (byte) longValue);
				break;
			case DATE_VALUE :
				{
				// A null DateTime binds a null Timestamp instead of using setNull.
				DateTime v = (DateTime) objectValue;
				if (v == null)
					preparedStatement.setTimestamp(idx, null);
				else
					preparedStatement.setTimestamp(idx, new Timestamp(v.toDate().getTime()));
				}
				break;
			case DOUBLE_VALUE :
				preparedStatement.setDouble(idx, doubleValue);
				break;
			case FLOAT_VALUE :
				preparedStatement.setFloat(idx, floatValue);
				break;
			case INT_VALUE :
				preparedStatement.setInt(idx, (int) longValue);
				break;
			case LONG_VALUE :
				preparedStatement.setLong(idx, longValue);
				break;
			case SHORT_VALUE :
				preparedStatement.setShort(idx, (short) longValue);
				break;
			case STRING_VALUE :
				preparedStatement.setString(idx, (String) objectValue);
				break;
		}
	}

	public String toString()
	{
		String value = null;
		switch (valueType)
		{
			case OBJECT_VALUE :
			case BIGDECIMAL_VALUE :
			case DATE_VALUE :
			case STRING_VALUE :
				{
				  if (objectValue == null)
				  	value = "null";
				  else
					value = objectValue.toString();
				}
				break;
			case BOOLEAN_VALUE :
				value = booleanValue ? "true" : "false";
				break;
			case BYTE_VALUE :
			case INT_VALUE :
			case LONG_VALUE :
			case SHORT_VALUE :
				value = String.valueOf(longValue);
				break;
			case DOUBLE_VALUE :
				value = String.valueOf(doubleValue);
				break;
			case FLOAT_VALUE :
				value = String.valueOf(floatValue);
				break;
		}
		return name + "='" + value + "'";
	}
}
