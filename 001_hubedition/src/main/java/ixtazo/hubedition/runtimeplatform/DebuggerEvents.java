/*
 * Servlet that streams debug events to a connected client over one long-lived GET response.
 * processRequest keeps its request state in the per-thread DebuggerEventsData and checks the
 * request's session token against Debugger's active session. It then registers as a client, pulls
 * the events that follow the client's last received id, and writes each as XML followed by an
 * <end/> marker. With loopForever set it keeps polling until a flush fails; otherwise it sends
 * what is ready, asks the client to reconnect and closes. Either way it unregisters the client at
 * the end.
 */
package ixtazo.hubedition.runtimeplatform;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import ixtazo.hubedition.util.LogUtils;
import ixtazo.hubedition.util.StringUtils;
import ixtazo.hubedition.util.XmlUtils;

public class DebuggerEvents extends HttpServlet {
    private static boolean loopForever = true;

    public DebuggerEvents() {
    }

    /**
     * Flushing doubles as the liveness probe: an IOException means the client has gone.
     */
    private boolean isClientConnected() {
        try {
            DebuggerEventsData.getinstance().getcontext().getResponse().flushBuffer();
            return true;
        } catch (IOException ioex) {
            return false;
        }
    }

    /**
     * Each message ends with an <end/> line so the client can split the stream; when the client is
     * gone, the data is dropped silently.
     */
    private void sendData(String s)
            throws IOException {
        if (isClientConnected()) {
            DebuggerEventsData.getinstance().getcontext().getResponse().getOutputStream().write((s + "\r\n<end/>\r\n").getBytes());
            DebuggerEventsData.getinstance().getcontext().getResponse().flushBuffer();
        }
    }

    private void sendEvent(DebugEvent debugEvent)
            throws IllegalAccessException, IllegalArgumentException, IOException, ParserConfigurationException, TransformerConfigurationException, TransformerException {
        // Null means no event arrived, so nothing is sent.
        if (debugEvent != null) {
            String eventXml = XmlUtils.getOuterXml(debugEvent.toXml());

            DebuggerDebugger.writeMsg("Sending event to session " + DebuggerEventsData.getinstance().getdebugSessionToken() + ": " + eventXml);
            sendData(eventXml);
        }
    }

    public void processRequest(HttpContext context)
            throws Exception, IllegalAccessException, IllegalArgumentException, IOException, ParserConfigurationException, TransformerConfigurationException, TransformerException {
        DebuggerEventsData.inicializeInstance(context);
        if (loopForever)
            RuntimePlatformUtils.setScriptTimeout(Debugger.REQUEST_TIMEOUT);
        DebuggerEventsData.getinstance().setdebugSessionToken(DebuggerEventsData.getinstance().getcontext().getRequest().getParameter("debugSessionToken"));
        // Writes only the <end/> marker so the client gets a response at once, before any session
        // checks.
        sendData("");
        if (Debugger.getDebugSessionToken() == null) {
            //No debug session is active
            sendEvent(new StopDebugSessionEvent("Debugger_SessionEnded"));
            return;
        } else if (!StringUtils.equals(DebuggerEventsData.getinstance().getdebugSessionToken(), Debugger.getDebugSessionToken())) {
            //Cannot join the debug session because another one is in progress
            sendEvent(new StopDebugSessionEvent("Debugger_CannotJoinSession"));
            return;
        }
        DebuggerEventsData.getinstance().seteSpaceUID(DebuggerEventsData.getinstance().getcontext().getRequest().getParameter("eSpaceUID"));
        Debugger.addClient(DebuggerEventsData.getinstance());
        if (loopForever)
            DebuggerDebugger.writeMsg("SS is now connected");
        String lastEventReceived = DebuggerEventsData.getinstance().getcontext().getRequest().getParameter("lastEventReceived");
        // A missing or non-numeric lastEventReceived falls back to 0.
        long lastEventId = 0L;
        try {
            lastEventId = Long.parseLong(lastEventReceived);
        } catch (Exception exception) {
        }
        try {
            DebugEvent event;
            if (loopForever) {
                // Each pass waits up to GET_DEBUG_EVENT_TIMEOUT. A null result sends nothing but
                // loops back, so the connection check runs again.
                while (isClientConnected()) {
                    event = Debugger.getDebugEvent(DebuggerEventsData.getinstance().getdebugSessionToken(), lastEventId, Debugger.GET_DEBUG_EVENT_TIMEOUT);
                    sendEvent(event);
                    if (event != null)
                        lastEventId = event.getId();
                }
            } else {
                //Wait for one event, send any pending ones and ask the client to reconnect
                event = Debugger.getDebugEvent(DebuggerEventsData.getinstance().getdebugSessionToken(), lastEventId, 40000);
                sendEvent(event);
                if (event != null)
                    lastEventId = event.getId();
                // Asks with timeout 0, so the drain stops at the first empty result.
                do {
                    event = Debugger.getDebugEvent(DebuggerEventsData.getinstance().getdebugSessionToken(), lastEventId, 0);
                    sendEvent(event);
                    if (event == null)
                        break;
                    lastEventId = event.getId();
                } while (true);
                sendData("<Reconnect/>");
                DebuggerEventsData.getinstance().getcontext().getResponse().getOutputStream().close();
            }
        } catch (DebuggerException debuggerException) {
        } catch (Exception e) {
            DebuggerDebugger.writeMsg(e.getMessage() + "\r\n" + LogUtils.getStackTrace(e));
        }
        // Reached after a normal end and after any Exception, since both catches swallow it; a
        // DebuggerException is not logged.
        Debugger.removeClient(DebuggerEventsData.getinstance());
        if (loopForever)
            DebuggerDebugger.writeMsg("SS is now disconnected");
    }

    public boolean isIsReusable() {
        return false;
    }

    /**
     * All exceptions are swallowed, so the client sees only what was already written.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        try {
            processRequest(HttpContext.setHttpContext(request, response));
        }
        catch (Exception ex) {
        }
    }
}
