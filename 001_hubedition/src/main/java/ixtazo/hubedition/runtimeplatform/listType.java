/*
 * Maps three int constants, Time 0, WeekDay 1 and MonthDay 2, to their names and back. An unknown
 * code gives null from toString, and an unknown name makes parse throw IllegalArgumentException.
 */
package ixtazo.hubedition.runtimeplatform;

final class listType
{
	public static final int Time = 0;
	public static final int WeekDay = 1;
	public static final int MonthDay = 2;

	public static String toString(int value)
	{
		if (value == Time)
			return "Time";
		else if (value == WeekDay)
			return "WeekDay";
		else if (value == MonthDay)
			return "MonthDay";
		else
			return null;
	}

	public static int parse(String value) throws IllegalArgumentException 
    {
		if (value.equals("Time"))
			return Time;
		else if (value.equals("WeekDay"))
			return WeekDay;
		else if (value.equals("MonthDay"))
			return MonthDay;
		else
		  throw new IllegalArgumentException("Unknown constant for type " + "listType" + ": " + value);
	}
    
	/**
	 * Compares case-insensitively only when ignoreCase is true, so "monthday" gives 2 here but
	 * throws from the exact parse.
	 */
	public static int parse(String value, boolean ignoreCase) throws IllegalArgumentException 
    {
		if (ignoreCase == false)
		  return parse(value);

		if (value.equalsIgnoreCase("Time"))
			return Time;
		else if (value.equalsIgnoreCase("WeekDay"))
			return WeekDay;
		else if (value.equalsIgnoreCase("MonthDay"))
			return MonthDay;
		else
		  throw new IllegalArgumentException("Unknown constant for type " + "listType" + ": " + value);
	}

    /**
     * The order matches the constants, so getNames()[WeekDay] is "WeekDay".
     */
    public static String[] getNames()
    {
        String[] ret = new String[3];
        ret[0] = "Time";
        ret[1] = "WeekDay";
        ret[2] = "MonthDay";
        return ret;
    }
}
