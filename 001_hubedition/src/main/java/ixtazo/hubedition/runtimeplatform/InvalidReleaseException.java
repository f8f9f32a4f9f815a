/*
 * Checked exception carrying only a message for an invalid release.
 */
package ixtazo.hubedition.runtimeplatform;

public class InvalidReleaseException extends Exception {

    public InvalidReleaseException(String message) {
        super(message);
    }
}
