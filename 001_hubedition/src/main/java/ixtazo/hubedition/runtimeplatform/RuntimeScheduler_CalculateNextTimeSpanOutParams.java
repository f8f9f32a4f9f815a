/*
 * Carries the span computed by calculateNextTimeSpan back to nextRun.
 */
package ixtazo.hubedition.runtimeplatform;

import ixtazo.hubedition.util.TimeSpan;

public class RuntimeScheduler_CalculateNextTimeSpanOutParams
{
    public TimeSpan timeSpan;


    public RuntimeScheduler_CalculateNextTimeSpanOutParams()
    {
    }

}
