/*
 * Remote service contract for the debugger in the JAX-RPC style: results come back through
 * StringHolder out-parameters rather than return values, and every method may throw Exception.
 * startDebugSession puts the new session token in its holder, and every other method takes that
 * token as its first argument. The sThreadId arguments name the thread to control, and
 * getDebugEvent takes the id of the last event the caller received.
 */
package ixtazo.hubedition.runtimeplatform;

import java.rmi.Remote;

import javax.xml.rpc.holders.StringHolder;

public interface DebuggerInterface extends Remote {

  public void startDebugSession(String eSpaceUID, String userName,  
      String clientInfo, StringHolder id) throws Exception;

  public void stopDebugSession(String debugSessionToken) throws Exception;

  public void setHandleExceptionMode(String debugSessionToken, 
      String sMode, StringHolder id) throws Exception;

  public void addBreakpoints(String debugSessionToken, String breaktToAdd, 
      StringHolder id) throws Exception;

  public void removeBreakpoint(String debugSessionToken, 
      String breakPointToRemove, StringHolder id) throws Exception;

  public void clearBreakpoints(String debugSessionToken, StringHolder id) throws Exception;

  public void suspendAllThreads(String debugSessionToken, StringHolder id) throws Exception;

  public void continueThread(String debugSessionToken, String sThreadId, 
      StringHolder id) throws Exception;

  public void stop(String debugSessionToken, String sThreadId, StringHolder id) throws Exception;

  public void runTo(String debugSessionToken, String sThreadId, 
      String bpId, StringHolder id) throws Exception;

  public void stepInto(String debugSessionToken, 
      String sThreadId, StringHolder id) throws Exception;

  public void stepOver(String debugSessionToken, String sThreadId, StringHolder id) throws Exception;

  public void stepOut(String debugSessionToken, String sThreadId, StringHolder id) throws Exception;

  /**
   * Here the last event id is an int; DebuggerClient declares it long.
   */
  public void getDebugEvent(String debugSessionToken, int lastEventReceived, 
      StringHolder id) throws Exception;

  public void evaluate(String debugSessionToken, 
      String sThreadId, String strEvaluation, 
        StringHolder id) throws Exception;

}
