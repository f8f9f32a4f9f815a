/*
 * Collection contract adding a size and a Java iterator to Enumerable.
 */
package ixtazo.hubedition.util;

import java.util.Iterator;

public interface ICollection extends Enumerable
{
	public int size();

	public Iterator iterator();
}
