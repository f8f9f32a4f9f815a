/*
 * Checked exception carrying only a message for an invalid transaction.
 */
package ixtazo.hubedition.runtimeplatform;

public class InvalidTransactionException extends Exception {
    public InvalidTransactionException(String message) {
        super(message);
    }
}
