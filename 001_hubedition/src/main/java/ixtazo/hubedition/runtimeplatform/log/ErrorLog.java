/*
 * Builds an error record, stamps it with a new GUID and the host name, and queues it through
 * Logger.sendLog as an Error message at the highest priority. Callers go through staticWrite,
 * which creates a fresh instance, fills it through the private write and hands back the generated
 * id.
 */
package ixtazo.hubedition.runtimeplatform.log;

import java.io.Serializable;

import ixtazo.hubedition.util.DateTime;
import ixtazo.hubedition.util.RandomGUID;
import ixtazo.hubedition.util.Settings;
import ixtazo.hubedition.util.StringUtils;

public class ErrorLog implements Cloneable, Serializable
{
    private static final long serialVersionUID = 1L;
    public String Id;
    public DateTime Instant;
    public String SessionId;
    public int EspaceId;
    public int TenantId;
    public int UserId;
    public String Message;
    public String Stack;
    public String ModuleName;
    public String Server;

    private boolean alreadyWritten;

    public ErrorLog()
    {
        this.alreadyWritten = false;
    }
    
    public ErrorLog(String id, DateTime instant, String sessionId, int espaceId, int tenantId, int userId, String message, String stack, String moduleName, String server)
    {
        this.Id = id;
        this.Instant = instant;
        this.SessionId = sessionId;
        this.EspaceId = espaceId;
        this.TenantId = tenantId;
        this.UserId = userId;
        this.Message = message;
        this.Stack = stack;
        this.ModuleName = moduleName;
        this.Server = server;
        this.alreadyWritten = false;
    }

    /**
     * Unlike the copy constructors of the other record classes, this one gives the copy its own
     * new GUID instead of the source's Id.
     */
    public ErrorLog(ErrorLog cloneObj)
    {
        this.Id = RandomGUID.newGuid().toString();
        this.Instant = cloneObj.Instant;
        this.SessionId = cloneObj.SessionId;
        this.EspaceId = cloneObj.EspaceId;
        this.TenantId = cloneObj.TenantId;
        this.UserId = cloneObj.UserId;
        this.Message = cloneObj.Message;
        this.Stack = cloneObj.Stack;
        this.ModuleName = cloneObj.ModuleName;
        this.Server = cloneObj.Server;
        this.alreadyWritten = false;
    }

    public Object clone()
    {
        return new ErrorLog(this);
    }

    /**
     * Each call uses a new instance, so write sends this object itself and getErrorId returns the
     * id of the record actually queued.
     */
    public static String staticWrite(DateTime instant, String sessionId, int espaceId, int tenantId, int userId, String message, String stack, String moduleName)
    {
        ErrorLog log = new ErrorLog();
        log.write(instant, sessionId, espaceId, tenantId, userId, message, stack, moduleName);
        return log.getErrorId();
    }

    private void write(DateTime instant, String sessionId, int espaceId, int tenantId, int userId, String message, String stack, String moduleName)
    {
        this.Id = RandomGUID.newGuid().toString();
        this.Instant = instant;
        this.SessionId = sessionId;
        this.EspaceId = espaceId;
        this.TenantId = tenantId;
        this.UserId = userId;
        this.Message = message;
        // Long stacks keep both ends: a 5000-character stack becomes its first 998 characters,
        // three dots and its last 999, which is exactly 2000 characters.
        this.Stack = stack.length() > 2000 ? stack.substring(0, 998) + "..." + stack.substring(stack.length()-999) : stack;
        this.ModuleName = moduleName;
        this.Server = Settings.getHost();

        Object objectToWrite = this;
        
        if ( this.alreadyWritten )
        {
           objectToWrite = this.clone();
        }
        this.alreadyWritten = true;

        Logger.sendLog(objectToWrite, LogType.toString(LogType.Error), MessagePriority.Highest);
    }

    /**
     * Returns Id when it is set and non-empty; a null Id comes back as an empty string rather than
     * null.
     */
    public String getErrorId()
    {
        return ( this.Id != null && !StringUtils.equals(this.Id, "") ) ? this.Id : "";
    }
}
