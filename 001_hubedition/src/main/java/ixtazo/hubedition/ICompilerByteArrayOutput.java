package ixtazo.hubedition;

import java.io.Serializable;

import ixtazo.hubedition.runtimeplatform.HEMessageArrayList;

/**
 * The ByteArrayOutput of a compiler method call.
 */
public class ICompilerByteArrayOutput implements Serializable
{
    /**
     * An Array of HEMessage. May be null.
     */
    public HEMessageArrayList HEMessage;

    /**
     * The Value property of the ByteArrayOutput
     */
    public byte[] ByteArrayValue;

}
