/*
 * Web-service endpoint for the debugger. Each DebuggerInterface operation forwards its arguments
 * to one Debugger made by the constructor and puts the String result in the StringHolder
 * out-parameter, which is how JAX-RPC returns values. Only stopDebugSession has no result. The
 * ServiceLifecycle hooks do nothing, so the only state is that Debugger.
 */
package ixtazo.hubedition.runtimeplatform;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.holders.StringHolder;
import javax.xml.rpc.server.ServiceLifecycle;

public class DebuggerImpl implements DebuggerInterface, ServiceLifecycle {

  /**
   * Created in the constructor and shared by every call to this endpoint instance.
   */
  Debugger debugger;

  public DebuggerImpl() {
    debugger = new Debugger();
  }

  /**
   * Does no setup, because the constructor has already made the Debugger.
   */
  public void init(Object context) throws ServiceException {
  }

  public void destroy() {
  }

  /**
   * S is passed through as the third argument. The returned session token goes back in
   * debugSessionToken.value and must be passed to the other calls.
   */
  public void startDebugSession(String eSpaceUID, String userName, String S,
      StringHolder debugSessionToken) throws Exception {
    debugSessionToken.value = debugger.startDebugSession(eSpaceUID, userName, S);
  }

  public void stopDebugSession(String debugSessionToken) throws Exception {
    debugger.stopDebugSession(debugSessionToken);
  }

  /**
   * The holder receives the string that Debugger.setHandleExceptionMode returns for the mode.
   */
  public void setHandleExceptionMode(String debugSessionToken,
      String mode, StringHolder strHolder) throws Exception {
    strHolder.value = debugger.setHandleExceptionMode(debugSessionToken, mode);
    
  }

  public void addBreakpoints(String debugSessionToken, String breaktToAdd,
      StringHolder retVal) throws Exception {
    retVal.value = debugger.addBreakpoints(debugSessionToken, breaktToAdd);
  }

  public void removeBreakpoint(String debugSessionToken, String breakPointToRemove, 
      StringHolder id) throws Exception {
    id.value = debugger.removeBreakpoint(debugSessionToken, breakPointToRemove);
    
  }

  public void clearBreakpoints(String debugSessionToken, StringHolder id)
      throws Exception {
    id.value = debugger.clearBreakpoints(debugSessionToken);
    
  }

  public void suspendAllThreads(String debugSessionToken, StringHolder id)
      throws Exception {
    id.value = debugger.suspendAllThreads(debugSessionToken);
  }

  public void continueThread(String debugSessionToken, String threadId, 
      StringHolder id) throws Exception {
    id.value = debugger.continueThread(debugSessionToken, threadId);
  }

  public void stop(String debugSessionToken, String dwThreadId, StringHolder id)
      throws Exception {
    id.value = debugger.stop(debugSessionToken, dwThreadId);
  }

  public void runTo(String debugSessionToken, String threadId, String bpId, 
      StringHolder id) throws Exception {
    id.value = debugger.runTo(debugSessionToken, threadId, bpId); 
  }

  public void stepInto(String debugSessionToken, String threadId,
      StringHolder id) throws Exception {
    id.value = debugger.stepInto(debugSessionToken, threadId);
  }

  public void stepOver(String debugSessionToken, String threadId, StringHolder id)
      throws Exception {
    id.value = debugger.stepOver(debugSessionToken, threadId);
  }

  public void stepOut(String debugSessionToken, String threadId, StringHolder id)
      throws Exception {
    id.value = debugger.stepOut(debugSessionToken, threadId);
  }

  /**
   * lastEventReceived arrives here as an int, while DebuggerClient and EventQueue use long ids.
   */
  public void getDebugEvent(String debugSessionToken, int lastEventReceived,
      StringHolder id) throws Exception {
    id.value = debugger.getDebugEvent(debugSessionToken, lastEventReceived);
  }

  public void evaluate(String debugSessionToken, String threadId, String strEvaluation, 
      StringHolder id) throws Exception {
    id.value = debugger.evaluate(debugSessionToken, threadId, strEvaluation); 
  }

}
