/*
 * Carries the span computed by calculateNextWeekDaySpan back to nextRun.
 */
package ixtazo.hubedition.runtimeplatform;

import ixtazo.hubedition.util.TimeSpan;

public class RuntimeScheduler_CalculateNextWeekDaySpanOutParams
{
    public TimeSpan timeSpan;


    public RuntimeScheduler_CalculateNextWeekDaySpanOutParams()
    {
    }

}
