/*
 * Serializable message carrying one public int field, TenantId, set after construction.
 */
package ixtazo.hubedition.runtimeplatform.broadcasting;

import java.io.Serializable;

public class TenantInvalidateCacheMsg  extends BroadcastMessage implements Serializable {
	
	public int TenantId;
	
	public TenantInvalidateCacheMsg() {		
	} 

}
