package ixtazo.hubedition;

import java.rmi.Remote;

import ixtazo.hubedition.runtimeplatform.HEMessageArrayList;
import ixtazo.hubedition.util.DateTime;

/**
 * Remote interface. Every argument and result must be Serializable or Remote to cross a call,
 * which is why the result types in this package implement Serializable. Each method declares
 * Exception, and that also covers the RemoteException a failed remote call raises. compileOml has
 * two overloads: one takes a key, version and deploy flags, the other takes OML bytes, like
 * compileOmlAsync and compileOmlPartial.
 */
public interface ICompiler extends Remote
{
    /**
     * Gets the machine identification.
     */
    ICompilerActivationResponse activationGetMachineIdentification() throws Exception;

    /**
     * Gets information about the IxtaZo Server state.
     */
    ICompilerActivationResponse activationGetServerAudit(boolean includeMain, boolean includeRep) throws Exception;

    /**
     * Gets the current IxtaZo Server mode
     */
    ICompilerActivationResponse activationGetServerMode() throws Exception;

    /**
     * Sets the IxtaZo Server mode.
     */
    ICompilerActivationResponse activationSetServerMode(String mode) throws Exception;

    /**
     * Specifies if the license has development limitations.
     */
    ICompilerActivationResponse activationHasDevelopmentLimitations() throws Exception;

    /**
     * Specifies if the watermark is hidden in the user interface.
     */
    ICompilerActivationResponse activationHasWatermarkHidden() throws Exception;

    /**
     * Refresh the local state of the current application license
     */
    ICompilerActivationResponse activationRefreshState() throws Exception;

    /**
     * Refresh the local state of the specified feature
     */
    ICompilerActivationResponse activationRefreshFeatureState(String featureId) throws Exception;

    /**
     * Gets the state of the application license.
     */
    ICompilerActivationResponse activationGetLicenseState() throws Exception;

    /**
     * Gets the innerxml of the specified element of the current
     * application license.
     */
    ICompilerActivationResponse activationGetLicenseProperty(String propertyName) throws Exception;

    /**
     * Gets the current application license feature ids.
     */
    ICompilerActivationResponse[] activationGetLicenseFeatures() throws Exception;

    /**
     * Gets the state of the specified feature.
     */
    ICompilerActivationResponse activationGetFeatureState(String featureName) throws Exception;

    /**
     * Gets the name of the specified feature.
     */
    ICompilerActivationResponse activationGetFeatureName(String featureName) throws Exception;

    /**
     * Gets the limit of the specified feature. Returns -1 if
     * feature has no limit.
     */
    ICompilerActivationResponse activationGetFeatureLimit(String featureName) throws Exception;

    /**
     * Gets the grace limit of the specified feature. Returns -1
     * if feature has no grace.
     */
    ICompilerActivationResponse activationGetFeatureGrace(String featureName) throws Exception;

    /**
     * Gets the consumed limit of the specified feature. Returns
     * -1 if feature has no limit.
     */
    ICompilerActivationResponse activationGetConsumedFeatureLimit(String featureName) throws Exception;

    /**
     * Gets the left limit of the specified feature. Returns -1
     * if feature has no limit.
     */
    ICompilerActivationResponse activationGetAvailableFeatureLimit(String featureName) throws Exception;

    /**
     * Gets the usage that exceeds the limit. Returns -1 if no
     * usage is exceeding or if the feature has no limit.
     */
    ICompilerActivationResponse activationGetExceedingFeatureLimit(String featureName) throws Exception;

    /**
     * Request the execution of a feature administration
     * management operation.
     */
    ICompilerActivationResponse activationDoFeatureOperation(String featureId, String operationName) throws Exception;

    /**
     * Verify if the feature administration management operation
     * can be executed.
     */
    ICompilerActivationResponse activationCanDoFeatureOperation(String featureId, String operationName) throws Exception;

    /**
     * Gets the translation for the desired feature string key.
     */
    ICompilerActivationResponse activationGetCustomFeatureMessage(String featureName, String key) throws Exception;

    /**
     * Get the compilation message list for the specified eSpace.
     */
    HEMessageArrayList getCompilationResult(String Name, String Key, int VersionId) throws Exception;

    /**
     * Update eSpace meta-model.
     */
    HEMessageArrayList updateEspaceMetamodel(String Key, int VersionId, boolean userAdmin, int appTier, boolean verifyOnly) throws Exception;

    /**
     * Compile eSpace OML with empty proxies.
     */
    HEMessageArrayList compileOmlWithEmptyProxies(String Name, int VersionId, boolean userAdmin, int appTier) throws Exception;

    /**
     * Compile eSpace OML proxies.
     */
    HEMessageArrayList compileOmlProxies(String Name, int VersionId, boolean userAdmin, int appTier, ICompilerReference[] toolReferences) throws Exception;

    /**
     * Pull producers for the specified eSpace.
     */
    HEMessageArrayList pullEspaceProducers(String Key, int VersionId, boolean userAdmin, int appTier, ICompilerReference[] toolReferences) throws Exception;

    /**
     * Ask 'HubCompiler' to compile an eSpace file given in the
     * OML.
     */
    HEMessageArrayList compileOmlAsync(byte[] OMLFile, boolean doVerify, String partialEspaceName, int partialEspaceVersionId, String Key, int VersionId) throws Exception;

    /**
     * Ask 'HubCompiler' to compile an eSpace. The eSpace key
     * and version id must be passed as arguments.
     */
    HEMessageArrayList compileOml(boolean toDeploy, String Key, int VersionId, String reasonToDeploy, int newVersionId) throws Exception;

    /**
     * Ask 'HubCompiler' to compile an eSpace file given in
     * the OML.
     */
    HEMessageArrayList compileOml(byte[] OMLFile, boolean doVerify, String partialEspaceName, int partialEspaceVersionId, String Key, int VersionId) throws Exception;

    /**
     * Ask 'HubCompiler' to partially compile an eSpace file given in
     * the OML.
     */
    HEMessageArrayList compileOmlPartial(byte[] OMLFile, boolean doVerify, String partialEspaceName, int partialEspaceVersionId, String Key, int VersionId) throws Exception;

    /**
     * Ask 'HubCompiler' to generate an extension stub.
     */
    ICompilerByteArrayOutput generateExtensionStub(String Key, boolean userAdmin, int appTier) throws Exception;

    /**
     * Ask 'HubCompiler' to prepare an eSpace deployment, by
     * creating the database scripts.
     */
    HEMessageArrayList prepareDeployEspace(String Name, boolean useRootNS, int appTier, String Key, boolean verifyOldScripts, ICompilerReference[] toolReferences) throws Exception;

    /**
     * Ask 'HubCompiler' to deploy an eSpace.
     */
    HEMessageArrayList deployEspace(String Name, String Key, boolean doPauseApp, boolean useRootNS, int appTier) throws Exception;

    /**
     * Gets the list of deploy messages
     */
    HEMessageArrayList getDeployResult(String Name, String Key, int VersionId) throws Exception;

    /**
     * Create a new tenant and returns the new tenant id.
     */
    ICompilerIntOutput createTenant(String tenantName, String adminSuffix) throws Exception;

    /**
     * Deploys a tenant.
     */
    HEMessageArrayList deployTenant(int tenantId, String appNamespace) throws Exception;

    /**
     * Invalidates tenant's cache.
     */
    HEMessageArrayList tenantInvalidateCache(int tenantId) throws Exception;

    /**
     * Force web config timestamp update.
     */
    HEMessageArrayList touchWebConfig(String webConfigBuildPath) throws Exception;

    /**
     * Force invalidation of the physical nbr cache
     */
    HEMessageArrayList invalidatePhysNbrCache(String appNamespace) throws Exception;

    /**
     * Generates the DB upgrade scripts.
     */
    ICompilerByteArrayOutput getDBUpgradeScript(String appNamespace) throws Exception;

    /**
     * Check the consistency of a modified espace.
     */
    HEMessageArrayList verifyOmlInServiceStudioAsync(String Key, int VersionId, byte[] ICompilerOMLInfoReceivedOMLFile, int currentUserId, boolean onlySyntax, boolean isESpaceImport) throws Exception;

    /**
     * Gets the files of the specified eSpace.
     */
    ICompilerByteArrayDateTimeOutput getEspaceFiles(String Key, DateTime lastUse) throws Exception;

    /**
     * This overload adds a branch and an enrichWithStage2 flag. Both overloads return the file
     * bytes and a DateTime together in one Serializable object.
     */
    ICompilerByteArrayDateTimeOutput getEspaceFiles(String Key, DateTime lastUse, String branch, boolean enrichWithStage2) throws Exception;

    /**
     * Key is typed Object, so whatever is passed must itself be Serializable or the remote call
     * fails.
     */
    HEMessageArrayList broadcastDeployPartial(Object Key) throws Exception;

    /**
     * pushes the given producer to the deploy queue.
     */
    HEMessageArrayList pushProducer(String name, String deployKey, String userLabel, int userId) throws Exception;

    /**
     * Takes tool references in the same form as compileOmlProxies and pullEspaceProducers, along
     * with the acting user's id.
     */
    HEMessageArrayList cleanCodeCompileOml(String key, int versionId, int userId, ICompilerReference[] toolReferences) throws Exception;

    /**
     * Works on the module key and user id only, with no version id.
     */
    HEMessageArrayList cleanCodePackOml(String key, int userid) throws Exception;

    /**
     * Results come back as bytes plus messages, the same as generateExtensionStub and
     * getDBUpgradeScript.
     */
    ICompilerByteArrayOutput cleanCodeGetOmlPack(String key, int quantity) throws Exception;

}
