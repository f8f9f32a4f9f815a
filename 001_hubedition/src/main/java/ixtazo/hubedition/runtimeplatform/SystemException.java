/*
 * Checked exception carrying a message and, optionally, the exception that caused it.
 */
package ixtazo.hubedition.runtimeplatform;

public class SystemException extends Exception
{
	public SystemException(String message)
	{
		super(message);
	}

	public SystemException(String message, Exception ex)
	{
		super(message, ex);
	}
}
