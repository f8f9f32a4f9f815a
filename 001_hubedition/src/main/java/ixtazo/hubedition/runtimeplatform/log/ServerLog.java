/*
 * Thin static wrapper that writes server-side text to a log4j logger at a chosen or fixed level;
 * the queue classes use it to report their own failures.
 */
package ixtazo.hubedition.runtimeplatform.log;

import org.apache.log4j.Level;

public class ServerLog
{
    public static org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(ServerLog.class);
    
    /**
     * Removes the appenders and sets log to null, so the write methods need log assigned again
     * before further use.
     */
    public static void clearStaticVariables()
    {
        if(log != null)
            log.removeAllAppenders();
        
        log = null;
        ServerLog.serverLog = null;
    }

    public static ServerLog serverLog;
    
    static 
    {
        serverLog = new ServerLog();
    }
    
    public static void write(String text, Level logLevel)
    {
        log.log(logLevel, text);
    }

    public static void writeInfo(String text)
    {
        log.info(text);
    }

    public static void writeError(String text)
    {
        log.error(text);
    }

    public static void writeWarning(String text)
    {
        log.warn(text);
    }
}
