/*
 * Carries the span computed by calculateNextDayOfMonthSpan back to its caller.
 */
package ixtazo.hubedition.runtimeplatform;

import ixtazo.hubedition.util.TimeSpan;

public class RuntimeScheduler_CalculateNextDayOfMonthSpanOutParams
{
    public TimeSpan timeSpan;


    public RuntimeScheduler_CalculateNextDayOfMonthSpanOutParams()
    {
    }

}
