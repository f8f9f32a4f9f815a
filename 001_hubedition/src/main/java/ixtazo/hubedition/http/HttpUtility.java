/*
 * Two static escapers that walk a string one character at a time, copy ordinary characters and
 * swap special ones for escapes, returning null for null input. One targets HTML text and
 * attribute values; the other targets JavaScript string literals.
 */
package ixtazo.hubedition.http;

public class HttpUtility
{
	/**
	 * Escapes &amp; &lt; &gt; " and ' as entities; line breaks are kept.
	 */
	public static String htmlEncode(String str)
	{
		if (str == null)
			return null;
		// The buffer starts at the input length and grows as the escapes lengthen the text.
		StringBuffer sb = new StringBuffer(str.length());
		for (int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Escapes the text for use inside a JavaScript string literal.
	 */
	public static String encodeJavascript(String str)
	{
		if (str == null)
			return null;
		StringBuffer sb = new StringBuffer(str.length());
		for (int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			switch (c)
			{
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20)
						sb.append(String.format("\\u%04x", new Object[] { new Integer(c) }));
					else
						sb.append(c);
			}
		}
		return sb.toString();
	}
}
