package ixtazo.hubedition;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
An object able to read resources from strings.
*/
public class CompilerResourceManager extends ResourceBundle
{
    /**
    Creates a CompilerResourceManager class using a Map
    of cultures (parsed as Strings) associated with an array
    of bytes, representing the contents of the resources.
    @param resources a Map objects contain cultures associated
    with resources.
    */
    public CompilerResourceManager(Map resources)
    {
        this.resources = resources;
    }
    
    /**
     * Looks up the locale's string form first, for example "pt_PT". If that locale is absent or
     * lacks the key, it retries the entry stored under the empty key. A new reader is parsed from
     * the bytes on every call.
     */
    public String getString(String str, Locale loc)
    {
        String returnString = null;

        if (resources.containsKey(loc.toString()))
            returnString = getResourceReader((byte[])resources.get(loc.toString())).getString(str);
        if (returnString == null)
            returnString = getResourceReader((byte[])resources.get("")).getString(str);

        return returnString;        
    }

    public Enumeration getKeys()
    {
        return null;
    }

    protected Object handleGetObject(String s)
    {
        return null;
    }
    
    /**
     * Tries the resx XML format first. If parsing throws anything, it falls back to name=value
     * lines.
     */
    private IResourceReader getResourceReader(byte[] resources)
    {
        try
        {
            return new ResXResourceReader(resources);
        }
        catch (Exception e)
        {
            // Not a resx document; fall back to the plain key=value format.
        }

        return new ResourceReader(resources);
    }

    private Map resources;
}
