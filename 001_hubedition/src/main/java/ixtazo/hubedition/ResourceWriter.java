/*
 * Forwards every call to a ResXResourceWriter over the same stream, so output uses its escaped
 * name=value line format.
 */
package ixtazo.hubedition;

import java.io.ByteArrayOutputStream;

public class ResourceWriter
    implements IResourceWriter
{

  public ResourceWriter(ByteArrayOutputStream output)
  {
    writer = new ResXResourceWriter(output);
  }

  public void addResource(String name, String value)
  {
    writer.addResource(name, value);
  }

  public void close()
  {
    writer.close();
  }

  public void addResource(String s, Object obj)
  {
    writer.addResource(s, obj);
  }

  ResXResourceWriter writer;
}
