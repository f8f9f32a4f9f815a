/*
 * Debug event with no thread id, serialized with its msgId attribute.
 */
package ixtazo.hubedition.runtimeplatform;

public class ErrorEvent extends DebugEvent {

  protected String msgId;

  public ErrorEvent(String id) {
    msgId = id;
  }

}
