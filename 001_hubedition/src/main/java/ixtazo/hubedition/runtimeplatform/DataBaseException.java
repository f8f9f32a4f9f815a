/*
 * Checked exception for database errors, carrying a message and optionally the causing exception.
 */
package ixtazo.hubedition.runtimeplatform;

public class DataBaseException extends Exception
{
  public DataBaseException(String message)
  {
    super(message);
  }

  public DataBaseException(String message, Exception innerException)
  {
    super(message, innerException);
  }
}
