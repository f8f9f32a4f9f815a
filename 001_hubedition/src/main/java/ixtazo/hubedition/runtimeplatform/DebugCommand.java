/*
 * Carries one debugger command code from DebugCommandType and a stack reference the constructor
 * leaves unset.
 */
package ixtazo.hubedition.runtimeplatform;

public class DebugCommand {
  public int Command; // DebugCommandType 
  public StackManager Stack;

  public DebugCommand(int command) {
    Command = command;
  }

  @Override
  public String toString() {
    return DebugCommandType.toString(Command);
  }
}
