/*
 * Tracks one file's existence and last-modified time so a polling caller can detect changes. The
 * constructor records a baseline, and each hasChanged call compares the file against it. On a
 * change it updates the baseline, stores the event in lastEvent and returns true, so each change
 * is reported once. FileMonitor polls it and passes it to listeners, which can read getLastEvent.
 */
package ixtazo.hubedition.runtimeplatform.listeners;

import java.io.File;

public class FileStatus {
	
	protected String fileName;
	protected File file;
	
	protected int status;
	protected long date;
	 
	public static final int NOT_EXISTS = 0;
	public static final int EXISTS = 1;
	
	public static final int FILE_CREATED	= 10;
	public static final int FILE_DELETED	= 11;
	public static final int FILE_MODIFIED	= 12;
	public static final int EXPIRATION_TIME	= 13;

	protected int lastEvent = -1;
	
	public int getLastEvent() {
		return lastEvent;
	}

	/**
	 * 24*3600*1000 = 86,400,000 ms; an unchanged existing file still reports EXPIRATION_TIME once
	 * per interval.
	 */
	protected long expirationTime = 24*3600*1000; //by default expiration time is always 1 day
	
	public FileStatus(String fileName){
		this.fileName = fileName;
		file = new File(this.fileName);
		
		this.initStatus();
	}

	protected void initStatus(){
		if(file.exists()){
			status = EXISTS;
			date = file.lastModified();
			
			long currentDate = System.currentTimeMillis();

			// A file older than one interval gets the current time as its baseline, so its first
			// expiry fires a full interval after construction rather than on the first poll.
			if(date + expirationTime < currentDate){
				date = currentDate;
			}			
		}else{
			status = NOT_EXISTS;
			date = -1;
		}		
	}
	
	public boolean hasChanged(){
		long currentDate;
		
		if(file.exists()){
			if(status == NOT_EXISTS){
				status = EXISTS;
				date = file.lastModified();
				
				lastEvent = FILE_CREATED;
				
				return true;
			}
			
			long lastModificationDate = file.lastModified();
			if(date < lastModificationDate){
				date = lastModificationDate;
				
				lastEvent = FILE_MODIFIED;
				
				return true;
			}
			currentDate = System.currentTimeMillis();
			if(date + expirationTime < currentDate){
				date = currentDate;
				
				lastEvent = EXPIRATION_TIME;
				
				return true;
			}
		}else{
			if(status == EXISTS){
				status = NOT_EXISTS;
				date = -1;
				
				lastEvent = FILE_DELETED;
				
				return true;
			}			
		}
		return false;
	}
	
	public static String eventTypeName(int eventType)
	{
		switch(eventType)
		{
			case FILE_CREATED:	return "FILE_CREATED";
			case FILE_DELETED:	return "FILE_DELETED";
			case FILE_MODIFIED:	return "FILE_MODIFIED";
			case EXPIRATION_TIME:	return "EXPIRATION_TIME";
			default: return "Unknown Event Type";
		}
	}

	public String getName() {
		return fileName;
	}
}
