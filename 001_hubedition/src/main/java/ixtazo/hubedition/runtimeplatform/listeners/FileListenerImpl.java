/*
 * Base listener holding the watched path fixed at construction; subclasses supply only
 * fileChanged.
 */
package ixtazo.hubedition.runtimeplatform.listeners;

public abstract class FileListenerImpl implements FileListener {
	
	String cacheFile;
	
	public FileListenerImpl(String file)
	{
		cacheFile = file;
	}
	
	public String getFileName() throws Throwable
	{
		return cacheFile;
	}
	
}
