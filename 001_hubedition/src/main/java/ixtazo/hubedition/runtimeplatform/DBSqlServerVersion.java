/*
 * Translates SQL Server version codes Sql2000 0, Sql2005 1 and Unknown 2 to and from their names,
 * in the same way as DBKind; "Unknown" is a real code here rather than an error, and each getNames
 * call builds a fresh array of the three names.
 */
package ixtazo.hubedition.runtimeplatform;

public final class DBSqlServerVersion
{

    public DBSqlServerVersion()
    {
    }

    /**
     * Example: toString(1) gives "Sql2005" and toString(3) gives null.
     */
    public static String toString(int value)
    {
        if(value == Sql2000)
            return "Sql2000";
        if(value == Sql2005)
            return "Sql2005";
        // Values outside 0 to 2 return null instead.
        if(value == Unknown)
            return "Unknown";
        else
            return null;
    }

    public static int parse(String s)
        throws IllegalArgumentException
    {
        if(s.equals("Sql2000"))
            return Sql2000;
        if(s.equals("Sql2005"))
            return Sql2005;
        // "Unknown" parses like the other names; any other unrecognised string throws.
        if(s.equals("Unknown"))
            return Unknown;
        else
            throw new IllegalArgumentException((new StringBuilder()).append("Unknown constant for type DBSqlServerVersion: ").append(s).toString());
    }

    /**
     * With ignoreCase true, "sql2005" gives 1 and "UNKNOWN" gives 2; a null s throws
     * NullPointerException in either mode.
     */
    public static int parse(String s, boolean ignoreCase)
        throws IllegalArgumentException
    {
        if(!ignoreCase)
            return parse(s);
        if(s.equalsIgnoreCase("Sql2000"))
            return Sql2000;
        if(s.equalsIgnoreCase("Sql2005"))
            return Sql2005;
        if(s.equalsIgnoreCase("Unknown"))
            return Unknown;
        else
            throw new IllegalArgumentException((new StringBuilder()).append("Unknown constant for type DBSqlServerVersion: ").append(s).toString());
    }

    /**
     * The array order matches the codes, so index 2 is "Unknown".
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
