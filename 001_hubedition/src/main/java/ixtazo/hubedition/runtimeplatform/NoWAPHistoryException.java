/*
 * Checked exception for missing WAP history, with an optional wrapped cause.
 */
package ixtazo.hubedition.runtimeplatform;

public class NoWAPHistoryException extends Exception {

    public NoWAPHistoryException(String message) {
        super(message);
    }

    public NoWAPHistoryException(String message, Exception ex) {
        super(message, ex);
    }
}
