/*
 * Listener whose single callback takes a sender and an untyped event argument.
 */
package ixtazo.hubedition.runtimeplatform;

import java.util.EventListener;

public interface SitePropertiesInfoEventHandler extends EventListener
{
    public void sitePropertiesInfo(Object sender, Object e) throws Exception;
}
