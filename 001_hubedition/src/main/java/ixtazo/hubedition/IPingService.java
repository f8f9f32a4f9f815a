package ixtazo.hubedition;

import java.rmi.Remote;

/**
This interface defines methods to check if the RMI Service is alive,
and check the current state of some important threads and queues.
*/
public interface IPingService extends Remote {

    /**
     * This operation only returns an output if the service
     * is alive.
     */
    IPingServiceOutput pingService() throws Exception;

}
