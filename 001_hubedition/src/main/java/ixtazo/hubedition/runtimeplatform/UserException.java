/*
 * Checked exception holding a message, optionally with the exception that caused it.
 */
package ixtazo.hubedition.runtimeplatform;

public class UserException extends Exception 
{
    public UserException(String message) {
        super(message);
    }

    public UserException(String message, Exception e) {
        super(message, e);
    }
}
