/*
 * Holds one SMS log record as public Serializable fields; unlike the other record classes it has
 * no clone or write-once flag, and neither static Write overload forwards anything to Logger.
 */
package ixtazo.hubedition.runtimeplatform.log;

import java.io.Serializable;

import ixtazo.hubedition.util.DateTime;

public class SmsLog implements Serializable
{
    public DateTime Instant;
    public int EspaceId;
    public int TenantId;
    public int UserId;
    public String Tenant_Path;
    public String Screen_Name;
    public int DLR_Status;
    public String Error_Id;
    /**
     * Typed Object, so serializing an SmsLog also needs the held value to be Serializable.
     */
    public Object Message;

    private static final long serialVersionUID = 1L;

    public SmsLog()
    {
    }

    /**
     * Each parameter goes to the matching field, with tenantPath, screenName, dlrStatus and
     * errorId going to the underscored fields.
     */
    public SmsLog(
            DateTime instant, 
            int espaceId,
            int tenantId,
            int userId,
            String tenantPath,
            String screenName,
            int dlrStatus,
            String errorId,
            Object message)
    {
        Instant = instant;
        EspaceId = espaceId;
        TenantId = tenantId;
        UserId = userId;
        Tenant_Path = tenantPath;
        Screen_Name = screenName;
        DLR_Status = dlrStatus;
        Error_Id = errorId;
        Message = message;
    }

    /**
     * Takes the same arguments as Logger.sendLog.
     */
    public static void Write(Object objectToSend, String type, int priority)
    {
        // Does nothing.
    }

    public static void Write(
            DateTime instant, 
            int espaceId,
            int tenantId,
            int userId,
            String tenantPath,
            String screenName,
            int dlrStatus,
            String errorId,
            Object message)
    {
        // Does nothing.
    }
}
