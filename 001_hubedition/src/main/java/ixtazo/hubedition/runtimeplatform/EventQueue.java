/*
 * Per-session queue of debug events that producers fill and event-stream requests read by last
 * received id. enqueue stamps each event with the time and the next id, then wakes waiting
 * readers; dequeue waits up to a timeout and returns the event after the caller's last id. A
 * background thread started by the constructor drops old events. Once a StopDebugSessionEvent has
 * been queued and the queue is empty, that thread removes the queue from Debugger and exits. All
 * access to the list is synchronized on the list.
 */
package ixtazo.hubedition.runtimeplatform;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import ixtazo.hubedition.util.DateTime;
import ixtazo.hubedition.util.Monitor;
import ixtazo.hubedition.util.XmlUtils;

class EventQueue {

  String debugSessionToken;
  /**
   * Id of the newest event; ids start at 1 and rise by one per enqueue.
   */
  long lastId = 0L;
  List events = new ArrayList();

  boolean sessionHasBeenStopped = false;
  final static int MAX_EVENT_KEEP_TIME = 20000;

  public EventQueue(String sDebugSessionToken) throws InterruptedException { 
    debugSessionToken = sDebugSessionToken;
    Thread thread = new Thread() {
      public void run() { 
        try {
          removeOldEvents();
        } catch (Exception e) {
          //ignore
        } 
      }};
    thread.start();
  }

  private void removeOldEvents() throws InterruptedException {
    do {
      long creationTime = (new DateTime()).getTicks();      
      // Only events created before the sleep began are dropped, so each event stays between 20 and
      // about 40 seconds. Events are appended in time order, so the scan stops at the first newer
      // one.
      Thread.sleep(MAX_EVENT_KEEP_TIME);
      synchronized (events) {
        int i = 0;
        while(i<events.size() && ((DebugEvent)events.get(i)).getCreationTime()<=creationTime) i++;
        if (i != 0) {
          DebuggerDebugger.writeMsg("Removing " + i + " old events for session " + debugSessionToken);
          for (int j = 0; j < i; j++)
            events.remove(0);
          DebuggerDebugger.writeMsg("Queue now has " + events.size() + " events");
        }
        if (sessionHasBeenStopped && events.size()==0) {
          DebuggerDebugger.writeMsg("Removing unused event queue for session " + debugSessionToken);
          Debugger.removeEventQueue(debugSessionToken);
          break;
        } 
      }
    } while (true);
  }
  
  public void clear() {
    synchronized (events) {
      events.clear();
    }
  }

  public void enqueue(DebugEvent evt) throws Exception {
    synchronized (events)  {
      DebuggerDebugger.writeMsg("QueueEvent " + evt);
      evt.setCreationTime((new DateTime()).getTicks());
      evt.setId(++lastId);
      events.add(evt);
      if (StopDebugSessionEvent.class.isInstance(evt)) 
        sessionHasBeenStopped = true;
      Monitor.pulseAll(events);
    }
  }

  private boolean hasNewEvent(long lastEventReceivedId) {
    if (events.size() == 0)
      return false;
    if (lastEventReceivedId == lastId)
      return false;
    return true;
  }

  public DebugEvent dequeue(long lastEventReceivedId, int timeOut) throws IllegalAccessException, IllegalArgumentException, 
    ParserConfigurationException, TransformerConfigurationException, TransformerException {
      synchronized (events)  {
        //Wait for an event when one is not ready yet
        if (!hasNewEvent(lastEventReceivedId)) {
          if (timeOut<=0) return null;
          Monitor.wait(events, timeOut);
        }
        if (!hasNewEvent(lastEventReceivedId))
          return null;
        DebugEvent evt = (DebugEvent)events.get(0);
        //Pick the event following the last one received, if it is still queued
        int i = (int)(lastEventReceivedId + 1 - evt.getId());
        if (i>0 && i<events.size())
          evt = (DebugEvent)events.get(i);

        if (DebuggerDebugger.DebugMode) 
          DebuggerDebugger.writeMsg("Got event "+XmlUtils.getOuterXml(evt.toXml()));

        return evt;
      }
  }

}
