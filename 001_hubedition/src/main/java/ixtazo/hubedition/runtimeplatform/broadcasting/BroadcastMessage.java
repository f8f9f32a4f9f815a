/*
 * Abstract, memberless, Serializable base class that the message classes extend.
 */
package ixtazo.hubedition.runtimeplatform.broadcasting;

import java.io.Serializable;

abstract public class BroadcastMessage implements Serializable {

}
