/*
 * SystemException subtype for an invalid session, with an optional wrapped cause.
 */
package ixtazo.hubedition.runtimeplatform;

public class InvalidSessionException extends SystemException {
	public InvalidSessionException(String message) {
		super(message);
	}

	public InvalidSessionException(String message, Exception innerException) {
		super(message, innerException);
	}
}
