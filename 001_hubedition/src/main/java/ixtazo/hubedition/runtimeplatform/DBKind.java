package ixtazo.hubedition.runtimeplatform;

/**
 * Maps the integer kinds 0 and 1 to and from their names.
 */
public final class DBKind
{

    public DBKind()
    {
    }

    public static String toString(int value)
    {
        // Values outside 0 and 1 yield null rather than throwing.
        if(value == 0)
            return "SqlServer";
        if(value == 1)
            return "Oracle";
        else
            return null;
    }

    public static int parse(String s)
        throws IllegalArgumentException
    {
        // Exact, case-sensitive match; a null string throws NullPointerException.
        if(s.equals("SqlServer"))
            return 0;
        if(s.equals("Oracle"))
            return 1;
        else
            throw new IllegalArgumentException((new StringBuilder()).append("Unknown constant for type DBKind: ").append(s).toString());
    }

    public static int parse(String s, boolean ignoreCase)
        throws IllegalArgumentException
    {
        if(!ignoreCase)
            return parse(s);
        if(s.equalsIgnoreCase("SqlServer"))
            return 0;
        if(s.equalsIgnoreCase("Oracle"))
            return 1;
        else
            throw new IllegalArgumentException((new StringBuilder()).append("Unknown constant for type DBKind: ").append(s).toString());
    }

    /**
     * Order follows the constant values, so getNames()[v] is the name of v.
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
