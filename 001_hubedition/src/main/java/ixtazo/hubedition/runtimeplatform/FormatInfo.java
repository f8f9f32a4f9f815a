/*
 * Holds process-wide formatting defaults as static state: a number format with '.' as decimal
 * separator, 8 decimal digits and no grouping, a date-time format using '-' and ':' separators, an
 * en-US locale, and date and date-time pattern strings. The static initializer builds the format
 * objects once when the class loads; setDefaultDateAndDateTimeFormatString later replaces the date
 * patterns, and the getters read whatever values are current.
 */
package ixtazo.hubedition.runtimeplatform;

import java.util.Locale;

import ixtazo.hubedition.util.DateTimeFormatInfo;
import ixtazo.hubedition.util.LocaleUtils;
import ixtazo.hubedition.util.NumberFormatInfo;

public class FormatInfo
{
    private static NumberFormatInfo numberFormatInfo;
    private static DateTimeFormatInfo dateTimeFormatInfo;
    private static char decimalSeparator;

    public static Locale defaultHeCultureInfo = LocaleUtils.createLocale("en-US");

    /**
     * Nulls the number and date-time formats and the locale; decimalSeparator and the pattern
     * strings keep their values.
     */
    public static void clearStaticVariables()
    {
    	numberFormatInfo = null;
    	dateTimeFormatInfo = null;
    	defaultHeCultureInfo = null;
    }

    /**
     * Any failure while building the formats is rethrown unchecked, so the class fails to
     * initialize instead of running with partly built formats.
     */
    static
    {
        try
        {
            //initialize fixed default IxtaZo formats for Numeric, DateTime and Decimal formats

            decimalSeparator = '.';
            numberFormatInfo = new NumberFormatInfo();
            numberFormatInfo.setNumberDecimalSeparator(Character.toString(decimalSeparator));
            numberFormatInfo.setNumberDecimalDigits(8);
            numberFormatInfo.setNumberGroupSeparator("");
            numberFormatInfo.setNumberGroupSize(0);

            //Initialize fixed default dateTime format
            dateTimeFormatInfo = new DateTimeFormatInfo();
            dateTimeFormatInfo.setDateSeparator("-");
            dateTimeFormatInfo.setTimeSeparator(":");

        }
        catch (Exception ex)
        {
        	throw new RuntimeException(ex);
        }
    }
    
    static String outputDateFormat = "";
    static public String getOutputDateFormatString()
    {
        return outputDateFormat;
    }
    static public String getOutputDateTimeFormatString()
    {
        // Appends a 24-hour time part; while outputDateFormat is still empty this yields "
        // HH:mm:ss" with a leading space.
        return outputDateFormat + " HH:mm:ss";
    }
    
    static public NumberFormatInfo getNumber()
    {
        return numberFormatInfo;
    }

    static public DateTimeFormatInfo getDateTime()
    {
        return dateTimeFormatInfo;
    }

    static public char getDecimalSeparator() { return decimalSeparator; }

    /**
     * Replaces only entry 0 of defaultDateTimeFormats, so the default date-time pattern becomes
     * the new date pattern plus " H:m:s", e.g. "d/M/yyyy" gives "d/M/yyyy H:m:s"; the other
     * entries keep their fixed patterns.
     */
    public static void setDefaultDateAndDateTimeFormatString(String strDefaultDateFormat, String outputDate)
    {
    	defaultDateFormat = strDefaultDateFormat;
        defaultDateTimeFormats[0] = strDefaultDateFormat + " H:m:s";
        outputDateFormat = outputDate;
    }

    static String defaultDateFormat = "yyyy-M-d";
    static public String getDefaultDateFormatString()
    {
        return defaultDateFormat;
    }

    /**
    * Date time format strings. The first one is the default.
    */
    public static String[] defaultDateTimeFormats = { "yyyy-M-d H:m:s", "yyyy-M-d H:m:s", "yyyy/M/d H:m:s", "yyyy.M.d H:m:s" };

    static public String getDefaultDateTimeFormatString()
    {
        return defaultDateTimeFormats[0];
    }
}
