package ixtazo.hubedition;

import java.io.Serializable;

/**
 * The result of a compiler call operation.
 */
public class ICompilerResult implements Serializable
{
    /**
     * The eSpace name.
     */
    public String Name;

    /**
     * The eSpace module key.
     */
    public String Key;

    /**
     * The VersionId of the eSpace.
     */
    public int VersionId;

    /**
     * Kept as plain text. This class neither parses nor compares version strings.
     */
    public String HubServerVersion;

    public String LastUpgradeVersion;

}
