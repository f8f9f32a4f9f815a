/*
 * Adapts a java.util.Collection's iterator to the Enumerator protocol. current is null before the
 * first moveNext and after the end is reached, and reset starts a fresh iterator over the same
 * collection, so a null element looks the same as having no current element.
 */
package ixtazo.hubedition.util;

import java.util.Collection;
import java.util.Iterator;

class ICollectionEnumerator implements Enumerator
{
	protected Collection collection;
	protected Iterator iterator;
	protected Object current;

	public ICollectionEnumerator( Collection collection )
	{
		this.collection = collection;
		this.iterator = collection.iterator();
		this.current = null;
	}

	public Object getCurrent()
	{
		return current;
	}

	public boolean moveNext() throws Exception
	{
		if ( this.iterator.hasNext() )
		{
			this.current = this.iterator.next();
			return true;
		}

		this.current = null;
		return false;
	}

	public void reset() throws Exception
	{
		this.iterator = collection.iterator();
		this.current = null;
	}
}
