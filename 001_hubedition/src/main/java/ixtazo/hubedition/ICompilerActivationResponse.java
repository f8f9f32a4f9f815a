package ixtazo.hubedition;

import java.io.Serializable;

import ixtazo.hubedition.runtimeplatform.HEMessage;

/**
 * The ActivationResponse of a compiler method call.
 */
public class ICompilerActivationResponse implements Serializable
{
    /**
     * The answer. May be null.
     */
    public String Answer;

    /**
     * The message. May be null.
     */
    public HEMessage Message;

}
