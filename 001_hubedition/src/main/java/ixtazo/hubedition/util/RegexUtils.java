package ixtazo.hubedition.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils
{
	/**
	 * Returns the first match anywhere in the input, or null when there is none.
	 */
	public static Match match(Pattern pattern, String input)
	{
		Matcher m = pattern.matcher(input);
		return m.find() ? new Match(m) : null;
	}

	/**
	 * Each match keeps a matcher of its own, positioned on it.
	 */
	public static MatchCollection matches(Pattern pattern, String input)
	{
		MatchCollection result = new MatchCollection();
		Matcher all = pattern.matcher(input);
		while (all.find())
		{
			Matcher m = pattern.matcher(input);
			m.find(all.start());
			result.add(new Match(m));
		}
		return result;
	}
}
