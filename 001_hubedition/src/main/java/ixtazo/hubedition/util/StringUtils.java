/*
 * Static string helpers for padding, trimming, splitting, joining, searching, comparing and
 * placeholder formatting. The only shared state is two statics set at class load: the platform
 * line separator and a cache of space strings that the padding methods reuse. Splitting passes
 * delimiter characters through escapeRegExp, so String.split matches them literally. format walks
 * its template brace by brace, with getBracePos finding each next '{' or '}'.
 */
package ixtazo.hubedition.util;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class StringUtils 
{
	 /**
	  * Platform line separator, read once at class load.
	  */
	 public static String newLine = System.getProperty("line.separator");
	 
	 /**
	  * Builds an alternation of the escaped characters. For example {',', ';'} gives ",|;", so
	  * String.split treats each character as a separate literal delimiter.
	  */
	 private static String stringRegExpFromCharArray(char[] chars)
	 {
	  StringBuilder sb = new StringBuilder();
	  for(char c : chars)
	  {
		  if (sb.length() > 0)
			  sb.append("|");
		  sb.append(escapeRegExp(Character.toString(c)));
	  }
	  return sb.toString();
	 }
     
    /**
     * Cache of space-only pads in which index i holds i spaces, for i from 1 to 39. Index 0 stays
     * null, which is never read because createPad is only reached with a positive count.
     */
    static String commonPads[] = new String[40];
    static
    {
        for (int i = 1; i < commonPads.length; i++)
        {
            StringBuilder sb = new StringBuilder(i);
            for (int j = 0; j < i; j++)
            {
                sb.append(' ');
            }
            commonPads[i] = sb.toString();
        }
    }
    
    
    public static String padLeft(String s, int length)
    {
        return padLeft(s, length, ' ');
    }

    /**
     * Padding never truncates: if s is already at least length long, it is returned unchanged. For
     * example padLeft("7", 3, '0') gives "007".
     */
    public static String padLeft(String s, int length, char c)
    {
        int padCount = length - s.length();
        if (padCount <= 0)
        {
            return s;
        }
        return createPad(padCount, c) + s;
    }

    public static String padRight(String s, int length)
    {
        return padRight(s, length, ' ');
    }

    public static String padRight(String s, int length, char c)
    {
        int padCount = length - s.length();
        if (padCount <= 0)
        {
            return s;
        }
        return s + createPad(padCount, c);
    }

    /**
     * Space pads shorter than 40 come from the shared cache. Every other pad is built anew on each
     * call.
     */
    private static String createPad(int padCount, char c)
    {
        if (c == ' ' && padCount < commonPads.length)
        {
            return commonPads[padCount];
        }
        StringBuilder sb = new StringBuilder(padCount);
        for (int i = 0; i < padCount; i++)
        {
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Removes every leading and trailing c, so trim("--a-", '-') gives "a".
     */
    public static String trim(String s, char c)
    {
        return trimStart(trimEnd(s, c), c);
    }

    public static String trimStart(String s, char c)
    {
        int i = 0;
        while (i < s.length())
        {
            if (s.charAt(i) != c)
            {
                break;
            }
            i++;
        }
        return s.substring(i);
    }
    /**
     * Whitespace here is whatever Character.isWhitespace reports. An all-whitespace string becomes
     * empty.
     */
    public static String trimStart(String s)
    {
        int i = 0;
        while (i < s.length())
        {
            if (!Character.isWhitespace(s.charAt(i)))
            {
                break;
            }
            i++;
        }
        return s.substring(i);
    }
    public static String trimEnd(String s, char c)
    {
        int i = s.length() - 1;
        while (i >= 0)
        {
            if (s.charAt(i) != c)
            {
                break;
            }
            i--;
        }
        // i ends at -1 when every character equals c, which gives the empty string.
        return s.substring(0, i + 1);
    }

    public static String trimEnd(String s)
    {
        int i = s.length() - 1;
        while (i >= 0)
        {
        	if (!Character.isWhitespace(s.charAt(i)))
        		break;
            i--;
        }
        return s.substring(0, i + 1);
    }
    /**
     * Passes repeat until a full pass removes nothing, because trimming one character can expose
     * another. With s = "bab" and chars {'a','b'}, trimming 'a' first changes nothing and trimming
     * 'b' gives "a". The next pass trims 'a' to leave "", and the pass after that ends the loop.
     */
    public static String trim(String s, char[] chars)
    {
        boolean changed = true;
        while(changed)
        {
            changed = false;
            for (int i = 0; i < chars.length; i++)
            {
                String s2 = trim(s, chars[i]);
                if (s.length() != s2.length())
                {
                    changed = true;
                }
                s = s2;
            }
        }
        return s;
    }

    /**
     * Each element's toString is appended with no separator. A null element throws
     * NullPointerException.
     */
    public static String concat(Object[] strings)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strings.length; i++)
        {
            sb.append(strings[i].toString());
        }
        return sb.toString();
    }

    /**
     * The separator goes only between elements. A null element is appended as "null" by
     * StringBuilder.
     */
    public static String join(Collection strings, String separator)
    {
        StringBuilder sb = new StringBuilder();
        for (Iterator iter = strings.iterator(); iter.hasNext();)
        {
            sb.append(iter.next());
            if (iter.hasNext())
            {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    /**
     * For example format("{0} is {1:0.00}", new Object[]{"x", 2.5}) gives "x is 2.50", and "{{0}}"
     * gives "{0}". The pattern after the colon is applied with DecimalFormat only to Number
     * arguments. Other arguments use toString, and a null argument adds nothing.
     */
    public static String format(String format, Object[] args)
    {
        // Replaces {n} and {n:pattern} placeholders; "{{" and "}}" produce literal braces
        if (format == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder(format.length());
        int lastPos = 0;
        int brace = getBracePos(format);
        while (brace != -1)
        {
            sb.append(format.substring(lastPos, brace));
            // brace is the earliest '{' or '}' left in the template. The character after it
            // decides between an escaped pair and a placeholder.
            char currentChar = format.charAt(brace);
            char nextChar = format.charAt(brace + 1);
            if (currentChar == '{')
            {
                if (nextChar == '{')
                {
                    sb.append('{');
                    brace += 2;
                }
                else
                {
                    // The placeholder ends at the next brace of either kind. Its text is the
                    // argument index, optionally followed by ':pattern'.
                    int closeBrace = getBracePos(format, brace + 1);
                    String arg = format.substring(brace + 1, closeBrace);
                    String numberFormatString = null;
                    int colon = arg.indexOf(':');
                    if (colon > 0)
                    {
                        numberFormatString = arg.substring(colon + 1, arg.length());
                        arg = arg.substring(0, colon);
                    }
                    
                    // A non-numeric index throws NumberFormatException, and an index past the end
                    // of args throws ArrayIndexOutOfBoundsException.
                    int index = Integer.parseInt(arg);
                    Object argument = args[index];
                    if(argument != null)
                    {
	                    if (numberFormatString != null && argument instanceof Number)
	                    {
	                        sb.append(new DecimalFormat(numberFormatString).format(((Number) argument).doubleValue()));
	                    }
	                    else
	                    {
	                        sb.append(argument.toString());
	                    }
                    }
                    brace = closeBrace + 1;
                }
            }
            else if (nextChar == '}')
            {
                // Here the current char is '}' and the next one is also '}', so "}}" emits a
                // single brace.
                sb.append('}');
                brace += 2;
            }
            else
            {
                // A lone '}' in the template is rejected with an Error rather than an exception.
                throw new Error("Illegal format string: " + format);
            }
            lastPos = brace;
            brace = getBracePos(format, lastPos);
        }
        // Text after the last brace is copied unchanged.
        sb.append(format.substring(lastPos));
        return sb.toString();
    }

    private static int getBracePos(String format)
    {
        return getBracePos(format, 0);
    }

    /**
     * Returns the smaller of the '{' and '}' indexes at or after start, ignoring a -1 from either
     * search. The result is -1 only when neither brace occurs.
     */
    private static int getBracePos(String format, int start)
    {
        int openBrace = format.indexOf('{', start);
        int closeBrace = format.indexOf('}', start);
        int pos;
        if (openBrace == -1)
        {
            pos = closeBrace;
        }
        else if (closeBrace == -1)
        {
            pos = openBrace;
        }
        else
        {
            pos = Math.min(openBrace, closeBrace);
        }
        return pos;
    }

    /**
     * Null sorts before any non-null string, and two nulls compare as equal.
     */
    public static int compare(String s1, String s2, boolean ignoreCase)
    {
        if (s1 == null)
        {
            if (s2 == null)
            {
                return 0;
            }
            else
            {
                return -1;
            }
        }
        if (s2 == null)
        {
            return 1;
        }
        if (ignoreCase)
        {
            return s1.compareToIgnoreCase(s2);
        }
        else
        {
            return s1.compareTo(s2);
        }
    }

    /**
     * startIndex must lie between 0 and s1.length(), otherwise StringBuilder.insert throws.
     */
    public static String insert(String s1, String s2, int startIndex)
    {
        StringBuilder sb = new StringBuilder(s1);
        sb.insert(startIndex, s2);
        return sb.toString();
    }
    /**
     * Each element is converted with toString, while null elements stay null in the array.
     */
    public static String[] toStringArray(List list)
    {
        String result[] = new String[list.size()];
        for (int i = 0; i < list.size(); i++)
        {
            Object o = list.get(i);
            if (o != null)
            {
                o = o.toString();
            }
            result[i]  = (String) o;
        }
        return result;
    }

    /**
     * A null delimiter counts as empty and a null parts array returns null. Null elements add
     * nothing but still get delimiters, so (",", {"a", null, "b"}) gives "a,,b".
     */
    public static String join(String delimiter, Object[] parts)
    {
        if (delimiter == null)
        {
            delimiter = "";
        }
        if (parts == null)
        {
            return null;
        }
        if (parts.length == 0)
        {
            return "";
        }
        String result = "";
        if (parts[0] != null)
        {
            result = parts[0].toString();
        }
        for (int i = 1; i < parts.length; i++)
        {
            result += delimiter;
            if (parts[i] != null)
            {
                result += parts[i].toString();
            }
        }
        return result;
    }
    
    /**
     * Stops at the first character that equals neither c nor c2.
     */
    public static String trimStart(String s, char c, char c2)
    {
        int i = 0;
        while (i < s.length())
        {
            if (s.charAt(i) != c && s.charAt(i) != c2)
            {
                break;
            }
            i++;
        }
        return s.substring(i);
    }
    
    public static String trimEnd(String s, char c, char c2)
    {
        int i = s.length() - 1;
        while (i >= 0)
        {
            if (s.charAt(i) != c && s.charAt(i) != c2)
            {
                break;
            }
            i--;
        }
        return s.substring(0, i + 1);
    }
    
    
    /**
     * Each character is trimmed once, in the given order, so order matters. trimEnd("ba", "ab")
     * trims 'a' to get "b" and then 'b' to get "". trimEnd("ab", "ab") trims nothing for 'a' and
     * then 'b' gives "a".
     */
    public static String trimEnd(String s, String chars)
    {
    	String result = s;
    	for(int i = 0; i < chars.length(); i++)
    	{
    		result = trimEnd(result, chars.charAt(i));
    	}
    	return result;
    }
    
    /**
     * Makes the same single ordered pass as the String overload of trimEnd. The char[] overload
     * instead trims any character in the set.
     */
    public static String trimStart(String s, String chars)
    {
    	String result = s;
    	for(int i = 0; i < chars.length(); i++)
    	{
    		result = trimStart(result, chars.charAt(i));
    	}
    	return result;
    }

    /**
     * Removes leading characters that match any entry in chars and stops at the first one that
     * matches none. With {'a','b'}, "abac" becomes "c".
     */
    public static String trimStart(String s, char[]  chars)
    {
    	
    	int i;    	
    	for (i = 0; i < s.length(); i++)
    	{
    		boolean isNoCharToTrim = true; 
    		for(int j = 0; j < chars.length; j++)
    		{
    			isNoCharToTrim = isNoCharToTrim && s.charAt(i) != chars[j];
    		}
    		if (isNoCharToTrim)
    			break;
    	}
        return s.substring(i);
    }
    
    /**
     * Mirrors the char[] trimStart from the end. i reaches -1 when every character is in chars,
     * which gives "".
     */
    public static String trimEnd(String s, char[] chars)
    {
    	int i;
    	for (i = s.length() - 1; i >= 0; i--)
		{
    		boolean isNoCharToTrim = true; 
    		for(int j = 0; j < chars.length; j++)
    		{
    			isNoCharToTrim = isNoCharToTrim && s.charAt(i) != chars[j];
    		}
    		if (isNoCharToTrim)
    			break;
		}
        return s.substring(0, i + 1);
    }

    
    /**
     * The backslash is escaped first, because escaping it later would double the backslashes added
     * by the other replacements. The '$' replacement needs extra escaping because '$' is also
     * special in replacement strings.
     */
    private static String escapeRegExp(String s)
    {
    	return s
    			.replaceAll("\\\\", "\\\\\\\\")  //  "\" --> "\\"
                .replaceAll("\\.", "\\\\.")      //  "." --> "\."
                .replaceAll("\\|", "\\\\|")      //  "|" --> "\|"
                .replaceAll("\\*", "\\\\*")      //  "*" --> "\*"
                .replaceAll("\\+", "\\\\+")      //  "+" --> "\+"
                .replaceAll("\\?", "\\\\?")      //  "?" --> "\?"
                .replaceAll("\\^", "\\\\^")      //  "^" --> "\^"
                .replaceAll("\\$", "\\\\\\$")     //  "$" --> "\$"
                .replaceAll("\\/", "\\\\/")      //  "/" --> "\/"
                                                //don't escape        "-" --> "\-"
                .replaceAll("\\(", "\\\\(")      //  "(" --> "\("
                .replaceAll("\\)", "\\\\)")      //  ")" --> "\)"
                .replaceAll("\\[", "\\\\[")      //  "[" --> "\["
                .replaceAll("\\]", "\\\\]")      //  "]" --> "\]"
                .replaceAll("\\{", "\\\\{")      //  "{" --> "\{"
                .replaceAll("\\}", "\\\\}");     //  "}" --> "\}"
    }
    
	
	/**
	 * String.replace matches toFind literally. A null or empty toFind is rejected before that
	 * call.
	 */
	public static String replace(String str, String toFind, String toReplace)
	{
		if(toFind == null)
			throw new IllegalArgumentException("The string to be replaced can not be null.");
		if(toFind.equals(""))
			throw new IllegalArgumentException("The string to be replaced can not be empty.");
		return str.replace(toFind, toReplace);
	}
    
    
    /**
     * maxToReturn is passed to String.split as its limit, so -1 keeps trailing empty strings.
     */
    public static String[] split(String toSplit, char[] delimatersChars, int maxToReturn)
    {
    	String delimaters = stringRegExpFromCharArray(delimatersChars);
		return toSplit.split(delimaters, maxToReturn);
    }
    
    /**
     * Uses the String overload with limit -1, so "a,,b," split on ',' gives ["a", "", "b", ""].
     */
    public static String[] split(String toSplit, char delimater)
    {
    	String delimaters = Character.toString(delimater);
		return split(toSplit, delimaters, -1);
    }

    public static String[] split(String toSplit, char[] delimatersChars)
    {
    	return split(toSplit, delimatersChars,-1);
    }

    /**
     * The whole delimatersChars string is escaped and matched as one literal sequence, not as a
     * set of characters.
     */
    public static String[] split(String toSplit, String delimatersChars, int maxToReturn)
    {
		return toSplit.split(escapeRegExp(delimatersChars), maxToReturn);
    }

    
    /**
     * Returns the smallest index at which any of chars occurs, or -1 if none of them does.
     */
    public static int indexOfAny(String toSearch, char[] chars)
	{
		int indexOf = -1;
		for(int i = 0; i < chars.length; i++)
		{
			int index = toSearch.indexOf(chars[i]);
			if(index >= 0 && (index < indexOf || indexOf == -1))
				indexOf = index;
		}
		
		return indexOf;
	}

	
	/* If both s and other are null then its true. */
	public static boolean equals(String s, String other)
	{
		// One null and one non-null string give false.
		if (s == null || other == null)
		{
			return s == other;
		}
		
		return s.equals(other); 
	}
	
	
    public static StringBuffer replace(StringBuffer sb, String search, String replace)
    {
        if (sb == null)
        {
            return sb;
        }
        if (search.equals(""))
            throw new IllegalArgumentException("The string to be replaced can not be empty.");
        int searchLen = search.length();
        int pos = 0;
        // Each pass scans on from the end of the last replacement, so a replacement is never
        // searched again. For example, "aabb" with "ab" removed becomes "ab".
        while ((pos = sb.indexOf(search, pos)) >= 0)
        {
            sb = sb.replace(pos, pos + searchLen, replace);
            pos += replace.length();
        }
        return sb;
    }

    /**
     * Follows the same rule as the StringBuffer overload, resuming the search after each inserted
     * replacement.
     */
    public static StringBuilder replace(StringBuilder sb, String search, String replace)
    {
        if (sb == null)
        {
            return sb;
        }
        if (search.equals(""))
            throw new IllegalArgumentException("The string to be replaced can not be empty.");
        int searchLen = search.length();
        int pos = 0;
        while ((pos = sb.indexOf(search, pos)) >= 0)
        {
            sb = sb.replace(pos, pos + searchLen, replace);
            pos += replace.length();
        }
        return sb;
    }

    /**
     * Replaces matches from offset while numCharsToTrim stays positive, subtracting the length of
     * search for each match. A null replace deletes the match instead. searchStart moves by the
     * replacement length, not to the match, so with a null replace it stays at offset. Example:
     * "a,b,c" with search ",", replace null, offset 0 and numCharsToTrim 1 deletes the first comma
     * to give "ab,c", then stops with the count at 0.
     */
    public static StringBuffer replace(StringBuffer sb, String search, String replace, int offset, int numCharsToTrim)
    {
        if (sb != null)
        {
            int searchStart = offset;
            int pos = -1;
            int searchLen = search.length();
            int replaceLen = replace == null ? 0 : replace.length();
            while ((pos = sb.indexOf(search, searchStart)) >= 0 && numCharsToTrim > 0)
            {            
            	searchStart += replaceLen;
            	numCharsToTrim -= searchLen;
            	if (replace != null)
                    sb = sb.replace(pos, pos + searchLen, replace);
                else
                    sb = sb.delete(pos, pos + searchLen);
                
            }
        }
        return sb;
    }

    /**
     * Runs the same loop as the StringBuffer overload above.
     */
    public static StringBuilder replace(StringBuilder sb, String search, String replace, int offset, int numCharsToTrim)
    {
        if (sb != null)
        {
            int searchStart = offset;
            int pos = -1;
            int searchLen = search.length();
            int replaceLen = replace == null ? 0 : replace.length();
            while ((pos = sb.indexOf(search, searchStart)) >= 0 && numCharsToTrim > 0)
            {            
            	searchStart += replaceLen;
            	numCharsToTrim -= searchLen;
            	if (replace != null)
                    sb = sb.replace(pos, pos + searchLen, replace);
                else
                    sb = sb.delete(pos, pos + searchLen);
                
            }
        }
        return sb;
    }


    /**
     * Cuts the string at startIndex + length so that a match must end inside the window. A window
     * running past the end throws StringIndexOutOfBoundsException.
     */
    public static int indexOf(String toSearchThrough, String toFind, int startIndex, int length)
    {
    	String s = toSearchThrough.substring(0, startIndex + length);
    	return s.indexOf(toFind, startIndex);
    }

    /**
     * After cutting at startIndex + length, searches backward from startIndex, so it finds the
     * last match that starts at or before startIndex.
     */
    public static int lastIndexOf(String toSearchThrough, String toFind, int startIndex, int length)
    {
    	String s = toSearchThrough.substring(0, startIndex + length);
    	return s.lastIndexOf(toFind, startIndex);
    }

    /**
     * Builds the result by repeated concatenation. A zero or negative count gives "".
     */
    public static String newString(char charToRepeat, int numberOfTimes)
    {
    	String result = "";
    	for(int i = 0; i < numberOfTimes; i++)
    	{
    		result += charToRepeat;
    	}
    	
    	return result;
    }
}
