/*
 * Wraps a Collection by reference to satisfy ICollection; size and iterator read through to it, so
 * later changes to the wrapped collection are visible.
 */
package ixtazo.hubedition.util;

import java.util.Collection;
import java.util.Iterator;

public class ICollectionImpl implements ICollection
{
	protected Collection collection;

	public ICollectionImpl( Collection collection )
	{
		this.collection = collection;
	}

	public int size()
	{
		return this.collection.size();
	}

	public Enumerator getEnumerator()
	{
		return null;
	}

	public Iterator iterator()
	{
		return this.collection.iterator();
	}
}
