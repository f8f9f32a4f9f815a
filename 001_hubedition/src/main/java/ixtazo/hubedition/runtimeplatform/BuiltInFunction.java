/*
 * Supplies the static built-in functions of an application runtime: numeric, text, date and time,
 * type conversion, formatting, and queries about the current request, session and environment.
 * Most methods wrap their work in try/catch and return a fixed default instead of throwing. That
 * default is zero, the empty string, or the date 1900-01-01, which also serves as the null date
 * and as the carrier date for time-only values. Most conversions from text come in pairs: the
 * Validate variant repeats the same parse and reports whether it succeeded, because the
 * converter's default cannot be told apart from a real result. Culture and output patterns come
 * from the shared FormatInfo, while the format methods build a fresh formatter per call from the
 * caller's separators.
 */
package ixtazo.hubedition.runtimeplatform;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;

import ixtazo.hubedition.http.HttpUtility;
import ixtazo.hubedition.util.BitConverter;
import ixtazo.hubedition.util.ClassUtils;
import ixtazo.hubedition.util.DateTime;
import ixtazo.hubedition.util.DateTimeFormatInfo;
import ixtazo.hubedition.util.DecimalUtils;
import ixtazo.hubedition.util.NumberFormatInfo;
import ixtazo.hubedition.util.StringUtils;

/**
 * Holds only static methods and is declared abstract, so its functions are called as
 * BuiltInFunction.name(...) rather than through an instance.
 */
public abstract class BuiltInFunction
{
    // Numeric Functions
    public static BigDecimal abs(BigDecimal value)
    {
        // A null argument raises NullPointerException inside the try, so abs(null) yields zero;
        // the numeric functions below follow the same catch-and-default pattern, returning
        // BigDecimal.ZERO or 0 rather than passing any exception on.
        try
        {
            return value.abs();
        }
        catch (Exception ex)
        {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Delegates to DecimalUtils.mod; any exception it raises, for example from a null operand,
     * becomes zero here.
     */
    public static BigDecimal mod(BigDecimal dividend, BigDecimal divisor)
    {
        try
        {
            return DecimalUtils.mod(dividend,divisor);
        }
        catch (Exception ex)
        {
            return BigDecimal.ZERO;
        }
    }

    public static BigDecimal power(BigDecimal value, BigDecimal exponent)
    {
        try
        {
            // Computes in double precision and converts through String.valueOf, so power(2, 3)
            // yields 8.0 with scale 1. A NaN or infinite double makes the BigDecimal string
            // constructor throw NumberFormatException, so power(-8, 0.5) and power(0, -1) both
            // return zero.
            return new BigDecimal(String.valueOf(Math.pow(value.doubleValue(), exponent.doubleValue())));
        }
        catch (Exception ex)
        {
            return BigDecimal.ZERO;
        }
    }

    public static BigDecimal round(BigDecimal value)
    {
        try
        {
            // ROUND_HALF_EVEN rounds ties to the even neighbour: 2.5 becomes 2, 3.5 becomes 4 and
            // -2.5 becomes -2; the result always has scale 0.
            return value.setScale(0, BigDecimal.ROUND_HALF_EVEN);
        }
        catch (Exception ex)
        {
            return BigDecimal.ZERO;
        }
    }

    public static BigDecimal sqrt(BigDecimal value)
    {
        try
        {
            // Uses the same double round trip as power: sqrt(4) yields 2.0, while sqrt(-1) gives
            // NaN, the constructor throws, and the result is zero.
            return new BigDecimal(String.valueOf(Math.sqrt(value.doubleValue())));
        }
        catch (Exception ex)
        {
            return BigDecimal.ZERO;
        }
    }

    public static BigDecimal trunc(BigDecimal value)
    {
        try
        {
            // ROUND_DOWN drops the fraction toward zero, so 2.7 becomes 2 and -2.7 becomes -2,
            // unlike a floor.
            return value.setScale(0, BigDecimal.ROUND_DOWN);
        }
        catch (Exception ex)
        {
            return BigDecimal.ZERO;
        }
    }

    public static BigDecimal min(BigDecimal val1, BigDecimal val2)
    {
        try
        {
            // BigDecimal.min compares by value and ignores scale; when 2.0 and 2.00 tie, val1 is
            // returned.
            return val1.min(val2);
        }
        catch (Exception ex)
        {
            return BigDecimal.ZERO;
        }
    }

    public static BigDecimal max(BigDecimal val1, BigDecimal val2)
    {
        try
        {
            // As with min, equal values return val1, and a null argument yields zero.
            return val1.max(val2);
        }
        catch (Exception ex)
        {
            return BigDecimal.ZERO;
        }
    }

    public static int sign(BigDecimal val)
    {
        try
        {
            // signum gives -1, 0 or 1; a null argument also gives 0, so a result of 0 alone does
            // not prove the value was zero.
            return val.signum();
        }
        catch (Exception ex)
        {
            return 0;
        }
    }

    // Text functions
    public static int length(String str)
    {
        try
        {
            // Counts UTF-16 code units, so a character outside the basic plane counts as 2; null
            // text counts as 0.
            return str.length();
        }
        catch (Exception ex)
        {
            return 0;
        }
    }

    public static String concat(String str1, String str2)
    {
        try
        {
            // String.concat throws on a null argument, so concat("a", null) returns the empty
            // string rather than "a".
            return str1.concat(str2);
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    public static String toLower(String str)
    {
        try
        {
            // The no-argument toLowerCase and toUpperCase use the JVM default locale, so results
            // can differ between server locales; null gives "".
            return str.toLowerCase();
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    public static String toUpper(String str)
    {
        try
        {
            return str.toUpperCase();
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    public static String trimStart(String str)
    {
        try
        {
            // Only the space character is passed as the trim set, so tabs and line breaks are not
            // listed for removal, unlike String.trim.
            return StringUtils.trimStart(str, new char[] { ' ' });
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    public static String trimEnd(String str)
    {
        try
        {
            // Same single-space trim set as trimStart, applied to the end of the text.
            return StringUtils.trimEnd(str, new char[] { ' ' });
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    public static int index(String str, String textToLookFor)
    {
        try
        {
            // An empty search text returns -1 explicitly, where String.indexOf would report 0. A
            // match returns its zero-based position, and null on either side yields -1 through the
            // catch.
            if (textToLookFor.length() == 0)
            {
                return -1;
            }
            else
            {
                return str.indexOf(textToLookFor);
            }
        }
        catch (Exception ex)
        {
            return -1;
        }
    }

    public static String replace(String str, String textToLookFor, String replacement)
    {
        try
        {
            // Any failure inside StringUtils.replace, such as one caused by null input, gives the
            // empty string rather than the original text.
            return StringUtils.replace(str, textToLookFor, replacement);
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    public static String substr(String str, int start, int length)
    {
        // It is expected that start starts at 0 (not at 1)
        try
        {
            // substring takes an end index, so start 1 and length 3 on "hello" yield "ell". Any
            // out-of-range or negative bound throws and falls through to the recovery below, as
            // does an int overflow of start + length.
            return str.substring(start, start + length);

        }
        catch (Exception ex)
        {
            // Out of range: return the rest of the string from start, if start is valid
            try
            {
                int str_len = str.length();
                // Recovery keeps the text from start to the end only when start lies inside the
                // string and a positive length was requested. substr("hello", 2, 10) yields "llo",
                // while substr("hello", 7, 2) or substr("hello", 2, -1) yields the empty string.
                if (start >= 0 && start < str_len && length > 0)
                {

                    return str.substring(start, str_len);
                }

                return "";
            }
            catch (Exception ex2)
            {
                // Reached when str is null, since str.length() throws.
                return "";
            }
        }
    }

    public static String encodeSql(String str)
    {
        // Doubles each single quote, so O'Brien becomes O''Brien for use inside a quoted SQL
        // literal. Unlike most methods here it has no try block, so any exception from
        // StringUtils.replace propagates.
        return StringUtils.replace(str, "'", "''");
    }

    public static String encodeUrl(String str) throws UnsupportedEncodingException
    {
        // URLEncoder.encode applies form encoding in UTF-8, so a space becomes + and non-ASCII
        // characters become percent-escaped UTF-8 bytes. The declared UnsupportedEncodingException
        // comes from that API's signature.
        return StringUtils.replace(URLEncoder.encode(str, "UTF-8"), "'", "%27");
    }

    public static String encodeHtml(String str)
    {
        // The CRLF-to-<br/> replacement runs after HTML encoding so the inserted tag is not itself
        // escaped; a lone \n or \r is left as it is.
        return StringUtils.replace(HttpUtility.htmlEncode(str), "\r\n", "<br/>");
    }

    public static String encodeJavascript(String str)
    {
        // Pure delegation with no try block, so exceptions from HttpUtility reach the caller.
        return HttpUtility.encodeJavascript(str);
    }

    public static String chr(int nvalue)
    {
        try
        {
            // Accepts 0 through Character.MAX_VALUE (65535) and returns one UTF-16 unit; -1 or
            // 65536 gives "". A value in the surrogate range returns a lone surrogate char.
            if (nvalue < 0 || nvalue > Character.MAX_VALUE)
            {
                return "";
            }

            return Character.toString((char)nvalue);
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    // Date functions
    public static DateTime currDate()
    {
        try
        {
            // The fallback has the same year, month and day as nullDate(), so a failure here looks
            // like an empty date to callers.
            return DateTime.getToday();
        }
        catch (Exception ex)
        {
            return new DateTime(1900, 1, 1, 0, 0, 0);
        }
    }

    public static DateTime currTime()
    {
        try
        {
            // Time values are carried on the fixed date 1900-01-01; only the hour, minute and
            // second of the current moment are passed to the new value.
            DateTime dtCurrDateTime = new DateTime();
            return new DateTime(1900, 1, 1, dtCurrDateTime.getHour(), dtCurrDateTime.getMinute(), dtCurrDateTime.getSecond());
        }
        catch (Exception ex)
        {
            return new DateTime(1900, 1, 1, 0, 0, 0);
        }
    }

    public static DateTime currDateTime()
    {
        try
        {
            // Only the six fields from year to second are passed to the new value, so the result
            // is rebuilt from those fields rather than returned as the original instance.
            DateTime dtCurrDateTime = new DateTime();
            return new DateTime(
                    dtCurrDateTime.getYear(), dtCurrDateTime.getMonth(), dtCurrDateTime.getDay(),
                    dtCurrDateTime.getHour(), dtCurrDateTime.getMinute(), dtCurrDateTime.getSecond());
        }
        catch (Exception ex)
        {
            return new DateTime(1900, 1, 1, 0, 0, 0);
        }
    }

    public static int day(DateTime dt)
    {
        try
        {
            // The fallbacks 1, 1 and 1900 for day, month and year mirror the 1900-01-01 null date.
            return dt.getDay();
        }
        catch (Exception ex)
        {
            return 1;
        }
    }

    public static int month(DateTime dt)
    {
        try
        {
            return dt.getMonth();
        }
        catch (Exception ex)
        {
            return 1;
        }
    }

    public static int year(DateTime dt)
    {
        try
        {
            return dt.getYear();
        }
        catch (Exception ex)
        {
            return 1900;
        }
    }

    public static int dayOfWeek(DateTime dt)
    {
        try
        {
            // The numbering comes from DateTime.getDayOfWeek; 0 is returned when dt is null or the
            // call fails.
            return dt.getDayOfWeek();
        }
        catch (Exception ex)
        {
            return 0;
        }
    }

    public static int hour(DateTime dt)
    {
        try
        {
            // The time-part getters fall back to 0, matching midnight of the null date.
            return dt.getHour();
        }
        catch (Exception ex)
        {
            return 0;
        }
    }

    public static int minute(DateTime dt)
    {
        try
        {
            return dt.getMinute();
        }
        catch (Exception ex)
        {
            return 0;
        }
    }

    public static int second(DateTime dt)
    {
        try
        {
            return dt.getSecond();
        }
        catch (Exception ex)
        {
            return 0;
        }
    }

    public static DateTime buildDateTime(DateTime date, DateTime time)
    {
        try
        {
            // Combines the year, month and day of date with the hour, minute and second of time.
            // The clock part of date and the calendar part of time are ignored, so a value from
            // newTime or textToTime can be joined to any day.
            return new DateTime(
                    date.getYear(), date.getMonth(), date.getDay(),
                    time.getHour(), time.getMinute(), time.getSecond());
        }
        catch (Exception ex)
        {
            return new DateTime(1900, 1, 1, 0, 0, 0);
        }
    }

    public static DateTime newDate(int year, int month, int day)
    {
        try
        {
            // If the DateTime constructor throws for the given components, the 1900-01-01 fallback
            // is returned instead of an error.
            return new DateTime(year, month, day);
        }
        catch (Exception ex)
        {
            return new DateTime(1900, 1, 1, 0, 0, 0);
        }
    }

    public static DateTime newTime(int hour, int minute, int second)
    {
        try
        {
            // Time-only values sit on 1900-01-01, consistent with currTime, dateTimeToTime and
            // textToTime.
            return new DateTime(1900, 1, 1, hour, minute, second);
        }
        catch (Exception ex)
        {
            return new DateTime(1900, 1, 1, 0, 0, 0);
        }
    }

    public static DateTime newDateTime(int year, int month, int day, int hour, int minute, int second)
    {
        try
        {
            return new DateTime(year, month, day, hour, minute, second);
        }
        catch (Exception ex)
        {
            return new DateTime(1900, 1, 1, 0, 0, 0);
        }
    }

    public static DateTime addDays(DateTime dt, int numDays)
    {
        try
        {
            // The result comes from DateTime's own add method. A null dt or a failed addition
            // gives 1900-01-01 00:00:00, and the same holds for each add function below.
            return dt.addDays(numDays);
        }
        catch (Exception ex)
        {
            return new DateTime(1900, 1, 1, 0, 0, 0);
        }
    }

    public static DateTime addMonths(DateTime dt, int numMonths)
    {
        try
        {
            return dt.addMonths(numMonths);
        }
        catch (Exception ex)
        {
            return new DateTime(1900, 1, 1, 0, 0, 0);
        }
    }

    public static DateTime addYears(DateTime dt, int numYears)
    {
        try
        {
            return dt.addYears(numYears);
        }
        catch (Exception ex)
        {
            return new DateTime(1900, 1, 1, 0, 0, 0);
        }
    }

    public static DateTime addHours(DateTime dt, int numHours)
    {
        try
        {
            return dt.addHours(numHours);
        }
        catch (Exception ex)
        {
            return new DateTime(1900, 1, 1, 0, 0, 0);
        }
    }

    public static DateTime addMinutes(DateTime dt, int numMinutes)
    {
        try
        {
            return dt.addMinutes(numMinutes);
        }
        catch (Exception ex)
        {
            return new DateTime(1900, 1, 1, 0, 0, 0);
        }
    }

    public static DateTime addSeconds(DateTime dt, int numSeconds)
    {
        try
        {
            return dt.addSeconds(numSeconds);
        }
        catch (Exception ex)
        {
            return new DateTime(1900, 1, 1, 0, 0, 0);
        }
    }

    public static int diffDays(DateTime dt1, DateTime dt2)
    {
        try
        {
            // Both values are reduced to their date part first, so clock time does not count: day
            // 10 at 23:00 to day 11 at 01:00 gives 1 day although only 2 hours apart. The sign
            // follows dt2 minus dt1, so it is positive when dt2 is later, and Math.round converts
            // the double total to the nearest whole number.
            DateTime dateTime1 = dateTimeToDate(dt1);
            DateTime dateTime2 = dateTimeToDate(dt2);

            return (int)Math.round(dateTime2.subtract(dateTime1).getTotalDays());
        }
        catch (Exception ex)
        {
            return 0;
        }
    }

    public static int diffHours(DateTime dt1, DateTime dt2)
    {
        try
        {
            // Minutes and seconds are zeroed on both sides, so hours are counted across clock-hour
            // boundaries: 10:59 to 11:01 gives 1 hour, while 10:01 to 10:59 gives 0.
            DateTime dateTime1 = new DateTime(dt1.getYear(), dt1.getMonth(), dt1.getDay(), dt1.getHour(), 0, 0);
            DateTime dateTime2 = new DateTime(dt2.getYear(), dt2.getMonth(), dt2.getDay(), dt2.getHour(), 0, 0);

            return (int)dateTime2.subtract(dateTime1).getTotalHours();
        }
        catch (Exception ex)
        {
            return 0;
        }
    }

    public static int diffMinutes(DateTime dt1, DateTime dt2)
    {
        try
        {
            // Works the same way at minute level: 10:00:59 to 10:01:00 counts as 1 minute.
            DateTime dateTime1 = new DateTime(dt1.getYear(), dt1.getMonth(), dt1.getDay(), dt1.getHour(), dt1.getMinute(), 0);
            DateTime dateTime2 = new DateTime(dt2.getYear(), dt2.getMonth(), dt2.getDay(), dt2.getHour(), dt2.getMinute(), 0);

            return (int)dateTime2.subtract(dateTime1).getTotalMinutes();
        }
        catch (Exception ex)
        {
            return 0;
        }
    }

    public static int diffSeconds(DateTime dt1, DateTime dt2)
    {
        try
        {
            // No fields are dropped here. The int cast truncates any fractional second toward
            // zero, and a span longer than about 68 years is clamped to the int range by the
            // double-to-int cast.
            return (int)dt2.subtract(dt1).getTotalSeconds();
        }
        catch (Exception ex)
        {
            return 0;
        }
    }

    // Conversion functions
    public static int textToInteger(String str)
    {
        try
        {
            // Surrounding whitespace is trimmed first, so " 42 " gives 42. Text such as "12.5",
            // "1e3" or a number beyond the int range gives 0, the same as "0" itself, which is why
            // textToIntegerValidate exists.
            return Integer.parseInt(str.trim());
        }
        catch (Exception ex)
        {
            return 0;
        }
    }

    public static boolean textToIntegerValidate(String str)
    {
        try
        {
            // Runs the identical trim and parse, so its verdict matches whether textToInteger
            // produced a parsed value.
            Integer.parseInt(str.trim());
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    public static BigDecimal textToDecimal(String str)
    {
        try
        {
            // Unlike textToInteger, the text is not trimmed here before the shared number format
            // parses it; the fallback 0.0 has scale 1.
            return FormatInfo.getNumber().parse(str);
        }
        catch (Exception ex)
        {
            return new BigDecimal("0.0");
        }
    }

    public static boolean textToDecimalValidate(String str)
    {
        try
        {
            // Performs the same parse as textToDecimal, reporting success instead of returning the
            // value.
            FormatInfo.getNumber().parse(str);
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    public static DateTime textToDateTime(String str)
    {
        try
        {
            // The first colon and the first space select the input shape, and the text is
            // completed to a full date and time before parsing with the default culture.
            int colonIndex = str.indexOf(":");

            if (str.indexOf(" ") < 0)
            {
                if (colonIndex >= 0)
                {
                    // Text with a colon but no space, such as "10:30", is a time with no date, and
                    // it is rejected as the null date rather than parsed.
                    return nullDate();
                }
                else
                {
                    // Date-only text gets midnight appended, so a date with no space is parsed as
                    // that date followed by " 00:00:00".
                    return new DateTimeFormatInfo().parse(str + " 00:00:00", FormatInfo.defaultHeCultureInfo);
                }
            }
            else if (str.indexOf(":", colonIndex + 1) < 0)
            {
                // A space without a second colon means the seconds are missing, so ":00" is
                // appended: "<date> 10:30" becomes "<date> 10:30:00". With no colon at all,
                // colonIndex is -1 and the search starts at 0, so "<date> 10" becomes "<date>
                // 10:00".
                return new DateTimeFormatInfo().parse(str + ":00", FormatInfo.defaultHeCultureInfo);
            }

            return new DateTimeFormatInfo().parse(str, FormatInfo.defaultHeCultureInfo);
        }
        catch (Exception ex)
        {
            // Any parse failure, and null input, gives nullDate().
            return nullDate();
        }
    }

    public static boolean textToDateTimeValidate(String str)
    {
        try
        {
            // Mirrors textToDateTime branch by branch so the two agree on what is valid; a change
            // to one set of rules must be copied to the other.
            int colonIndex = str.indexOf(":");

            if (str.indexOf(" ") < 0)
            {
                if (colonIndex >= 0)
                {
                    // Rejects time-only text in the same way textToDateTime does.
                    return false;
                }
                else
                {
                    new DateTimeFormatInfo().parse(str + " 00:00:00", FormatInfo.defaultHeCultureInfo);
                }
            }
            else if (str.indexOf(":", colonIndex + 1) < 0)
            {
                new DateTimeFormatInfo().parse(str + ":00", FormatInfo.defaultHeCultureInfo);
            }
            else
            {
                new DateTimeFormatInfo().parse(str, FormatInfo.defaultHeCultureInfo);
            }

            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    public static DateTime textToDate(String str)
    {
        try
        {
            // Everything after the first space is discarded and midnight appended, so "<date>
            // 10:30" parses as that date at 00:00:00; the time text is never checked.
            if (str.indexOf(" ") < 0)
            {
                return new DateTimeFormatInfo().parse(str + " 00:00:00", FormatInfo.defaultHeCultureInfo);
            }
            else
            {
                return new DateTimeFormatInfo().parse(str.substring(0, str.indexOf(" ")) + " 00:00:00",
                        FormatInfo.defaultHeCultureInfo);
            }
        }
        catch (Exception ex)
        {
            // Failure yields 1900-01-01 00:00:00 built with the six-field constructor, where
            // textToDateTime uses nullDate() instead.
            return new DateTime(1900, 1, 1, 0, 0, 0);
        }
    }

    public static boolean textToDateValidate(String str)
    {
        try
        {
            // Truncates at the first space as textToDate does, so text after a space cannot make
            // validation fail.
            if (str.indexOf(" ") < 0)
            {
                new DateTimeFormatInfo().parse(str + " 00:00:00", FormatInfo.defaultHeCultureInfo);
            }
            else
            {
                new DateTimeFormatInfo().parse(str.substring(0, str.indexOf(" ")) + " 00:00:00",
                        FormatInfo.defaultHeCultureInfo);
            }

            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    public static DateTime textToTime(String str)
    {
        try
        {
            // Each branch prefixes the fixed date 1900-01-01 so the parser sees a full date and
            // time, and the result lands on the same date used by newTime.
            int colonIndex = str.indexOf(":");

            if (str.indexOf(" ") < 0)
            {
                // With no space the whole text is the time. A single colon, as in "10:30", gets
                // ":00" to become "1900-01-01 10:30:00", while "10:30:15" is used as is.
                if (str.indexOf(":", colonIndex + 1) < 0)
                {
                    return new DateTimeFormatInfo().parse("1900-01-01 " + str + ":00", FormatInfo.defaultHeCultureInfo);
                }
                else
                {
                    return new DateTimeFormatInfo().parse("1900-01-01 " + str, FormatInfo.defaultHeCultureInfo);
                }
            }
            else if (str.indexOf(":", colonIndex + 1) < 0)
            {
                // With a space, only the text after the first space is kept as the time. The colon
                // count still scans the whole string, so "<date> 10:30" gets ":00" appended.
                return new DateTimeFormatInfo().parse("1900-01-01 " + str.substring(str.indexOf(" ") + 1) + ":00",
                        FormatInfo.defaultHeCultureInfo);
            }
            else
            {
                return new DateTimeFormatInfo().parse("1900-01-01 " + str.substring(str.indexOf(" ") + 1),
                        FormatInfo.defaultHeCultureInfo);
            }
        }
        catch (Exception ex)
        {
            return new DateTime(1900, 1, 1, 0, 0, 0);
        }
    }

    public static boolean textToTimeValidate(String str)
    {
        try
        {
            // Uses the same branches as textToTime; the two must be changed together.
            int colonIndex = str.indexOf(":");

            if (str.indexOf(" ") < 0)
            {
                if (str.indexOf(":", colonIndex + 1) < 0)
                {
                    new DateTimeFormatInfo().parse("1900-01-01 " + str + ":00", FormatInfo.defaultHeCultureInfo);
                }
                else
                {
                    new DateTimeFormatInfo().parse("1900-01-01 " + str, FormatInfo.defaultHeCultureInfo);
                }
            }
            else if (str.indexOf(":", colonIndex + 1) < 0)
            {
                new DateTimeFormatInfo().parse("1900-01-01 " + str.substring(str.indexOf(" ") + 1) + ":00",
                        FormatInfo.defaultHeCultureInfo);
            }
            else
            {
                new DateTimeFormatInfo().parse("1900-01-01 " + str.substring(str.indexOf(" ") + 1),
                        FormatInfo.defaultHeCultureInfo);
            }

            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    public static String integerToText(int val)
    {
        try
        {
            // Formats through the NumberFormatInfo returned by FormatInfo.getNumber(), so the
            // output follows that shared instance's settings rather than a fresh one as in
            // formatDecimal.
            NumberFormatInfo nf = FormatInfo.getNumber();
            return nf.format(val);
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    public static BigDecimal integerToDecimal(int val)
    {
        try
        {
            // new BigDecimal(int) is exact and has scale 0, so 5 becomes 5, not 5.0.
            return new BigDecimal(val);
        }
        catch (Exception ex)
        {
            return new BigDecimal("0.0");
        }
    }

    public static boolean integerToBoolean(int val)
    {
        // Any nonzero value, negative ones included, is true.
        if (val == 0)
        {
            return false;
        }

        return true;
    }

    public static String decimalToText(BigDecimal val)
    {
        try
        {
            // Formats with pattern "N", strips trailing '0' characters, then strips a trailing
            // decimal separator. With '.' as separator, "12.50" becomes "12.5" and "12.00" becomes
            // "12." and then "12". The order matters: the other way round, "12.00" would keep
            // "12.".
            return StringUtils.trimEnd(StringUtils.trimEnd(FormatInfo.getNumber().format("N", val), new char[] { '0' }),
                                       new char[] { FormatInfo.getDecimalSeparator() });
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    public static int decimalToInteger(BigDecimal val)
    {
        try
        {
            // toBigInteger drops the fraction toward zero (3.9 gives 3, -3.9 gives -3).
            // intValueExact throws ArithmeticException outside the int range, so 3000000000 gives
            // 0.
            return val.toBigInteger().intValueExact();
        }
        catch (Exception ex)
        {
            return 0;
        }
    }

    public static boolean decimalToIntegerValidate(BigDecimal val)
    {
        try
        {
            // Only the range is checked: fractional values such as 3.9 still validate as true
            // because the truncation raises no error.
            val.toBigInteger().intValueExact();
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    public static boolean decimalToBoolean(BigDecimal val)
    {
        try
        {
            // Compares against zero through DecimalUtils.equals; any failure, such as one from a
            // null value, counts as false.
            return !DecimalUtils.equals(BigDecimal.ZERO,val);
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    public static String booleanToText(boolean val)
    {
        if (val)
        {
            // Returns the capitalized words True and False, not Java's lowercase true and false.
            return "True";
        }

        return "False";
    }

    public static int booleanToInteger(boolean val)
    {
        if (val)
        {
            return 1;
        }

        return 0;
    }

    public static String dateTimeToText(DateTime val)
    {
        try
        {
            // Uses a fresh DateTimeFormatInfo with the output pattern and default culture from
            // FormatInfo; timeToText instead formats through FormatInfo.getDateTime().
            return (new DateTimeFormatInfo()).format(FormatInfo.getOutputDateTimeFormatString(), val, FormatInfo.defaultHeCultureInfo);
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    public static DateTime dateTimeToDate(DateTime val)
    {
        try
        {
            // diffDays relies on this for its date-only comparison; a null value gives 1900-01-01
            // 00:00:00.
            return val.getDate();
        }
        catch (Exception ex)
        {
            return new DateTime(1900, 1, 1, 0, 0, 0);
        }
    }

    public static DateTime dateTimeToTime(DateTime val)
    {
        try
        {
            // Moves the clock part onto 1900-01-01, the date shared by all time-only values here.
            return new DateTime(1900, 1, 1, val.getHour(), val.getMinute(), val.getSecond());
        }
        catch (Exception ex)
        {
            return new DateTime(1900, 1, 1, 0, 0, 0);
        }
    }

    public static String dateToText(DateTime val)
    {
        try
        {
            return (new DateTimeFormatInfo()).format(FormatInfo.getOutputDateFormatString(), val, FormatInfo.defaultHeCultureInfo);
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    public static DateTime dateToDateTime(DateTime val)
    {
        // Returns the same instance, not a copy, since dates and date-times share the DateTime
        // type.
        return val;
    }

    public static String timeToText(DateTime val)
    {
        try
        {
            // Uses a fixed HH:mm:ss pattern with the shared formatter, unlike formatTime, which
            // builds its own instance with a separator chosen by the caller.
            return FormatInfo.getDateTime().format("HH:mm:ss", val);
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    public static int entityRefIntegerToInteger(int val)
    {
        // Entity reference identifiers use the plain int and String representations, so these four
        // conversions return their argument unchanged.
        return val;
    }

    public static int integerToEntityRefInteger(int val)
    {
        return val;
    }

    public static String entityRefTextToText(String val)
    {
        return val;
    }

    public static String textToEntityRefText(String val)
    {
        return val;
    }

    // Miscellaneous functions
    public static int nullIdentifier()
    {
        // 0, "", 1900-01-01 and null are the empty values for identifiers, text identifiers, dates
        // and objects; the fallbacks elsewhere in this class use the same values.
        return 0;
    }

    public static String nullTextIdentifier()
    {
        return "";
    }

    public static DateTime nullDate()
    {
        return new DateTime(1900, 1, 1);
    }

    public static Object nullObject()
    {
        return null;
    }

    public static Object toObject(Object sourceObject)
    {
        // Returns the reference unchanged; widening to Object is the only conversion.
        return sourceObject;
    }

    // Formatting functions
    public static String formatCurrency(
            BigDecimal value,
            String currencySymbol,
            int decimalDigits,
            String decimalSeparator,
            String thousandsSeparator)
    {
        try
        {
            // A fresh NumberFormatInfo per call keeps these settings local to this call.
            NumberFormatInfo nf = new NumberFormatInfo();
            nf.setCurrencySymbol(currencySymbol);
            nf.setCurrencyDecimalDigits(decimalDigits);

            // The separator is set only when decimal digits are requested; with zero digits the
            // caller's separator is not used.
            if (decimalDigits != 0)
            {
                nf.setCurrencyDecimalSeparator(decimalSeparator);
            }

            nf.setCurrencyGroupSeparator(thousandsSeparator);
            // Digits are grouped in threes, so 1234567 is split into 1, 234 and 567, joined by
            // thousandsSeparator.
            nf.setCurrencyGroupSize(3);

            return nf.format("C", value);
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    public static String formatDecimal(
            BigDecimal value,
            int decimalDigits,
            String decimalSeparator,
            String thousandsSeparator)
    {
        try
        {
            NumberFormatInfo nf = new NumberFormatInfo();
            nf.setNumberDecimalDigits(decimalDigits);

            if (decimalDigits != 0)
            {
                nf.setNumberDecimalSeparator(decimalSeparator);
            }

            nf.setNumberGroupSeparator(thousandsSeparator);
            nf.setNumberGroupSize(3);

            // Uses the same setup as formatCurrency but with the "N" pattern and no currency
            // symbol.
            return nf.format("N", value);
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    public static String formatPercent(
            BigDecimal value,
            int decimalDigits,
            String decimalSeparator)
    {
        try
        {
            NumberFormatInfo nf = new NumberFormatInfo();
            nf.setPercentDecimalDigits(decimalDigits);

            if (decimalDigits != 0)
            {
                nf.setPercentDecimalSeparator(decimalSeparator);
            }

            // An empty group separator and a group size of 0 turn off digit grouping for
            // percentages, and the symbol is always "%".
            nf.setPercentGroupSeparator("");
            nf.setPercentGroupSize(0);
            nf.setPercentSymbol("%");

            return nf.format("P", value);
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    public static String formatPhoneNumber(
            String phoneNumber,
            int wholePart,
            int regionPart,
            int partPart,
            String prefix,
            String wholePartSeparator,
            String regionSeparator)
    {
        try
        {
            // Any non-digit character, such as a space, dash or plus sign, returns the input
            // untouched rather than reformatting it.
            for (int i = 0; i < phoneNumber.length(); i++)
            {
                if (!Character.isDigit(phoneNumber.charAt(i)))
                {
                    return phoneNumber;
                }
            }

            // The digit count must equal the sum of the three part lengths exactly; otherwise the
            // input is returned as is.
            if (phoneNumber.length() != wholePart + regionPart + partPart)
            {
                return phoneNumber;
            }

            // "2125551234" with parts 3, 3 and 4, prefix "(", wholePartSeparator ") " and
            // regionSeparator "-" gives "(" + "212" + ") " + "555" + "-" + "1234" = "(212)
            // 555-1234". Negative part lengths make substring throw and yield "".
            return prefix + phoneNumber.substring(0, wholePart) + wholePartSeparator +
                    phoneNumber.substring(wholePart, wholePart + regionPart) + regionSeparator +
                    phoneNumber.substring(wholePart + regionPart, wholePart + regionPart + partPart);
        }
        catch (Exception ex)
        {
            // A null phoneNumber lands here, so it yields "", while malformed text is echoed back.
            return "";
        }
    }

    public static String formatShortDateTime(DateTime value, String dateSeparator, String timeSeparator)
    {
        try
        {
            // A new DateTimeFormatInfo per call means the separators set here apply only to this
            // call; the pattern puts the year first and includes seconds.
            DateTimeFormatInfo dtf = new DateTimeFormatInfo();
            dtf.setDateSeparator(dateSeparator);
            dtf.setTimeSeparator(timeSeparator);

            return dtf.format("yyyy/MM/dd HH:mm:ss", value);
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    public static String formatFullDateTime(DateTime value, String dateSeparator, String timeSeparator)
    {
        try
        {
            DateTimeFormatInfo dtf = new DateTimeFormatInfo();
            dtf.setDateSeparator(dateSeparator);
            dtf.setTimeSeparator(timeSeparator);

            // MMMM asks for the full month name, and the day comes first, unlike the year-first
            // order of formatShortDateTime.
            return dtf.format("dd/MMMM/yyyy HH:mm:ss", value);
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    public static String formatFullDate(DateTime value, String dateSeparator)
    {
        try
        {
            DateTimeFormatInfo dtf = new DateTimeFormatInfo();
            dtf.setDateSeparator(dateSeparator);

            // Uses the same day, month-name and year order as formatFullDateTime, without the
            // time.
            return dtf.format("dd/MMMM/yyyy", value);
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    public static String formatTime(DateTime value, String timeSeparator)
    {
        try
        {
            DateTimeFormatInfo dtf = new DateTimeFormatInfo();
            dtf.setTimeSeparator(timeSeparator);

            // Only the time separator is set, since the pattern holds no date fields.
            return dtf.format("HH:mm:ss", value);
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    public static String formatMonthDayDate(DateTime value, String dateSeparator)
    {
        try
        {
            DateTimeFormatInfo dtf = new DateTimeFormatInfo();
            dtf.setDateSeparator(dateSeparator);

            // Day and month name only; the year is omitted.
            return dtf.format("dd/MMMM", value);
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    public static String formatShortDate(DateTime value, String dateSeparator)
    {
        try
        {
            DateTimeFormatInfo dtf = new DateTimeFormatInfo();
            dtf.setDateSeparator(dateSeparator);

            // A numeric year-first date, the date half of formatShortDateTime.
            return dtf.format("yyyy/MM/dd", value);
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    public static String formatYearMonthDate(DateTime value, String dateSeparator)
    {
        try
        {
            DateTimeFormatInfo dtf = new DateTimeFormatInfo();
            dtf.setDateSeparator(dateSeparator);

            // Month name and year only; the day is omitted.
            return dtf.format("MMMM/yyyy", value);
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    public static String formatBoolean(boolean val, String trueText, String falseText)
    {
        if (val)
        {
            // Returns the caller's texts directly, so a null trueText or falseText passes through
            // as null.
            return trueText;
        }

        return falseText;
    }

    public static String internalIf(boolean condition, String trueValue, String falseValue)
    {
        // Both values are evaluated before this choice, since Java passes arguments eagerly.
        if (condition)
        {
            return trueValue;
        }

        return falseValue;
    }

    public static String formatText(String value, int length, int fixedLength, boolean alignRight, String fillChar)
    {
        try
        {
            // Text shorter than length is padded up to length with the first character of
            // fillChar, on the left when alignRight. Text within fixedLength is returned as is,
            // and longer text is cut to fixedLength, keeping the right end when alignRight. For
            // "abcdef" with length 3 and fixedLength 4 the result is "abcd", or "cdef" when right
            // aligned.
            if (value.length() < length)
            {
                if (alignRight)
                {
                    // fillChar matters only when padding happens; an empty fillChar makes
                    // charAt(0) throw, and the result is "".
                    return StringUtils.padLeft(value, length, fillChar.charAt(0));
                }
                else
                {
                    return StringUtils.padRight(value, length, fillChar.charAt(0));
                }
            }

            if (value.length() <= fixedLength)
            {
                return value;
            }

            if (alignRight)
            {
                // The start index is value.length() - fixedLength, so for "abcdef" it is 6 - 4 =
                // 2, keeping "cdef".
                return value.substring(value.length() - fixedLength, value.length());
            }

            return value.substring(0, fixedLength);
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    // Miscellaneous functions
    public static String getCurrentLocale()
    {
        // The culture's text is converted to a hyphenated form by replacing '_' with '-', so en_US
        // becomes en-US. There is no try block, so any exception from the lookup reaches the
        // caller.
        return AppInfo.getAppInfo().getOsContext().getCurrentCulture().toString().replace('_', '-');
    }

    public static String getDatabaseProvider() throws InvalidDBTransactionManagerAccess
    {
        // InvalidDBTransactionManagerAccess from DBTransactionManager is declared and passed on,
        // not turned into a default.
        return DBKind.toString(DBTransactionManager.getDatabaseKind());
    }

    public static String getApplicationServerType()
    {
        return "J2EE";
    }

    public static String getUserAgent()
    {
        try
        {
            // Any failure while reaching the current request yields "".
            return HttpContext.getCurrent().getRequest().getHeader("User-Agent");
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    public static HttpBrowserCapabilities getBrowserCapabilities()
    {
        try
        {
            // Unlike the text helpers, failure gives null, so callers must check for it.
            return HttpContext.getCurrent().getBrowser();
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    public static String getBrowserType()
    {
        try
        {
            // A session value "TerminalType" equal to "WAP" selects the MobileCapabilities view of
            // the browser; a failed cast or any other exception returns "".
            if (StringUtils.equals((String)AppInfo.getAppInfo().getOsContext().getSession().get("TerminalType"), "WAP"))
            {
                return ((MobileCapabilities)HttpContext.getCurrent().getBrowser()).getType();
            }

            return HttpContext.getCurrent().getBrowser().getType();
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    public static String getMobileDeviceModel()
    {
        try
        {
            // Device model and manufacturer are read only for WAP terminals; other sessions get ""
            // without touching the browser object.
            if (!StringUtils.equals((String)AppInfo.getAppInfo().getOsContext().getSession().get("TerminalType"), "WAP"))
            {
                return "";
            }

            return ((MobileCapabilities)HttpContext.getCurrent().getBrowser()).getMobileDeviceModel();
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    public static String getMobileDeviceManufacturer()
    {
        try
        {
            if (!StringUtils.equals((String)AppInfo.getAppInfo().getOsContext().getSession().get("TerminalType"), "WAP"))
            {
                return "";
            }

            return ((MobileCapabilities)HttpContext.getCurrent().getBrowser()).getMobileDeviceManufacturer();
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    public static String getCapability(String property)
    {
        try
        {
            // A property that the browser map does not hold comes back null and is returned as "".
            String capabilityValue = AppInfo.getAppInfo().getContext().getBrowser().get(property);
            return capabilityValue != null ? capabilityValue : "";
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    public static String encrypt(String texttoenc)
    {
        try
        {
            // Builds a one-way MD5 digest, not reversible encryption: the text plus a fixed suffix
            // is encoded as UTF-16LE, hashed, rendered by BitConverter.toString, and split on '-'
            // so the pieces can be rejoined without separators. String concatenation turns a null
            // argument into the text "null", so null is hashed rather than causing a failure.
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            String tempSalt = texttoenc + "SALT_PLACEHOLDER";

            String passWord = "";
            // The digest runs over the array backing the ByteBuffer returned by Charset.encode.
            String[] passarray = StringUtils.split(BitConverter.toString(messageDigest.digest(Charset.forName("UTF-16LE").encode(tempSalt).array())), '-');
            for (int i = 0; i < passarray.length; i++)
            {
                String item = passarray[i];
                passWord = passWord + item;
            }

            return passWord;
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    public static String generatePassword(int length, boolean includeNonAlphaChars)
    {
        // Delegates entirely to RandomHelper, passing length and the non-alphanumeric switch
        // through.
        return RandomHelper.generatePassword(length, includeNonAlphaChars);
    }

    public static String getBookmarkableURL() throws Exception
    {
        // The safeCast result is checked for null; when the current screen gives no
        // IBookmarkableURL, the result is the empty string.
        IBookmarkableURL bookmarkURL = (IBookmarkableURL)ClassUtils.safeCast(AppInfo.getAppInfo().getOsContext().CurrentScreen, IBookmarkableURL.class);
        String str = "";

        if (bookmarkURL != null)
        {
            str = bookmarkURL.getBookmarkableURL();
        }

        return str;
    }

    public static String getPersonalAreaName()
    {
        return AppInfo.getAppInfo().getPtaName();
    }

    public static String addPersonalAreaToURLPath(String url)
    {
        String originalUrl = url;
        String ptaName = "/" + (String)HttpContext.getCurrent().getRequest().getAttribute("osCurrentPTAName");
        if (StringUtils.equals(ptaName, "/"))
            return originalUrl;

        int parametersIndex = url.indexOf('?');
        String parameters = "";
        if (parametersIndex != -1)
        {
            // The query string, from the first '?', is set aside and appended untouched at the
            // end.
            parameters = url.substring(parametersIndex);
            url = url.substring(0, parametersIndex);
        }

        //Get the HTTPS/HTTP prefix, if any, from URL
        String protocol = "";
        if (url.toLowerCase().indexOf("http://") != -1)
        {
            protocol = url.substring(0, 7);
            url = url.substring(7);
        }
        else if (url.toLowerCase().indexOf("https://") != -1)
        {
            protocol = url.substring(0, 8);
            url = url.substring(8);
        }

        String host = "";
        int slash = url.indexOf("/");
        // An absolute URL needs a slash after the host, otherwise there is no path to change. A
        // relative URL must start with '/', and any other relative form is returned unchanged.
        if (!StringUtils.equals(protocol, ""))
        {
            if (slash == -1)
            {
                return originalUrl;
            }

            // For "host/app/page", slash is 4, so host becomes "host/" and url becomes "app/page".
            host = url.substring(0, slash + 1);
            url = url.substring(slash + 1);
        }
        else if (slash == 0)
        {
            host = "/";
            url = url.substring(1);
        }
        else
        {
            return originalUrl;
        }

        String urlpath = "";
        String urlargs = "";
        slash = url.indexOf("/");

        // urlpath is the first segment ("app"), and urlargs is the rest with its leading slash
        // ("/page"), or empty when there is no further slash.
        if (slash == -1)
        {
            urlpath = url;
        }
        else
        {
            urlpath = url.substring(0, slash);
            urlargs = url.substring(slash);
        }

        // An empty first segment, as in "//x", or one containing a dot, such as "page.aspx", is
        // not treated as an application path and is left alone.
        if (StringUtils.equals(urlpath, "") || urlpath.indexOf(".") != -1)
        {
            return originalUrl;
        }

        // Prevents a second insertion: "/app/mypta/page" (urlargs "/mypta/page") and "/app/mypta"
        // (urlargs equal to "/mypta") are returned as they were.
        if ((urlargs.indexOf(ptaName + "/") == 0) || StringUtils.equals(urlargs, ptaName))
        {
            return originalUrl;
        }

        return protocol + host + urlpath + ptaName + urlargs + parameters;
    }

    public static boolean isLoadingScreen()
    {
        // Reads the loading-screen flag from AppInfo without any fallback.
        return AppInfo.getAppInfo().isIsLoadingScreen();
    }

}
