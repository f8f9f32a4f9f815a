/*
 * Wraps a JDBC ResultSet and implements OSResultSet on top of it. Primitive and numeric getters
 * forward straight to the ResultSet. getObject, getString, getDate and getBytes instead pass the
 * raw column value through one converter. That converter turns CLOBs into Strings, BLOBs into byte
 * arrays, and JDBC or Oracle date values into DateTime. An optional DbCommand supplies the
 * connection that converting a TIMESTAMPTZ needs. Moving the cursor and closing it are left to the
 * caller, through next and close.
 */
package ixtazo.hubedition.runtimeplatform.db;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.sql.DATE;
import oracle.sql.Datum;
import oracle.sql.TIMESTAMP;
import oracle.sql.TIMESTAMPTZ;

import ixtazo.hubedition.util.DateTime;

public class OSResultSetImpl implements OSResultSet {
	/**
	 * Leaves resultSet null, so a subclass must set it before next, close or any getter is called.
	 */
	protected OSResultSetImpl() {
	}

	public OSResultSetImpl(ResultSet resultSet) {
		this.resultSet = resultSet;
	}

	/**
	 * Keeps the command only so that TIMESTAMPTZ values can be converted with its transaction's
	 * connection.
	 */
	public OSResultSetImpl(ResultSet resultSet, DbCommand command) {
		this.resultSet = resultSet;
		this.command = command;
	}

	ResultSet resultSet;
	DbCommand command;

	public ResultSet getResultSet() {
		return resultSet;
	}

	public boolean next() throws SQLException {
		return resultSet.next();
	}

	/**
	 * Column positions start at 1, as in JDBC metadata.
	 */
	public String getName(int index) throws SQLException {
		return resultSet.getMetaData().getColumnName(index);
	}

	public Object getObject(int index) throws SQLException {
		return getObject(resultSet.getObject(index));
	}

	public Object getObject(String columnName) throws SQLException {
		return getObject(resultSet.getObject(columnName));
	}

	/**
	 * CLOB becomes String, BLOB becomes byte[], DATE and TIMESTAMP (Oracle's or JDBC's) become
	 * DateTime. A failed date conversion yields null, and an IOException while reading a LOB
	 * returns the raw LOB object.
	 */
	protected Object getObject(Object o) throws SQLException {
		try {
			// java.sql.Date and java.sql.Timestamp extend java.util.Date, so both take the third
			// branch and keep their millisecond time.
			if (o instanceof Clob)
				return readClob((Clob) o);
			else if (o instanceof Blob)
				return readBlob((Blob) o);
			else if (o instanceof java.util.Date)
				return new DateTime(((java.util.Date) o).getTime());
            else if (o instanceof TIMESTAMPTZ) {
            	// Converting a TIMESTAMPTZ needs a connection, reached through the command's
            	// transaction. Without a command, the Oracle object is returned unchanged.
            	if (command!=null){
                    try {
                    	TIMESTAMPTZ data = (TIMESTAMPTZ)o;
                        return new DateTime(data.timestampValue(command.getTransaction().getConnection()).getTime());
                    } catch (Exception e) {
                        return null;
                    }
            	}
                return o;
            }
            else if (o instanceof DATE || o instanceof TIMESTAMP) {
            	try {
                	Datum data = (Datum)o;
                    return new DateTime(data.timestampValue().getTime());
            	} catch (Exception e) {
            		return null;
            	}
            }
			return o;
		} catch (IOException e) {
			return o;
		}
	}

	public Statement getStatement() throws SQLException {
		return resultSet.getStatement();
	}

	public String getString(int index) throws SQLException {
		// Renders the converted value with toString, so a date gives DateTime's own text and a
		// null column gives null.
		Object o = getObject(index);
		if (o != null)
			return o.toString();
		else
			return (String) o;
	}

	public String getString(String columnName) throws SQLException {
		Object o = getObject(columnName);
		if (o != null)
			return o.toString();
		else
			return (String) o;
	}

	public static byte[] readBlob(Blob b) throws SQLException, IOException {
		InputStream stream = b.getBinaryStream();
		try {
			// Sizes the buffer from the BLOB length cast to int; if the stream ends early, the
			// unfilled tail stays zero.
			byte[] data = new byte[(int) b.length()];

			// Reads in chunks of at most 1000 bytes. A 2500-byte BLOB takes reads of 1000, 1000
			// and 500, or more reads if the stream returns fewer bytes.
			int limit = 1000;
			int off = 0;
			while (off < data.length) {
				// never read past the end of the buffer and honour short reads
				int numRead = stream.read(data, off, Math.min(limit, data.length - off));
				if (numRead == -1)
					break;
				off += numRead;
			}
			return data;
		} finally {
			stream.close();
		}
	}

	public static String readClob(Clob c) throws SQLException, IOException {
		StringBuffer sb = new StringBuffer();
		Reader reader = c.getCharacterStream();
		try {
			char[] buffer = new char[1024];
			int numRead;
			// Appends only the characters actually read, so the last, partly filled buffer adds no
			// stale data.
			while ((numRead = reader.read(buffer)) != -1)
				sb.append(buffer, 0, numRead);
		} finally {
			// Closes the reader even when a read throws.
			reader.close();
		}
		return sb.toString();
	}

	/**
	 * Closes only the ResultSet; the statement and the command stay open.
	 */
	public void close() throws SQLException {
		resultSet.close();
	}

	/**
	 * The numeric and boolean getters bypass the converter and follow JDBC rules, returning 0 or
	 * false for SQL NULL.
	 */
	public int getInt(int index) throws SQLException {
		return resultSet.getInt(index);
	}

	public int getInt(String columnName) throws SQLException {
		return resultSet.getInt(columnName);
	}

	public boolean getBoolean(int index) throws SQLException {
		return resultSet.getBoolean(index);
	}

	public boolean getBoolean(String columnName) throws SQLException {
		return resultSet.getBoolean(columnName);
	}

	public DateTime getDate(String columnName) throws SQLException {
		// Goes through the converter, so a non-date column fails the cast with ClassCastException.
		// A null column or a failed conversion returns null.
		return (DateTime) getObject(columnName);
	}

	public DateTime getDate(int index) throws SQLException {
		return (DateTime) getObject(index);
	}

	public byte getByte(String columnName) throws SQLException {
		return resultSet.getByte(columnName);
	}

	public byte getByte(int index) throws SQLException {
		return resultSet.getByte(index);
	}

	public byte[] getBytes(String columnName) throws SQLException {
		// A BLOB column arrives as a fully read byte[], and a null column returns null.
		return (byte[]) getObject(columnName);
	}

	public byte[] getBytes(int index) throws SQLException {
		return (byte[]) getObject(index);
	}

	public BigDecimal getBigDecimal(String columnName) throws SQLException {
		return resultSet.getBigDecimal(columnName);
	}

	public BigDecimal getBigDecimal(int index) throws SQLException {
		return resultSet.getBigDecimal(index);
	}

	public short getShort(String columnName) throws SQLException {
		return resultSet.getShort(columnName);
	}

	public short getShort(int index) throws SQLException {
		return resultSet.getShort(index);
	}

	public long getLong(String columnName) throws SQLException {
		return resultSet.getLong(columnName);
	}

	public long getLong(int index) throws SQLException {
		return resultSet.getLong(index);
	}

	public float getFloat(String columnName) throws SQLException {
		return resultSet.getFloat(columnName);
	}

	public float getFloat(int index) throws SQLException {
		return resultSet.getFloat(index);
	}

	public double getDouble(String columnName) throws SQLException {
		return resultSet.getDouble(columnName);
	}

	public double getDouble(int index) throws SQLException {
		return resultSet.getDouble(index);
	}
}
