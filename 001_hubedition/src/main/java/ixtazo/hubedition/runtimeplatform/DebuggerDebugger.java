/*
 * Optional trace log for the debugger. When DebugMode is on, writeMsg appends a line to a fixed
 * file holding the timestamp, thread id, running eSpace/PA names and the message.
 */
package ixtazo.hubedition.runtimeplatform;

import java.io.FileWriter;

import ixtazo.hubedition.util.DateTime;
import ixtazo.hubedition.util.StreamUtils;

public class DebuggerDebugger {

  public static boolean DebugMode = false;

  public static void writeMsg(String msg) {
    if(!DebugMode) return;
    synchronized (DebuggerDebugger.class) {
      try {
        String threadId = Debugger.getThreadId();
        if (threadId == null) threadId = "";
        FileWriter fwr = new FileWriter("c:\\debug.txt", true);
        try {
          StreamUtils.writeLine(fwr, new DateTime() + " " + threadId + " "
                        + RunningInfo.EspaceName + "/" + RunningInfo.PAName
                        + " - " + msg);
        } finally {
          fwr.close();
        }
      } catch (Exception e) {
        // Any write failure turns tracing off, so later calls return at once instead of failing
        // again.
        DebugMode = false;
      }
    }
  }
}
