/*
 * Maps string keys to values ignoring letter case: lookups and stores use the lowercased key,
 * while getKeys gives each key once, in insertion order, with the casing from its first put.
 */
package ixtazo.hubedition.runtimeplatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaseInsensitiveHashtable
{

    public CaseInsensitiveHashtable()
    {
        data = new HashMap();
        allKeys = new ArrayList();
    }

    public Object get(String key)
    {
        return data.get(key.toLowerCase());
    }

    public void put(String key, Object value)
        throws Exception
    {
        String lowerKey = key.toLowerCase();
        // A later put that differs only in case replaces the value but keeps the first recorded
        // spelling.
        if(!data.containsKey(lowerKey))
            allKeys.add(key);
        data.put(lowerKey, value);
    }

    public boolean containsKey(String key)
    {
        return data.containsKey(key.toLowerCase());
    }

    public List getKeys()
    {
        return allKeys;
    }

    Map data;
    List allKeys;
}
