/*
 * Debug event naming an ended thread by the id passed to DebugEvent and by the name read at
 * construction.
 */
package ixtazo.hubedition.runtimeplatform;

public class ThreadEndEvent extends DebugEvent
{
	protected String threadName;
	
	public ThreadEndEvent(ThreadData threadData)
	{
		super(threadData.getThreadId());
		this.threadName = threadData.getThreadName();
	}
}
