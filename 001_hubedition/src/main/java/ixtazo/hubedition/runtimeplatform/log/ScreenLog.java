/*
 * Builds one screen-execution record, with duration, screen name and caller details, and queues it
 * through Logger.sendLog as a Screen message at Low priority, above the level used by general and
 * cyclic-job records. write fills the fields, and a private flag decides whether this instance or
 * a fresh copy is sent, so one instance can be reused across screens.
 */
package ixtazo.hubedition.runtimeplatform.log;

import java.io.Serializable;

import ixtazo.hubedition.util.DateTime;

public class ScreenLog implements Cloneable, Serializable
{
    private static final long serialVersionUID = 1L;
    public DateTime Instant;
    public int Duration;
    public String Screen;
    public String SessionId;
    public int EspaceId;
    public int TenantId;
    public int UserId;
    public String Msisdn;
    public String ScreenType;
    public String ExecutedBy;

    /**
     * Becomes true on the first write and stays true; copies begin with it false.
     */
    private boolean alreadyWritten;

    public ScreenLog()
    {
        this.alreadyWritten = false;
    }
    
    /**
     * Copies each field by reference and clears the flag, so the copy can be filled and sent
     * without touching the source.
     */
    public ScreenLog(ScreenLog cloneObj)
    {
        this.Instant = cloneObj.Instant;
        this.Duration = cloneObj.Duration;
        this.Screen = cloneObj.Screen;
        this.SessionId = cloneObj.SessionId;
        this.EspaceId = cloneObj.EspaceId;
        this.TenantId = cloneObj.TenantId;
        this.UserId = cloneObj.UserId;
        this.Msisdn = cloneObj.Msisdn;
        this.ScreenType = cloneObj.ScreenType;
        this.ExecutedBy = cloneObj.ExecutedBy;
        this.alreadyWritten = false;
    }

    public ScreenLog(DateTime instant, int duration, String screen, String sessionId, int espaceId, int tenantId, int userId, String msisdn, String screenType, String executedBy)
    {
        this.Instant = instant;
        this.Duration = duration;
        this.Screen = screen;
        this.SessionId = sessionId;
        this.EspaceId = espaceId;
        this.TenantId = tenantId;
        this.UserId = userId;
        this.Msisdn = msisdn;
        this.ScreenType = screenType;
        this.ExecutedBy = executedBy;
        this.alreadyWritten = false;
    }

    
    public Object clone()
    {
        return new ScreenLog(this);
    }
    
    public void write(DateTime instant, int duration, String screen, String sessionId, int espaceId, int tenantId, int userId, String msisdn, String screenType, String executedBy)
    {
        // On the second and later calls the values go into a clone, so the record already queued
        // keeps its own.
        ScreenLog objectToWrite = this;
        
        if ( this.alreadyWritten )
        {
           objectToWrite = (ScreenLog)this.clone();
        }
        // Set on this instance, not the copy, so from the second call on each write sends a new
        // copy while this object keeps its first values.
        this.alreadyWritten = true;
        objectToWrite.Instant = instant;
        objectToWrite.Duration = duration;
        objectToWrite.Screen = screen;
        objectToWrite.SessionId = sessionId;
        objectToWrite.EspaceId = espaceId;
        objectToWrite.TenantId = tenantId;
        objectToWrite.UserId = userId;
        objectToWrite.Msisdn = msisdn;
        objectToWrite.ScreenType = screenType;
        objectToWrite.ExecutedBy = executedBy;

        // Low is 2 on the 0 to 9 JMS priority scale; sendLog handles its own errors, so nothing is
        // thrown back.
        Logger.sendLog(objectToWrite, LogType.toString(LogType.Screen), MessagePriority.Low);
    }
}
