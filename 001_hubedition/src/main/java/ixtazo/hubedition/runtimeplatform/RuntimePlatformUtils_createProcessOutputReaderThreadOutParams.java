/*
 * Public field used as an output value holding a created reader thread.
 */
package ixtazo.hubedition.runtimeplatform;

public class RuntimePlatformUtils_createProcessOutputReaderThreadOutParams
{
    public Thread thread;
}
