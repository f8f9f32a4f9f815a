package ixtazo.hubedition.runtimeplatform;

import static ixtazo.hubedition.runtimeplatform.BuiltInFunction.*;
import static org.junit.Assert.*;

import java.math.BigDecimal;

import org.junit.Test;

import ixtazo.hubedition.util.BitConverter;
import ixtazo.hubedition.util.StringUtils;
import ixtazo.hubedition.util.TimeSpan;

public class BuiltInFunctionTest
{
	private static BigDecimal d(String s) { return new BigDecimal(s); }

	// numbers and text
	@Test
	public void numbersAndText()
	{
		assertEquals("2 4 -2 3", round(d("2.5")) + " " + round(d("3.5")) + " " + round(d("-2.5")) + " " + round(d("2.51")));
		assertEquals("0", trunc(d("0.99999999999999999")).toPlainString());
		assertEquals("-12345678901234567", trunc(d("-12345678901234567.9")).toPlainString());
		assertEquals("ell|lo||", substr("hello", 1, 3) + "|" + substr("hello", 3, 10) + "|" + substr("hello", 5, 1) + "|" + substr("hello", -1, 2));
		assertEquals(2, index("hello", "l"));
		assertEquals(-1, index("hello", ""));
		assertEquals(-1, index("hello", "z"));
		assertEquals("a+b+c", replace("a-b-c", "-", "+"));
		assertEquals("", replace("abc", "", "x"));
		assertEquals("+1 212-555-1234", formatPhoneNumber("2125551234", 3, 3, 4, "+1 ", "-", "-"));
		assertEquals("212-5551234", formatPhoneNumber("212-5551234", 3, 3, 4, "+1 ", "-", "-"));
		assertEquals("212555123", formatPhoneNumber("212555123", 3, 3, 4, "+1 ", "-", "-"));
	}

	// dates and times
	@Test
	public void datesAndTimes()
	{
		assertEquals("31-12-2024 23:59:58", newDateTime(2024, 12, 31, 23, 59, 58).toString());
		assertEquals("01-03-2024 10:30:00", addDays(newDateTime(2024, 2, 28, 10, 30, 0), 2).toString());
		assertEquals(2, diffDays(newDateTime(2024, 2, 28, 23, 0, 0), newDateTime(2024, 3, 1, 1, 0, 0)));
		assertEquals(-366, diffDays(newDate(2025, 1, 1), newDate(2024, 1, 1)));
		assertEquals(45, diffMinutes(newDateTime(2024, 1, 1, 10, 30, 59), newDateTime(2024, 1, 1, 11, 15, 0)));
		assertEquals(2, dayOfWeek(newDate(2024, 12, 31)));
		assertEquals(0, dayOfWeek(newDate(2024, 12, 29)));
		java.util.TimeZone zone = java.util.TimeZone.getDefault();
		try
		{
			java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Lisbon"));
			assertEquals(31, diffDays(newDate(2024, 3, 1), newDate(2024, 4, 1)));
			assertEquals(-31, diffDays(newDate(2024, 4, 1), newDate(2024, 3, 1)));
		}
		finally
		{
			java.util.TimeZone.setDefault(zone);
		}
	}

	// conversions and formatting
	@Test
	public void textAndDecimal()
	{
		assertEquals(d("1234.5678"), textToDecimal(" 1234.5678 "));
		assertEquals("1234.5678", decimalToText(textToDecimal("1234.5678")));
		assertEquals("100|-0.5|0", decimalToText(d("100")) + "|" + decimalToText(d("-0.50")) + "|" + decimalToText(d("0")));
		assertEquals(0, textToDecimal("12a").signum());
		assertFalse(textToDecimalValidate("1,5"));
		assertTrue(decimalToIntegerValidate(d("2147483647.9")));
		assertTrue(decimalToIntegerValidate(d("-2147483648")));
		assertFalse(decimalToIntegerValidate(d("1E10")));
		assertFalse(decimalToIntegerValidate(d("-2147483649")));
		assertEquals(-2147483648, decimalToInteger(d("-2147483648.7")));
		assertEquals(0, decimalToInteger(d("3000000000")));
	}

	@Test
	public void numberFormats()
	{
		assertEquals("$1,234,567.89", formatCurrency(d("1234567.891"), "$", 2, ".", ","));
		assertEquals("(\u20ac1.235)", formatCurrency(d("-1234.5"), "\u20ac", 0, ",", "."));
		assertEquals("1 234 567,891", formatDecimal(d("1234567.891"), 3, ",", " "));
		assertEquals("-0.13", formatDecimal(d("-0.125"), 2, ".", ""));
		assertEquals("12,3 %", formatPercent(d("0.12345"), 1, ","));
		assertEquals("-1250 %", formatPercent(d("-12.5"), 0, "."));
	}

	@Test
	public void dateTexts()
	{
		assertEquals("31-12-2024 23:59:58", textToDateTime("2024-12-31 23:59:58").toString());
		assertEquals("31-12-2024 0:00:00", textToDateTime("2024-12-31").toString());
		assertEquals("31-12-2024 23:59:00", textToDateTime("31/12/2024 23:59").toString());
		assertEquals("05-01-2024 3:04:00", textToDateTime("2024.1.5 3:04").toString());
		assertEquals("01-01-1900 0:00:00", textToDateTime("2024-02-30").toString());
		assertEquals("01-01-1900 0:00:00", textToDateTime("10:30").toString());
		assertFalse(textToDateTimeValidate("2024-13-01 10:00:00"));
		String date = FormatInfo.defaultDateFormat, dateTime = FormatInfo.defaultDateTimeFormats[0], output = FormatInfo.outputDateFormat;
		try
		{
			FormatInfo.setDefaultDateAndDateTimeFormatString("d-M-yyyy", "dddd ddd dd-MM-yyyy");
			assertEquals("Tuesday Tue 31-12-2024", dateToText(newDate(2024, 12, 31)));
			assertEquals("Tuesday Tue 31-12-2024 08:05:09", dateTimeToText(newDateTime(2024, 12, 31, 8, 5, 9)));
		}
		finally
		{
			FormatInfo.defaultDateFormat = date;
			FormatInfo.defaultDateTimeFormats[0] = dateTime;
			FormatInfo.outputDateFormat = output;
		}
	}

	// Helpers under the built-ins: text, hex and durations
	@Test(timeout = 10000)
	public void helpersUnderTheBuiltIns() throws Exception
	{
		assertEquals("1|2|3|4|5", String.join("|", StringUtils.split("1+2?3^4$5", new char[] { '+', '?', '^', '$' })));
		assertEquals(2, StringUtils.split("a^b", '^').length);
		assertEquals("a--b--c", StringUtils.replace(new StringBuffer("a-b-c"), "-", "--").toString());
		assertEquals("xyxy", StringUtils.replace(new StringBuilder("xx"), "x", "xy").toString());
		try
		{
			StringUtils.replace(new StringBuilder("ab"), "", "x");
			fail();
		}
		catch (IllegalArgumentException expected)
		{
		}
		assertEquals(384, BitConverter.toInt16(new byte[] { (byte) 0x80, 0x01 }, 0));
		assertEquals("FF 0a", BitConverter.toString((byte) -1, "X2") + " " + BitConverter.toString((byte) 10, "x2"));
		TimeSpan span = new TimeSpan(1, 2, 3, 4, 5);
		assertEquals(0, TimeSpan.parse(span.toString()).compareTo(span));
		assertEquals(1500.0, TimeSpan.parse("00:00:01.5").getTotalMilliseconds(), 0);
		assertEquals(3000000.0, TimeSpan.fromSeconds(3000000).getTotalSeconds(), 0);
	}

	// encoding and secrets
	@Test
	public void encoding() throws Exception
	{
		assertEquals("&lt;a href=&quot;x&quot;&gt;Tom &amp; Jerry&#39;s&lt;/a&gt;<br/>line\n", encodeHtml("<a href=\"x\">Tom & Jerry's</a>\r\nline\n"));
		assertEquals("say \\\"it\\'s\\\"\\\\\\r\\n\\t\\u0001", encodeJavascript("say \"it's\"\\\r\n\t\u0001"));
		assertEquals("O''Brien''s", encodeSql("O'Brien's"));
		assertEquals("a+b%26c%3Dd%2F%C3%A9%27", encodeUrl("a b&c=d/\u00e9'"));
		assertEquals("DF559ABF1E7984352D835082B5613A61", encrypt("secret"));
	}

	@Test
	public void passwords()
	{
		String plain = generatePassword(300, false), punct = generatePassword(300, true);
		assertTrue(plain.matches("[A-Za-z0-9]{300}"));
		assertEquals(300, punct.length());
		assertTrue(punct.matches("[!-~]*[^A-Za-z0-9][!-~]*"));
		assertEquals(0, generatePassword(0, true).length());
		assertFalse(generatePassword(16, false).equals(generatePassword(16, false)));
	}
}
