/*
 * Holds per-session state: public fields for permissions, screen parameters, history and
 * navigation ids, plus a private variable map. Missing entries in that map are filled on demand
 * from SessionDefaults. The user id and user name are read from that map under fixed keys.
 */
package ixtazo.hubedition.runtimeplatform;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionInfo implements Serializable
{
    public Map Permissions;
    public List ScreenParameters;
    public WAPHistory WapHistory;
    public List WapHistoryCleanup;
    public String EntryPoint;
    public String OrphanedSpid;
    public String LastSpid;
    private Map _variables;




    public SessionInfo()
    {
        Permissions = new HashMap();
        ScreenParameters = null;
        WapHistory = null;
        WapHistoryCleanup = null;
        EntryPoint = null;
        OrphanedSpid = null;
        LastSpid = null;
        _variables = new HashMap();

    }

    public Object get(String varName) throws Exception
    {
        // A stored null counts as missing, so a name whose default is null is looked up again on
        // every call.
        if (_variables.get(varName) == null)
        {
            _variables.put(varName, SessionDefaults.getSessionDefault(varName));
        }

        return _variables.get(varName);
    }

    public void put(String varName, Object varValue)
    {
        _variables.put(varName, varValue);
    }

    public int getUserId()
    {
        // Returns 0 when no user id is stored.
        if (_variables.get("UserID") == null)
        {
            return 0;
        }
        else
        {
            return (Integer) _variables.get("UserID");
        }
    }

    public String getUserName()
    {
        return (String) _variables.get("UserName");
    }

    /**
     * Reads the id from the current HttpContext session, not from this object.
     */
    public String getSessionID()
    {
        if (HttpContext.getCurrent().getSession() != null)
        {
            return HttpContext.getCurrent().getSession().getId();
        }
        else
        {
            return "No session";
        }
    }

}
