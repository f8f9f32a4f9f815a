package ixtazo.hubedition.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats with C#-style patterns and parses against a fixed, ordered list of regex-selected
 * patterns.
 */
public class DateTimeFormatInfo {
	
	static String defDateSeparator = "/";
	static String defTimeSeparator = ":";
	
	/**
	 * These per-instance separators replace "/" and ":" in formatted output.
	 */
	String dateSeparator = defDateSeparator;
	String timeSeparator = defTimeSeparator;
	
	static acceptedFormat[] acceptedFormats = null;
	static String fourDig = "\\d{4}";
	static String doubleDig = "\\d{1,2}";
	/**
	 * Each sep is a capture group matching any one character, numbered left to right: 1 and 2 in
	 * the date part, 3 and 4 in the time part. The int arrays below list those numbers.
	 */
	static String sep = "(.)";
	static String wSpace = "\\s+";
	static String fullTime = doubleDig + sep +  doubleDig + sep + doubleDig;
	static String shortTime = doubleDig + sep +  doubleDig;
	static {
		
		// Order matters, because parse takes the first entry that yields a format and parses.
		// setDefaultDateTimeFormat replaces entry 0, and entry 1 repeats its initial pattern, so
		// the slash form is still tried afterwards. Entries without seconds come last.
		acceptedFormats = new acceptedFormat[]{
				// CASO POR DEFEITO
				new acceptedFormat(doubleDig + sep + doubleDig + sep + fourDig + wSpace + fullTime, 
						"dd/MM/yyyy HH:mm:ss", 
						new int[]{1,2}, 
						new int[]{3,4}
						),
				new acceptedFormat(doubleDig + sep + doubleDig + sep + fourDig + wSpace + fullTime, 
							"dd/MM/yyyy HH:mm:ss", 
							new int[]{1,2}, 
							new int[]{3,4}
							),
					
				new acceptedFormat(doubleDig + sep + doubleDig + sep + fourDig + wSpace + fullTime, 
						"dd-MM-yyyy HH:mm:ss", 
						new int[]{1,2}, 
						new int[]{3,4}
						),
				
				new acceptedFormat(fourDig + sep + doubleDig + sep + doubleDig + wSpace + fullTime, 
						"yyyy/MM/dd HH:mm:ss", 
						new int[]{1,2}, 
						new int[]{3,4}
						),
						new acceptedFormat(fourDig + sep + doubleDig + sep + doubleDig + wSpace + fullTime, 
								"yyyy-MM-dd HH:mm:ss", 
								new int[]{1,2}, 
								new int[]{3,4}
								),
								new acceptedFormat(fourDig + sep + doubleDig + sep + doubleDig + wSpace + fullTime, 
										"yyyy.MM.dd HH:mm:ss", 
										new int[]{1,2}, 
										new int[]{3,4}
										),
				
										// CASO POR DEFEITO no caso de n?o ser especificados segundos
										new acceptedFormat(doubleDig + sep + doubleDig + sep + fourDig + wSpace + shortTime, 
												"dd/MM/yyyy HH:mm", 
												new int[]{1,2}, 
												new int[]{3}
												),
												
									new acceptedFormat(fourDig + sep + doubleDig + sep + doubleDig + wSpace + shortTime, 
									"yyyy/MM/dd HH:mm", 
									new int[]{1,2}, 
									new int[]{3}
									)
				};

	}
	
	/**
	 * Converts a C# date format to java date format
	 * 
	 * @param format the format
	 * @return the converted format
	 */
	private String convertCSharpFormatToJava(String format) 
	{
		// '#' marks tokens SimpleDateFormat cannot produce, so a literal '#' is doubled before any
		// marker is added. "'" becomes a quoted q after '#'. "zzz", "zz" and "z" become quoted Z
		// markers unless preceded by a backslash, and "\c" becomes a quoted literal. For example,
		// "HH zzz" becomes "HH #'Z'#'Z'#'Z'", which formats as the hour followed by "#Z#Z#Z".
		String result =
		format.
		replace("dddd", "EEEE").
		replaceAll("ddd", "EEE").
		replace("gg", "GG").
        replace("f", "S").
        replace("t", "a").
		replace("#", "##").
		replace("'", "#'q'").
		replace("%", "#%").
		//Se n?o houver "\\" antes do 'z', deve transformar as 'zzz' em algo prontro para aceitar um timezone Java
		replaceAll("([^\\\\]|^)zzz", "$1#'Z'#'Z'#'Z'"). //Transforma try 'zzz' porque n?o existe "gmt+3" ou "+03:00" no java. S?o substituidos por verdadeiros simbolos de timezone.
		replaceAll("([^\\\\]|^)zz", "$1#'Z'#'Z'").
		replaceAll("([^\\\\]|^)z", "$1#'Z'").
		replaceAll("\\\\(.)", "'$1'").
		replace("''", "");		
		
		return result;	
	}
	
	/**
	 * Adjust the result of an java format of a date to a C# format
	 * 
	 * @param dateTime the date used to format the date 
	 * @param resultFormatted the result of the format of the date
	 * @return the result converted
	 */
	private String adjustCSharpFormatResultToJava(DateTime dateTime, String resultFormatted) 
	{
		// Uses the zone offset at that instant, daylight saving included. An offset of -5,400,000
		// ms gives 1 hour and 30 minutes, so "zzz" becomes "-01:30", "zz" becomes "-01" and "z"
		// becomes "-1". The longest marker is replaced first so that "#Z#Z#Z" is not split.
		TimeZone tz = dateTime.getCalendar().getTimeZone();
		int milliseconds = tz.getOffset(dateTime.toDate().getTime());
		int hours = Math.abs(milliseconds / (1000 * 3600));
		int minutes = Math.abs(milliseconds % (1000 * 3600)) / (1000 * 60);
		
		char sign = milliseconds >= 0 ? '+' : '-';
		return resultFormatted.
			replace("#Z#Z#Z", String.format("%c%02d:%02d", sign, hours, minutes)).				
			replace("#Z#Z", String.format("%c%02d", sign, hours)).
			replace("#Z", String.format("%c%d", sign, hours)).
			replace("#q", "'").
			replace("#%", "").
			replace("##", "#");
	}
	
	/**
	 * Formats the specified date, using the specified C# format.  
	 * 
	 * @param dt the DateTime
	 * @param csharpFormat the C# format
	 * @param locale the current locale
	 * @return the DateTime converted to String
	 */
	private String format(DateTime dt, String csharpFormat, Locale locale)
	{
		DateFormat df = null;
	
		// Only these single letters select locale styles. Any other string, even another single
		// letter, is treated as a custom pattern.
		if (csharpFormat.equals("d")) {
			df = DateFormat.getDateInstance(DateFormat.SHORT, locale);
		}
		else if (csharpFormat.equals("D")) {
			df = DateFormat.getDateInstance(DateFormat.LONG, locale);
		}
		else if (csharpFormat.equals("f")) {
			df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, locale);
		}
		else if (csharpFormat.equals("F")) {
			df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, locale);
		}
		else if (csharpFormat.equals("g")) {
			df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
		}
		else if (csharpFormat.equals("G")) {
			df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG, locale);
		}
		else if (csharpFormat.equals("t")) {
			df = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
		}
		else if (csharpFormat.equals("T")) {
			df = DateFormat.getTimeInstance(DateFormat.LONG, locale);
		}
		
		if(df == null)
		{
			// A single "f" or "t" is a standard style above, but inside a longer pattern it
			// becomes a fraction or AM/PM field.
			String javaFormat = convertCSharpFormatToJava(csharpFormat);
			df = new SimpleDateFormat(javaFormat, locale);
			String formatted = df.format(dt.toDate());
			return adjustCSharpFormatResultToJava(dt, formatted);
		}
		
		return df.format(dt.toDate());
	}
	
	/**
	 * Formats the specified date, using the specified C# format. Uses the default locale.  
	 * 
	 * @param dt the DateTime
	 * @param csharpFormat the C# format
	 * @return the DateTime converted to String
	 */
	private String format(DateTime dt, String csharpFormat)
	{
		return format(dt, csharpFormat, Locale.getDefault());
	}

	public static void clearStaticVariables()
	{
		acceptedFormats = null;
	}

	/* Replaces the default accepted format */
	public static void setDefaultDateTimeFormat(String defDateTimeFormat, String parsingString)
	{
		// parsingString is the regex and defDateTimeFormat the SimpleDateFormat pattern. Its
		// separator groups must be numbered as in the built-in entries. After
		// clearStaticVariables, this method and both parse methods throw NullPointerException.
		acceptedFormats[0] = new acceptedFormat(parsingString, defDateTimeFormat, new int[]{1,2}, new int[]{3,4});
	}
	
	/**
	 * Setup the date separator.
	 * @param sep the new date separator
	 */
	public void setDateSeparator(String sep)
	{
		dateSeparator = sep;
	}
	
	/**
	 * Setup the time separator.
	 * @param sep the new time separator
	 */
	public void setTimeSeparator(String sep)
	{
		timeSeparator = sep;
	}

	/**
	 * Formats the specified date, using the specified C# format. The default locale is used.
	 * 
	 * @param format the C# format
     * @param dt the DateTime
     * @return the converted string
	 */
	public String format(String format, DateTime dt)
	{
		// The separators are passed to replaceAll as replacement strings, so '$' or '\' in them
		// has special meaning. Every "/" and ":" in the output is replaced, literal ones included.
		return this.format(dt, format).replaceAll(defDateSeparator, dateSeparator).replaceAll(defTimeSeparator, timeSeparator);
	}
	
	/**
	 * Formats the specified date, using the specified C# format. The specified locale is used.
	 * 
	 * @param format the C# format
     * @param dt the DateTime
     * @param locale the locale
     * @return the converted string
	 */
	public String format(String format, DateTime dt, Locale locale)
	{
		return this.format(dt, format, locale).replaceAll(defDateSeparator, dateSeparator).replaceAll(defTimeSeparator, timeSeparator);
	}
	
	/**
	 * Creates a DateTime object that is set to the date represented by the specified string expression, using the acceptedFormats static variable in this context to check if any format matches.
	 * 
	 * @param date String used to create the date
	 * @return the new DateTime
	 */
    public DateTime parse(String date) throws ParseException
    {
    	DateTime res = null;
    	// This parser is lenient, so an out-of-range day such as 31 in a 30-day month rolls into
    	// the next month instead of failing.
    	SimpleDateFormat f = new SimpleDateFormat();
    	
    	for (int i = 0 ; i < acceptedFormats.length; i++) 
    	{
    		try 
    		{
    			// Any exception moves on to the next format. ParseException, with offset 0, is
    			// thrown only when none succeeds.
    			String dateFormat = acceptedFormats[i].getFormat(date) ;
    			if(dateFormat == null)
    				continue ;
    			f.applyPattern(dateFormat);
    			Date rawdate = f.parse(date);
    			Calendar cal = Calendar.getInstance();
    			cal.setTime(rawdate);
    			res = new DateTime(cal);
    			break;
    		}
    		catch(Exception e)
    		{
    			/* se esta excepcao for devolvida porque não conseguiu reconhecer esta data
    			 * deve ser feito um nova tentativa com outro padrao
    			 */
    		}
    	}

    	if (res == null)
    		throw new ParseException("Could not find pattern for date " + date, 0);
    	
		return res;
	}
    
	/**
	 * Creates a DateTime object that is set to the date represented by the specified string expression, using the acceptedFormats static variable in this context to check if any format matches.
	 * 
	 * @param date String used to create the date
	 * @param locale the locale to create the date
	 * @return the new DateTime
	 */
    public DateTime parse(String date, Locale locale) throws ParseException
    {
    	DateTime res = null;
    	
    	for (int i = 0 ; i < acceptedFormats.length; i++) 
    	{
    		try {
    			String dateFormat = acceptedFormats[i].getFormat(date) ;
    			if(dateFormat == null)
    				continue ;
    			SimpleDateFormat f = new SimpleDateFormat(dateFormat, locale);
    			// Unlike parse(String), out-of-range fields fail here, so the next format is
    			// tried.
    			f.setLenient(false) ;
    			Date rawdate = f.parse(date);
    			Calendar cal = Calendar.getInstance();
    			cal.setTime(rawdate);
    			res = new DateTime(cal);
    			break;
    		}
    		catch(Exception e)
    		{
    			//se esta excepcao for devolvida porque não conseguiu reconhecer esta data
    			// deve ser feito um nova tentativa com outro padrao
    		}
    	}

    	if (res == null)
    		throw new ParseException("Could not find pattern for date " + date, 0);
    	
		return res;
	}
}
