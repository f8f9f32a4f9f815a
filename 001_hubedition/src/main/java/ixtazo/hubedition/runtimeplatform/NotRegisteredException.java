/*
 * Unchecked security exception, with an optional wrapped cause, carrying the NotRegistered
 * condition.
 */
package ixtazo.hubedition.runtimeplatform;

public class NotRegisteredException extends SecurityException {
    public NotRegisteredException(String message) {
        super(message);
    }

    public NotRegisteredException(String message, Exception ex) {
        super(message, ex);
    }
}
