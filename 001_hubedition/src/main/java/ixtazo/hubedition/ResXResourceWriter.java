/*
 * Writes each resource as one UTF-8 name=value line into the given in-memory stream. The value is
 * escaped so ResourceReader can split on newlines and restore it.
 */
package ixtazo.hubedition;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

public class ResXResourceWriter implements IResourceWriter
{
  public ResXResourceWriter(ByteArrayOutputStream output)
  {
    this.output = output;
  }

  public void addResource(String name, String value)
  {
    // Backslashes are doubled first so that the escapes added next are not doubled again. For
    // example, "a b" followed by a newline becomes the text a\ b\n.
    value = value.replaceAll("\\\\", "\\\\\\\\");
    value = value.replaceAll(" ", "\\\\ ");
    value = value.replaceAll("\\n", "\\\\n");
    value = value.replaceAll("\\r", "\\\\r");

    String line = name + "=" + value + "\n";

    try
    {
      log.debug("Adding resource <" + line + ">");
      output.write(line.getBytes("UTF-8"));
    }
    catch(IOException e)
    {
      log.error("Failed to write resource: " + e.getMessage());
    }
  }

  public void addResource(String name, Object value)
  {
    addResource(name, value.toString());
  }

  public void close()
  {
      try
      {
          output.close();
      }
      catch(IOException e)
      {
          log.error("Failed to close resource: " + e.getMessage());
      }
  }

  static Logger log = Logger.getLogger(ResourceWriter.class.getName());
  ByteArrayOutputStream output;

}
