/*
 * Builds small .xls sheets in memory with POI and checks ExcelUtils.validateColumnType and
 * ExcelResultSet reads on them. The first sheet is written out and read back so its cells pass
 * through the file format. Row 0 holds the header names and data rows start below it.
 */
package ixtazo.hubedition.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

/**
 * An .xls sheet written with POI reads back through ExcelResultSet.
 */
public class ExcelResultSetTest
{
	@Test
	public void sheetReadsByIndexAndHeaderNameWithDates() throws Exception
	{
		HSSFWorkbook book = new HSSFWorkbook();
		HSSFSheet sheet = book.createSheet("People");
		HSSFRow row = sheet.createRow(0);
		row.createCell(0).setCellValue("Name");
		row.createCell(1).setCellValue("Age");
		row.createCell(2).setCellValue("Born");
		row = sheet.createRow(1);
		row.createCell(0).setCellValue("Ann");
		row.createCell(1).setCellValue(42);
		// An early date-time is stored through setExcelDateTime and must come back with equal
		// ticks.
		DateTime born = new DateTime(1900, 2, 10, 6, 30, 0);
		ExcelUtils.setExcelDateTime(row.createCell(2), born);
		ByteArrayOutputStream xls = new ByteArrayOutputStream();
		book.write(xls);
		sheet = new HSSFWorkbook(new ByteArrayInputStream(xls.toByteArray())).getSheetAt(0);

		// The int array gives one expected type per column; null means the sheet matches, and
		// changing the second entry from 1 to 0 must give a message for the numeric Age cell.
		assertNull(ExcelUtils.validateColumnType(sheet, new int[] { 1, 0, 0 }, "people.xls", 3));
		assertNotNull(ExcelUtils.validateColumnType(sheet, new int[] { 0, 0, 0 }, "people.xls", 3));
		ExcelResultSet rs = new ExcelResultSet(sheet, new String[] { "Name", "Age", "Born" });
		assertTrue(rs.next());
		// Columns are numbered from 1, as in JDBC, and can also be reached by header name.
		assertEquals("Ann", rs.getString(1));
		assertEquals("Ann", rs.getString("Name"));
		assertEquals(42, rs.getInt("Age"));
		assertEquals("Born", rs.getName(3));
		assertEquals(born.getTicks(), rs.getDate("Born").getTicks());
		assertFalse(rs.next());
	}

	@Test
	public void emptyRowBetweenValidatesAndReadsEmpty() throws Exception
	{
		HSSFSheet sheet = new HSSFWorkbook().createSheet("People");
		sheet.createRow(0).createCell(0).setCellValue("Name");
		// Row 1 is never created, yet it validates, counts as a data row and reads as an empty
		// string before Ann's row.
		sheet.createRow(2).createCell(0).setCellValue("Ann");
		assertNull(ExcelUtils.validateColumnType(sheet, new int[] { 1 }, "people.xls", 1));
		assertEquals(1, ExcelUtils.getNumberOfColumns(sheet));
		ExcelResultSet rs = new ExcelResultSet(sheet, new String[] { "Name" });
		assertTrue(rs.next());
		assertEquals("", rs.getString("Name"));
		assertTrue(rs.next());
		assertEquals("Ann", rs.getString("Name"));
	}
}
