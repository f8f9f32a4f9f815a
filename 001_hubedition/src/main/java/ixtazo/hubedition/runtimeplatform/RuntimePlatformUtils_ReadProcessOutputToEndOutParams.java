/*
 * Public flag used as an output value telling whether the process was aborted.
 */
package ixtazo.hubedition.runtimeplatform;

public class RuntimePlatformUtils_ReadProcessOutputToEndOutParams
{
    public boolean processAborted;
}
