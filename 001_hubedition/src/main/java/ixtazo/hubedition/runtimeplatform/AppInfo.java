/*
 * Holds the running application's eSpace data and the per-request state around it. The constructor
 * reads the eSpace id, name and multitenant flag from the platform database, retrying on a miss.
 * It then registers the instance in the application map under "appInfo", where the static
 * getAppInfo finds it. Request-scoped values such as the loading-screen flag, the current tenant
 * name and HeContext live as servlet request attributes. TenantInfo objects and the server mode
 * are cached on the instance and shared by all requests. Each database helper takes a transaction
 * from DBTransactionManager and releases it in a finally block.
 */
package ixtazo.hubedition.runtimeplatform;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.servlet.http.HttpServletRequest;

import ixtazo.hubedition.runtimeplatform.db.DbTransaction;
import ixtazo.hubedition.runtimeplatform.db.OSResultSet;
import ixtazo.hubedition.runtimeplatform.listeners.FileListenerImpl;
import ixtazo.hubedition.runtimeplatform.listeners.FileStatus;
import ixtazo.hubedition.runtimeplatform.log.ErrorLog;
import ixtazo.hubedition.util.DateTime;
import ixtazo.hubedition.util.LogUtils;
import ixtazo.hubedition.util.Settings;
import ixtazo.hubedition.util.StringUtils;

public class AppInfo {

	private int _eSpaceId;
	private String _eSpaceName;
	private boolean _isMultitenant;
	
		
	/**
	*Returns the eSpaceId of the current eSpace
	*/
	public int geteSpaceId() {	return _eSpaceId; }

	/**
	*Returns the eSPaceName of the current eSpace
	*/
	public String geteSpaceName() {	return _eSpaceName; }
	
	/**
	*Returns the mutltenancy property of the current eSpace
	*/
	public boolean isIsMultiTenant() { return _isMultitenant; }
	
	/**
	 * Returns whether the current page request is from a Loading Screen
	 */
	public boolean isIsLoadingScreen() {
		// Unboxes the attribute, so a request where setIsLoadingScreen was never called throws
		// NullPointerException.
		return (Boolean)HttpContext.getCurrent().getRequest().getAttribute("osIsLoadingScreen");
	}
	
	/**
	 * Marks the current request as a Loading Screen request
	 */
	public void setIsLoadingScreen(boolean value) {
		HttpContext.getCurrent().getRequest().setAttribute("osIsLoadingScreen", new Boolean(value));
	}
	
	/**
	 * Returns the Name of the Current Platform Target App
	 */
	public String getPtaName() {
		return (String) HttpContext.getCurrent().getRequest().getAttribute("osCurrentPTAName");
	}
	
	/**
	 * Returns the path of the Current Platform Target App
	 * Ends with path separator
	 */
	public String getPtaPath() {
		// For example "Shop" gives "Shop/" and an empty name gives "".
		return StringUtils.equals(getPtaName(),"") ? "" : getPtaName()+"/";
	}
	
	/**
	*Returns an appropriate path to get the current tenant resources' path
	*/
	public String getTenantPath() throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException { 
		// For example eSpace "Sales" with tenant "T1" gives "Sales/T1"; a single-tenant eSpace
		// gives just "Sales".
		return isIsMultiTenant() ? geteSpaceName() + "/" + getTenant().getName() : geteSpaceName();
	}
	
	////////////////////////////////////////////////
	//TENANT INFO
	////////////////////////////////////////////////
	
	/**
	*Tenants associated to the eSpace, added on demand by getTenant
	*/
	private Map _tenants = new HashMap();
	
	public TenantInfo getTenant () throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException {
			
		// The tenant name comes from the request attribute osCurrentTenantName; a request without
		// it throws.
		String tenantName = (String) HttpContext.getCurrent().getRequest().getAttribute("osCurrentTenantName");				
		if (tenantName == null) {
			throw new Exception("Current tenant not available");
		}

		TenantInfo tenantInfo;
		// One lock for the lookup and the insert, so concurrent requests share one TenantInfo.
		synchronized (_tenants) {
		if (_tenants.get(tenantName) == null) {
			_tenants.put(tenantName, new TenantInfo(tenantName, this));
		}
		 
		tenantInfo = (TenantInfo) _tenants.get(tenantName);
		}
		// A cached TenantInfo with id 0 is logged, evicted and reported as null, so the next call
		// for that name builds a new one.
		if (tenantInfo != null && tenantInfo.getId() == 0){				
			String application = "";
			try {
				application = tenantInfo.getApp().geteSpaceName();
			}catch (Exception e){}
			try {
				ErrorLog.staticWrite(new DateTime(), "", 0, 0, 0, "Invalid TenantInfo found for eSpace '" + application + ". Discarding it.", "", "RuntimePlatform");
			}catch (Exception e){}
			synchronized (_tenants) {
				_tenants.remove(tenantName);
			}
			tenantInfo = null;
		}
			
		return tenantInfo;
				
	}
				
	/**
	 * Null means not loaded; serverModeChanged resets it to null so the next getServerMode reloads
	 * it.
	 */
	private String _serverMode = null;

	/**
	*Returns the server mode of the current tenant
	*/
	public int getServerMode () throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException {
		try{
			if (_serverMode == null){
				synchronized (this){
					// The second check under the lock lets only one thread run initServerMode
					// after the value is cleared.
					if (_serverMode == null){
						initServerMode();
					}
				}
			}
			return ServerModes.parse(_serverMode);
		}catch(Exception ex){
			// Any failure, including an unparsable mode, lands here; the mode is logged and pinned
			// to "Development", so later calls return it without reloading until the cache file
			// changes.
			String sessionID = "No Session";
			int userID = 0;
			int tenantID = 0;
			try{
				userID = getOsContext().getSession().getUserId();
				sessionID = getOsContext().getSession().getSessionID();
			}catch (Exception e){}
			// No current tenant, or none found, is logged as 0.
			try{
				tenantID = this.getTenant().getId();
			}catch (Exception e){}

			ErrorLog.staticWrite( 							
				new DateTime(), 
				sessionID, 
				this.geteSpaceId(), 
				tenantID, 
				userID, 
				"Warning: Unable to get server mode, returning default value: 'Development'.", 
				"Server mode in DB: " + ((_serverMode == null) ? "null\n" : _serverMode + "\n") + ex.getMessage() + "\r\n" + LogUtils.getStackTrace(ex), 
				"RuntimePlatform");
				
			_serverMode = "Development"; // make sure we have the correct values
			return ServerModes.Development;
		}
	}

	private void initServerMode () throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException {
		
			DbTransaction t = DBTransactionManager.getCurrent().getTransaction();
			try {
			// The ServiceCenter tenant id names the watched file; for example id 7 watches
			// getCacheControlPath() + "cacheFile_t7.osc".
			int scTenantId = Integer.parseInt(DBRuntimePlatform.getTenantIdByName(t, "ServiceCenter", "ServiceCenter").toString().trim());

			_serverMode = (String)DBRuntimePlatform.getUncheckedServerMode(t);
			// The listener is cached under "serverMode" plus the current tenant id; when the file
			// changes it clears the mode.
			HttpContext.insertCacheStatic(
				"serverMode" + this.getTenant().getId(), 
				new FileListenerImpl(getCacheControlPath() + "cacheFile_t" + 
				scTenantId + ".osc") {
					public void fileChanged(FileStatus fStatus) throws Exception {
						serverModeChanged("", "", 0);
					}
				}
			);
			} finally {
				// The transaction is released even when a lookup throws.
				DBTransactionManager.getCurrent().releaseTransaction(t);
			}
			
	}
	
	/**
	 * The three arguments are ignored; only the reset matters.
	 */
	private void serverModeChanged(String preferencesFileName, Object systemNotification, int action ){
		synchronized (this){
			_serverMode = null;
		}
	}

	////////////////////////////////////////////////
	//WAP HISTRY SIZE
	////////////////////////////////////////////////
	
	private int _WAPHistorySize = -1;
	private int _defaultWAPHistorySize = 10;
	
	/**
	*Returns the History size of the current application
	*returns the default value if not configured in the settings
	*/
	public int getWAPHistorySize()
	{
		if (_WAPHistorySize == -1)
		{
			try
			{
				// A missing, empty or non-numeric setting falls back to 10, and the result is kept
				// for later calls.
				String str = Settings.get("IxtaZo.HubEdition.WAPHistorySize");
				if (str == null || StringUtils.equals(str, ""))
					throw new Exception();
				_WAPHistorySize = Integer.parseInt(str.trim());
			}
			catch (Exception e)
			{
				// Can't get the value from the settings.
				_WAPHistorySize = _defaultWAPHistorySize;
			}
			
		}
		return _WAPHistorySize;
	}
	
	////////////////////////////////////////////////
	//Context
	////////////////////////////////////////////////
	
	public HttpContext getContext()
	{
		return HttpContext.getCurrent();
	}

	
	public HeContext getOsContext(){
		// Creates one HeContext per request on first use, so later calls in the same request get
		// the same object.
		if (getContext().getRequest().getAttribute("osContext") == null){
			getContext().getRequest().setAttribute("osContext", new HeContext());
		}
		return (HeContext)getContext().getRequest().getAttribute("osContext");
	}
	
	public void setOsContext(HeContext value){
		getContext().getRequest().setAttribute("osContext",value);
	}

	////////////////////////////////////////////////
	//User Database
	////////////////////////////////////////////////
	
	/**
	 * Returns the connection string to the user database
	 */
	public static String getUserDbConnectionString() throws Exception
	{
		String connStr = Settings.get("IxtaZo.HubEdition.SQLDBConnectionString");
		// Only a missing key throws; an empty string is returned as is.
		if (connStr == null)
			throw new Exception("Could not get user database connection string. Missing key " +
				"'" + "IxtaZo.HubEdition.SQLDBConnectionString" + "'" + " in machine.config?");
		
		return connStr;

	}

	/**
	 * Returns the connection string to the user database
	 */
	public static String getUserSQLDbConnectionString() throws Exception
	{
		String connStr = Settings.get("IxtaZo.HubEdition.SQLDBConnectionString");
		if (connStr == null)
			throw new Exception("Could not get user database connection string. Missing key " +
				"'" + "IxtaZo.HubEdition.SQLDBConnectionString" + "'" + " in machine.config?");
		
		return connStr;

	}

	private static String _cacheControlPath;

	public static String getCacheControlPath()
	{
		return _cacheControlPath;
	}

	public static void setCacheControlPath(String val)
	{
		// Appends the separator only when it is absent; with separator "/", "/cache" becomes
		// "/cache/".
		if (!val.endsWith(RuntimePlatformUtils.getPathSeparator()))
			_cacheControlPath = val + RuntimePlatformUtils.getPathSeparator();
		else
			_cacheControlPath = val;
	}


	static {
		// Any exception, such as a null path from a missing setting, is rethrown unchecked, which
		// fails static initialization of the class.
		try {
			String ccPath = Settings.get("IxtaZo.HubEdition.Cache.ControlPath");
			setCacheControlPath(ccPath);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected String getQueryString(HttpServletRequest request)
	{
		return (null == request.getQueryString() ? "" : request.getQueryString().toString());
	}

	/**
	 * A limit of zero or below turns off throttling in notifyBeginRequest.
	 */
	private int _requestsLimit = -1;
	private DateTime _nextRequest = new DateTime();

	// Spaces requests so that no more than _requestsLimit start per minute
	public void notifyBeginRequest() throws InterruptedException {
		if (_requestsLimit > 0) {
			boolean waitABit = true;
			do {
				// The check and the update share one lock, so only one caller takes an open slot.
				synchronized (this) {
					waitABit = (new DateTime()).compareTo(_nextRequest) < 0;
					if (!waitABit) {
						// The next slot opens 60000/limit ms later, rounded up; for example a
						// limit of 120 gives 500 ms and a limit of 7 gives 8572 ms.
						_nextRequest = (new DateTime()).addMilliseconds((int) Math.ceil(60000.0 / _requestsLimit));
					}
				}
				if (waitABit) {
					// Sleeps outside the lock so other waiting threads can check the slot.
					Thread.sleep(10);
				}
			} while (waitABit);
		}
	}

	/**
	 * The WAP history size starts at 10 and takes the setting only when it parses; a bad setting
	 * is ignored.
	 */
	public AppInfo(String eSpaceName, int requestsLimit) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException {
		
		//init attributes
		_WAPHistorySize = _defaultWAPHistorySize;

		try{			
			// WAP History Size
			String str = Settings.get("IxtaZo.HubEdition.WAPHistorySize");						
			if (str != null && !StringUtils.equals(str, "")) {
				_WAPHistorySize = Integer.parseInt(str.trim());	
			}								
		}catch (Exception e){			
		}				

		DbTransaction t = DBTransactionManager.getCurrent().getTransaction();
		OSResultSet rs = null;
		try{
			// Up to three lookups, sleeping 500 ms after each miss, including the last, so a
			// missing eSpace costs about 1.5 s before the exception.
			for (int i = 3; i > 0; i--) {
				rs = DBRuntimePlatform.getEspaceInfo(t, eSpaceName);
				if (rs.next()) {
					_eSpaceId = rs.getInt("Id");
					_eSpaceName = eSpaceName;
					_isMultitenant = rs.getBoolean("Is_Multitenant");
					break;
				}
				Statement stm = rs.getStatement();
				if (stm != null) {
					stm.close();
				}
				rs = null; // closed, so the finally leaves it alone
				Thread.sleep(500);
			}
			// When no lookup matched, _eSpaceId is still 0, so the check throws before the
			// still-null _eSpaceName is read.
			if (_eSpaceId <= 0 || _eSpaceName.length() == 0)
				throw new Exception("Invalid eSpace info provided to AppInfo : eSpace Id: " + _eSpaceId + ", eSpace Name: '" + _eSpaceName + "'");
		}finally {
			// Closes a matched result's statement and always releases the transaction.
			if (rs != null) { // can be null if exception on first execution
			Statement stm = rs.getStatement();
			if (stm != null) {
				stm.close();
			}
			}
			(DBTransactionManager.getCurrent()).releaseTransaction(t);
		}
		

		// Registers this instance as the application's AppInfo before EspaceProperties is built
		// with it and before the request limit is set.
		AppInfo.setAppInfo(HttpContext.getCurrent(), this);

		this.Properties = new EspaceProperties(this); 

		// Set last, so notifyBeginRequest does not throttle until construction finishes.
		_requestsLimit = requestsLimit;
	}
	

	public static AppInfo getAppInfo(HttpContext context)
	{
		return (AppInfo)HttpContext.getApplicationMap().get("appInfo");
	}

	public static AppInfo getAppInfo()
	{
		HttpContext.getCurrent();
		AppInfo appInfo = (AppInfo)HttpContext.getApplicationMap().get("appInfo");
		// An instance with id 0 is logged, removed from the application map and returned as null.
		if (appInfo != null && appInfo.geteSpaceId() == 0){	
			int tenantId = 0;
			try{
				tenantId = appInfo.getTenant().getId();
			}catch (Exception e){}
			try {
				ErrorLog.staticWrite(new DateTime(), "", 0, 0, 0, "Invalid AppInfo found for eSpace '" + appInfo.geteSpaceName() + "' with TenantId=" + tenantId + ". Discarding it.", "", "RuntimePlatform");
			}catch (Exception e){}
			
			AppInfo.setAppInfo(HttpContext.getCurrent(), null);
			appInfo = null;
		}
		return appInfo;
	}

	public static void setAppInfo(HttpContext context, AppInfo appInfo)
	{
		// Passing null clears the registration, as getAppInfo does for an invalid instance.
		HttpContext.getApplicationMap().put("appInfo", appInfo);
	}

	public static String getParameter(String parameter) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException {
		DbTransaction t = DBTransactionManager.getCurrent().getTransaction();


		Object ret = null;
		try{
			// Any failure while reading gives null, the same as a missing parameter.
			ret = (String)DBRuntimePlatform.getParameterValue(t, parameter);
		}catch (Exception e){
			ret = null;
		}
		finally {
			(DBTransactionManager.getCurrent()).releaseTransaction(t);
		}
		return (String)ret;
	}
	
	public static void setParameter(String parameter, String value) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException {

		boolean isUpdate = false;
		// Existence is judged by a non-null value from a separate read in its own transaction, so
		// the read and the write do not share a transaction.
		String oldVal = getParameter(parameter);
		if (oldVal != null)
			isUpdate = true;
		
		DbTransaction t = DBTransactionManager.getCurrent().getTransaction();
		try{
			if (isUpdate)
				DBRuntimePlatform.updateParameter(t, parameter, value);
			else
				DBRuntimePlatform.createParameter(t, parameter, value);
		}
		finally {
			(DBTransactionManager.getCurrent()).releaseTransaction(t);
		}
	}

	public static void initSitePropertiesCache(int tenantId, Object cachedObject) 
	{
	}

	public EspaceProperties Properties;

	public static int TimersTimeout;

	
	// Clears references to tenant members in order to allow GC
	public void clearAppInfo() {
		// After this call _tenants is null, so getTenant throws NullPointerException; call it only
		// when the instance is being discarded.
		if (_tenants != null) {
			Iterator it = _tenants.entrySet().iterator();
			while (it.hasNext()) {				
				Entry item = (Entry)it.next(); // key first, value second
				//item.getValue() will be a TenantInfo
				((TenantInfo) item.getValue()).clearTenantInfo();
			}
			_tenants.clear();
		}
		_tenants = null;
		if (Properties != null) {
			Properties.clearEspaceProperties();
		}
	}
	
}
