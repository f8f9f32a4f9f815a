/*
 * Caches an eSpace's configuration rows as a name-to-value map and answers boolean settings from
 * it. The constructor loads the rows from the database and registers a cache entry that watches a
 * per-eSpace file. When that file changes, the callback only sets Valid to false. The next
 * getBoolProp then reloads the map under the object lock and registers the watcher again.
 */
package ixtazo.hubedition.runtimeplatform;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import ixtazo.hubedition.runtimeplatform.db.DbTransaction;
import ixtazo.hubedition.runtimeplatform.db.OSResultSet;
import ixtazo.hubedition.runtimeplatform.listeners.FileListenerImpl;
import ixtazo.hubedition.runtimeplatform.listeners.FileStatus;
import ixtazo.hubedition.util.StringUtils;

public class EspaceProperties {
	Map m_eSpaceProperties = new HashMap();
	AppInfo m_parentInfo;
	/**
	 * False until a load finishes, and false again after the watched file changes.
	 */
	protected boolean Valid = false;

	public EspaceProperties(AppInfo parentInfo)
			throws Exception, IllegalAccessException, IllegalArgumentException,
			InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess,
			InvalidReleaseException, SQLException {
		m_parentInfo = parentInfo;
		loadProperties();
		initCache();
		Valid = true;
	}

	public boolean isAllowAuditing() throws Exception, IllegalAccessException, IllegalArgumentException,
			InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess,
			InvalidReleaseException, SQLException {		
		// Defaults to true when the row is absent.
		return getBoolProp("AllowAuditing", true);		
	}

	public boolean isRemoteShowStack() throws Exception, IllegalAccessException, IllegalArgumentException,
			InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess,
			InvalidReleaseException, SQLException {
		return getBoolProp("RemoteShowStack", false);		
	}

	/**
	 * Borrows the current DBTransactionManager transaction and always releases it, closing the
	 * result set's statement first. Values are trimmed with trimOracleSingleSpace, and a repeated
	 * name keeps the value of its last row.
	 */
	private void loadProperties() throws Exception, IllegalAccessException, IllegalArgumentException,
			InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess,
			InvalidReleaseException, SQLException {
		DbTransaction t = DBTransactionManager.getCurrent().getTransaction();
		OSResultSet values = null;
		try {
			values = DBRuntimePlatform.getEspaceConfigInfo(t, m_parentInfo.geteSpaceId());
			while(values.next()) {
				String key = values.getString("Name");
				String val = RuntimePlatformUtils.trimOracleSingleSpace(values.getString("Val"));
				if(!m_eSpaceProperties.containsKey(key)) {
					m_eSpaceProperties.put(key, val);
				} else {
					m_eSpaceProperties.put(key, val);
				}
			}
		} finally {
			if (values != null) {
				Statement s = values.getStatement();
				if (s != null) s.close();
			}
			DBTransactionManager.getCurrent().releaseTransaction(t);
		}
	}
	
	/**
	 * Both the key and the file name include the eSpace id, so each eSpace gets its own watcher;
	 * the listener ignores the file status it is given.
	 */
	public void initCache() {
	    HttpContext.insertCacheStatic("eSpacePropertiesRemCondition" + m_parentInfo.geteSpaceId(), 
	        new FileListenerImpl(AppInfo.getCacheControlPath() + "cacheFile_e" + m_parentInfo.geteSpaceId() + ".osc") {
	          public void fileChanged(FileStatus status) throws Exception {
	            eSpacePropertiesRemovedCallback("","",0);
	          }
	        });
	    
	}	

	private boolean getBoolProp(String key, boolean defaultVal) throws Exception, IllegalAccessException,
			IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException,
			InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException {
		if(!Valid) {
			synchronized (this) {
				//Check again, in case of thread waited
				if(!Valid) {
					// rows deleted since the last load must not keep their old values
					m_eSpaceProperties.clear();
					loadProperties();					
					initCache();
					Valid = true;
				}
			}
		}		
		// Only the text true, in any case, gives true: True gives true, yes gives false, and an
		// absent key gives defaultVal.
		if(m_eSpaceProperties.containsKey(key)) {
			return StringUtils.equals(((String)m_eSpaceProperties.get(key)).toLowerCase(), "true") ;
		} else 
			return defaultVal;
	}
	
	/**
	 * Only marks the values stale. The map keeps its entries until the next read reloads it afresh.
	 */
	private void eSpacePropertiesRemovedCallback(String key, Object obj, int reason) {
		synchronized (this) {
			Valid = false;
		}
	}

	/**
	 * Meant as the last call: a reload after it would read the eSpace id through the parent, which
	 * is now null.
	 */
	public void clearEspaceProperties() {
		m_parentInfo = null;
		if(m_eSpaceProperties != null) {
			m_eSpaceProperties.clear();
		}
	}

}
