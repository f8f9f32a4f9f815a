/*
 * Replaces each <name> token in a string with "(" + value + ")", where the value comes from the
 * SitePropertyLookup listeners and a missing value gives "()". Tokens are rewritten left to right
 * in the same string, tracking how far earlier replacements shifted later positions. With
 * escapeString set, the tokens sentence, word and number are left untouched.
 */
package ixtazo.hubedition.runtimeplatform;

import java.sql.SQLException;
import java.text.Collator;
import java.text.ParseException;
import java.util.regex.Pattern;

import ixtazo.hubedition.util.Match;
import ixtazo.hubedition.util.MatchCollection;
import ixtazo.hubedition.util.RegexUtils;

public class SmsPatternResolver
{
	/**
	 * Matches "<", one or more ASCII letters or digits, then ">". So "<code1>" matches, while "<my
	 * code>" and "<>" do not.
	 */
	static Pattern _sitePropertyRegexp = Pattern.compile("\\<([0-9a-zA-Z]+)\\>", 0);
	
	public SitePropertyLookupEventHandlerMulticaster SitePropertyLookup = new SitePropertyLookupEventHandlerMulticaster();

	protected String onSitePropertyLookup(String name, Object extraInfo) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, ParseException, SQLException
	{
		// With no listeners, every token resolves to null and so becomes "()".
		if (! SitePropertyLookup.hasListeners())
			return null;
		
		return SitePropertyLookup.sitePropertyLookup(this, new SitePropertyLookupEventArgs(name, extraInfo));
	}
	
	public SmsPatternResolver() { }

	public String resolve(String str) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, ParseException, SQLException
	{
		return resolve(str, null, false);
	}

	public String resolve(String str, Object obj) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, ParseException, SQLException
	{
		return resolve(str, obj, false);
	}

	public String resolve(String str, Object obj, boolean escapeString) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, ParseException, SQLException
	{
		// null is returned as null, and a string with no tokens is returned unchanged.
		if(str == null)
			return str;

		// offset between match positions in the original string and the string being rewritten
		int fixLength = 0;
		MatchCollection matches = RegexUtils.matches(_sitePropertyRegexp, str);
		for(int i = 0;i<matches.size();i++)
		{
			Match m = matches.get(i);
			if(m != null) 
			{
				// Lowercased before lookup, so "<Code>" and "<code>" both ask listeners for
				// "code".
				String propertyName = m.group(1).toLowerCase();
				// Compared with the default-locale Collator. Skipped tokens keep their text and
				// leave fixLength unchanged.
				if (escapeString && (Collator.getInstance().compare(propertyName, "sentence") == 0 || Collator.getInstance().compare(propertyName, "word") == 0 || Collator.getInstance().compare(propertyName, "number") == 0))
				{
					continue;
				}
				String propertyValue = onSitePropertyLookup(propertyName, obj);
				if(propertyValue == null)
					propertyValue = "";
				propertyValue = "(" + propertyValue + ")";

				// Example: "<ab> x <cd>" with values "1" and "2". The first match (start 0, length
				// 4) becomes "(1)" and fixLength becomes -1, so the second match, found at 7 in
				// the original, is cut at 6, giving "(1) x (2)".
				str = str.substring(0, fixLength + m.start()) + propertyValue + 
					str.substring(fixLength + m.start() + m.group().length());
				
				fixLength += (propertyValue.length() - m.group().length());
			}
		}
		return str;
	}
}
