/*
 * Contract for web screens: refresh and permission checks against a context, input validation for
 * a button, a secure flag and a key.
 */
package ixtazo.hubedition.runtimeplatform.web;

import ixtazo.hubedition.runtimeplatform.HeContext;

public interface WebScreen {

	public abstract void doRefreshScreen(HeContext context);

	public abstract void checkPermissions(HeContext context);

	public abstract void validateInputs(String buttonid, boolean doResetValidationStatusOnError);

	public abstract boolean isisSecure();

	public abstract String getKey();
	
	
	
}
