/*
 * Steps through a map's entry-set iterator behind IDictionaryEnumerator. moveNext must be called
 * before the entry accessors, which throw while no entry is current, before the first moveNext and
 * after reset.
 */
package ixtazo.hubedition.util;

import java.util.Iterator;
import java.util.Map;

public class MapEnumerator implements IDictionaryEnumerator
{
	Map<Object, Object> map;
	Iterator<Map.Entry<Object, Object>> mapIterator;
	Map.Entry<Object, Object> current;

	public static IDictionaryEnumerator getInstance( Map<Object, Object> map )
	{
		return new MapEnumerator( map );
	}

	public MapEnumerator( Map<Object, Object> map )
	{
		this.map = map;
		this.mapIterator = map.entrySet().iterator();
		this.current = null;
	}

	public Map.Entry<Object, Object> getEntry() throws Exception
	{
		if ( this.current == null )
		{
			throw new Exception( "Current entry invalid" );
		}

		return this.current;
	}

	public Object getKey() throws Exception
	{
		return getEntry().getKey();
	}

	public Object getValue() throws Exception
	{
		return getEntry().getValue();
	}

	@Override
	public Map.Entry<Object, Object> getCurrent()
	{
		return this.current;
	}

	@Override
	public boolean moveNext() throws Exception
	{
		if ( this.mapIterator.hasNext() )
		{
			this.current = this.mapIterator.next();
			return true;
		}

		// At the end, current is not cleared, so getEntry still returns the last entry after
		// moveNext returns false.
		return false;
	}

	@Override
	public void reset() throws Exception
	{
		this.current = null;
		// A fresh entry-set iterator is taken, so the next pass reflects the map's contents at
		// that time.
		this.mapIterator = this.map.entrySet().iterator();
	}
}
