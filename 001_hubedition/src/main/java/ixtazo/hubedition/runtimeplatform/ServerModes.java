/*
 * Maps the two server modes between their int constants and their names. toString returns null for
 * an unknown int, while both parse overloads throw IllegalArgumentException for an unknown name.
 * The overload with ignoreCase true matches names regardless of case; with false it defers to the
 * exact-match parse.
 */
package ixtazo.hubedition.runtimeplatform;

public  final class ServerModes
{

    public static final int Development = 0;

    public static final int Production = 1;


   public static String toString(int value)
   {
       switch (value)
       {
           case Development:
               return "Development";
           case Production:
               return "Production";
           default:
               return null;
       }
   }


    public static int parse(String value) throws IllegalArgumentException
    {

        if (value.equals("Development"))
            return Development;
        if (value.equals("Production"))
            return Production;
        throw new IllegalArgumentException("Unknown constant for type ServerModes: " + value);

    }

    public static int parse(String value, boolean ignoreCase) throws IllegalArgumentException
    {
       if (!ignoreCase)
       {
           return parse(value);
       }

        if (value.equalsIgnoreCase("Development"))
            return Development;
        if (value.equalsIgnoreCase("Production"))
            return Production;
        throw new IllegalArgumentException("Unknown constant for type ServerModes: " + value);
    }

    /**
     * Builds a new array on every call, so a caller may change it without affecting later calls.
     */
    public static String[] getNames()
    {
        String[] names = {
            "Development",
            "Production"
        };
        return names;
    }

}
