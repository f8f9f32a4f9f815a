package ixtazo.hubedition.util;

/**
 * Specifies constants for the mode in which a file must be opened.
 */
public class FileMode
{
  /**
   * Only stored; FileStream tells modes apart by reference. There Truncate, OpenOrCreate,
   * CreateNew and Create all open a plain FileOutputStream, which creates a missing file and
   * empties an existing one.
   */
  protected static final int truncate=0;
  protected static final int openOrCreate=1;
  protected static final int open=2;
  protected static final int createNew=3;
  protected static final int create=4;
  protected static final int append=5;


  /**
   * The protected class constructor, reserved for instantiation by the class.
   * @param mode an <code>int</code> specifying the constant of the FileMode.
   */
  protected FileMode(int mode)
  {
    this.mode=mode;
  }

  /**
   * The initializer runs before the constructor body, so the constructor's value always replaces
   * truncate.
   */
  protected int mode=truncate;

  /**
   * Opens the file for writing, discarding its contents.
   */
  public final static FileMode Truncate = new FileMode(truncate);

  /**
   * Opens the file if it exists; otherwise, a new file is created.
   */
  public final static FileMode OpenOrCreate = new FileMode(openOrCreate);

  /**
   * Opens an existing file.
   */
  public final static FileMode Open = new FileMode(open);

  /**
   * Creates a new file.
   */
  public final static FileMode CreateNew = new FileMode(createNew);

  /**
   * Creates a new file; an existing file is overwritten.
   */
  public final static FileMode Create = new FileMode(create);

  /**
   * Opens the file for appending.
   */
  public final static FileMode Append = new FileMode(append);

}
