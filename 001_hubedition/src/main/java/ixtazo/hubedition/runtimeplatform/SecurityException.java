/*
 * Checked exception that holds a message and, optionally, the exception that caused it.
 */
package ixtazo.hubedition.runtimeplatform;

public class SecurityException extends Exception
{



    public SecurityException(String message)
    {
        super(message);
    }

    public SecurityException(String message, Exception inner)
    {
        super(message, inner);
    }

}
