/*
 * Names two exception-handling modes as int constants and converts between each constant and its
 * name. toString returns null for any int other than the two constants, and both parse methods
 * throw IllegalArgumentException for any other name; the ignoreCase variant matches regardless of
 * case, so "breakonall" gives 0.
 */
package ixtazo.hubedition.runtimeplatform;

final class HandleExceptionMode
{
	// Any Exception will be handled by registered handlers.
	public static final int BreakOnAll = 0;

	// Only unhandled exceptions will be handled by registered handlers.
	public static final int BreakOnUnhandled = 1;

	public static String toString(int handleExceptionMode)
	{
		if((handleExceptionMode == BreakOnAll))
		 return "BreakOnAll";
		else if((handleExceptionMode == BreakOnUnhandled))
		 return "BreakOnUnhandled";
		else return null;
	}

	public static int parse(String handleExceptionMode)
		throws IllegalArgumentException
	{
		if(handleExceptionMode.equals("BreakOnAll"))
		 return BreakOnAll;
		
		if(handleExceptionMode.equals("BreakOnUnhandled"))
		 return BreakOnUnhandled;
		
		throw new IllegalArgumentException("Unknown constant for type HandleExceptionMode: "
						+ handleExceptionMode);
	}

	public static int parse(String handleExceptionMode, boolean ignoreCase)
			throws IllegalArgumentException
	{
		if(!ignoreCase){ return parse(handleExceptionMode);}
		if(handleExceptionMode.equalsIgnoreCase("BreakOnAll")) return BreakOnAll;
		if(handleExceptionMode.equalsIgnoreCase("BreakOnUnhandled")) return BreakOnUnhandled;
		throw new IllegalArgumentException("Unknown constant for type HandleExceptionMode: "
					+ handleExceptionMode);
	}

	public static String[] getNames()
	{
		String[] names = {
			"BreakOnAll",
			"BreakOnUnhandled"
		};
		return names;
	}
}
