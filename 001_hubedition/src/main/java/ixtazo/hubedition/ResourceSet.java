/*
 * Both constructors ignore their arguments, and instances hold no state.
 */
package ixtazo.hubedition;

public class ResourceSet
{

  public ResourceSet(ResXResourceReader reader)
  {
  }

  public ResourceSet(Object memoryStream)
  {
  }
}
