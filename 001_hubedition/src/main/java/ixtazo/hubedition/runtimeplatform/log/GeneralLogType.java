package ixtazo.hubedition.runtimeplatform.log;

/**
 * <b>ERROR;USER;WARNING;INFO;</b>
 * 
 */
public final class GeneralLogType
{
    /** <b>INFO</b> */
    public static final int INFO = 0;
    /** <b>ERROR</b> */
    public static final int ERROR = 1;
    /** <b>WARNING</b> */
    public static final int WARNING = 2;
    /** <b>USER</b> */
    public static final int USER = 3;


    /**
     * @param value The value to convert.
     * @return The constant name corresponding to the value, or {@code null} if it does not exist.
     */
    public static String toString(int value)
    {
        // toString, both parse overloads and getNames must list the same four names, so
        // parse(toString(v)) returns v for 0 to 3.
        if (value == INFO)
            return "INFO";
        if (value == ERROR)
            return "ERROR";
        if (value == WARNING)
            return "WARNING";
        if (value == USER)
            return "USER";

        // Any value outside 0 to 3 gives null.
        return null;
    }

    /**
     * @param name The name of the constant to convert.
     * @return The value corresponding to the constant name.
     *         If it is not a constant name, an exception throws.
     * @throws IllegalArgumentException
     */
    public static int parse(String name) throws IllegalArgumentException
    {
        // A null name throws NullPointerException, not IllegalArgumentException.
        if (name.equals("INFO"))
            return INFO;
        if (name.equals("ERROR"))
            return ERROR;
        if (name.equals("WARNING"))
            return WARNING;
        if (name.equals("USER"))
            return USER;

        throw new IllegalArgumentException("Unknown constant for type GeneralLogType: " + name);
    }

    /**
     * @param name The name of the constant to convert.
     * @param ignoreCase <code>true</code> to ignore constant name case, <code>false</code> otherwise.
     * @return The value corresponding to the constant name.
     *         If it is not a constant name, an exception throws.
     * @throws IllegalArgumentException
     */
    public static int parse(String name, boolean ignoreCase) throws IllegalArgumentException
    {
        // The case-sensitive path is delegated, so "info" only matches when ignoreCase is true.
        if (!ignoreCase)
            return parse(name);

        if (name.equalsIgnoreCase("INFO"))
            return INFO;
        if (name.equalsIgnoreCase("ERROR"))
            return ERROR;
        if (name.equalsIgnoreCase("WARNING"))
            return WARNING;
        if (name.equalsIgnoreCase("USER"))
            return USER;

        throw new IllegalArgumentException("Unknown constant for type GeneralLogType: " + name);
    }

    /**
     * @return All constant names, in value order.
     */
    public static String[] getNames()
    {
        // The array index equals the constant value, e.g. getNames()[2] is "WARNING".
        return new String[] { "INFO", "ERROR", "WARNING", "USER" };
     }
}
