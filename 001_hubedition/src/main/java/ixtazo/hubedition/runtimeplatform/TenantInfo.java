/*
 * Holds one tenant's id, name, active flag and a map from SMS entry key to phone number, all read
 * from the runtime database, plus lazily created site properties and two maps tied to them. The
 * constructor resolves the tenant with retries and registers a file-based cache listener. When
 * that file changes, the callback refreshes the active flag and clears Valid, so the next
 * getPhoneNumber reloads the phone map. Invalidating the site properties drops the capture-group
 * and SMS-pattern maps, so their getters hand out fresh empty ones. Phone-map reloads and reads
 * synchronize on the instance.
 */
package ixtazo.hubedition.runtimeplatform;

import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import ixtazo.hubedition.runtimeplatform.db.DbTransaction;
import ixtazo.hubedition.runtimeplatform.db.OSResultSet;
import ixtazo.hubedition.runtimeplatform.listeners.FileListenerImpl;
import ixtazo.hubedition.runtimeplatform.listeners.FileStatus;

public class TenantInfo {
  private int _tenantId;
  private String _tenantName;
  private boolean _tenantActive;
  private Map _phoneNumbers;
  private AppInfo _parentApp;
  private SitePropertiesInfo _siteProperties;
  private Map _sitePropertiesCaptureGroups;
  private Map _dynamicSmsPatterns;
  private Exception _phoneConfigException;
  /**
   * Set once construction and cache registration finish; the cache callback clears it to force a
   * phone-number reload in getPhoneNumber.
   */
  protected boolean Valid;

  public TenantInfo(String tenantName, AppInfo ai) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException {
    this._phoneNumbers = new HashMap();
    this._siteProperties = null;
    this._sitePropertiesCaptureGroups = null;
    this._dynamicSmsPatterns = null;

    this.Valid = false;

    this._parentApp = ai;

    // Up to three lookups, with a 500 ms pause after each one that finds no row. A row whose Id is
    // 0 also ends in the exception below.
    int attempts = 3;
    DbTransaction t = DBTransactionManager.getCurrent().getTransaction();
    OSResultSet result = null;
    try
    {
      // Checked inside the try so the finally still releases the transaction.
      if (tenantName == null)
        throw new Exception("No tenant name given");
      this._tenantId = 0;
      while ((attempts > 0) && (this._tenantId == 0)) {
        result = DBRuntimePlatform.getTenantInfo(t, tenantName, this._parentApp.geteSpaceId());
        if (result.next()) {
          this._tenantActive = result.getBoolean("Is_Active");
          this._tenantName = result.getString("Name");
          this._tenantId = result.getInt("Id");
          break;
        }
        attempts--;
        // Each failed attempt closes its statement before retrying; the finally closes a matched
        // one.
        Statement statement = result.getStatement();
        if (statement != null) {
          statement.close();
        }
        result = null; // closed, so the finally leaves it alone
        Thread.sleep(500L);
      }

      if (this._tenantId == 0) {
        String message = "Could not fetch Tenant Info from DB for tenant named '" + tenantName + "' in eSpace with id '" + this._parentApp.geteSpaceId() + "'";
        throw new Exception(message);
      }

      this._phoneConfigException = null;
    } finally {
      if ((result != null) && 
        (result.getStatement() != null)) {
        result.getStatement().close();
      }
      DBTransactionManager.getCurrent().releaseTransaction(t);
    }
    // Reached only when a tenant id was found, after the transaction has been released.
    initCache();
    this.Valid = true;
  }

  /**
   * Created empty on first use and again after onSitePropertiesInvalidated nulls it; callers get
   * the same map until the next invalidation.
   */
  public Map getSitePropertiesCaptureGroups()
  {
    if (this._sitePropertiesCaptureGroups != null) {
      return this._sitePropertiesCaptureGroups;
    }
    this._sitePropertiesCaptureGroups = new HashMap();
    return this._sitePropertiesCaptureGroups;
  }

  public Map getDynamicSmsPatterns()
  {
    if (this._dynamicSmsPatterns != null) {
      return this._dynamicSmsPatterns;
    }
    this._dynamicSmsPatterns = new HashMap();
    return this._dynamicSmsPatterns;
  }

  /**
   * Registers a listener on cacheFile_t<id>.osc in the cache control folder, under a key holding
   * the tenant id. A change to that file calls tenantInfoRemovedCallback, which registers again.
   */
  private void initCache()
    throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
  {
    HttpContext.insertCacheStatic("tenantInfoRemCondition" + this._tenantId, new FileListenerImpl(AppInfo.getCacheControlPath() + "cacheFile_t" + this._tenantId + ".osc")
    {
      public void fileChanged(FileStatus change) throws Exception {
        TenantInfo.this.tenantInfoRemovedCallback("", "", 0);
      }
    });
  }

  /**
   * Under the instance lock, starts an empty phone map and re-reads only the active flag in a
   * private transaction that is committed even on failure. It then clears Valid so the next
   * getPhoneNumber reloads the numbers. The arguments are not used.
   */
  private void tenantInfoRemovedCallback(String tenantName, Object obj, int reason) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
  {
    synchronized (this) {
      this._phoneNumbers = new HashMap();

      DbTransaction t = DBTransactionManager.getCurrent().getPrivateTransaction();
      OSResultSet result = null;
      try
      {
        result = DBRuntimePlatform.getTenantActive(t, this._tenantId);
        if (result.next())
          this._tenantActive = result.getBoolean("Is_Active");
      }
      finally {
        if ((result != null) && 
          (result.getStatement() != null)) {
          result.getStatement().close();
        }
        DBTransactionManager.getCurrent().commitTransaction(t);
      }

      this.Valid = false;
      initCache();
    }
  }

  public AppInfo getApp()
  {
    return this._parentApp;
  }

  public int getId() {
    return this._tenantId;
  }

  public String getName() {
    return this._tenantName;
  }

  public boolean isIsActive() {
    return this._tenantActive;
  }

  public Exception getPhoneConfigException() {
    return this._phoneConfigException;
  }

  /**
   * Uses two transactions so the phone query on t2 can run while t1's result set of entries is
   * still open. The exception field is reset first and then holds the last entry lacking a phone,
   * whose key is still stored with a null value. A repeated SS_Key keeps the last number seen.
   */
  public void loadPhoneNumbers() throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException {
    DbTransaction t1 = DBTransactionManager.getCurrent().getTransaction();
    DbTransaction t2 = DBTransactionManager.getCurrent().getTransaction();
    OSResultSet result = null;
    this._phoneConfigException = null;
    try
    {
      for (result = DBRuntimePlatform.getSMSEntriesInfo(t1, this._parentApp.geteSpaceId()); result.next(); ) {
        String phoneNumber = RuntimePlatformUtils.trimOracleSingleSpace((String)DBRuntimePlatform.getPhoneNumber(t2, result.getInt("id"), getId()));
        if (phoneNumber == null) {
          this._phoneConfigException = new Exception("Virtual phone not configured for entry " + result.getString("Name") + " (eSpace " + this._parentApp.geteSpaceName() + ", Tenant " + getName() + ")");
        }

        if (this._phoneNumbers.containsKey(result.getString("SS_Key")))
          this._phoneNumbers.remove(result.getString("SS_Key"));
        this._phoneNumbers.put(result.getString("SS_Key"), phoneNumber);
      }
    } finally {
      if ((result != null) && 
        (result.getStatement() != null)) {
        result.getStatement().close();
      }
      // Released in the reverse order of acquisition.
      DBTransactionManager.getCurrent().releaseTransaction(t2);
      DBTransactionManager.getCurrent().releaseTransaction(t1);
    }
  }

  /**
   * Created once. The anonymous handler reaches the tenant through setTenant, which returns the
   * handler so it can be built and registered in one expression, and it forwards invalidations to
   * onSitePropertiesInvalidated.
   */
  public SitePropertiesInfo getSiteProperties() throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, ParseException, SQLException {
    if (this._siteProperties == null) {
      this._siteProperties = new SitePropertiesInfo(this);
      SitePropertiesInfoEventHandler eventHandler = new SitePropertiesInfoEventHandler()
      {
        TenantInfo tenant;

        public SitePropertiesInfoEventHandler setTenant(TenantInfo tenant) {
          this.tenant = tenant;
          return this;
        }

        public void sitePropertiesInfo(Object sender, Object args) throws Exception
        {
          this.tenant.onSitePropertiesInvalidated(sender, args);
        }
      }
      .setTenant(this);
      this._siteProperties.SitePropertiesInvalidated.addListener(eventHandler);
    }
    return this._siteProperties;
  }

  public String getPhoneNumber(String ssKey) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException {
    // Double-checked: the outer test skips the lock on the common path, and the inner one stops
    // two threads that both saw Valid false from reloading twice.
    if (!this.Valid) {
      synchronized (this) {
        if (!this.Valid) {
          loadPhoneNumbers();
          initCache();
          this.Valid = true;
        }
      }
    }
    // An unknown key reloads everything on each call. A key stored with a null phone counts as
    // present and is not reloaded. The lock keeps reads and reloads apart.
    synchronized (this) {
      if (!this._phoneNumbers.containsKey(ssKey)) {
        loadPhoneNumbers();
      }
      return (String)this._phoneNumbers.get(ssKey);
    }
  }

  private void onSitePropertiesInvalidated(Object sender, Object args) {
    this._sitePropertiesCaptureGroups = null;
    this._dynamicSmsPatterns = null;
  }

  /**
   * Empties and drops the phone map, the app reference, the site properties, both derived maps and
   * the phone error; the id, name and active flag are kept.
   */
  public void clearTenantInfo() {
    if (this._phoneNumbers != null) {
      this._phoneNumbers.clear();
      this._phoneNumbers = null;
    }

    this._parentApp = null;

    if (this._siteProperties != null) {
      this._siteProperties.clearSitePropertiesInfo();
      this._siteProperties = null;
    }

    if (this._sitePropertiesCaptureGroups != null) {
      this._sitePropertiesCaptureGroups.clear();
      this._sitePropertiesCaptureGroups = null;
    }
    if (this._dynamicSmsPatterns != null) {
      this._dynamicSmsPatterns.clear();
      this._dynamicSmsPatterns = null;
    }

    this._phoneConfigException = null;
  }
}
