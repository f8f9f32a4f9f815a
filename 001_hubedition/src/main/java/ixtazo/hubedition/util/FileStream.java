package ixtazo.hubedition.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Wraps one input or one output stream; the constructor used decides which half of the methods
 * works, and the other half throws IOException.
 */
public class FileStream
{
  public FileStream(InputStream fis)
  {
    this.fis=fis;
  }

  public FileStream(OutputStream fos)
  {
    this.fos=fos;
  }

  public FileStream(String file) throws FileNotFoundException 
  {
    this.fis=new FileInputStream(file);
  }
  /**
   * Shares the other instance's streams; closing either one closes them for both.
   */
  public FileStream(FileStream file)
  {
    this.fis=file.fis;
    this.fos=file.fos;
  }

  public FileStream(File file) throws FileNotFoundException
  {
    this.fis=new FileInputStream(file);
  }

  // Create, CreateNew, Truncate and OpenOrCreate open for writing, Open for reading, Append for appending;
  // any other mode is rejected
  public FileStream(File file, FileMode mode) throws FileNotFoundException
  {
    // FileOutputStream(file) creates a missing file and empties an existing one, so these four
    // modes behave alike; a null mode throws.
    if (mode==FileMode.Create ||
      mode==FileMode.CreateNew ||
      mode==FileMode.Truncate ||
      mode==FileMode.OpenOrCreate)
        this.fos=new FileOutputStream(file);
    else
        if (mode==FileMode.Open)
          this.fis=new FileInputStream(file);
        else
        {
          // Append keeps existing content and creates the file if missing.
          if (mode==FileMode.Append)
            this.fos=new FileOutputStream(file, true);
          else
            throw new FileNotFoundException("File Mode Not Supported!");
        }
  }

  // Only Read and Write access are supported
  public FileStream(File file, FileAccess access) throws FileNotFoundException
  {
    // Write also empties an existing file; ReadWrite and null throw.
    if (access==FileAccess.Write)
      this.fos=new FileOutputStream(file);
    else
    {
      if (access==FileAccess.Read) 
      {
        this.fis=new FileInputStream(file);
      }
      else
      {
        throw new FileNotFoundException("File Mode Not Supported!");
      }
    }

  }

  // Same behaviour as the File/FileMode constructor
  public FileStream(String filePath, FileMode mode) throws FileNotFoundException
  {
    if (mode==FileMode.Create ||
      mode==FileMode.CreateNew ||
      mode==FileMode.Truncate ||
      mode==FileMode.OpenOrCreate)
        this.fos=new FileOutputStream(filePath);
    else
        if (mode==FileMode.Open)
          this.fis=new FileInputStream(filePath);
        else
        {
          if (mode==FileMode.Append)
            this.fos=new FileOutputStream(filePath, true);
          else
            throw new FileNotFoundException("File Mode Not Supported!");
        }

  }

  // Same behaviour as the File/FileAccess constructor
  public FileStream(String filePath, FileAccess access) throws FileNotFoundException
  {
    if (access==FileAccess.Write)
      this.fos=new FileOutputStream(filePath);
    else
    {
      if (access==FileAccess.Read)
        this.fis=new FileInputStream(filePath);
      else
        throw new FileNotFoundException("File Mode Not Supported!");
    }
  }

  // share and bufferSize are ignored
  public FileStream(String filePath, FileMode mode, FileAccess access, FileShare share, int bufferSize) throws FileNotFoundException
  {
    this(filePath, mode, access);    
  }

  // share is ignored
  public FileStream(String filePath, FileMode mode, FileAccess access, FileShare share) throws FileNotFoundException
  {
    this(filePath, mode, access);
  }

  // Read and Write access take precedence; otherwise the mode decides how the file is opened
  public FileStream(String filePath, FileMode mode, FileAccess access) throws FileNotFoundException
  {
            // Mode is ignored for Read or Write access: (Append, Write) still empties the file.
            // Only ReadWrite access falls through to the mode.
            if (access==FileAccess.Write)
              this.fos=new FileOutputStream(filePath);
            else
            {
                if (access==FileAccess.Read)
                  this.fis=new FileInputStream(filePath);
                else
                {

                    if  (mode==FileMode.Create ||
                        mode==FileMode.CreateNew ||
                        mode==FileMode.Truncate ||
                        mode==FileMode.OpenOrCreate
                        )
                        this.fos=new FileOutputStream(filePath);
                    else
                        if (mode==FileMode.Open)
                          this.fis=new FileInputStream(filePath);
                    else   if  (mode==FileMode.Append)
                            this.fos=new FileOutputStream(filePath, true);
                        else
                            throw new FileNotFoundException("File Mode Not Supported!");
                  }
              }

  }

  /**
   * At most one of these is non-null, since every constructor sets one at most.
   */
  protected InputStream fis=null;
  protected OutputStream fos=null;

  // current filestream must be opened as write
  public void writeObject(Object o) throws IOException
  {
    // Each call wraps fos in a new ObjectOutputStream, which writes a stream header before the
    // object.
    if (fos!=null)
    {
      ObjectOutputStream oos=new ObjectOutputStream(this.fos);
      oos.writeObject(o);
      return;
    }
    throw new IOException("File Output Stream not open!!");
  }

  // current filestream must be opened as read
  public Object readObject() throws IOException, ClassNotFoundException
  {
    if (fis!=null)
    {
      // A new ObjectInputStream per call expects a fresh stream header, matching one writeObject
      // call per object.
      ObjectInputStream ois=new ObjectInputStream(this.fis);
      return ois.readObject();
    }
    throw new IOException("File Input Stream not open!!");
  }

  /**
   * Closes whichever stream is set, including a stream handed to a constructor.
   */
  public void close() throws IOException
  {
    if (fos!=null)
      fos.close();
    if (fis!=null)
      fis.close();
  }

  /**
   * Returns -1 at end of stream and may fill fewer than len bytes.
   */
  public int read(byte[] b, int off, int len) throws IOException
  {
    if (fis!=null)
    {
      return fis.read(b, off, len);
    }
    throw new IOException("File Input Stream not open!!");
  }

  // current filestream must be opened as read
  public byte[] readBytes(int len) throws IOException
  {
    // Reads until len bytes or end of stream; the array is shorter only at end of stream (empty
    // there). A negative len throws NegativeArraySizeException.
    if (fis!=null)
    {
        byte[] b=new byte[len];
        int n=0, r=0;
        while (n<len && (r=fis.read(b, n, len-n))>0)
          n+=r;
        return n<len ? java.util.Arrays.copyOf(b, n) : b;
    }
    throw new IOException("File Input Stream not open!!");
  }

  // current filestream must be opened as write
  public void write(byte[] b, int off, int len) throws IOException
  {
    if (fos!=null)
    {
      fos.write(b, off, len);
      return;
    }
    throw new IOException("File Output Stream not open!!");
  }

  // current filestream must be opened as write
  public void write(byte[] b) throws IOException
  {
    if (fos!=null)
    {
      fos.write(b);
      return;
    }
    throw new IOException("File Output Stream not open!!");
  }

   // current filestream must be opened as read
 public int read(byte[] b) throws IOException
  {
    if (fis!=null)
    {
      return fis.read(b);
    }
    throw new IOException("File Input Stream not open!!");
  }
  
  // only available when the output stream is a ByteArrayOutputStream
  public byte[] toByteArray() throws IOException
  {
    if (fos!=null)
    {
      // Only a FileStream built from a ByteArrayOutputStream gets here; a file-backed stream
      // raises the same "not open" IOException.
      if (fos instanceof ByteArrayOutputStream)
      {
        return ((ByteArrayOutputStream)fos).toByteArray();
      }
    }
    throw new IOException("File Output Stream not open!!");
  }

  // current filestream must be opened as read
 public int getLength() throws IOException
  {
    // available() counts the bytes left from the current position, not the total: after reading 10
    // bytes of a 100-byte file it reports 90.
    if (fis!=null)
    {
      return fis.available();
    }
    throw new IOException("File Input Stream not open!!");
  }

  /**
   * Null when the stream was opened for writing; the stream itself is returned, not a copy.
   */
  public InputStream getInputStream()
  {
     return this.fis;
  }

  public OutputStream getOutputStream()
  {
     return this.fos;
  }

}
