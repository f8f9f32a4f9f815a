package ixtazo.hubedition.util;

/**
 * Defines constants for read, write, or read/write access to a file.
 */
public class FileAccess
{
  /**
   * These codes are only stored; FileStream tells the public instances apart by reference.
   */
  protected static final int read=0;
  protected static final int readWrite=1;
  protected static final int write=2;

  /**
   *The protected class constructor, reserved for instantiation by the class.
   * @param access an <code>int</code> specifying the constant of the FileAccess.
   */
  protected FileAccess(int access)
  {
    this.access=access;
  }

  /**
   * The initializer runs before the constructor body, so the constructor's value always replaces
   * read.
   */
  protected int access=read;

  /**
   * Allows read access to the file.
   */
  public final static FileAccess Read = new FileAccess(read);

  /**
   * Allows read and write access to the file.
   */
  public final static FileAccess ReadWrite = new FileAccess(readWrite);

  /**
   * Allows write access to the file.
   */
  public final static FileAccess Write = new FileAccess(write);

}
