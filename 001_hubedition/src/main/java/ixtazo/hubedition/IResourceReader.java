/*
 * String lookup by key, implemented by ResourceReader and ResXResourceReader.
 */
package ixtazo.hubedition;

import java.util.Iterator;

public interface IResourceReader
{

    public abstract Iterator iterator();

    public abstract void close();

    public abstract String getString(String key);
}
