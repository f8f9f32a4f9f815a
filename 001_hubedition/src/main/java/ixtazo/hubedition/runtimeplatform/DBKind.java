/*
 * Maps database kinds between the int codes SqlServer 0 and Oracle 1 and their names; toString
 * returns null for any other code, while both parse methods throw IllegalArgumentException for an
 * unknown name.
 */
package ixtazo.hubedition.runtimeplatform;

public final class DBKind
{

    public DBKind()
    {
    }

    public static String toString(int value)
    {
        if(value == SqlServer)
            return "SqlServer";
        if(value == Oracle)
            return "Oracle";
        else
            return null;
    }

    public static int parse(String s)
        throws IllegalArgumentException
    {
        if(s.equals("SqlServer"))
            return SqlServer;
        if(s.equals("Oracle"))
            return Oracle;
        else
            throw new IllegalArgumentException((new StringBuilder()).append("Unknown constant for type DBKind: ").append(s).toString());
    }

    /**
     * With ignoreCase false this is exactly parse(s); with true, "oracle" or "ORACLE" gives 1.
     */
    public static int parse(String s, boolean ignoreCase)
        throws IllegalArgumentException
    {
        if(!ignoreCase)
            return parse(s);
        if(s.equalsIgnoreCase("SqlServer"))
            return SqlServer;
        if(s.equalsIgnoreCase("Oracle"))
            return Oracle;
        else
            throw new IllegalArgumentException((new StringBuilder()).append("Unknown constant for type DBKind: ").append(s).toString());
    }

    /**
     * Names are listed in code order, so getNames()[code] equals toString(code) for both codes.
     */
    public static String[] getNames()
    {
        return (new String[] {
            "SqlServer", "Oracle"
        });
    }

    public static final int SqlServer = 0;
    public static final int Oracle = 1;
}
