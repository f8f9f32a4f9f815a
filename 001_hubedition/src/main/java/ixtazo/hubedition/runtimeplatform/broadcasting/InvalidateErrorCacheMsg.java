/*
 * Serializable message with no fields, told apart from the other messages only by its class.
 */
package ixtazo.hubedition.runtimeplatform.broadcasting;

import java.io.Serializable;

public class InvalidateErrorCacheMsg extends BroadcastMessage implements Serializable {
	public InvalidateErrorCacheMsg() {		
	} 
}
