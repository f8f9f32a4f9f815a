/*
 * Priorities span the JMS range 0 to 9; the record classes pass them to Logger.sendLog, which sets
 * them on each queued message.
 */
package ixtazo.hubedition.runtimeplatform.log;

public class MessagePriority
{
    public static final int Highest = 9;
    public static final int VeryHigh = 7;
    public static final int High = 6;
    public static final int AboveNormal = 5;
    public static final int Normal = 4;
    public static final int Low = 2;
    public static final int VeryLow = 1;
    public static final int Lowest = 0;
}
