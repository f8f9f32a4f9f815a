package ixtazo.hubedition.runtimeplatform;

/**
 * Indicate the type of breakpoint located in the current position of the stack.
 */
public final class BreakpointType{
  
  public static final int Normal = 0;
  
  public static final int AtFunctionReturn = 1;
  
  public static final int BetweenAssignments = 2;

  /**
   * Returns null for values outside 0 to 2.
   */
  public static String toString(int enumVal) {
    if (enumVal == 0) return "Normal";
    if (enumVal == 1) return "AtFunctionReturn";
    if (enumVal == 2) return "BetweenAssignments";
    return null;
  }
  
  /**
   * Matches exact case only and throws for any other name.
   */
  public static int parse(String enumValName) throws IllegalArgumentException {
    if (enumValName.equals("Normal")) return 0;
    if (enumValName.equals("AtFunctionReturn")) return 1;
    if (enumValName.equals("BetweenAssignments")) return 2;
    throw new IllegalArgumentException("Unknown constant for type BreakpointType: " + enumValName);
  }

  public static int parse(String enumValName, boolean ignoreCase) throws IllegalArgumentException {
    // With ignoreCase false this is the same as the exact-case parse.
    if (!ignoreCase) { return BreakpointType.parse(enumValName); }
    if (enumValName.equalsIgnoreCase("Normal")) return 0;
    if (enumValName.equalsIgnoreCase("AtFunctionReturn")) return 1;
    if (enumValName.equalsIgnoreCase("BetweenAssignments")) return 2;
    throw new IllegalArgumentException("Unknown constant for type BreakpointType: " + enumValName);
  }
  
  /**
   * The array index equals each constant's value.
   */
  public static String[] getNames() {
	  return new String[] {"Normal","AtFunctionReturn","BetweenAssignments"};
  }

}
