/*
 * Name-value resource sink, implemented by ResXResourceWriter and ResourceWriter.
 */
package ixtazo.hubedition;

public interface IResourceWriter
{
  public abstract void addResource(String name, String value);

  public abstract void close();

  public abstract void addResource(String s, Object obj);
}
