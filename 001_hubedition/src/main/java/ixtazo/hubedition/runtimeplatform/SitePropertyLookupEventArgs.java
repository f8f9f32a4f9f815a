/*
 * Event data for a property lookup: the name, plus an optional context object that is null when
 * omitted.
 */
package ixtazo.hubedition.runtimeplatform;

public class SitePropertyLookupEventArgs
{
	public String Name;
	public Object ExtraInfo;

	public SitePropertyLookupEventArgs(String name)
	{
		this.Name = name;
		this.ExtraInfo = null;
	}

	public SitePropertyLookupEventArgs(String name, Object extraInfo)
	{
		this.Name = name;
		this.ExtraInfo = extraInfo;
	}
}
