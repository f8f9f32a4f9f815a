package ixtazo.hubedition.util;

/**
 * Defines constants for the kind of access other streams can have to a file.
 */
public class FileShare
{
  /**
   * No FileStream constructor acts on a FileShare; the value is accepted and dropped, and these
   * codes are only stored.
   */
  protected static final int inheritable=0;
  protected static final int none=1;
  protected static final int read=2;
  protected static final int readWrite=3;
  protected static final int write=4;

  /**
   * protected FileShare constructor
   * @param share int
   */
  protected FileShare(int share)
  {
    this.share=share;
  }

  /**
   * The initializer runs before the constructor body, so the constructor's value always replaces
   * none.
   */
  protected int share=none;

  /**
   * The file handle is inheritable.
   */
  public static final FileShare Inheritable = new FileShare(inheritable);

  /**
   * Declines sharing of the current file.
   */
  public final static FileShare None = new FileShare(none);

  /**
   * Allows subsequent opening of the file for reading.
   */
  public static final FileShare Read = new FileShare(read);

  /**
   * Allows subsequent opening of the file for reading or writing.
   */
  public static final FileShare ReadWrite = new FileShare(readWrite);

  /**
   * Allows subsequent opening of the file for writing.
   */
  public static final FileShare Write = new FileShare(write);
}
