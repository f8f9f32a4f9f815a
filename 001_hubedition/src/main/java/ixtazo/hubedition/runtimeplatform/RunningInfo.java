package ixtazo.hubedition.runtimeplatform;

import java.lang.reflect.Method;
import java.sql.SQLException;

import ixtazo.hubedition.runtimeplatform.db.DbTransaction;
import ixtazo.hubedition.util.ClassUtils;
import ixtazo.hubedition.util.LogUtils;
import ixtazo.hubedition.util.StringUtils;

/**
 * Holds process-wide identity for the running eSpace and registers assemblies, dependencies and
 * entry points through DBRuntimePlatform. The static initializer runs once, on first use of the
 * class. It fills EspaceName, PAName, espaceId and, when PAName is set, userId, inside a private
 * transaction that is committed even on failure. Any exception there is only logged, so a failed
 * lookup leaves the remaining fields null or 0. The register methods and reset scope their
 * database work by the areaId field, and unlike the initializer they let database exceptions reach
 * the caller.
 */
public class RunningInfo {
    public static String EspaceUID;
    public static String EspaceName;
    public static String PAName;		// Provider Application Name

    protected static int espaceId;
    protected static int espaceRunningId;
    protected static int userId;
    protected static int areaId;

    static {
        try {
            DbTransaction transaction = DBTransactionManager.getCurrent().getPrivateTransaction();
            try {
                AppInfo appInfo = AppInfo.getAppInfo();

                if (appInfo == null) {
                    DebuggerDebugger.writeMsg("ERROR: GetAppInfo() returned null");
                } else {
                    EspaceName = appInfo.geteSpaceName();
                    DebuggerDebugger.writeMsg("RunningInfo.EspaceName = " + EspaceName);
                    PAName = appInfo.getPtaName();

                    // An empty provider name is normalized to null, so the user lookup below only
                    // runs for a non-empty name.
                    if (StringUtils.equals(PAName, "")) {
                        PAName = null;
                    }

                    DebuggerDebugger.writeMsg("RunningInfo.PAName = " + PAName);

                    espaceId = DBRuntimePlatform.getEspaceId(transaction, EspaceName);

                    DebuggerDebugger.writeMsg("RunningInfo.espaceId = " + espaceId);

                    if (PAName != null) {
                        // The user is looked up in the ServiceCenter tenant
                        int scTenantId = Integer.parseInt(DBRuntimePlatform.getTenantIdByName(transaction, "ServiceCenter", "ServiceCenter").toString().trim());

                        DebuggerDebugger.writeMsg("scTenantId = " + scTenantId);

                        userId = DBRuntimePlatform.getUserId(transaction, scTenantId, PAName);

                        DebuggerDebugger.writeMsg("RunningInfo.userId = " + userId);
                    }
                }
            } finally {
                // The private transaction is committed whether the lookups succeeded or threw. An
                // exception from the commit itself is also caught and logged below.
                DBTransactionManager.getCurrent().commitTransaction(transaction);
            }
        } catch (Exception ex) {
            DebuggerDebugger.writeMsg("An exception ocurred during RunningInfo initialization: " + ex.getMessage());
            DebuggerDebugger.writeMsg(LogUtils.getStackTrace(ex));
        }
    }

    /**
     * Loads the named class by reflection and invokes its static RegisterInfo method with the
     * transaction. A missing class, a missing method or an exception from the invocation is logged
     * and never thrown to the caller.
     */
    public static void invokeRegister(DbTransaction transaction, String tenantAppClassName) {
        Method methInfo = null;
        try {
            DebuggerDebugger.writeMsg("InvokeRegister" + tenantAppClassName);
            Class tenantClassType = Class.forName(tenantAppClassName);
            methInfo = ClassUtils.getMethod(tenantClassType, "RegisterInfo");

            if (methInfo == null) {
                DebuggerDebugger.writeMsg("Unable to locate method Register in type " + tenantClassType);
                return;
            }

            // A null target means RegisterInfo must be static.
            methInfo.invoke(null, new Object[]{ transaction });

        } catch (Exception ex) {
            DebuggerDebugger.writeMsg("Error calling RegisterInfo: " + ex.getMessage());
            DebuggerDebugger.writeMsg(ex.getMessage() + "\r\n" + LogUtils.getStackTrace(ex));
        }
    }

    public static void registerExtensionAssembly() {
    }

    public static void reset(DbTransaction transaction) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException {
        DBRuntimePlatform.resetArea(transaction, areaId);
    }

    public static void registerAssembly(DbTransaction transaction, String eSpaceName, String assemblyName, boolean isSharedAssembly, String assemblyUid, String assemblyPath) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException {
        DBRuntimePlatform.createAssembly(transaction, areaId, DBRuntimePlatform.getEspaceId(transaction, eSpaceName), assemblyName, assemblyPath, isSharedAssembly, assemblyUid);
    }

    public static void registerAssemblyDependency(DbTransaction transaction, String eSpaceName, String dependencyESpaceName, String usage) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException {
        // Resolves the id of the eSpace's assembly within areaId, then links it to the dependency
        // eSpace id with the given usage.
        DBRuntimePlatform.createAssemblyDependency(transaction, DBRuntimePlatform.getAssemblyId(transaction, areaId, DBRuntimePlatform.getEspaceId(transaction, eSpaceName)), DBRuntimePlatform.getEspaceId(transaction, dependencyESpaceName), usage);
    }

    public static void registerEntryPoint(DbTransaction transaction, String entryPointClassName, boolean hasTableMapping) throws Exception, IllegalAccessException, IllegalArgumentException, InterruptedException, InvalidCommitOrRollbackException, InvalidDBTransactionManagerAccess, InvalidReleaseException, SQLException {
        DBRuntimePlatform.createEntryPoint(transaction, areaId, entryPointClassName, hasTableMapping);
    }
}
