package ixtazo.hubedition;

import java.io.Serializable;

import ixtazo.hubedition.runtimeplatform.HEMessageArrayList;

/**
 * The IntOutput of a compiler method call.
 */
public class ICompilerIntOutput implements Serializable
{
    /**
     * An Array of HEMessage. May be null.
     */
    public HEMessageArrayList HEMessage;

    /**
     * The Value property of the IntOutput
     */
    public int IntValue;

}
