/*
 * Serializable data holder with public fields that callers fill in after the no-argument
 * constructor; it adds no behaviour to BroadcastMessage.
 */
package ixtazo.hubedition.runtimeplatform.broadcasting;

import java.io.Serializable;

public class DeployEspaceMsg extends BroadcastMessage implements Serializable {
	
	public String EspaceName;	
	public String TestAreaName;
	public int ServerKind;
	public boolean DebugMode;
	public boolean Partial;
	public boolean ForceRedeploy;
	
	public DeployEspaceMsg() {		
	} 
	
}
