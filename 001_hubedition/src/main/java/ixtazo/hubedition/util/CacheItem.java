/*
 * Value holder for Cache, pairing a stored object with the DateTime after which Cache.get treats
 * it as expired.
 */
package ixtazo.hubedition.util;

class CacheItem {

	protected Object item;
	protected DateTime expirationDate;
	
	public CacheItem()
	{
		
	}
	
	public CacheItem(Object item, DateTime expirationDate, TimeSpan expirationSpan)
	{
		setItem(item);
		setExpirationDate(expirationDate);
	}
	
	protected void setItem(Object item)
	{
		this.item = item;
	}
	
	protected Object getItem()
	{
		return item;
	}
	
	protected void setExpirationDate(DateTime expirationDate)
	{
		this.expirationDate = expirationDate;
	}
	
	protected DateTime getExpirationDate()
	{
		return expirationDate;
	}
	
}
