package ixtazo.hubedition.runtimeplatform.log;

/**
 * The names returned by toString are what the log classes pass to Logger.sendLog as the JMS
 * message type, e.g. 0 becomes "Cyclic_Job".
 */
public final class LogType
{
    public static final int Cyclic_Job = 0;
    public static final int Error = 1;
    public static final int General = 2;
    public static final int Screen = 3;
    public static final int Sms = 4;
    public static final int Web_Service = 5;
    public static final int Web_Reference = 6;
    public static final int Dummy = 7;

    /**
     * @param value The value to convert.
     * @return The constant name corresponding to the value, or {@code null} if it does not exist.
     */
    public static String toString(int value)
    {
       // Values outside 0 to 7 give null.
       if (value == Cyclic_Job)
          return "Cyclic_Job";
       if (value == Error)
          return "Error";
       if (value == General)
          return "General";
       if (value == Screen)
          return "Screen";
       if (value == Sms)
          return "Sms";
       if (value == Web_Service)
          return "Web_Service";
       if (value == Web_Reference)
          return "Web_Reference";
       if (value == Dummy)
          return "Dummy";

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
       // The strings must match those in toString exactly, so parse(toString(v)) returns v for 0
       // to 7. A null name throws NullPointerException.
       if (name.equals("Cyclic_Job"))
          return Cyclic_Job;
       if (name.equals("Error"))
          return Error;
       if (name.equals("General"))
          return General;
       if (name.equals("Screen"))
          return Screen;
       if (name.equals("Sms"))
          return Sms;
       if (name.equals("Web_Service"))
          return Web_Service;
       if (name.equals("Web_Reference"))
          return Web_Reference;
       if (name.equals("Dummy"))
          return Dummy;

       throw new IllegalArgumentException("Unknown constant for type LogType: " + name);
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
       // The case-sensitive path is delegated, so "error" only matches when ignoreCase is true.
       if (!ignoreCase)
          return parse(name);

       if (name.equalsIgnoreCase("Cyclic_Job"))
          return Cyclic_Job;
       if (name.equalsIgnoreCase("Error"))
          return Error;
       if (name.equalsIgnoreCase("General"))
          return General;
       if (name.equalsIgnoreCase("Screen"))
          return Screen;
       if (name.equalsIgnoreCase("Sms"))
          return Sms;
       if (name.equalsIgnoreCase("Web_Service"))
          return Web_Service;
       if (name.equalsIgnoreCase("Web_Reference"))
          return Web_Reference;
       if (name.equalsIgnoreCase("Dummy"))
          return Dummy;

       throw new IllegalArgumentException("Unknown constant for type LogType: " + name);
    }

    /**
     * @return All constant names, in value order.
     */
    public static String[] getNames()
    {
       // The array position equals the constant value, e.g. getNames()[5] is "Web_Service". Keep
       // this order when adding a constant.
       return new String[] {
          "Cyclic_Job", 
          "Error", 
          "General", 
          "Screen", 
          "Sms", 
          "Web_Service", 
          "Web_Reference", 
          "Dummy"
       };
    }
}
