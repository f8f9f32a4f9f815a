/*
 * Maps four int constants to their names and back. toString returns null for an unknown code,
 * parse throws IllegalArgumentException naming the unknown text, and getNames lists each name at
 * the index equal to its constant.
 */
package ixtazo.hubedition.runtimeplatform;

final class kind
{
	public static final int Daily = 0;
	public static final int Weekly = 1;
	public static final int DayOfMonth = 2;
	public static final int WeekdayOfMonth = 3;

	public static String toString(int value)
	{
		if (value == Daily)
			return "Daily";
		else if (value == Weekly)
			return "Weekly";
		else if (value == DayOfMonth)
			return "DayOfMonth";
		else if (value == WeekdayOfMonth)
			return "WeekdayOfMonth";
		else
			return null;
	}

	public static int parse(String value) throws IllegalArgumentException 
    {
		if (value.equals("Daily"))
			return Daily;
		else if (value.equals("Weekly"))
			return Weekly;
		else if (value.equals("DayOfMonth"))
			return DayOfMonth;
		else if (value.equals("WeekdayOfMonth"))
			return WeekdayOfMonth;
		else
		  throw new IllegalArgumentException("Unknown constant for type " + "kind" + ": " + value);
	}
    
	/**
	 * With ignoreCase false this is the exact-match parse; otherwise "weekly" also yields 1. A
	 * null value throws NullPointerException from the string comparison.
	 */
	public static int parse(String value, boolean ignoreCase) throws IllegalArgumentException 
    {
		if (ignoreCase == false)
		  return parse(value);

		if (value.equalsIgnoreCase("Daily"))
			return Daily;
		else if (value.equalsIgnoreCase("Weekly"))
			return Weekly;
		else if (value.equalsIgnoreCase("DayOfMonth"))
			return DayOfMonth;
		else if (value.equalsIgnoreCase("WeekdayOfMonth"))
			return WeekdayOfMonth;
		else
		  throw new IllegalArgumentException("Unknown constant for type " + "kind" + ": " + value);
	}

    /**
     * Builds a new array on each call, so a caller's changes do not affect later calls.
     */
    public static String[] getNames()
    {
        String[] ret = new String[4];
        ret[0] = "Daily";
        ret[1] = "Weekly";
        ret[2] = "DayOfMonth";
        ret[3] = "WeekdayOfMonth";
        return ret;
    }
}
