/*
 * Debug event carrying the id and name of a thread about to be suspended.
 */
package ixtazo.hubedition.runtimeplatform;

public class BeforeSuspendEvent extends DebugEvent {

	public BeforeSuspendEvent(ThreadData tdata) {
		super(tdata.getThreadId());
		threadName = tdata.getThreadName();
	}

	protected String threadName;
	
}
