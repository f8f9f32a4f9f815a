/*
 * Serializable message carrying one public String field, eSpace, set after construction.
 */
package ixtazo.hubedition.runtimeplatform.broadcasting;

import java.io.Serializable;

public class TouchWebConfigMsg extends BroadcastMessage implements Serializable {
	
	public String eSpace;	
		
	public TouchWebConfigMsg() {		
	} 
	
}
