package ixtazo.hubedition.util;

import java.util.HashMap;
import java.util.Map;

public class CollectionUtils {

    /**
     * Shallow copy: a new HashMap holding the same key and value references.
     */
    public static Map clone(Map source)
    {
        HashMap copy = new HashMap();
        copy.putAll(source);
        return copy;
    }

}
