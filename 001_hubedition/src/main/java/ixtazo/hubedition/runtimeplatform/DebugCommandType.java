/*
 * Int codes 0 to 6 for debugger commands, with conversions between codes and their names. toString
 * and getNames use the same spelling the parse methods accept, and each name's index in getNames
 * equals its code.
 */
package ixtazo.hubedition.runtimeplatform;

public final class DebugCommandType {

  public static final int None = 0;

  public static final int ContinueThread = 1;

  public static final int StepInto = 2;

  public static final int StepOver = 3;

  public static final int StepOut = 4;

  public static final int Stop = 5;

  public static final int Suspend = 6;

  /**
   * An unknown code returns null rather than throwing, so DebugCommand.toString shows null for it.
   */
  public static java.lang.String toString(int value)
  {
    if (value == DebugCommandType.None)
      return "None";
    if (value == DebugCommandType.ContinueThread)
      return "ContinueThread";
    if (value == DebugCommandType.StepInto)
      return "StepInto";
    if (value == DebugCommandType.StepOver)
      return "StepOver";
    if (value == DebugCommandType.StepOut)
      return "StepOut";
    if (value == DebugCommandType.Stop)
      return "Stop";
    if (value == DebugCommandType.Suspend)
      return "Suspend";
    return null;
  }

  /**
   * Exact, case-sensitive match; a name outside the seven constants throws
   * IllegalArgumentException, and a null string fails on s.equals with a NullPointerException.
   */
  public static int parse(java.lang.String s) throws java.lang.IllegalArgumentException
  {
    if (s.equals("None"))
      return DebugCommandType.None;
    if (s.equals("ContinueThread"))
      return DebugCommandType.ContinueThread;
    if (s.equals("StepInto"))
      return DebugCommandType.StepInto;
    if (s.equals("StepOver"))
      return DebugCommandType.StepOver;
    if (s.equals("StepOut"))
      return DebugCommandType.StepOut;
    if (s.equals("Stop"))
      return DebugCommandType.Stop;
    if (s.equals("Suspend"))
      return DebugCommandType.Suspend;
    throw new java.lang.IllegalArgumentException(
        "Unknown constant for type DebugCommandType: " + s);
  }

  /**
   * With ignoreCase false this defers to the exact parse; otherwise, for example, "stepover" gives
   * 3, where the exact parse would throw.
   */
  public static int parse(java.lang.String s, boolean ignoreCase)
      throws java.lang.IllegalArgumentException
  {
    if (!ignoreCase)
      return parse(s);
    if (s.equalsIgnoreCase("None"))
      return DebugCommandType.None;
    if (s.equalsIgnoreCase("ContinueThread"))
      return DebugCommandType.ContinueThread;
    if (s.equalsIgnoreCase("StepInto"))
      return DebugCommandType.StepInto;
    if (s.equalsIgnoreCase("StepOver"))
      return DebugCommandType.StepOver;
    if (s.equalsIgnoreCase("StepOut"))
      return DebugCommandType.StepOut;
    if (s.equalsIgnoreCase("Stop"))
      return DebugCommandType.Stop;
    if (s.equalsIgnoreCase("Suspend"))
      return DebugCommandType.Suspend;
    throw new java.lang.IllegalArgumentException(
        "Unknown constant for type DebugCommandType: " + s);
  }

  /**
   * Returns a new array on each call, in code order, so getNames()[5] is "Stop".
   */
  public static java.lang.String[] getNames()
  {
    return new java.lang.String[] { "None", "ContinueThread", "StepInto", "StepOver", "StepOut",
        "Stop", "Suspend" };
  }
}
