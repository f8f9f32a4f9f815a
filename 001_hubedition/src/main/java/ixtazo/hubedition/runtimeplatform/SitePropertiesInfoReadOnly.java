/*
 * Loads the site properties of one tenant and eSpace from the database into a case-insensitive map
 * and serves them read-only through get, while put always throws IllegalStateException. Each
 * stored string is turned into a typed value according to its data type column. Entries are keyed
 * "EspaceName.PropertyName", alongside fixed TenantName and TenantId entries. After the eSpace's
 * own rows, loading walks its producer eSpaces breadth-first and merges their properties into the
 * same map. The constructor loads eagerly, then initCache registers file listeners whose
 * fileChanged clears Valid, so the next get reloads under the object's lock and fires
 * SitePropertiesLoaded.
 */
package ixtazo.hubedition.runtimeplatform;

import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ixtazo.hubedition.runtimeplatform.db.DbTransaction;
import ixtazo.hubedition.runtimeplatform.db.OSResultSet;
import ixtazo.hubedition.runtimeplatform.listeners.FileListenerImpl;
import ixtazo.hubedition.runtimeplatform.listeners.FileStatus;
import ixtazo.hubedition.util.CaseInsensitiveHashMap;
import ixtazo.hubedition.util.DateTime;
import ixtazo.hubedition.util.DateTimeFormatInfo;
import ixtazo.hubedition.util.LocaleUtils;
import ixtazo.hubedition.util.NumberFormatInfo;
import ixtazo.hubedition.util.StringUtils;

public class SitePropertiesInfoReadOnly
{
	/**
	 * Value holder stored in the map. Key keeps the SS_Key column, while the map key is built
	 * separately; the two tenant entries use an empty Key.
	 */
	protected class SiteProperty
	{
		public String Key;
		public Object Value;

		public SiteProperty() { }

		public SiteProperty(String key, Object value) {
			this.Key = key;
			this.Value = value;
		}
	}

	public SitePropertiesInfoEventHandlerMulticaster SitePropertiesInvalidated = new SitePropertiesInfoEventHandlerMulticaster();
	/**
	 * Listeners receive this object and a null argument. sitePropRemovedCallback raises this event
	 * while holding the object's lock.
	 */
	protected void fireSitePropertiesInvalidated() throws Exception
	{
		if(SitePropertiesInvalidated.hasListeners())
			SitePropertiesInvalidated.sitePropertiesInfo(this, null);
	}

	public SitePropertiesInfoEventHandlerMulticaster SitePropertiesLoaded = new SitePropertiesInfoEventHandlerMulticaster();
	protected void fireSitePropertiesLoaded() throws Exception
	{
		if(SitePropertiesLoaded.hasListeners())
			SitePropertiesLoaded.sitePropertiesInfo(this, null);
	}

	private String _tenantName;
	public String getTenantName() { return _tenantName; }

	private int _tenantId;
	public int getTenantId() { return _tenantId; }

	private int _eSpaceId;
	public int geteSpaceId() { return _eSpaceId; }

	/**
	 * Volatile so that the unlocked first check in get sees a false written by
	 * sitePropRemovedCallback on another thread.
	 */
	protected volatile boolean Valid = false;

	/**
	 * CaseInsensitiveHashMap from String to SiteProperty. reset sets it to null, and the next
	 * loadProperties recreates it.
	 */
	protected Map _properties;

	public Object get(String name) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, ParseException, SQLException
	{
		// Double-checked: the unlocked read skips the lock on the common path, and the second
		// check inside the lock stops two threads that both saw false from reloading twice. Every
		// thread that saw false fires SitePropertiesLoaded after leaving the lock, even when
		// another thread did the reload.
		if(!Valid)
		{
			synchronized(this)
			{
				if(!Valid)
				{
					loadProperties();
					initCache();
					Valid = true;
				}
			}

			fireSitePropertiesLoaded();
		}

		// Read under the lock that a reload holds while it writes the map.
		SiteProperty sp;
		synchronized(this)
		{
			sp = (SiteProperty) _properties.get(name);
		}
		// An unknown name gives null. Lookup ignores case, so "shop.limit" finds "Shop.Limit".
		if(sp == null) {
			return null;
		}

		return sp.Value;
	}

	public void put(String name, Object value) throws Exception, IllegalAccessException, IllegalArgumentException, IllegalStateException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		throw new IllegalStateException();
	}

	public SitePropertiesInfoReadOnly(String tenantName, int tenantId, int eSpaceId) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, ParseException, SQLException
	{
		this._tenantName = tenantName;
		this._tenantId = tenantId;
		this._eSpaceId = eSpaceId;

		// Loads eagerly, so the first get finds Valid true and does not reload.
		loadProperties();
		initCache();
		Valid = true;
	}

	protected Object convertFromString(String strValue, String dataType) throws Exception, ParseException
	{
		String datatypeToReturn = dataType;

		// Maps each data type name to a parser. Empty input first gets a per-type default, and an
		// unknown type ends in an Exception naming it.
		if(datatypeToReturn.equals("rtText") || datatypeToReturn.equals("rtPhoneNumber"))
			return strValue;
		else if(datatypeToReturn.equals("rtInteger"))
		{
			// The trim happens only after the empty check, so " 42 " gives 42 and "" becomes "0"
			// and gives 0. Non-numeric text makes parseInt throw NumberFormatException.
			if(StringUtils.equals(strValue, ""))
				strValue = "0";//Case zero length check. 

			return new Integer(Integer.parseInt(strValue.trim()));
		}
		else if((datatypeToReturn.equals("rtDecimal")) || (datatypeToReturn.equals("rtCurrency")))
		{
			if(StringUtils.equals(strValue, ""))
				strValue = "0";//Case zero length check. 

			return new NumberFormatInfo(LocaleUtils.createLocale("en-US")).parse(strValue);
		}
		else if(datatypeToReturn.equals("rtBoolean"))
		{
			// Empty means true. Otherwise only a case-insensitive "true" gives true, and any other
			// text, such as "yes", gives false.
			if(StringUtils.equals(strValue, ""))
				strValue = "true";//Case zero length check. 

			return new Boolean(StringUtils.equals(strValue.toLowerCase(), "true"));
		}
		else if(datatypeToReturn.equals("rtDateTime"))
		{
			// Expects yyyy-MM-dd HH:mm:ss; a value in another form makes SimpleDateFormat throw
			// ParseException.
			if(StringUtils.equals(strValue, ""))
				strValue = "1900-01-01 00:00:00";//Case zero length check. 

			return new DateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LocaleUtils.createLocale("en-US")).parse(strValue));
		}
		else if(datatypeToReturn.equals("rtDate"))
		{
			if(StringUtils.equals(strValue, ""))
				strValue = "1900-01-01 00:00:00";//Case zero length check. 

			DateTime dt;

			//Need this try catch in case value is on DB format
			try
			{
				String s;
				DateTimeFormatInfo dtf = new DateTimeFormatInfo();	
				// A full timestamp is cut to its date by formatting it as yyyy-MM-dd and reparsing
				// it with " 00:00:00" appended. When the full parse fails, the catch treats the
				// value as a bare yyyy-MM-dd and appends " 00:00:00" to it instead.
				s = dtf.format("yyyy-MM-dd", new DateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LocaleUtils.createLocale("en-US")).parse(strValue)));

				dt = new DateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LocaleUtils.createLocale("en-US")).parse(s + " 00:00:00")); 
			}
			catch (Exception e) //value holds only the date component
			{
				dt = new DateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LocaleUtils.createLocale("en-US")).parse(strValue + " 00:00:00")); 
			}

			return dt;
		}
		else if (datatypeToReturn.equals("rtTime"))
		{
			if(StringUtils.equals(strValue, ""))
				strValue = "1900-01-01 00:00:00";//Case zero length check. 

			DateTime dt;

			//Need this try/catch in case value is on DB format
			try
			{
				DateTimeFormatInfo dtf = new DateTimeFormatInfo();

				// Keeps only the HH:mm:ss of a full timestamp and reattaches it to the same base
				// date used for empty input. A bare time such as "13:45:00" fails here and gets
				// that base date prefixed in the catch.
				String s = dtf.format("HH:mm:ss", new DateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LocaleUtils.createLocale("en-US")).parse(strValue)));

				dt = new DateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LocaleUtils.createLocale("en-US")).parse("1900-01-01 " + s)); 
			}
			catch (Exception e)
			{
				//value holds only the time component
				dt = new DateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LocaleUtils.createLocale("en-US")).parse("1900-01-01 " + strValue)); 
			}

			return dt;
		}
		else
			throw new Exception("Don't know how to convert " + dataType);
	}

	protected void reset()
	{
		// loadProperties recreates the map with only the two tenant entries the next time it runs.
		_properties.clear();
		_properties = null;
	}

	public static String buildSitePropertyName(String eSpaceName, String key){
		// tenantname and tenantid, in any letter case, come back unprefixed. For example, ("Shop",
		// "Limit") gives "Shop.Limit", but ("Shop", "TenantId") gives "TenantId".
		if(StringUtils.equals(key.toLowerCase(), "tenantname") || StringUtils.equals(key.toLowerCase(), "tenantid"))
			return key;

		return eSpaceName + "." + key;
	}

	protected void loadProperties() throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, ParseException, SQLException
	{
		// The map is reused across reloads, so entries are overwritten in place. It is only
		// created, with the tenant entries, after reset or on first load.
		if(this._properties == null)
		{
			//TenantName and TenantId are always present
			this._properties = new CaseInsensitiveHashMap();			
			this._properties.put("TenantName", new SiteProperty("", this.getTenantName()));
			this._properties.put("TenantId", new SiteProperty("", new Integer(this.getTenantId())));
		}

		// The transaction is taken from the current DBTransactionManager and released in the
		// finally block on every path.
		DbTransaction t = DBTransactionManager.getCurrent().getTransaction();
		OSResultSet rs = null;
		try
		{	
			rs = DBRuntimePlatform.getSitePropertiesInfo(t, this.geteSpaceId(), this.getTenantId());
			while(rs.next())
			{
				SiteProperty sp = new SiteProperty();
				sp.Key = rs.getString("SS_Key");
				// A SQL NULL in Value falls back to Default_Value, and both pass through
				// trimOracleSingleSpace before conversion.
				if(rs.getObject("Value") == null)
					sp.Value = this.convertFromString(RuntimePlatformUtils.trimOracleSingleSpace(rs.getString("Default_Value")), rs.getString("Data_Type"));                                    
				else
					sp.Value = this.convertFromString(RuntimePlatformUtils.trimOracleSingleSpace(rs.getString("Value")), rs.getString("Data_Type"));

				String eSpaceSitePropertyKey = rs.getString("Espace_Name") + "." + rs.getString("Name");
				// Both branches put, so a later row with the same key replaces the earlier one.
				if(!this._properties.containsKey(eSpaceSitePropertyKey))
					this._properties.put(eSpaceSitePropertyKey, sp);
				else
					this._properties.put(eSpaceSitePropertyKey, sp);
			}

			Statement st = rs.getStatement();
			if(st != null)
				st.close();
			rs = null; // closed, so the finally leaves it alone

			// visited holds processed eSpace ids and queue holds those still to process. Seeding
			// the queue with the own eSpace makes the first producer query run for it, and the
			// loop ends once no unvisited producer remains.
			List visited = new ArrayList();

			List queue = new ArrayList();

			int currEspaceId = this.geteSpaceId();

			queue.add(new Integer(currEspaceId));

			while(queue.size() > 0)
				this.initProducerSiteProperties(t, visited, queue);

		}
		finally 
		{
			if(rs != null)
			{
				Statement st = rs.getStatement();
				if(st != null)
					st.close();
			}

			DBTransactionManager.getCurrent().releaseTransaction(t);
		}

	}

	protected void initProducerSiteProperties(DbTransaction t, List visited, List queue) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, ParseException, SQLException
	{
		OSResultSet rs = null;

		// Takes the head of the queue, which gives breadth-first order.
		int currEspaceId = ((Integer)queue.get(0)).intValue();
		queue.remove(0);

		rs = DBRuntimePlatform.getProducers(t , currEspaceId);

		while(rs.next()){			

			int producerId = rs.getInt("id");

			// Skipping ids that are already queued or visited processes each eSpace once, so
			// cyclic producer references still end.
			if(!queue.contains(new Integer(producerId)) && !visited.contains(new Integer(producerId)))
				queue.add(new Integer(producerId));

		}

		Statement st = rs.getStatement();
		if(st != null)
			st.close();

		rs = DBRuntimePlatform.getProducerSitePropertiesInfo(t, currEspaceId);
		while(rs.next())
		{
			SiteProperty sp = new SiteProperty();
			sp.Key = rs.getString("ss_key");

			// Same fallback as for the own rows: property_value when not NULL, else default_value.
			// Rows read here overwrite any entry with the same key.
			if(rs.getObject("property_value") == null)
				sp.Value = this.convertFromString(RuntimePlatformUtils.trimOracleSingleSpace(rs.getString("default_value")), rs.getString("data_type"));
			else
				sp.Value =  this.convertFromString(RuntimePlatformUtils.trimOracleSingleSpace(rs.getString("property_value")), rs.getString("data_type"));

			String eSpaceSitePropertyKey = rs.getString("Espace_Name") + "." + rs.getString("name");
			if(!this._properties.containsKey(eSpaceSitePropertyKey))
				this._properties.put(eSpaceSitePropertyKey, sp);
			else
				this._properties.put(eSpaceSitePropertyKey, sp);
		}

		st = rs.getStatement();
		if(st != null)
			st.close();

		// The eSpace is marked visited only after its rows are read. If a query throws, the
		// exception leaves the walk and loadProperties still releases the transaction.
		visited.add(new Integer(currEspaceId));
	}

	protected void initCache() throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
	{
		// Keys depend on the tenant and eSpace. For tenant 3 with referenced eSpace 12, this
		// registers "siteProperties3" watching cacheFile_t3.osc and "siteProperties3Ref12"
		// watching cacheFile_e12.osc under the cache-control path. This runs after every load, so
		// the listeners are inserted again on each reload.
		HttpContext.insertCacheStatic("siteProperties" + getTenantId(), new FileListenerImpl(AppInfo.getCacheControlPath() + "cacheFile_t" + getTenantId() + ".osc") {  
			public void fileChanged(FileStatus status) throws Exception {
				sitePropRemovedCallback("", "", 0);				
			}});

		List refEspaceIds = RuntimePlatformUtils.getActionAndBlockReferencesEspaceIds(this.geteSpaceId());

		for(Iterator it = refEspaceIds.iterator(); it.hasNext();){

			final int refEspaceId = ((Integer)it.next()).intValue();

			HttpContext.insertCacheStatic("siteProperties" + getTenantId() + "Ref" + refEspaceId, 
					new FileListenerImpl(AppInfo.getCacheControlPath() + "cacheFile_e" + refEspaceId + ".osc") {  
				public void fileChanged(FileStatus status) throws Exception {
					sitePropRemovedCallback("", "", 0);				
				}});
		}
	}

	protected void sitePropRemovedCallback(String tenantSitePropRes, Object oldValue, int EventReason) throws Exception
	{
		synchronized(this)
		{
			this.Valid = false;
			this.fireSitePropertiesInvalidated();
		}
	}

}
