/*
 * Contract for objects that release their resources through dispose.
 */
package ixtazo.hubedition.util;

public interface IDisposable
{
	public void dispose();
}
