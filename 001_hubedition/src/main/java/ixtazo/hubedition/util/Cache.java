/*
 * Per-tenant cache of values that expire at a given time. put stores or refreshes an entry, and
 * get drops any entry whose expiry has passed. Both are synchronized on the class and share the
 * static tenant map.
 */
package ixtazo.hubedition.util;

import java.util.Hashtable;
import java.util.WeakHashMap;

public class Cache {

	protected static Hashtable tenantsCaches = new Hashtable();
	
	public static synchronized Object get(int tenantId, String key)
	{
		WeakHashMap cache = getTenantCache(tenantId);
		CacheItem cacheItem = (CacheItem)cache.get(key);
		
		// Expiry is strict: an item read at exactly its expiration time is still returned.
		if(cacheItem == null )
			return null;
		else if(DateTime.getNow().compareTo(cacheItem.getExpirationDate()) == 1)
		{
			cache.remove(key);
			return null;
		}
		else
		{
			return cacheItem.getItem();
		}
	}
	
	public static synchronized void put(int tenantId, String key, Object object, DateTime dateExpire)
	{
		WeakHashMap cache = getTenantCache(tenantId);
		
		// An existing entry is updated in place, so a second put for the same key replaces both
		// value and expiry.
		CacheItem cacheItem = (CacheItem)cache.get(key);
		if(cacheItem == null)
		{
			cacheItem = new CacheItem();
		}
		
		cacheItem.setItem(object);
		cacheItem.setExpirationDate(dateExpire);
		
		cache.put(key, cacheItem);
	}
	
	/**
	 * Creates the tenant's map on first use; WeakHashMap lets an entry go once its key object has
	 * no other strong reference.
	 */
	protected static WeakHashMap getTenantCache(int tenantId)
	{
		Integer tenantIdWrapped = new Integer(tenantId);
		
		WeakHashMap tenantCache = (WeakHashMap)tenantsCaches.get(tenantIdWrapped);
		if(tenantCache == null)
		{
			tenantCache = new WeakHashMap();
			tenantsCaches.put(tenantIdWrapped, tenantCache);
		}
		
		return tenantCache;
	}
}
