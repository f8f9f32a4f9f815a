/*
 * Int constants for three breakpoint kinds, converted to and from their names: toString returns
 * null for any other value and parse throws IllegalArgumentException for an unknown name.
 */
package ixtazo.hubedition.runtimeplatform;

/**
 * Indicate the type of breakpoint located in the current position of the stack.
 */
public final class BreakpointType{
  
  public static final int Normal = 0;
  
  public static final int AtFunctionReturn = 1;
  
  public static final int BetweenAssignments = 2;

  public static String toString(int enumVal) {
    if (enumVal == Normal) return "Normal";
    if (enumVal == AtFunctionReturn) return "AtFunctionReturn";
    if (enumVal == BetweenAssignments) return "BetweenAssignments";
    return null;
  }
  
  /**
   * A null name throws NullPointerException from equals.
   */
  public static int parse(String enumValName) throws IllegalArgumentException {
    if (enumValName.equals("Normal")) return Normal;
    if (enumValName.equals("AtFunctionReturn")) return AtFunctionReturn;
    if (enumValName.equals("BetweenAssignments")) return BetweenAssignments;
    throw new IllegalArgumentException("Unknown constant for type BreakpointType: " + enumValName);
  }

  public static int parse(String enumValName, boolean ignoreCase) throws IllegalArgumentException {
    // With ignoreCase false only the exact spelling matches; with true, for example, "normal"
    // gives 0.
    if (!ignoreCase) { return BreakpointType.parse(enumValName); }
    if (enumValName.equalsIgnoreCase("Normal")) return Normal;
    if (enumValName.equalsIgnoreCase("AtFunctionReturn")) return AtFunctionReturn;
    if (enumValName.equalsIgnoreCase("BetweenAssignments")) return BetweenAssignments;
    throw new IllegalArgumentException("Unknown constant for type BreakpointType: " + enumValName);
  }
  
  public static String[] getNames() {
	  // Names follow the values 0 to 2 in order, so getNames()[v] equals toString(v) for each
	  // constant.
	  return new String[] {"Normal","AtFunctionReturn","BetweenAssignments"};
  }

}
