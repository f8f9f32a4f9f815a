/*
 * Recognizes one date/time text layout with a regular expression and returns its format mask
 * rewritten to the separators the value actually uses. The constructor takes the regex, the mask
 * written with the default separators from DateTimeFormatInfo, and the group numbers that capture
 * date and time separators. getFormat matches the whole value and uses checkSeparator to confirm
 * each kind of separator is used consistently.
 */
package ixtazo.hubedition.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class acceptedFormat
{
	Pattern pattern;
	// mask for the dates
	String format;
	/**
	 * Regex group numbers, not character offsets, of the groups capturing each date separator.
	 */
	int[] dateSeparatorPos;
	int[] timeSeparatorPos;

	public acceptedFormat(String p, String f, int[] dSP, int[] tSP)
	{
		pattern = Pattern.compile(p);
		format = f;
		dateSeparatorPos = dSP;
		timeSeparatorPos = tSP;
	}

	public String getFormat(String value)
	{
		String newFormat;
		Matcher matcher = pattern.matcher(value);
		if (matcher.matches())
		{
			// Check dateSeparators
			String dateSeparator = checkSeparator(matcher, dateSeparatorPos,
					DateTimeFormatInfo.defDateSeparator);
			String timeSeparator = checkSeparator(matcher, timeSeparatorPos,
					DateTimeFormatInfo.defTimeSeparator);
			// Check that the date and time separators are consistent
			if (dateSeparator == null || timeSeparator == null)
			{
				// Mixed separators, such as "." and "/" within one date, reject the value.
				return null;
			}
			else
			{
				// Date and time separator consistent, return correct format notation
				newFormat = format.replaceAll(DateTimeFormatInfo.defDateSeparator, dateSeparator);
				newFormat = newFormat.replaceAll(DateTimeFormatInfo.defTimeSeparator, timeSeparator);
				return newFormat;
			}
		}
		return null;
	}

	private String checkSeparator(Matcher matcher, int[] separatorPos, String defaultSeparator)
	{
		String separator = defaultSeparator;
		// The first listed group sets the separator and every later one must equal it; with no
		// groups the default is kept, leaving that part of the mask unchanged.
		for (int i = 0; i < separatorPos.length; i++)
		{
			if (i==0) separator = matcher.group(separatorPos[i]);
			if (!separator.equals(matcher.group(separatorPos[i]))) return null;
		}
		return separator;
	}
}
