/*
 * Receives the next run date that nextRun writes for its caller.
 */
package ixtazo.hubedition.runtimeplatform;

import ixtazo.hubedition.util.DateTime;

public class RuntimeScheduler_NextRunOutParams
{
    public DateTime nextRun;


    public RuntimeScheduler_NextRunOutParams()
    {
    }

}
