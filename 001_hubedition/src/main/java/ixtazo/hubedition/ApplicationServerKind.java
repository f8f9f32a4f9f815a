/*
 * Maps three application server kinds to the int codes 0, 1 and 2, and converts between those
 * codes and their names. toString and parse are inverses over these three values. getNames lists
 * the names in code order, so a name's index in the array equals its code.
 */
package ixtazo.hubedition;

/** 
Defines the type of Application Server.
*/
public final class ApplicationServerKind
{
  public static final int IIS = 0;

  public static final int JBoss = 1;

  public static final int Unknown = 2;

  public static String toString(int value) {
    switch(value) {
      case IIS: return "IIS";
      case JBoss: return "JBoss";
      case Unknown: return "Unknown";
    }
    // Any other code, such as 5, yields null, not an exception.
    return null;
  }

  public static int parse(String s) throws IllegalArgumentException {
    if(s.equals("IIS")) return IIS;
    if(s.equals("JBoss")) return JBoss;
    if(s.equals("Unknown")) return Unknown;
    throw new IllegalArgumentException("Unknown constant for type ApplicationServerKind: " + s);
  }

  public static int parse(String s, boolean ignorecase) throws IllegalArgumentException {
    if(!ignorecase) return parse(s);
    if(s.equalsIgnoreCase("IIS")) return IIS;
    if(s.equalsIgnoreCase("JBoss")) return JBoss;
    if(s.equalsIgnoreCase("Unknown")) return Unknown;
    throw new IllegalArgumentException("Unknown constant for type ApplicationServerKind: " + s);
  }

  public static String[] getNames() {
    return new String[] {"IIS", "JBoss", "Unknown"};
  }

}
