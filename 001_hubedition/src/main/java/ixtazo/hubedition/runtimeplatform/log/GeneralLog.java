/*
 * Builds one general message record, with a message type and an optional error id, and queues it
 * through Logger.sendLog as a General message at the lowest priority. write fills the fields, and
 * a private flag decides whether this instance or a fresh copy is sent, so a single instance can
 * be reused for many messages.
 */
package ixtazo.hubedition.runtimeplatform.log;

import java.io.Serializable;

import ixtazo.hubedition.util.DateTime;

public class GeneralLog implements Cloneable, Serializable
{
    private static final long serialVersionUID = 1L;
    public DateTime Instant;
    public String SessionId;
    public int EspaceId;
    public int TenantId;
    public int UserId;
    public String Message;
    public String MessageType;
    public String ModuleName;
    public String ErrorId;

    /**
     * False until the first write; a copy made by the copy constructor starts false again.
     */
    private boolean alreadyWritten;

    public GeneralLog()
    {
        this.alreadyWritten = false;
    }
    
    public GeneralLog(DateTime instant, String sessionId, int espaceId, int tenantId, int userId, String message, String messageType, String moduleName, String errorId)
    {
        this.Instant = instant;
        this.SessionId = sessionId;
        this.EspaceId = espaceId;
        this.TenantId = tenantId;
        this.UserId = userId;
        this.Message = message;
        this.MessageType = messageType;
        this.ModuleName = moduleName;
        this.ErrorId = errorId;
        this.alreadyWritten = false;
    }
    
    /**
     * Field-by-field copy that shares references with the source; clone uses it, and write calls
     * clone from the second call on.
     */
    public GeneralLog(GeneralLog cloneObj)
    {
        this.Instant = cloneObj.Instant;
        this.SessionId = cloneObj.SessionId;
        this.EspaceId = cloneObj.EspaceId;
        this.TenantId = cloneObj.TenantId;
        this.UserId = cloneObj.UserId;
        this.Message = cloneObj.Message;
        this.MessageType = cloneObj.MessageType;
        this.ModuleName = cloneObj.ModuleName;
        this.ErrorId = cloneObj.ErrorId;
        this.alreadyWritten = false;
    }

    public Object clone()
    {
        return new GeneralLog(this);
    }

    public void write(DateTime instant, String sessionId, int espaceId, int tenantId, int userId, String message, String messageType, String moduleName, String errorId)
    {
        // The first write sends this object; on later writes the values go into a clone, so the
        // record already sent keeps its own.
        GeneralLog objectToWrite = this;
        
        if ( this.alreadyWritten )
        {
           objectToWrite = (GeneralLog)this.clone();
        }
        // Set on this instance only, so each later call makes another copy and this object keeps
        // the fields from its first write.
        this.alreadyWritten = true;
        objectToWrite.Instant = instant;
        objectToWrite.SessionId = sessionId;
        objectToWrite.EspaceId = espaceId;
        objectToWrite.TenantId = tenantId;
        objectToWrite.UserId = userId;
        objectToWrite.Message = message;
        objectToWrite.MessageType = messageType;
        objectToWrite.ErrorId = errorId;
        objectToWrite.ModuleName = moduleName;

        // sendLog catches its own failures, so a queue error never reaches the caller of write.
        Logger.sendLog(objectToWrite, LogType.toString(LogType.General), MessagePriority.Lowest);
    }
}
