/*
 * Serializable record of name, key, kind and version id, passed in ICompiler reference arrays.
 */
package ixtazo.hubedition;

import java.io.Serializable;

public class ICompilerReference implements Serializable
{
    public String Name;

    public String Key;

    public String Kind;

    public int VersionId;

}
