/*
 * Plain holder of public fields for a cyclic job's last run, running-since time, runner, schedule
 * and next run.
 */
package ixtazo.hubedition.runtimeplatform;

import ixtazo.hubedition.util.DateTime;

public class DBRuntimePlatform_GetCyclicJobForUpdateOutParams
{

    public DBRuntimePlatform_GetCyclicJobForUpdateOutParams()
    {
    }

    public DateTime lastRun;
    public DateTime isRunnSince;
    public String isRunnBy;
    public String schedule;
    public DateTime nextRun;
}
