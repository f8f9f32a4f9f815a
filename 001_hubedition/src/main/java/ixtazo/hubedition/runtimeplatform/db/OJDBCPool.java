package ixtazo.hubedition.runtimeplatform.db;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import oracle.jdbc.pool.OracleConnectionCacheManager;
import oracle.jdbc.pool.OracleDataSource;

import org.apache.log4j.Logger;

/**
 * Exposes per-URL Oracle connection caches through the JDBC Driver interface. Each distinct URL
 * string gets one OJDBCPoolAux, created on first use and kept until releaseAllConnectionPools.
 */
public class OJDBCPool implements Driver {
	
	public static Logger _log;
	
	/**
	 * The logger is created on first use; a value already assigned to the public _log is kept.
	 */
	private static Logger getLog() {
		if (_log == null)
			_log = Logger.getLogger(OJDBCPool.class);
		return _log;
	}
	
	/**
	 * Always false; connect does not consult it.
	 */
	public boolean acceptsURL(String url) throws SQLException {
		return false;
	}
	
	public int getMajorVersion() {
		return 0;
	}
	
	public int getMinorVersion() {
		return 0;
	}
	
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		return null;
	}
	
	public boolean jdbcCompliant() {
		return false;
	}

	public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
	
	/**
	 * The info properties are ignored; user and password are taken from the URL itself.
	 */
	public Connection connect(String url, Properties info) throws SQLException {
		return getConnection(url);
	}
	
	/**
	 * Method to get a connection
	 * @param url	-	The url of the connection
	 * @return		-	The connection Object
	 * @throws SQLException
	 */
	public Connection getConnection(String url) throws SQLException {
		OJDBCPoolAux ops;
		try {
			// Lookup and insert share one lock so concurrent callers with the same URL get the
			// same cache. Building a new cache happens inside the lock, so it also delays callers
			// with other URLs.
			synchronized (instances) {
				ops = instances.get(url);
				if (ops == null) {
					ops = new OJDBCPoolAux(url);
					instances.put(url, ops);
				}
			}
			
			// Only logs at debug level; its own failures are swallowed so they never block getting
			// a connection.
			dumpLog(ops);
			
			Connection c = ops.getDataSource().getConnection();
			if (c == null)
				throw new SQLException("Could not Create a Connection");
			
			return c;
		}
		catch (Exception e)
			{
				// Every failure, including a null connection, is rewrapped; only the original
				// message text is kept, not the cause.
				throw new SQLException("Could not Create a Connection: " + e.getMessage());
			}
	}
	
	/**
	 * Method to close all the connections
	 */
	public void releaseAllConnectionPools() {
		// The map is copied and cleared under the lock, then closed outside it, so new
		// getConnection calls start fresh caches instead of reusing ones being torn down.
		Hashtable<String, OJDBCPoolAux> pools = new Hashtable<String, OJDBCPoolAux>();
		synchronized (instances) {
			pools.putAll(instances);
			instances.clear();
		}
		
		Enumeration<String> urls = pools.keys();
		while (urls.hasMoreElements()) {
			OJDBCPoolAux ops = pools.get(urls.nextElement());
			
			// Each step ignores its own errors so one failing cache does not stop the others from
			// being released.
			try {
				ops.closeConnCache();
			} catch (Throwable t) {}
			
			try {
				ops.connMgr.purgeCache(ops.CACHE_NAME, true);
			} catch (Throwable t) {}

			// A caller still holding this object gets null from getDataSource afterwards.
			ops.CACHE_NAME = null;
			ops.connMgr = null;
			ops.ods = null;
		}
	}
	
	/**
	 * Method to dump the logs.
	 * @param ops - The Aux Object
	 */
	public void dumpLog(OJDBCPoolAux ops) {
		try {
			String mensagem = "[" + ops.CACHE_NAME + "] "
					+ "NumberOfActiveConnections= " + ops.getActiveSize();
			String mensagem2 = "[" + ops.CACHE_NAME + "] "
					+ "NumberOfAvailableConnections= "
					+ ops.getAvailableConnections();

			getLog().debug(mensagem);
			getLog().debug(mensagem2);
		} catch (Exception e) {
		}
	}

	private static OJDBCPool instance = null;

	/**
	 * Method to return the instance of this Objet
	 * @return the instance of this Objet
	 */
	public static synchronized OJDBCPool getInstance() {
		if (instance == null)
			instance = new OJDBCPool();
		return instance;
	}
	
	/**
	 * Set the instance
	 * @param oJDBCpool - The instance of this OJDPool
	 */
	public static synchronized void setInstance(OJDBCPool oJDBCpool) {
		instance = oJDBCpool;
	}

	/**
	 * Keyed by the exact URL string, credentials included; URLs that differ only in spelling get
	 * separate caches.
	 */
	private Hashtable<String, OJDBCPoolAux> instances = new Hashtable<String, OJDBCPoolAux>();

	private static int MAX_LIMIT = 1;
	/**
	 * MIN_LIMIT and INITIAL_LIMIT are passed to every new cache as string properties.
	 */
	private static int MIN_LIMIT = 1;
	private static int INITIAL_LIMIT = 1;

	/**
	 * Owns one OracleDataSource and one named cache registered in the shared
	 * OracleConnectionCacheManager.
	 */
	class OJDBCPoolAux {
		// Cache Name
		public String CACHE_NAME = "CacheSample";

		public OJDBCPoolAux() {
		}

		private OracleConnectionCacheManager connMgr = null;
		private OracleDataSource ods = null;
		
		/**
		 * Constructor
		 * @param url - The url that connects the Base
		 * @throws Exception
		 */
		private OJDBCPoolAux(String url) throws Exception {
			if (ods == null) {
				initializeConnectionCache(url);
			}
		}
		
		/**
		 * Get the Active Connection size
		 * @return  - The active connection size
		 * @throws Exception
		 */
		public int getActiveSize() throws Exception {
			int activeSize = 0;
			
			try {
				activeSize = connMgr.getNumberOfActiveConnections(CACHE_NAME);
			} catch (SQLException e) {
				e.printStackTrace();
				throw new Exception("SQL Error while getting the no of active  connections");
			}
			return activeSize;
		}
		
		/**
		 * Get the number of available Connections
		 * @return - the number of available Connections
		 * @throws Exception
		 */
		public int getAvailableConnections() throws Exception {
			return connMgr.getNumberOfAvailableConnections(CACHE_NAME);
		}

		/**
		 * Get the cache size
		 * @return - the cache size
		 * @throws Exception
		 */
		public int getCacheSize() throws Exception {
			// Active plus available connections, e.g. 1 active and 0 available gives 1.
			return (connMgr.getNumberOfActiveConnections(CACHE_NAME) + connMgr.getNumberOfAvailableConnections(CACHE_NAME));
		}
		
		/**
		 * Get the OracleDataSource
		 * @return the OracleDataSource
		 */
		public OracleDataSource getDataSource() {
			return ods;
		}
		
		/**
		 * Get the Cache max limit
		 * @return - the max limit
		 */
		public int getCacheMaxLimit() {
			return MAX_LIMIT;
		}
		
		/**
		 * Get the Cache properties
		 * @return - the Properties
		 * @throws SQLException
		 */
		public Properties getCacheProperties() throws SQLException {
			return ods.getConnectionCacheProperties();
		}
		
		/**
		 * Close the Connection Cache
		 * @throws SQLException
		 */
		public void closeConnCache() throws SQLException {
			if (ods != null)
				ods.close();
		}
		
		/**
		 * Method to initialize the Connection Cache
		 * @param url - The url that connects to the base
		 * @throws Exception
		 */
		private void initializeConnectionCache(String url) throws Exception {
			// The data source must be built first: createCache needs ods and the CACHE_NAME that
			// configDSConnection sets.
			if (ods == null) {
				try {
					initializeConnectionCacheDataSrc(url);
					
					connMgr = OracleConnectionCacheManager.getConnectionCacheManagerInstance();
					
					Properties cachePro = new Properties();
					cachePro.setProperty("MinLimit", Integer.toString(MIN_LIMIT));
					cachePro.setProperty("InitialLimit", Integer.toString(INITIAL_LIMIT));
					cachePro.setProperty("ConnectionWaitTimeout", "60");
					cachePro.setProperty("InactivityTimeout", "300");
					cachePro.setProperty("PropertyCheckInterval", "60");
					
					connMgr.createCache(CACHE_NAME, ods, cachePro);
				} catch (SQLException e) {
					// Wrapped as plain Exception; only the text of the original error survives.
					throw new Exception("SQL Error while Instantiating Connection Cache : \n"+ e.toString());
				} catch (Exception e) {
					throw new Exception("Exception : \n" + e.toString());
				}
			}
		}
		
		/**
		 * Method to configurate the datasource
		 * @throws Exception
		 */
		private void initializeConnectionCacheDataSrc(String url) throws Exception {
			try {
				ods = new OracleDataSource();
				
				configDSConnection(url);
				
				// Caching is enabled only after the URL and credentials are set, so the cache is
				// created with them.
				ods.setConnectionCachingEnabled(true);
				ods.setConnectionCacheName(CACHE_NAME);
			} catch (SQLException e) {
				e.printStackTrace();
				throw new Exception("SQL Errors = " + e.toString());
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception("Generic Errors = " + e.toString());
			}
		}

		/**
		 * Configurate the ConnectionBD
		 * @param url	-	The url that connects the base
		 */
		private void configDSConnection(String url) throws Exception {
			// Example: "jdbc:oracle:thin:usr/pwd@db:1521:orcl" (or "...@db:1521/orcl", or
			// "...@//db:1521/orcl") splits at the last '/' before the '@' into "jdbc:oracle:thin:usr"
			// and "pwd@db:1521:orcl", giving user "usr" and password "pwd".
			try {
				ods.setURL(url);

				int ultBarra = url.lastIndexOf('/', url.indexOf('@'));

				// If there is no '@', or neither '/' nor '\\' before it, substring(0, -1) throws;
				// the error is printed and thrown, so no cache is made without credentials.
				if (ultBarra == -1)
					ultBarra = url.lastIndexOf('\\', url.indexOf('@'));

				String beforeSlash = url.substring(0, ultBarra);
				String afterSlash = url.substring(ultBarra + 1);
				String usr = beforeSlash.substring(beforeSlash.lastIndexOf(':') + 1);
				String pass = afterSlash.substring(0, afterSlash.indexOf('@'));

				ods.setUser(usr);
				ods.setPassword(pass);
				
				// The user plus the current time in milliseconds keeps cache names for the same
				// user apart.
				CACHE_NAME = "CACHE" + usr + System.currentTimeMillis();
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

}
