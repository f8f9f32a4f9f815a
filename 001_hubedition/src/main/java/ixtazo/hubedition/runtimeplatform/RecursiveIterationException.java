/*
 * Checked exception for a recursive iteration, with an optional wrapped cause.
 */
package ixtazo.hubedition.runtimeplatform;

public class RecursiveIterationException extends Exception {

    public RecursiveIterationException(String message) {
        super(message);
    }

    public RecursiveIterationException(String message, Exception ex) {
        super(message, ex);
    }
}
