/*
 * Bit flags for date parsing options; AllowWhiteSpaces 0x0007 is the three whitespace flags OR-ed
 * together.
 */
package ixtazo.hubedition.util;

/**
 * DateTime styles options
 */
public class DateTimeStyles {
	
	public static int AdjustToUniversal = 0x0010;	
	public static int AllowInnerWhite = 0x0004;
	public static int AllowLeadingWhite = 0x0001;
	public static int AllowTrailingWhite = 0x0002;
	public static int AllowWhiteSpaces = 0x0007;
	public static int NoCurrentDateDefault  = 0x0008;
	public static int None = 0x0000;
	
}
