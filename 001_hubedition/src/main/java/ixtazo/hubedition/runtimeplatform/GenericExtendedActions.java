/*
 * Runtime actions for permissions, tenant management, auditing, billing and site properties, plus
 * client-certificate, integrated-security and inbound-SMS queries that return fixed empty answers
 * or throw. Permission checks and changes for the session's own user keep a cache in the session's
 * Permissions map keyed "key_area", and reach the database through DBRuntimePlatform on
 * transactions from DBTransactionManager. Tenant operations go through a remote compiler service
 * located by validateCompilerServiceSettings, and turn the first error message it returns into an
 * exception.
 */
package ixtazo.hubedition.runtimeplatform;

import java.math.BigDecimal;
import java.rmi.Naming;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import ixtazo.hubedition.ICompiler;
import ixtazo.hubedition.ICompilerIntOutput;
import ixtazo.hubedition.runtimeplatform.db.DbCommand;
import ixtazo.hubedition.runtimeplatform.db.DbTransaction;
import ixtazo.hubedition.runtimeplatform.db.OSResultSet;
import ixtazo.hubedition.runtimeplatform.log.GeneralLog;
import ixtazo.hubedition.runtimeplatform.log.GeneralLogType;
import ixtazo.hubedition.util.ArrayUtils;
import ixtazo.hubedition.util.DateTime;
import ixtazo.hubedition.util.DateTimeFormatInfo;
import ixtazo.hubedition.util.LocaleUtils;
import ixtazo.hubedition.util.Settings;
import ixtazo.hubedition.util.StringUtils;

public class GenericExtendedActions
{
    /**
     * Returns whether userId holds permission key in area; 0 means the session's UserID, whose
     * answers are cached in the session, while checks for other users always go to the database.
     */
    public static boolean check(HeContext ctx, String key, int userId, int area) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
    {
        boolean allow = false;

        if(userId == 0)
            userId = (int)ctx.getSession().get("UserID");
        if (userId == (int)ctx.getSession().get("UserID"))
        {
            // Cache entries are keyed key + "_" + area, e.g. key "Admin" and area 5 give
            // "Admin_5"; a missing entry means the permission was never resolved, not that it is
            // denied.
            if ((ctx.getSession().Permissions.get(key + "_" + area) == null))
            {
                String commandText = "SELECT SS_Key FROM OSSYS_Permission_Area, OSSYS_User_Permission " +
                                     "WHERE Tenant_Id = @Tenant_Id AND User_Id = @User_Id AND Permission_Area_Id = OSSYS_Permission_Area.\"ID\" AND SS_Key = @key AND Espace_Id = @Espace_Id";
                DbCommand dbCommand = DBHelper.createCommand(DBTransactionManager.getCurrent().getMainTransaction(), commandText);
                dbCommand.getParameters().clear();
					DBHelper.addParameter(dbCommand,"@Tenant_Id", Types.INTEGER, new Integer(ctx.getAppInfo().getTenant().getId()) );
					DBHelper.addParameter(dbCommand,"@User_Id", Types.INTEGER, new Integer(userId) );
					DBHelper.addParameter(dbCommand,"@key", Types.VARCHAR, key );
					DBHelper.addParameter(dbCommand,"@Espace_Id", Types.INTEGER, new Integer(area) );
					
                dbCommand.setCommandText(commandText);
                OSResultSet ds = null;
                try{
                	ds = DBHelper.executeReader(dbCommand, "GenericExtendedActions (check permission areas)", true);
                	// Each matching row caches true and sets allow; with no rows nothing is cached
                	// and false is returned, so the next call for this key queries again.
                	while(ds.next()){
                		String newkey = ds.getString(1);
                		ctx.getSession().Permissions.put(newkey + "_" + area, new Boolean(true));
                		allow = true;
                	}
				}finally {
					// Closing the result set's statement in finally frees the database statement
					// even when reading a row throws.
					if (ds != null) {
						Statement st = ds.getStatement();
						if (st != null) {
							st.close();
						}
					}
				}
            }
            else
                allow = (boolean)ctx.getSession().Permissions.get(key + "_" + area);
        }
        else
        {
            int tenantId = ctx.getAppInfo().getTenant().getId();
            DbTransaction tran = DBTransactionManager.getCurrent().getTransaction();

            try
            {
                // The user must exist exactly once; zero or several matches raise "Invalid User
                // Id" before any permission lookup.
                if (Integer.parseInt(DBRuntimePlatform.getNumUsersWithId(tran, userId).toString().trim()) != 1)
                    throw new Exception("Invalid User Id");

                // Unlike the session-user path, this result is not cached.
                allow = Integer.parseInt(DBRuntimePlatform.getNumUserPermissions(tran, userId, tenantId, area, key).toString().trim()) >= 1;
            }
            finally
            {
                DBTransactionManager.getCurrent().releaseTransaction(tran);
            }
        }

        return allow;
    }

    /**
     * Grants key in area. For the session user (userId 0 or equal to the session's UserID) the
     * cache entry becomes true at once and userId becomes the session user; a database row is
     * added only when destroyOnLogout is false and the resolved user id is not 0.
     */
    public static void grant(HeContext ctx, String key, boolean destroyOnLogout, int userId, int area) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
    {
        if ((userId == 0) || (userId == (int)ctx.getSession().get("UserID")))
        {
            ctx.getSession().Permissions.put(key + "_" + area, new Boolean(true));
            userId = (int)ctx.getSession().get("UserID");
        }
        
        // The grant is written to the database only when destroyOnLogout is false. Otherwise it
        // exists only in the session cache.
        if (!destroyOnLogout)
        {
            int tenantId = ctx.getAppInfo().getTenant().getId();
            if (userId != 0)
            {
                DbTransaction dbTran = DBTransactionManager.getCurrent().getMainTransaction();
                try
                {
                    if ((Integer.parseInt(DBRuntimePlatform.getNumUsersWithId(dbTran, userId).toString().trim()) != 1))
                        throw new Exception("Invalid User Id");

                    // The key and area are resolved to a permission area id first; a row is
                    // inserted only if the user has none for it, so granting twice stores one row.
                    int permissionAreaId  = Integer.parseInt(DBRuntimePlatform.getPermissionsAreaId(dbTran, area, key).toString().trim());

                    if (Integer.parseInt(DBRuntimePlatform.getNumUserPermissions(dbTran, userId, tenantId, permissionAreaId).toString().trim()) == 0)
                    	DBRuntimePlatform.createUserPermission(dbTran, userId, tenantId, permissionAreaId);
                }
                finally
                {
                    DBTransactionManager.getCurrent().releaseTransaction(dbTran);
                }
            }
        }
    }

    /**
     * Mirrors grant: the session user's cache entry becomes false, which check then returns
     * without querying, and the stored row is deleted only when destroyOnLogout is false and the
     * resolved user id is not 0.
     */
    public static void revoke(HeContext ctx, String key, boolean destroyOnLogout, int userId, int area) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
    {
        if ((userId == 0) || (userId == (int)ctx.getSession().get("UserID")))
        {
            ctx.getSession().Permissions.put(key + "_" + area, new Boolean(false));
            userId = (int)ctx.getSession().get("UserID");
        }
        
        // The database row is deleted only when destroyOnLogout is false.
        if (destroyOnLogout)
            return;

        if (userId != 0)
        {
            int tenantId = ctx.getAppInfo().getTenant().getId();
            DbTransaction dbTran = DBTransactionManager.getCurrent().getMainTransaction();
            try
            {
            	// The user must be counted exactly once; any other count aborts with "Invalid User
            	// Id" before the delete runs.
            	if ((Integer.parseInt(DBRuntimePlatform.getNumUsers(dbTran, userId).toString().trim()) != 1)) 
            		throw new Exception("Invalid User Id");

                DBRuntimePlatform.deleteUserPermission(dbTran, userId, tenantId, area, key);
				
            }
            finally
            {
                DBTransactionManager.getCurrent().releaseTransaction(dbTran);
            }
        }
    }

    /**
     * Asks the compiler service to deploy tenantId on behalf of the session's user name; if the
     * returned messages include any error, the first one is thrown as "Message: Detail" and later
     * ones are dropped.
     */
    public static void tenantDeploy(HeContext ctx, int tenantId) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
    {
        HEMessageArrayList heMessageArrayList = new HEMessageArrayList();

        ArrayUtils.addAll(heMessageArrayList, validateCompilerServiceSettings().deployTenant(tenantId, ctx.getSession().getUserName()));

        // keep only the error messages
        HEMessageArrayList errors = heMessageArrayList.filter(HEMessageType.Error);

        if (errors.size() > 0)
        	throw new Exception(((HEMessage) errors.get(0)).Message + ": " + ((HEMessage) errors.get(0)).Detail);
    }

    /**
     * Creates a tenant through the compiler service and returns the id it reports; any error
     * message in the reply raises an exception instead, so the id is returned only when no errors
     * came back.
     */
    public static int createTenant(HeContext ctx, String name, String description) throws Exception
    {
        int newTenantId = 0;

        HEMessageArrayList heMessageArrayList = new HEMessageArrayList();
        ICompilerIntOutput compilerIntOutput = validateCompilerServiceSettings().createTenant(name, description);

        HEMessageArrayList heMessages = compilerIntOutput.HEMessage;
        newTenantId = compilerIntOutput.IntValue;

        ArrayUtils.addAll(heMessageArrayList, heMessages);

        // keep only the error messages
        HEMessageArrayList errors = heMessageArrayList.filter(HEMessageType.Error);

        if (errors.size() > 0)
        	throw new Exception(((HEMessage) errors.get(0)).Message + ": " + ((HEMessage) errors.get(0)).Detail);

        return newTenantId;
    }

    public static void tenantRedeploy(HeContext ctx, int tenantId) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
    {
        // A tenantId of 0 means the tenant of the running application.
        if (tenantId == 0)
            tenantId = ctx.getAppInfo().getTenant().getId();

        HEMessageArrayList heMessageArrayList = new HEMessageArrayList();

        // Redeploying here asks the service to invalidate the tenant's cache, and the reply is
        // checked for errors as in tenantDeploy.
        ArrayUtils.addAll(heMessageArrayList, validateCompilerServiceSettings().tenantInvalidateCache(tenantId));
        
        // keep only the error messages
        HEMessageArrayList errors = heMessageArrayList.filter(HEMessageType.Error);

        if (errors.size() > 0)
        	throw new Exception(((HEMessage) errors.get(0)).Message + ": " + ((HEMessage) errors.get(0)).Detail);
    }

    /**
     * Builds the compiler service client from three machine settings, throwing a named error for
     * whichever is missing or invalid first, and returns only a looked-up, non-null stub.
     */
    private static ICompiler validateCompilerServiceSettings() throws Exception
    {
        if ((Settings.get("CompilerService.Uri") == null) || (StringUtils.equals(Settings.get("CompilerService.Uri"),"")))
            throw new Exception("Invalid or missing CompilerService.Uri in machine.conf");

        // The port must be present, start with a digit and not parse to 0; a value such as "12a"
        // passes the digit test but then fails to parse, throwing NumberFormatException instead of
        // the port message.
        if ((Settings.get("CompilerService.Port") == null) || (!Character.isDigit(Settings.get("CompilerService.Port").charAt(0))) || (Integer.parseInt(Settings.get("CompilerService.Port").trim()) == 0))
            throw new Exception("Invalid or missing CompilerService.Port in machine.conf");

        if ((Settings.get("CompilerService.HostName") == null) || (StringUtils.equals(Settings.get("CompilerService.HostName"), "")))
            throw new Exception("Invalid or missing CompilerService.HostName in machine.conf");

        ICompiler iCompiler = null;
        try
        {
            iCompiler = (ICompiler)Naming.lookup("rmi" + "://" + Settings.get("CompilerService.HostName") + ":" +
                                  Settings.get("CompilerService.Port") + "/" + Settings.get("CompilerService.Uri"));
        }
        catch (Exception ex)
        {
            // Lookup failures of any kind are discarded here and surface below as the
            // could-not-locate message naming the URI and host.
            iCompiler = null;
        }

        if (iCompiler == null)
            throw new Exception("Could not locate service " + Settings.get("CompilerService.Uri") + " on server " + Settings.get("CompilerService.HostName"));

        return iCompiler;
    }

    /**
     * Session key under which audit counts how many messages it has logged.
     */
    public static String ReqAuditCountSessionName = "__reqAuditCount__";

    /**
     * Writes message and parameters to the general log as a USER entry tagged with the session,
     * eSpace, tenant and user ids, unless the application disallows auditing.
     */
    public static void audit(HeContext ctx, String message, String parameters) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
    {
    	if (!ctx.getAppInfo().Properties.isAllowAuditing())
            return;
    	
        final int ReqAuditCountLimit = 3000;

        int reqAuditCount = 0;

        if (ctx.getSession().get(ReqAuditCountSessionName) == null)
        	ctx.getSession().put(ReqAuditCountSessionName, new Integer(reqAuditCount));

        reqAuditCount = (int)ctx.getSession().get(ReqAuditCountSessionName);

        // The counter caps output: counts 0 to 2999 log the given message, count 3000 logs a
        // notice that the limit was exceeded instead, and from 3001 on nothing is logged.
        if (reqAuditCount > ReqAuditCountLimit)
            return;

        if (reqAuditCount == ReqAuditCountLimit)
            message = "The maximum number (" + ReqAuditCountLimit + ") of allowed Audits per request has been exceeded. No more Audit messages will be logged in current request.";

        // audits are logged with the USER log type
        (new GeneralLog()).write(new DateTime(), ctx.getSession().getSessionID(), ctx.getAppInfo().geteSpaceId(), ctx.getAppInfo().getTenant().getId(), (int)ctx.getSession().get("UserID"), message, GeneralLogType.toString(GeneralLogType.USER), parameters, "");
        
        // The counter is advanced only after the write returns, so a write that throws does not
        // use up the limit.
        ctx.getSession().put(ReqAuditCountSessionName, new Integer(reqAuditCount+1));
        
    }

    /**
     * Stores one billing record with the current time, the session's id, user and MSISDN, and the
     * application's tenant and eSpace, releasing the main transaction afterwards even if the
     * insert fails.
     */
    public static void billing(HeContext ctx, String eventId, String eventInstanceId, String eventInstanceDetails, String originExternalId, BigDecimal chargeToAddQuantity, String chargeToAddCurrencyCode, String attribute1, String attribute2, String attribute3, String attribute4, String attribute5, String attribute6, String attribute7, String attribute8) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
    {
        DbTransaction tran = DBTransactionManager.getCurrent().getMainTransaction();
        try
        {
			DBRuntimePlatform.createBilling(tran, new DateTime(), ctx.getSession().getSessionID(), (int)ctx.getSession().get("UserID"),
												ctx.getAppInfo().getTenant().getId(), ctx.getAppInfo().geteSpaceId(), eventId, (String)ctx.getSession().get("MSISDN")
												, eventInstanceId, eventInstanceDetails, originExternalId, chargeToAddQuantity, chargeToAddCurrencyCode,
												  attribute1, attribute2, attribute3, attribute4, attribute5, attribute6, attribute7, attribute8);

		} finally {
            DBTransactionManager.getCurrent().releaseTransaction(tran);
        }
    }

    /**
     * Updates site property key to serverValue for a target chosen from value: value is split on
     * '.', and a single part or a first part equal to the running eSpace's name keeps the current
     * tenant and eSpace, while e.g. "Other.Prop" uses the running ids that getRunningIDs finds for
     * the eSpace named "Other".
     */
    public static void changeSiteProperty(HeContext ctx, String key, String value, Object serverValue) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException
    {
        String values[] = StringUtils.split(value, '.');

        DbTransaction tran = DBTransactionManager.getCurrent().getMainTransaction();
        try
        {
        	int targetTenantId;
        	int targetEspaceId;
            if((values.length == 1) || (StringUtils.equals(values[0], ctx.getAppInfo().geteSpaceName())))
            {
            	targetTenantId = ctx.getAppInfo().getTenant().getId();
            	targetEspaceId = ctx.getAppInfo().geteSpaceId();
            }
            else
            {
            	RuntimePlatformUtils_GetRunningIDsOutParams outIDs = new RuntimePlatformUtils_GetRunningIDsOutParams();
            	RuntimePlatformUtils.getRunningIDs(DBRuntimePlatform.getEspaceId(tran, values[0]), outIDs);
            	targetTenantId = outIDs.tenantId;
            	targetEspaceId = outIDs.eSpaceId;
            }

            String siteValue;

            // The stored text is normalized: dates as "yyyy-MM-dd HH:mm:ss" in en-US, decimals
            // through decimalToText, anything else through toString, which throws
            // NullPointerException on a null serverValue.
            if (DateTime.class.isInstance(serverValue))
            {
            	siteValue = (new DateTimeFormatInfo()).format("yyyy-MM-dd"+" HH:mm:ss", (DateTime)serverValue, LocaleUtils.createLocale("en-US"));
            }
            else if (BigDecimal.class.isInstance(serverValue))
            {
            	siteValue = BuiltInFunction.decimalToText((BigDecimal)serverValue);
            }
            else
                siteValue = serverValue.toString();

            Object propertyId = DBRuntimePlatform.getSitePropertyId(tran, key, targetEspaceId);
            // A key with no property id for the target eSpace aborts the update with an exception,
            // and the finally block still releases the transaction.
            if (propertyId == null)
            	throw new Exception("Could not find property '"+ key +"' or non customizable entity.");
            
        	DBRuntimePlatform.updateSiteProperty(tran, Integer.parseInt(propertyId.toString().trim()),
        													targetTenantId, siteValue);
        }
        finally
        {
            DBTransactionManager.getCurrent().releaseTransaction(tran);
        }
    }

    public static boolean integratedSecurityCheckRole(HeContext ctx, String roleName)
    {
        // Not supported; always false
        return false;
    }


    /**
     * Reports no integrated-security identity: an empty user name and every flag false.
     */
    public static void integratedSecurityGetDetails(HeContext ctx, GenericExtendedActions_IntegratedSecurityGetDetailsOutParams outParams)
    {
        outParams.Username = "";
        outParams.isGuest = false;
        outParams.isSystem = false;
        outParams.isAnonymous = false;
        outParams.isAuthenticated = false;
    }

    /**
     * Always throws, leaving outParams untouched.
     */
    public static void inboundSmsGetDetails(HeContext ctx, GenericExtendedActions_InboundSmsGetDetailsOutParams outParams) throws Exception
    {
        throw new Exception("Runtime is not processing an inbound SMS");
    }

    /**
     * Reports that no client certificate is present: empty strings, zero flags, false booleans and
     * null dates from nullDate.
     */
    public static void clientCertificateGetDetails(HeContext ctx, GenericExtendedActions_ClientCertificateGetDetailsOutParams outParams)
    {
        outParams.cookie = "";
        outParams.flags = 0;
        outParams.isPresent = false;
        outParams.issuer = "";
        outParams.isValid = false;
        outParams.serialNumber = "";
        outParams.serverIssuer = "";
        outParams.serverSubject = "";
        outParams.subject = "";
        outParams.validFrom = BuiltInFunction.nullDate();
        outParams.validUntil = BuiltInFunction.nullDate();
    }

    /**
     * Returns an empty string for any certificate field name.
     */
    public static String clientCertificateGetValue(HeContext ctx, String name)
    {
        return "";
        
    }
    /**
     * Switches the context's culture to the locale built from value, e.g. a tag such as "en-US".
     */
    public static void setCurrentLocale(HeContext ctx, String value) {
    	ctx.setCurrentCulture(LocaleUtils.createLocale(value));
    }
}
