/*
 * Carries the run date from calculateNextWeekdayOfMonthSpan back to nextRun.
 */
package ixtazo.hubedition.runtimeplatform;

import ixtazo.hubedition.util.DateTime;

public class RuntimeScheduler_CalculateNextWeekdayOfMonthSpanOutParams
{
    public DateTime nextRun;


    public RuntimeScheduler_CalculateNextWeekdayOfMonthSpanOutParams()
    {
    }

}
