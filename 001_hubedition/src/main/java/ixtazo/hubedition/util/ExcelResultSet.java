/*
 * Presents an HSSF worksheet as an OSResultSet so sheet rows can be read like query results. Row 0
 * counts as the header: the cursor starts there and next() steps through rows 1 to getLastRowNum.
 * Getters take 1-based column numbers, or labels resolved through the caller's header array, read
 * the current row's cell through ExcelUtils.getCellValue and convert it. getResultSet returns null
 * and close does nothing.
 */
package ixtazo.hubedition.util;

import java.util.Hashtable;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;

import ixtazo.hubedition.runtimeplatform.db.OSResultSet;

public class ExcelResultSet implements OSResultSet
{
  protected HSSFSheet sheet;
  /**
   * 0-based index of the current sheet row; 0 is the header row, so the first next() moves to the
   * first data row.
   */
  protected int currentrow=0;
  /**
   * Cells of the current row, or null when the sheet holds no row at that index.
   */
  protected HSSFRow row=null;
  /**
   * Filled only by the constructor; every label-based getter looks up here.
   */
  protected Hashtable columnNameRelation = new Hashtable();
  
  
  /**
   * Maps each header name to its 1-based column number; a repeated name keeps the last one.
   */
  public ExcelResultSet(HSSFSheet sheet,String[] header)
  {
    this.sheet=sheet;
    try
    {
      // Row 0 stays current until next() is called; an exception from getRow leaves row null.
      this.row=sheet.getRow(0);
    }
    catch(Exception e)
    {
    }
    for (int i=0;i<header.length;i++)
    {
      columnNameRelation.put(header[i], new Integer(i + 1));
    }
    
  }
  
  public java.sql.ResultSet getResultSet()
  {
    return null;
  }
  
  public boolean next() throws java.sql.SQLException
  {
    // getLastRowNum is the 0-based index of the last row: with rows 0 to 3, next() returns true
    // three times (rows 1, 2, 3), then false; a sheet with only a header row gives false at once.
    if (sheet.getLastRowNum()<=currentrow)
    {
      return false;
    }
    else
    {
      currentrow++;
      // getRow gives null for a row with no cells; the getters then read every cell as missing.
      this.row=sheet.getRow(currentrow);
      return true;
    }
  }
  
  /**
   * columnIndex is 0-based here; a row with no cells has no cell to give.
   */
  private HSSFCell getCell(int columnIndex)
  {
    return row==null ? null : row.getCell((short) columnIndex);
  }
  
  public java.sql.Statement getStatement() throws java.sql.SQLException
  {
    // Each call returns a new EmptyStatement.
    return new ixtazo.hubedition.runtimeplatform.db.EmptyStatement();
  }
  
  public void close() throws java.sql.SQLException
  {
  }
  
  public java.lang.Object getObject(int columnIndex) throws java.sql.SQLException
  {
    // Turns the 1-based column number into POI's 0-based index, so column 1 reads cell 0.
    columnIndex--;
    return ExcelUtils.getCellValue(getCell(columnIndex));
  }
  
  public java.lang.Object getObject(java.lang.String columnLabel) throws java.sql.SQLException
  {
    // A label missing from the header array yields null from the table, and unboxing it throws
    // NullPointerException; the other label getters behave the same.
    return getObject(((Integer) this.columnNameRelation.get(columnLabel)).intValue());
  }
  
  public int getInt(int columnIndex) throws java.sql.SQLException
  {
    columnIndex--;
    Object value = ExcelUtils.getCellValue(getCell(columnIndex));
    // Numeric cells truncate toward zero (3.7 gives 3); missing or blank cells come back as "" and
    // give 0; any other value goes through Integer.valueOf, so text such as "3.5", formula text or
    // a Boolean throws NumberFormatException.
    if (value instanceof java.math.BigDecimal) return ((java.math.BigDecimal) value).intValue();
    else
    {
      if(value.toString().equals(""))return 0;
      return(Integer.valueOf(value.toString()));
    }
  }
  
  public int getInt(java.lang.String columnLabel) throws java.sql.SQLException
  {
    return getInt(((Integer) this.columnNameRelation.get(columnLabel)).intValue());
  }
  
  public boolean getBoolean(int columnIndex) throws java.sql.SQLException
  {
    columnIndex--;
    Object value = ExcelUtils.getCellValue(getCell(columnIndex));
    if (value instanceof java.lang.Boolean) return ((java.lang.Boolean) value).booleanValue();
    else
    {
      if(value.toString().equals(""))return false;
      // Boolean.valueOf is true only for the text "true" in any case; a numeric cell reads as text
      // like "1.0" and gives false.
      return(Boolean.valueOf(value.toString()));
    }
  }
  
  public boolean getBoolean(java.lang.String columnLabel) throws java.sql.SQLException
  {
    return getBoolean(((Integer) this.columnNameRelation.get(columnLabel)).intValue());
  }
  
  public DateTime getDate(int columnIndex) throws java.sql.SQLException
  {
    columnIndex--;
    DateTime ret=null;
    HSSFCell cell = getCell(columnIndex);
    Object value = ExcelUtils.getCellValue(cell);
    // dates are stored as numeric cells
    if (value instanceof java.math.BigDecimal)
    {
        java.util.Date d = cell.getDateCellValue();
        if (d == null)
            ret = new DateTime(1900, 1, 1, 0, 0, 0);
        else
            ret = new DateTime(d);
    }else
    {
        // Text, blank, missing and other non-numeric cells get the same 1900-01-01 00:00:00
        // default as a null date.
        ret = new DateTime(1900, 1, 1, 0, 0, 0);
    }
    return ret;
  }
  
  public DateTime getDate(java.lang.String columnLabel) throws java.sql.SQLException
  {
    return getDate(((Integer) this.columnNameRelation.get(columnLabel)).intValue());
  }
  
  public java.lang.String getString(int columnIndex) throws java.sql.SQLException
  {
    columnIndex--;
    // Numeric cells print through the BigDecimal built from Double.toString, so 5 reads as "5.0";
    // missing cells give "".
    return ExcelUtils.getCellValue(getCell(columnIndex)).toString();
  }
  
  public java.lang.String getString(String columnLabel) throws java.sql.SQLException
  {
    return getString(((Integer) this.columnNameRelation.get(columnLabel)).intValue());
  }
  
  public java.math.BigDecimal getBigDecimal(int columnIndex) throws java.sql.SQLException
  {
    columnIndex--;
    Object value = ExcelUtils.getCellValue(getCell(columnIndex));
    // A numeric value is rebuilt from its own string; blank or missing cells give 0, and text that
    // is not a number throws NumberFormatException.
    if (value instanceof java.math.BigDecimal)return new java.math.BigDecimal(value.toString());
    else
    {
      if(value.toString().equals(""))return new java.math.BigDecimal(0);
      return(new java.math.BigDecimal(value.toString()));
    }
  }
  
  public java.math.BigDecimal getBigDecimal(java.lang.String columnLabel) throws java.sql.SQLException
  {
    return getBigDecimal(((Integer) this.columnNameRelation.get(columnLabel)).intValue());
  }
  
  public byte getByte(String columnLabel) throws java.sql.SQLException
  {
    // The byte, short, long, float, double and byte-array getters all throw SQLException.
    throw new java.sql.SQLException("Mehtod not suported!");
  }
  
  public byte getByte(int columnIndex) throws java.sql.SQLException
  {
    throw new java.sql.SQLException("Mehtod not suported!");
  }
  
  public byte[] getBytes(String columnLabel) throws java.sql.SQLException
  {
    throw new java.sql.SQLException("Mehtod not suported!");
  }
  
  public byte[] getBytes(int columnIndex) throws java.sql.SQLException
  {
    throw new java.sql.SQLException("Mehtod not suported!");
  }

  public short getShort(String columnLabel) throws java.sql.SQLException
  {
    throw new java.sql.SQLException("Mehtod not suported!");
  }
  
  public short getShort(int columnIndex) throws java.sql.SQLException
  {
    throw new java.sql.SQLException("Mehtod not suported!");
  }
  
  public long getLong(String columnLabel) throws java.sql.SQLException
  {
    throw new java.sql.SQLException("Mehtod not suported!");
  }
  
  public long getLong(int columnIndex) throws java.sql.SQLException
  {
    throw new java.sql.SQLException("Mehtod not suported!");
  }
  
  public float getFloat(String columnLabel) throws java.sql.SQLException
  {
    throw new java.sql.SQLException("Mehtod not suported!");
  }
  
  public float getFloat(int columnIndex) throws java.sql.SQLException
  {
    throw new java.sql.SQLException("Mehtod not suported!");
  }
  
  public double getDouble(String columnLabel) throws java.sql.SQLException
  {
    throw new java.sql.SQLException("Mehtod not suported!");
  }
  
  public double getDouble(int columnIndex) throws java.sql.SQLException
  {
    throw new java.sql.SQLException("Mehtod not suported!");
  }

  public String getName(int columnIndex) throws java.sql.SQLException
  {
    // Reads the label from the sheet's own row 0, not from the constructor's header array, after
    // turning the 1-based number into 0-based.
    return ExcelUtils.getColumnName(sheet, columnIndex - 1);
  }
}
