/*
 * Client-side view of the debugger service, with the same operations as DebuggerInterface but
 * plain return values instead of StringHolder out-parameters. startDebugSession yields the session
 * token, and every other operation except setUrl takes that token first. getDebugEvent takes the
 * id of the last event received so that the next one can be returned.
 */
package ixtazo.hubedition.runtimeplatform;

public interface DebuggerClient {

  public void setUrl(String sUrl);

  public String startDebugSession(String eSpaceUid, String sUserName, String appUid);

  public void stopDebugSession(String debugSessionToken);

  public String addBreakpoints(String debugSessionToken, String breakpointsList);

  public void removeBreakpoint(String debugSessionToken, String breakpointName);

  public void clearBreakpoints(String debugSessionToken);

  public void suspendAllThreads(String debugSessionToken);

  public void continueThread(String debugSessionToken, String threadId);

  public void stop(String debugSessionToken, String threadId);

  public String runTo(String debugSessionToken, String threadId,
      String fileName);

  public void stepInto(String debugSessionToken, String threadId);

  public void stepOver(String debugSessionToken, String threadId);

  public void stepOut(String debugSessionToken, String threadId);

  public String getDebugEvent(String debugSessionToken, long lastEventReceived);

  public String evaluate(String debugSessionToken, String threadId,
      String expression);

  public void setHandleExceptionMode(String debugSessionToken, String mode);

}
