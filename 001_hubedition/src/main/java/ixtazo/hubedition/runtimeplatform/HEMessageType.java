/*
 * Defines message type flags as distinct powers of two so that several can be combined in one int,
 * and converts between flag sets and their names. toString lists the set flags in a fixed order,
 * and parse maps one name back to its flag, either exactly or ignoring case.
 */
package ixtazo.hubedition.runtimeplatform;

// Distinct types that can be applied to a message.
public final class HEMessageType
{
	// The message is informative only.
	public static final int Info = 1;

	// The message warns about some issue.
	public static final int Warning = 2;

	// The message describes an error condition.
	public static final int Error = 4;

	public static final int DevWarn = 8;

	public static final int OK = 16;

	/**
	 * Names are joined with ", " in the order Info, Warning, Error, DevWarn, OK: 6 gives "Warning,
	 * Error", 0 gives an empty string, and bits above 16 are ignored.
	 */
	public static String toString(int messageType)
	{
		StringBuffer res = new StringBuffer();
		if((messageType & Info) != 0)
		{
			res.append( res.length() != 0 ? ", " : "" ).append( "Info" );
		}
		if((messageType & Warning) != 0)
		{
			res.append( res.length() != 0 ? ", " : "" ).append( "Warning" );
		}
		if((messageType & Error) != 0)
		{
			res.append( res.length() != 0 ? ", " : "" ).append( "Error" );
		}
		if((messageType & DevWarn) != 0)
		{
			res.append( res.length() != 0 ? ", " : "" ).append( "DevWarn" );
		}
		if((messageType & OK) != 0)
		{
			res.append( res.length() != 0 ? ", " : "" ).append( "OK" );
		}
		return res.toString();
	}

	/**
	 * Matches case-sensitively and accepts exactly one name; combined text such as "Warning,
	 * Error" must be split by the caller, as HEMessage.load does.
	 */
	public static int parse(String messageType)
		throws IllegalArgumentException
	{
		if(messageType.equals("Info"))
		 return Info;
		if(messageType.equals("Warning"))
		 return Warning;
		if(messageType.equals("Error"))
		 return Error;
		if(messageType.equals("DevWarn"))
		 return DevWarn;
		if(messageType.equals("OK"))
		 return OK;
		
		throw new IllegalArgumentException("Unknown constant for type HEMessageType: "
				+ messageType);
	}

	/**
	 * With ignoreCase false this defers to the exact match above; otherwise "error" or "ERROR"
	 * both give 4.
	 */
	public static int parse(String messageType, boolean ignoreCase)
			throws IllegalArgumentException
	{
		if(!ignoreCase){ return parse(messageType);}
		if(messageType.equalsIgnoreCase("Info")) return Info;
		if(messageType.equalsIgnoreCase("Warning")) return Warning;
		if(messageType.equalsIgnoreCase("Error")) return Error;
		if(messageType.equalsIgnoreCase("DevWarn")) return DevWarn;
		if(messageType.equalsIgnoreCase("OK")) return OK;
		throw new IllegalArgumentException("Unknown constant for type HEMessageType: "
						+ messageType);
	}
	
	/**
	 * A new array is built on each call, so callers may change it; the order matches the one used
	 * by toString.
	 */
	public static String[] getNames()
	{
		String[] names = {
			"Info",
			"Warning",
			"Error",
			"DevWarn",
			"OK"
			};
		
		return names;
	}
}
