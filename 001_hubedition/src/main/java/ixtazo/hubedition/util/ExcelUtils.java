/*
 * Helpers for HSSF worksheets: getCellValue turns a cell into a Java value (String, BigDecimal,
 * formula text, Byte error code, Boolean, or "" when there is none), and the other methods build
 * on it to read header names from row 0, count columns, check data cells against expected types
 * and write a DateTime as an Excel date number.
 */
package ixtazo.hubedition.util;

import java.math.BigDecimal;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;

public class ExcelUtils
{
  /**
   * Returns null when every checked cell matches, otherwise a message for the first mismatch,
   * scanning rows after the first and, in each, only the first min(columns, row width) cells;
   * excelTypes needs that many entries.
   */
  public static String validateColumnType(
    HSSFSheet sheet,
    int[] excelTypes,
    String fileName,
    int columns)
  {
    int nrows = sheet.getLastRowNum();
    for (int i=sheet.getFirstRowNum()+1; i<=nrows; i++)
    {
      HSSFRow row=sheet.getRow(i);
      int ncolumns=Math.min(columns,ExcelUtils.getNumberOfColumns(row));
      for(int j=0;j<ncolumns;j++)
      {
        HSSFCell cell = row.getCell((short) j);
        if(cell==null)
        {
          continue;
        }
        int type=cell.getCellType();
        // Columns expected as text accept any cell type; others need an exact match, so a string
        // cell in a column expected numeric yields the message.
        if (type!=excelTypes[j] && excelTypes[j]!=HSSFCell.CELL_TYPE_STRING) //Jet.TEXT==1
        {
          return "Excel read error. Column number "+(j+1)+" '"+ExcelUtils.getColumnName(sheet,j)+"' has an invalid type. Expected a "+ExcelUtils.jetExcelTypeNameToHumanType(excelTypes[j])+" but received a "+ExcelUtils.jetExcelTypeNameToHumanType(type);
        }

      }
    }
    return null;
  }

  public static String jetExcelTypeNameToHumanType(int type)
  {
    switch (type)
    {
      case HSSFCell.CELL_TYPE_STRING: return "text"; //Jet.TEXT
      case HSSFCell.CELL_TYPE_NUMERIC: return "numeric";
      case HSSFCell.CELL_TYPE_BOOLEAN: return "boolean";
      default: return "UnknownType("+type+")";
    }
  }

  public static String getColumnName(
    HSSFSheet sheet,
    int columnID)
  {
    // Row 0 holds the names; a missing cell there gives "".
    return ExcelUtils.getCellValue(sheet.getRow(0).getCell((short) columnID)).toString();
  }

  public static Object getCellValue(
    HSSFCell cell)
  {
    int cType;
    if (cell == null) return "";
    cType = cell.getCellType();
    if (cType==HSSFCell.CELL_TYPE_STRING)
    {
      return(cell.getStringCellValue());
    }
    if (cType==HSSFCell.CELL_TYPE_NUMERIC)
    {
      // Going through Double.toString keeps its short digits, so 5 becomes 5.0 with scale 1 and
      // 0.1 stays exactly 0.1.
      Double t = new Double(cell.getNumericCellValue());
      return(new BigDecimal(t.toString()));
    }
    else
    {
      if (cType==HSSFCell.CELL_TYPE_FORMULA)
      {
        // The formula text is returned, not its computed result.
        return(cell.getCellFormula());
      }
      else
      {
        if (cType==HSSFCell.CELL_TYPE_BLANK)
        {
          return("");
        }
        else
        {
          if (cType==HSSFCell.CELL_TYPE_ERROR)
          {
            return(new Byte(cell.getErrorCellValue()));
          }
          else
          {
            if (cType==HSSFCell.CELL_TYPE_BOOLEAN)
            {
              return(new Boolean(cell.getBooleanCellValue()));
            }
            else
            {
              return "";
            }
          }
        }
      }
    }
  }

  public static int getNumberOfColumns(
    HSSFSheet sheet)
  {
    int nrows=sheet.getLastRowNum();
    int ncolumns=0;
    for (int i=sheet.getFirstRowNum(); i<=nrows; i++)
    {
      HSSFRow row=sheet.getRow(i);
      // The widest row wins, header row included.
      ncolumns=Math.max(ncolumns,ExcelUtils.getNumberOfColumns(row));
    }
    return ncolumns;
  }

  public static int getNumberOfColumns(HSSFRow row)
  {
    // A row with no cells at all is null in the sheet and counts 0.
    if (row==null) return 0;
    Iterator it = row.cellIterator();
    int n=0;
    while (it.hasNext())
    {
      HSSFCell cell = (HSSFCell)it.next();
      // Width is one past the highest cell index, gaps included: cells only at 0 and 4 count 5.
      n=Math.max(n,1+cell.getCellNum());
    }
    return(n);
  }

  public static void setExcelDateTime(
    HSSFCell cell,
    DateTime theDate)
  {
    // Only the numeric day value is set; no date format is applied to the cell here.
    double excelDate = HSSFDateUtil.getExcelDate(theDate.getCalendar().getTime());

    cell.setCellValue(excelDate);
  }

}
