/*
 * Serializable holder of three public String fields, which callers fill in directly after the
 * no-argument constructor.
 */
package ixtazo.hubedition.runtimeplatform.broadcasting;

import java.io.Serializable;

public class DeployTenantMsg extends BroadcastMessage implements Serializable {
	
	public String EspaceName;	
	public String TestAreaName;
	public String TenantName;
	
	public DeployTenantMsg() {		
	} 
	
}
