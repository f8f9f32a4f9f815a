/*
 * Contract for objects that hand out an Enumerator over their elements.
 */
package ixtazo.hubedition.util;

public interface Enumerable
{
  Enumerator getEnumerator();
}
