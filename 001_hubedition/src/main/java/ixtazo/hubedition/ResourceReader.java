/*
 * Decodes UTF-8 text of name=value lines, as ResXResourceWriter writes them, into a map within the
 * constructor, undoing the escapes. getString and iterator only read that map.
 */
package ixtazo.hubedition;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResourceReader implements IResourceReader
{
  public ResourceReader(byte[] resources)
  {
    String strResources;
    try
    {
      strResources = new String(resources, "UTF-8");
    }
    catch(UnsupportedEncodingException ex)
    {
      strResources = new String(resources);
    }
    
    String splitedResources[] = strResources.split("\n");
    
    for(int i = 0; i < splitedResources.length; i++)
    {
      // Splits at the first '=', so a name cannot hold '=' but a value can. A later line with the
      // same name replaces the earlier one.
      int separatorIndex = splitedResources[i].indexOf('=');
      if(separatorIndex >= 0)
      {
        String id = splitedResources[i].substring(0, separatorIndex);
        String val;
        if(separatorIndex == splitedResources[i].length() - 1)
        {
          val = "";
        } else
        {
          val = splitedResources[i].substring(separatorIndex + 1);
        }
        // Turns \n and \r into line breaks, and \\ or "\ " into the bare character.
        // quoteReplacement keeps a restored backslash literal in replaceAll.
        val = Pattern.compile("\\\\([ nr\\\\])").matcher(val).replaceAll(m -> m.group(1).equals("n") ? "\n" : m.group(1).equals("r") ? "\r" : Matcher.quoteReplacement(m.group(1)));
        
        this.resources.put(id, val);
      } else
      {
        // A line with no '=', including an empty line, becomes a name with an empty value.
        this.resources.put(splitedResources[i], "");
      }
    }
  }

  public String getString(String key)
  {
    return resources.get(key);
  }

  public Iterator iterator()
  {
    return resources.keySet().iterator();
  }

  public void close()
  {
  }

  Map<String, String> resources = new HashMap<>();
}
