/*
 * Unchecked security exception for a rejected login, optionally wrapping the underlying cause.
 */
package ixtazo.hubedition.runtimeplatform;

public class InvalidLoginException extends SecurityException {
    public InvalidLoginException(String message) {
        super(message);
    }

    public InvalidLoginException(String message, Exception innerException) {
        super(message, innerException);
    }
}
