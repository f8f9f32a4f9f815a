/*
 * Defines a read-only view of query results that callers walk row by row. They advance with
 * next(), read columns by 1-based position or by column name, and finish with close(). Date reads
 * return the platform DateTime type. getResultSet and getStatement expose the underlying JDBC
 * objects for anything the view does not cover.
 */
package ixtazo.hubedition.runtimeplatform.db;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import ixtazo.hubedition.util.DateTime;

public interface OSResultSet {

    /**
     * Returns the wrapped JDBC ResultSet, so callers can reach features that the typed getters
     * here do not offer.
     */
    public ResultSet getResultSet();

    public boolean next() throws SQLException;

    public Statement getStatement() throws SQLException;

    public void close() throws SQLException;

    /**
     * Gives the name of the column at the given position, which OSResultSetImpl reads from the
     * result's metadata.
     */
    public String getName(int index) throws SQLException;

    /**
     * In OSResultSetImpl, getObject converts LOB and date values, unlike the primitive getters,
     * which read straight from JDBC.
     */
    public Object getObject(int index) throws SQLException;

    public Object getObject(String columnName) throws SQLException;

    public int getInt(String columnName) throws SQLException;

    public int getInt(int index) throws SQLException;

    public boolean getBoolean(String columnName) throws SQLException;

    public boolean getBoolean(int index) throws SQLException;

    /**
     * Returns the platform DateTime type rather than a java.sql date; OSResultSetImpl converts
     * JDBC and Oracle DATE and TIMESTAMP values into it.
     */
    public DateTime getDate(int index) throws SQLException;

    public DateTime getDate(String columnName) throws SQLException;

    public String getString(String columnName) throws SQLException;

    public String getString(int index) throws SQLException;

    public byte getByte(String columnName) throws SQLException;

    public byte getByte(int index) throws SQLException;

    /**
     * Byte arrays come from the converted object, so a BLOB column is read fully into memory
     * before it is returned.
     */
    public byte[] getBytes(String columnName) throws SQLException;

    public byte[] getBytes(int index) throws SQLException;

    public BigDecimal getBigDecimal(String columnName) throws SQLException;

    public BigDecimal getBigDecimal(int index) throws SQLException;

    public short getShort(String columnName) throws SQLException;

    public short getShort(int index) throws SQLException;

    public long getLong(String columnName) throws SQLException;

    public long getLong(int index) throws SQLException;

    public float getFloat(String columnName) throws SQLException;

    public float getFloat(int index) throws SQLException;

    public double getDouble(String columnName) throws SQLException;

    public double getDouble(int index) throws SQLException;
}
