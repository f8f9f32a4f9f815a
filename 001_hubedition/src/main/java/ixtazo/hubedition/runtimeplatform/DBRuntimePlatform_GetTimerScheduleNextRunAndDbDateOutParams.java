/*
 * Plain holder of public fields for a timer's schedule, its next run and a database date.
 */
package ixtazo.hubedition.runtimeplatform;

import ixtazo.hubedition.util.DateTime;

public class DBRuntimePlatform_GetTimerScheduleNextRunAndDbDateOutParams
{

    public DBRuntimePlatform_GetTimerScheduleNextRunAndDbDateOutParams()
    {
    }

    public String schedule;
    public DateTime nextRun;
    public DateTime dbDate;
}
