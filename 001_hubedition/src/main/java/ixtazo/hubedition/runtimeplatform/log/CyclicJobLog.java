/*
 * Builds one cyclic-job run record and queues it through Logger.sendLog as a Cyclic_Job message at
 * the lowest priority. The fields are public and travel as a Serializable object message, so the
 * receiving side reads them directly. write fills the fields, and a private flag decides whether
 * this instance or a fresh copy is sent, so one instance can be reused for several runs.
 */
package ixtazo.hubedition.runtimeplatform.log;

import java.io.Serializable;

import ixtazo.hubedition.util.DateTime;

public class CyclicJobLog implements Cloneable, Serializable
{
    private static final long serialVersionUID = 1L;
    public DateTime Instant;
    public int Duration;
    public String CyclicJobKey;
    public int EspaceId;
    public int TenantId;
    public String ExecutedBy;
    public String ErrorId;
    public DateTime ShouldHaveRunAt;
    public DateTime NextRun;

    /**
     * Set by the first write and never cleared on this instance; copies start with it false.
     */
    private boolean alreadyWritten;

    public CyclicJobLog()
    {
       this.alreadyWritten = false;
    }

    public CyclicJobLog(DateTime instant, int duration, String cyclicJobKey, int espaceId, int tenantId, String executedBy, String errorId, DateTime shouldHaveRunAt, DateTime nextRun)
    {
       this.Instant = instant;
       this.Duration = duration;
       this.CyclicJobKey = cyclicJobKey;
       this.EspaceId = espaceId;
       this.TenantId = tenantId;
       this.ExecutedBy = executedBy;
       this.ErrorId = errorId;
       this.ShouldHaveRunAt = shouldHaveRunAt;
       this.NextRun = nextRun;
    }

    /**
     * Copies every public field by reference, so a copy shares the same DateTime objects as its
     * source.
     */
    public CyclicJobLog(CyclicJobLog cloneObj)
    {
        this.Instant = cloneObj.Instant;
        this.Duration = cloneObj.Duration;
        this.CyclicJobKey = cloneObj.CyclicJobKey;
        this.EspaceId = cloneObj.EspaceId;
        this.TenantId = cloneObj.TenantId;
        this.ExecutedBy = cloneObj.ExecutedBy;
        this.ErrorId = cloneObj.ErrorId;
        this.ShouldHaveRunAt = cloneObj.ShouldHaveRunAt;
        this.NextRun = cloneObj.NextRun;
        this.alreadyWritten = false;
    }
    
    public Object clone()
    {
        return new CyclicJobLog(this);
    }
    
    public void write(DateTime instant, int duration, String cyclicJobKey, int espaceId, int tenantId, String executedBy, String errorId, DateTime shouldHaveRunAt, DateTime nextRun)
    {
       // On the second and later calls the values go into a clone, so the record already sent
       // keeps its own.
       CyclicJobLog objectToWrite = this;
       
       if ( this.alreadyWritten )
       {
          objectToWrite = (CyclicJobLog)this.clone();
       }
       // The flag is set on this instance, not on the copy, so every later call clones again and
       // this object keeps the values of its first write.
       this.alreadyWritten = true;

       objectToWrite.Instant = instant;
       objectToWrite.Duration = duration;
       objectToWrite.CyclicJobKey = cyclicJobKey;
       objectToWrite.EspaceId = espaceId;
       objectToWrite.TenantId = tenantId;
       objectToWrite.ExecutedBy = executedBy;
       objectToWrite.ErrorId = errorId;
       objectToWrite.ShouldHaveRunAt = shouldHaveRunAt;
       objectToWrite.NextRun = nextRun;

       Logger.sendLog(objectToWrite, LogType.toString(LogType.Cyclic_Job), MessagePriority.Lowest);
    }
}
