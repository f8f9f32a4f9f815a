/*
 * Keeps process-wide defaults for session variables in two static sources. Registered lookup
 * delegates are asked first, and a name-to-value map serves as the fallback.
 */
package ixtazo.hubedition.runtimeplatform;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SessionDefaults
{

    private static Map _varDefaults = new HashMap();

    private static Object getSessionDefaultLegacy(String varName)
    {
        return _varDefaults.get(varName);
    }

    /**
     * The first value added for a name wins; later adds for that name are ignored.
     */
    public static void addSessionDefault(String varName, Object varValue)
    {
        if (_varDefaults.containsKey(varName))
            return;

        _varDefaults.put(varName, varValue);
    }

    public static GetSessionDefaultDelegateMulticaster SessionDefaultFunctions = new GetSessionDefaultDelegateMulticaster();

    public static Object getSessionDefault(String varName) throws Exception
    {
        Object res;

        // Delegates are asked in listener order and the first non-null answer is returned; if
        // every delegate returns null, the map is used.
        for (GetSessionDefaultDelegate del : (Collection<GetSessionDefaultDelegate>) SessionDefaultFunctions.getListeners())
        {
            res = del.getSessionDefaultDelegate(varName);
            if (res != null)
                return res;
        }

        return getSessionDefaultLegacy(varName);
    }

    public static void clearStaticVariables()
    {
        if (_varDefaults != null)
            _varDefaults.clear();
        _varDefaults = null;

        if (SessionDefaultFunctions != null)
            SessionDefaultFunctions.getListeners().clear();
        SessionDefaultFunctions = null;

    }
}
