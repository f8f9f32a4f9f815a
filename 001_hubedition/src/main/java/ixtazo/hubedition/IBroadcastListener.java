package ixtazo.hubedition;

import java.rmi.Remote;

import ixtazo.hubedition.runtimeplatform.HEMessageArrayList;
import ixtazo.hubedition.runtimeplatform.broadcasting.BroadcastMessage;

/**
 * Exported over RMI, so the declared Exception also covers RemoteException.
 */
public interface IBroadcastListener extends Remote
{
    /**
     * Requests the tool to execute a list of messages.
     */
    HEMessageArrayList messageTransmission(BroadcastMessage message) throws Exception;
}
