/*
 * Listener contract that turns a site property name into a string value.
 */
package ixtazo.hubedition.runtimeplatform;

public interface SitePropertyLookupEventHandler extends java.util.EventListener
{
	public String sitePropertyLookup(Object sender, SitePropertyLookupEventArgs e) throws Exception;
}
