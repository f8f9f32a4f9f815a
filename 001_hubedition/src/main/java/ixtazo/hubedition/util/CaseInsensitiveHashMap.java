package ixtazo.hubedition.util;

import java.util.HashMap;

/**
 * Keys are stored as their lowercased toString, so "Name" and "NAME" reach the same entry in these
 * four methods; a null key throws NullPointerException.
 */
public class CaseInsensitiveHashMap extends HashMap {

	private static final long serialVersionUID = 2533690988419189709L;

	public boolean containsKey(Object key)
    {
        return super.containsKey(convertKey(key));
    }

    public Object get(Object key)
    {
        return super.get(convertKey(key));
    }

    public Object put(Object key, Object value)
    {
        return super.put(convertKey(key), value);
    }

    public Object remove(Object key)
    {
        return super.remove(convertKey(key));
    }

    private String convertKey(Object key)
    {
        return key.toString().toLowerCase();
    }
    
}
