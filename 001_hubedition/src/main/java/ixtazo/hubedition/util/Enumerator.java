/*
 * Cursor contract: moveNext advances and reports whether a current element exists; reset rewinds.
 */
package ixtazo.hubedition.util;

public interface Enumerator
{
  public boolean moveNext() throws Exception;
  public void reset() throws Exception;
  public Object getCurrent();
}
