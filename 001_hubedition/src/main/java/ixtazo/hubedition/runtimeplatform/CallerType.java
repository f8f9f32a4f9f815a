/*
 * Package-private int constants 0 to 2 with name conversions: toString gives null for any other
 * value, and parse throws IllegalArgumentException for an unknown name or NullPointerException for
 * null.
 */
package ixtazo.hubedition.runtimeplatform;

/**
* Indicate the type of caller who will use the Debugger port.
*/
final class CallerType{

  public static final int ServiceStudio = 0;
 
  public static final int Debugger = 1;
  
  public static final int Unknown = 2;
 
  public static String toString(int enumVal) {
    if (enumVal == ServiceStudio) return "ServiceStudio";
    if (enumVal == Debugger) return "Debugger";
    if (enumVal == Unknown) return "Unknown";
    return null;
  }
  
  public static int parse(String enumValName) throws IllegalArgumentException {
    if (enumValName.equals("ServiceStudio")) return ServiceStudio;
    if (enumValName.equals("Debugger")) return Debugger;
    if (enumValName.equals("Unknown")) return Unknown;
    throw new IllegalArgumentException("Unknown constant for type CallerType: " + enumValName);
  }

	public static int parse(String enumValName, boolean ignoreCase) throws IllegalArgumentException {
		// False delegates to the exact-match parse; true accepts, for example, "DEBUGGER" as 1.
		if (!ignoreCase) { return CallerType.parse(enumValName); }
	    if (enumValName.equalsIgnoreCase("ServiceStudio")) return ServiceStudio;
	    if (enumValName.equalsIgnoreCase("Debugger")) return Debugger;
	    if (enumValName.equalsIgnoreCase("Unknown")) return Unknown;
	    throw new IllegalArgumentException("Unknown constant for type CallerType: " + enumValName);
	}

  public static String[] getNames() {
	  // Order matches values 0 to 2, so each array index equals its constant.
	  return new String[] {"ServiceStudio","Debugger","Unknown"};
  }
  
}
