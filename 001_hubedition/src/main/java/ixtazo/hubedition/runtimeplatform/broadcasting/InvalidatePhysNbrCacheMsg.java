/*
 * Serializable message carrying one public String field, PhysicalNbr, set after construction.
 */
package ixtazo.hubedition.runtimeplatform.broadcasting;

import java.io.Serializable;

public class InvalidatePhysNbrCacheMsg extends BroadcastMessage implements Serializable {
	public String PhysicalNbr;
	
	public InvalidatePhysNbrCacheMsg() {		
	} 

}
