package ixtazo.hubedition.runtimeplatform.listeners;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import ixtazo.hubedition.runtimeplatform.AppInfo;
import ixtazo.hubedition.runtimeplatform.HttpContext;

/**
 * Polling thread that checks every registered file each sleepTime ms and calls that file's
 * listeners when it changes.
 */
public class FileMonitor extends Thread {

	public static final long DEFAULT_TIME = 1000l;
	
	protected long sleepTime;

	protected Hashtable<String, FileStatus> statusList = new Hashtable<String, FileStatus>();
	protected Hashtable<String, ArrayList<FileListener>> listenerList = new Hashtable<String, ArrayList<FileListener>>();
	protected Hashtable<String, ArrayList<String>> keyList = new Hashtable<String, ArrayList<String>>();
    
    protected Map applicationMap;

	
	public FileMonitor(){
		this(DEFAULT_TIME);
	}

	/**
	 * start() runs from the constructor, before any subclass constructor body. It needs "appInfo"
	 * in the application map; without it, start throws after the thread has already started.
	 */
	public FileMonitor(long sleepTime){
		this.sleepTime = sleepTime;
		
		this.start();
	}
	
	/**
	 * Null arguments are ignored. Registering the same key again for a file replaces the earlier
	 * listener. Errors, including those from getFileName, are printed, not thrown.
	 */
	public void addFileListener(String key, FileListener listener){		
		synchronized(statusList){
        	if (key==null || listener==null)
        		return;
        	
        	try{
    	        FileStatus status;
                
    	        String fileName = listener.getFileName();
    	        
    	        status = statusList.get(fileName);
    	        
    			ArrayList keyArray = keyList.get(fileName);
    	        ArrayList listenerArray = listenerList.get(fileName);

    			// The three tables are rebuilt together so their entries for a file stay in step.
    			// The new FileStatus starts from the file's current state, so only later changes
    			// are reported.
    			if(status == null || listenerArray == null || keyArray == null){
        			status = new FileStatus(fileName);
        			
    	        	statusList.put(fileName, status);
    	        	
            		keyArray = new ArrayList();
    	        	keyList.put(fileName,keyArray);

    	    		listenerArray = new ArrayList();	        	        	
        			listenerList.put(fileName,listenerArray);
        		}

    			// keyArray and listenerArray are parallel lists, so removing the same index keeps
    			// them aligned.
    			if (keyArray.contains(key)){
    				int position = keyArray.indexOf(key);
    				
    				keyArray.remove(position);
    				listenerArray.remove(position);
    			}
    				
				keyArray.add(key);
				listenerArray.add(listener);
        	}
        	catch (Throwable t)
        	{
        		t.printStackTrace();
        	}			
		}		
	}
	
	@Override
	public synchronized void start() {
		super.start();

		AppInfo appInfo= (AppInfo)HttpContext.getApplicationMap().get("appInfo");

		eSpaceName =  "ixtazo.hubedition.filemonitor."+appInfo.geteSpaceName()+"."+appInfo.getPtaName();
		
		// This JVM-wide property holds the hash code of the newest monitor for this eSpace and pta
		// name. When a later monitor overwrites it, an older one exits on its next check.
		System.setProperty(eSpaceName, String.valueOf(this.hashCode()));
		
		applicationMap = HttpContext.getApplicationMap();
		
	}	
	
	protected String eSpaceName="";
	
	/**
	 * Clearing eSpaceName makes run return after its current sleep.
	 */
	public void cleanFileMonitor()
	{
		//eliminate the actual application lock...
		eSpaceName="";
		applicationMap=null;		
	}
	
	
	@Override
	public void run() {	
		try{
			//initial nap without anything to process (just to give the other threads a little time)
			Thread.sleep(5*sleepTime);
		}
		catch (InterruptedException ex) {	
			//"interrupt signal" hiccups are ignored...
		}
		
		while (true) {
			try {
				
				//get a copy of the status of all the files being tracked synchronized
				Hashtable<String, FileStatus> statusCopy = new Hashtable<String, FileStatus>();
				// Only the copy is walked, so statusList is not locked during file checks or
				// listener calls.
				synchronized (statusList) {
					statusCopy.putAll(statusList);
				}
				
				//iterate for each File Status
				Enumeration e = statusCopy.keys();
				while (e.hasMoreElements()) {

					//get the Status for the key
					String keyStatus = (String) e.nextElement();
					FileStatus status = statusCopy.get(keyStatus);

					if (status.hasChanged()) {
						
						//Get a copy of the listeners of each file
						Hashtable<String, ArrayList<FileListener>> listeners = new Hashtable<String, ArrayList<FileListener>>();
						// Copied under the lock that addFileListener holds while it changes the lists.
						synchronized (statusList) {
						Enumeration keyIterator = listenerList.keys();
						while (keyIterator.hasMoreElements()){
							String keyListener = (String)keyIterator.nextElement();
 							ArrayList<FileListener> listenerArray= listenerList.get(keyListener);
 							
 							//create a new Array with the old
 							ArrayList<FileListener> listenerCopy= new ArrayList<FileListener>();
 							// Listeners are walked from a copy, so replacing a listener during a
 							// callback does not break the iteration.
 							listenerCopy.addAll(listenerArray);
 							
 							//add to the list
 							listeners.put(keyListener, listenerCopy);
						}
						}
						
 						ArrayList<FileListener> myListenerArray = listeners.get(keyStatus);

 						Iterator<FileListener> it= myListenerArray.iterator();
 						
 						while (it.hasNext()) {
 							FileListener listener = it.next();
							try
							{
								listener.fileChanged(status);
							}
							catch (ThreadDeath t){
								//the thread is being killed, so stop monitoring
								t.printStackTrace();
								return; 
                                
							}
 							catch (Throwable t)
							{
								t.printStackTrace();	
							}
						}
					}
					
				}
				
				//put this thread to sleep
				Thread.sleep(sleepTime);
				
				//Kill this thread if eSpaceName has been invalidated to "" 
				// or if the property was overwritten by another monitor
				if(eSpaceName.equals("")){
					return;
				}
				String threadLock=System.getProperty(eSpaceName);
				
                
				//Check if the FileMonitor was notified that the thread is being unloaded
				if(String.valueOf(this.hashCode()).equals(threadLock)){
					continue;
				}else{
					return;
				}				
			} catch (ThreadDeath t){
				//Notify that the thread is dead 
				return;
			}
			catch (Throwable t)
			{
				// ignore any error but log it
				t.printStackTrace();				
			}

		}
		
	}
	
}
