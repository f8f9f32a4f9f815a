/*
 * Passes a lookup to every registered listener in list order and returns the last result. It
 * returns null when there are no listeners, and an exception stops the loop.
 */
package ixtazo.hubedition.runtimeplatform;

public class SitePropertyLookupEventHandlerMulticaster extends ixtazo.hubedition.util.EventMulticaster implements SitePropertyLookupEventHandler
{
	public String sitePropertyLookup(Object sender, SitePropertyLookupEventArgs e) throws Exception
	{
		String res = null;
		for(int i = 0; i < this._listeners.size(); i++)
			res = ((SitePropertyLookupEventHandler)this._listeners.get(i)).sitePropertyLookup(sender, e);

		return res;
	}
}
