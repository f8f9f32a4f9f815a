/*
 * Checked exception for debugger failures, carrying only a message.
 */
package ixtazo.hubedition.runtimeplatform;

public class DebuggerException extends Exception {

  public DebuggerException(String s) {
    super(s);
  }

}
