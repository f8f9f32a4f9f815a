/*
 * Unchecked security exception, with an optional wrapped cause, carrying the NotAnonymous
 * condition.
 */
package ixtazo.hubedition.runtimeplatform;

public class NotAnonymousException extends SecurityException {
    public NotAnonymousException(String message) {
        super(message);
    }

    public NotAnonymousException(String message, Exception ex) {
        super(message, ex);
    }
}
