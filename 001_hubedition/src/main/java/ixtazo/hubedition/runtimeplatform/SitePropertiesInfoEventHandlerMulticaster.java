/*
 * Forwards each sitePropertiesInfo call to the registered listeners in list order; an exception
 * from one listener stops the calls to the rest.
 */
package ixtazo.hubedition.runtimeplatform;

import ixtazo.hubedition.util.EventMulticaster;

public class SitePropertiesInfoEventHandlerMulticaster extends EventMulticaster implements SitePropertiesInfoEventHandler
{


    public void sitePropertiesInfo(Object sender, Object e) throws Exception
    {
        for (int i = 0; i < _listeners.size(); i++)
        {
             ((SitePropertiesInfoEventHandler) _listeners.get(i)).sitePropertiesInfo(sender, e);
        }
    }
}
