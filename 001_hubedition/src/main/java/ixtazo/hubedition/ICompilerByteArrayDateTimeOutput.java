package ixtazo.hubedition;

import java.io.Serializable;

import ixtazo.hubedition.util.DateTime;

/**
 * The ByteArrayDateTimeOutput of a compiler method call.
 */
public class ICompilerByteArrayDateTimeOutput implements Serializable
{
    /**
     * The byte array value of the output
     */
    public byte[] ByteArrayValue;

    /**
     * The DateTime value of the output
     */
    public DateTime DateTimeValue;

}
