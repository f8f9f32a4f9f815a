/*
 * Enumerator over key/value pairs that exposes the current entry, key and value.
 */
package ixtazo.hubedition.util;

import java.util.Map;

public interface IDictionaryEnumerator extends Enumerator
{
	public Map.Entry<Object, Object> getEntry() throws Exception;
	public Object getKey() throws Exception;
	public Object getValue() throws Exception;
}
