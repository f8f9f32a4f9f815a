package ixtazo.hubedition.runtimeplatform;

/**
 * Maps version constants 0 to 2 to and from their names. "Unknown" is a real member, not an error
 * value.
 */
public final class DBSqlServerVersion
{

    public DBSqlServerVersion()
    {
    }

    public static String toString(int value)
    {
        if(value == 0)
            return "Sql2000";
        if(value == 1)
            return "Sql2005";
        // 2 is the named Unknown constant; values outside 0 to 2 return null instead.
        if(value == 2)
            return "Unknown";
        else
            return null;
    }

    public static int parse(String s)
        throws IllegalArgumentException
    {
        if(s.equals("Sql2000"))
            return 0;
        if(s.equals("Sql2005"))
            return 1;
        // The string "Unknown" parses to 2; any other unrecognised string throws.
        if(s.equals("Unknown"))
            return 2;
        else
            throw new IllegalArgumentException((new StringBuilder()).append("Unknown constant for type DBSqlServerVersion: ").append(s).toString());
    }

    public static int parse(String s, boolean ignoreCase)
        throws IllegalArgumentException
    {
        // With ignoreCase false this is exactly parse(s).
        if(!ignoreCase)
            return parse(s);
        if(s.equalsIgnoreCase("Sql2000"))
            return 0;
        if(s.equalsIgnoreCase("Sql2005"))
            return 1;
        if(s.equalsIgnoreCase("Unknown"))
            return 2;
        else
            throw new IllegalArgumentException((new StringBuilder()).append("Unknown constant for type DBSqlServerVersion: ").append(s).toString());
    }

    /**
     * Order follows the constant values, so getNames()[v] is the name of v.
     */
    public static String[] getNames()
    {
        return (new String[] {
            "Sql2000", "Sql2005", "Unknown"
        });
    }

    public static final int Sql2000 = 0;
    public static final int Sql2005 = 1;
    public static final int Unknown = 2;
}
