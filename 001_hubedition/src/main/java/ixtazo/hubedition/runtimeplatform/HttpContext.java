package ixtazo.hubedition.runtimeplatform;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import ixtazo.hubedition.runtimeplatform.listeners.FileListener;
import ixtazo.hubedition.runtimeplatform.listeners.FileMonitor;
import ixtazo.hubedition.util.Cache;

/**
 * Request and response belong to one thread, while appMap is static and shared by all instances.
 */
public class HttpContext{
	private HttpServletRequest request;
	private HttpServletResponse response;
	// application cache.
	private static Map appMap;
	
	/**
	 * Every construction replaces the shared application map for all threads, so passing null
	 * clears it.
	 */
	private HttpContext(Map appCache,HttpServletRequest request,HttpServletResponse response){
		this.request = request;
		this.response = response;
		HttpContext.appMap = appCache;
	}
	
	/**
	 * Registers a file listener for the given key in the
	 * application's file monitor.
	 */
	public void insertCache(String key,FileListener callback)
	{
		// Also makes this the current thread's context.
		insertCacheStatic(key,callback);
		
		// insert the http context in the thread local.		
	    instance.set(this);
	}
	
	/**
	 * (static version of insertCache).
	 */
	public static void insertCacheStatic(String key,FileListener callback)
	{
    	// appMap must be set first. The monitor is created on first use and stored under
    	// "fileMonitor"; the lock keeps two threads from each creating one.
    	FileMonitor f;
    	synchronized (HttpContext.class)
    	{
    	f = (FileMonitor) appMap.get("fileMonitor");
    	if(f == null)
    	{
    		f = new FileMonitor();
    		appMap.put("fileMonitor",f);	
    	}
    	}
    	f.addFileListener(key,callback);		
	}

	// Holds the http context (request/response objects)
	// of the current thread.
	private static ThreadLocal instance = new ThreadLocal()
	{
	    protected Object initialValue()
	    {
	        return null;
	    }
	};
	/**
	 * Clears the static variables and the thread local so that
	 * a pooled thread reused for another request does not see
	 * objects left by a previous one.
	 */
	public static void clearStaticVariables()
	{
		// Clears only the calling thread's value. Afterwards instance is null, so getCurrent and
		// setHttpContext throw NullPointerException.
		appMap = null;
		if(instance != null)
		{
			HttpContext hc = (HttpContext)instance.get();
			if(hc != null)
			{
				hc.request = null;
				hc.response = null;
			}
			instance.remove();
			instance.set("");
			instance.remove();
			instance = null;
		}
	}
	
	/**
	 * retrieves an HttpContext object from thread local.
	 */
	public static HttpContext getCurrent()
	{
		return (HttpContext)instance.get();
	}
	/**
	 * returns the HttpContext as well as initializes it.
	 */
	public static HttpContext setHttpContext(HttpServletRequest request,
			HttpServletResponse response){
        // Reuses whatever application map is currently shared.
        HttpContext hc = new HttpContext(HttpContext.appMap,request,response);
        instance.set(
            hc
        );
        return hc;
	}
	
    public static HttpContext setHttpContext(Map app,HttpServletRequest request,
            HttpServletResponse response){
        HttpContext hc = new HttpContext(app,request,response);
        instance.set(
            hc
        );
        return hc;
    }
    
    public static void clearHttpContext()
    {
    	// Swallows errors, so it can still be called after clearStaticVariables.
    	try
    	{
    		instance.remove();
    	}
    	catch(Exception e)
    	{
    		//nothing to do.
    	}
    }
	/**
	 * retrieves the session of this request
	 */
	public HttpSession getSession(){
		// Creates a session when the request has none, so this never returns null.
		return this.request.getSession(true);
	}
	public static Map getApplicationMap(){
		return appMap;
	}
	public static void setApplicationMap(Map map)
	{
		HttpContext.appMap = map;		
	}
	/**
	 * retrieves request object.
	 */
	public HttpServletRequest getRequest(){
		return request;
	}
	
	public HttpServletResponse getResponse(){
		return response;
	}

	/**
	 * retrieves the Http Browser capabilities of this request
	 */
	public HttpBrowserCapabilities getBrowser(){
		// Builds a new object on each call, from the current user-agent.
		return new HttpBrowserCapabilities(this.getRequest());
	}
	
	/**
	 * <p>Default response charset</p>
	 */
	public static final String DEFAULT_RESPONSE_CHARSET = "utf-8";
	
	/**
	 * <p>Returns the <code>Cache</code> class</p>
	 */
	public Cache getCache(){
		return new Cache();
	}
}
