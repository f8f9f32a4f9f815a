/*
 * Holds per-web-reference overrides of the endpoint URL and credentials. Unless an element is
 * passed in, one is looked up by reference name in a Map stored as the request attribute
 * "WSEnhancementsHashtable". getWSUrl returns its URL or the default, and setWSCredentials copies
 * its username and password onto an Axis stub.
 */
package ixtazo.hubedition.runtimeplatform;

import java.util.Map;

import org.apache.axis.client.Stub;

public class WSEnhancementsElement {

	private String _wrname;
	private String _url;
	private String _username;
	private String _password;

	public String getWrname() {
		return _wrname;
	}

	public void setWrname(String wrname) {
		_wrname = wrname;
	}

	public String getUrl() {
		return _url;
	}

	/**
	 * An empty URL is stored as null, so getWSUrl falls back to the default. The constructor
	 * assigns url without this check.
	 */
	public void setUrl(String url) {
		if (url.length() == 0)
			_url = null;
		else
			_url = url;
	}
	
	public String getUsername() {
		return _username;
	}

	public void setUsername(String username) {
		_username = username;
	}

	public String getPassword() {
		return _password;
	}

	public void setPassword(String password) {
		_password = password;
	}

	/**
	 * Returns null when the request carries no map or the map has no entry for the name.
	 */
	private static WSEnhancementsElement getElementFromContext(HeContext ctx, String externalWRName)
	{
		Map ht = (Map)ctx.getContext().getRequest().getAttribute("WSEnhancementsHashtable");
		
		if ( null != ht)
			return ( (WSEnhancementsElement)ht.get(externalWRName) );
		else
			return null;
	}
	
	public WSEnhancementsElement(String wrname, String url) {
		_wrname = wrname;
		_url = url;
	}
	
	public WSEnhancementsElement(String wrname, String username, String password) {
		_wrname = wrname;
		_username = username;
		_password = password;
	}
	
	public static String getWSUrl(HeContext ctx, String externalWRName, String defaultUrl) {
		return getWSUrl(ctx, externalWRName, defaultUrl, null);
	}
	
	public static String getWSUrl(HeContext ctx, String externalWRName, String defaultUrl, WSEnhancementsElement elem) {
		
		if (null == elem)
		{
			elem = getElementFromContext(ctx, externalWRName);
		}
		if ( null != elem && null != elem.getUrl())
			return elem.getUrl();
		else
			return defaultUrl;
	}

	public static void setWSCredentials(HeContext ctx, String externalWRName, Stub stub)
	{
		setWSCredentials(ctx, externalWRName, stub, null);
	}
	
	public static void setWSCredentials(HeContext ctx, String externalWRName, Stub stub, WSEnhancementsElement elem)
	{
		if (null == elem)
		{
		  elem = getElementFromContext(ctx, externalWRName);
		}
		// Credentials are set only when a username is present; the password is copied as it is,
		// even when null.
		if ( null != elem && null != elem.getUsername()) {
			stub.setUsername(elem.getUsername());
			stub.setPassword(elem.getPassword());
		}
	}
}
