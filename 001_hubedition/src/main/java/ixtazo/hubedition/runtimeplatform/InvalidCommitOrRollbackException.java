/*
 * Checked exception carrying only a message for an invalid commit or rollback.
 */
package ixtazo.hubedition.runtimeplatform;

public class InvalidCommitOrRollbackException extends Exception {

    public InvalidCommitOrRollbackException(String message) {
        super(message);
    }
}
