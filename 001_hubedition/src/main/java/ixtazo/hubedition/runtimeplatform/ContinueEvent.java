/*
 * Debug event carrying a thread's id, which goes to DebugEvent, and its name.
 */
package ixtazo.hubedition.runtimeplatform;

public class ContinueEvent extends DebugEvent
{

    public ContinueEvent(ThreadData threadData)
    {
        super(threadData.getThreadId());
        threadName = threadData.getThreadName();
    }

    protected String threadName;
}
