/*
 * Maps seven day codes, Sun 0 through Sat 6, to three-letter names and back. toString returns null
 * outside 0 to 6, and both parse overloads throw IllegalArgumentException for any other text.
 */
package ixtazo.hubedition.runtimeplatform;

final class ssWeekDay
{
	/**
	 * Numbering starts at Sunday, so Mon is 1 and Sat is 6.
	 */
	public static final int Sun = 0;
	public static final int Mon = 1;
	public static final int Tue = 2;
	public static final int Wed = 3;
	public static final int Thu = 4;
	public static final int Fri = 5;
	public static final int Sat = 6;

	public static String toString(int value)
	{
		if (value == Sun)
			return "Sun";
		else if (value == Mon)
			return "Mon";
		else if (value == Tue)
			return "Tue";
		else if (value == Wed)
			return "Wed";
		else if (value == Thu)
			return "Thu";
		else if (value == Fri)
			return "Fri";
		else if (value == Sat)
			return "Sat";
		else
			return null;
	}

	/**
	 * Exact, case-sensitive match against the three-letter names; "Monday" or "mon" throws.
	 */
	public static int parse(String value) throws IllegalArgumentException 
    {
		if (value.equals("Sun"))
			return Sun;
		else if (value.equals("Mon"))
			return Mon;
		else if (value.equals("Tue"))
			return Tue;
		else if (value.equals("Wed"))
			return Wed;
		else if (value.equals("Thu"))
			return Thu;
		else if (value.equals("Fri"))
			return Fri;
		else if (value.equals("Sat"))
			return Sat;
		else
		  throw new IllegalArgumentException("Unknown constant for type " + "ssWeekDay" + ": " + value);
	}
    
	/**
	 * With ignoreCase true, "FRI" gives 5; with false, the call goes to the exact parse.
	 */
	public static int parse(String value, boolean ignoreCase) throws IllegalArgumentException 
    {
		if (ignoreCase == false)
		  return parse(value);

		if (value.equalsIgnoreCase("Sun"))
			return Sun;
		else if (value.equalsIgnoreCase("Mon"))
			return Mon;
		else if (value.equalsIgnoreCase("Tue"))
			return Tue;
		else if (value.equalsIgnoreCase("Wed"))
			return Wed;
		else if (value.equalsIgnoreCase("Thu"))
			return Thu;
		else if (value.equalsIgnoreCase("Fri"))
			return Fri;
		else if (value.equalsIgnoreCase("Sat"))
			return Sat;
		else
		  throw new IllegalArgumentException("Unknown constant for type " + "ssWeekDay" + ": " + value);
	}

    /**
     * Each index equals the day code, so getNames()[Wed] is "Wed"; a new array is built on each
     * call.
     */
    public static String[] getNames()
    {
        String[] ret = new String[7];
        ret[0] = "Sun";
        ret[1] = "Mon";
        ret[2] = "Tue";
        ret[3] = "Wed";
        ret[4] = "Thu";
        ret[5] = "Fri";
        ret[6] = "Sat";
        return ret;
    }
}
