/*
 * Serializable message carrying a single public int field, eSpaceId, set after construction.
 */
package ixtazo.hubedition.runtimeplatform.broadcasting;

import java.io.Serializable;

public class EspaceInvalidateCacheMsg  extends BroadcastMessage implements Serializable {
	
	public int eSpaceId;
	
	public EspaceInvalidateCacheMsg() {		
	} 

}
