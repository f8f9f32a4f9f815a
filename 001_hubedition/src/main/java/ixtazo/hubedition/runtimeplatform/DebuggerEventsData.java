/*
 * Per-thread holder for one event-stream request. inicializeInstance stores a new instance holding
 * the HttpContext in a ThreadLocal, and getinstance returns it on the same thread, or null if that
 * thread never made one.
 */
package ixtazo.hubedition.runtimeplatform;

import ixtazo.hubedition.util.StringUtils;

public class DebuggerEventsData {

  private static ThreadLocal _instance = new ThreadLocal();

  private String _eSpaceUID;
  private HttpContext _context;
  private String _debugSessionToken;

  private DebuggerEventsData(HttpContext context) {
    _context = context;
  }

  public String geteSpaceUID() {
    return _eSpaceUID;
  }

  public void seteSpaceUID(String uid) {
    _eSpaceUID = uid;
  }
  
  public HttpContext getcontext() {
    return _context;
  }

  public String getdebugSessionToken() {
    return _debugSessionToken;
  }

  public void setdebugSessionToken(String token) {
    _debugSessionToken = token;
  }

  /**
   * Two instances are equal when both the session token and the eSpace UID match; the context is
   * not compared.
   */
  public boolean equals(Object obj) {
    if (!DebuggerEventsData.class.isInstance(obj))
      return false;
    DebuggerEventsData other = (DebuggerEventsData)obj;
    return StringUtils.equals(_debugSessionToken, other._debugSessionToken) 
        && StringUtils.equals(_eSpaceUID, other._eSpaceUID);
  }

  public int hashCode() {
    return super.hashCode();
  }

  /**
   * Replaces any instance left on this thread by an earlier request.
   */
  public static void inicializeInstance(HttpContext context) {
    synchronized (DebuggerEventsData.class) {
      _instance.set(new DebuggerEventsData(context));
    }
  }

  public static DebuggerEventsData getinstance() {
    synchronized (DebuggerEventsData.class) {
      return (DebuggerEventsData) _instance.get();
    }
  }

}
