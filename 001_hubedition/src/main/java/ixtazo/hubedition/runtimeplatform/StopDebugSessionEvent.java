/*
 * Debug event whose only data is an optional message id; the no-argument form leaves it null.
 */
package ixtazo.hubedition.runtimeplatform;

public class StopDebugSessionEvent extends DebugEvent
{
	protected String msgId;
	
	public StopDebugSessionEvent()
	{
	}
	
	public StopDebugSessionEvent(String msgId)
	{
		this.msgId = msgId;
	}
}
