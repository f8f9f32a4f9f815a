/*
 * Fans a call out to every registered listener in order and returns only the last listener's
 * result, or null when none are registered.
 */
package ixtazo.hubedition.runtimeplatform;

import ixtazo.hubedition.util.EventMulticaster;

public class GetSessionDefaultDelegateMulticaster extends EventMulticaster implements GetSessionDefaultDelegate
{
	public Object getSessionDefaultDelegate(String attrid) throws Exception {
		Object retval = null;
		for (int i = 0; i < _listeners.size(); i++)
			retval = ((GetSessionDefaultDelegate) _listeners.get(i)).getSessionDefaultDelegate(attrid);
		return retval;
	}

}
