/*
 * Unchecked exception raised with a message when the database transaction manager is accessed
 * improperly.
 */
package ixtazo.hubedition.runtimeplatform;

public class InvalidDBTransactionManagerAccess extends RuntimeException {
    private static final long serialVersionUID = -4772665375954554159L;

    public InvalidDBTransactionManagerAccess(String message) {
        super(message);
    }
}
