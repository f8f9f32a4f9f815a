/*
 * Public fields used as output values for a tenant id and an eSpace id.
 */
package ixtazo.hubedition.runtimeplatform;

public class RuntimePlatformUtils_GetRunningIDsOutParams
{
	public int tenantId;
	public int eSpaceId;
}
