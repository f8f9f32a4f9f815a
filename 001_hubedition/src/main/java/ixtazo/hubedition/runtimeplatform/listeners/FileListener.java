/*
 * Names a watched file and receives its FileStatus when FileMonitor detects changes.
 */
package ixtazo.hubedition.runtimeplatform.listeners;

public interface FileListener
{
	String getFileName() throws Throwable;
	void fileChanged(FileStatus status) throws Throwable;
}
