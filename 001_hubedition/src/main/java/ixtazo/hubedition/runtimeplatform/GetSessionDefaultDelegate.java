/*
 * Listener contract returning an object for a session attribute id; it may throw any exception.
 */
package ixtazo.hubedition.runtimeplatform;

import java.util.EventListener;

public interface GetSessionDefaultDelegate extends EventListener
{
	public Object getSessionDefaultDelegate(String attrid)throws Exception;
}
