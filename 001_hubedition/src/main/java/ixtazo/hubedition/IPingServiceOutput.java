package ixtazo.hubedition;

import java.io.Serializable;

/**
 * The result of a ping service call.
 */
public class IPingServiceOutput implements Serializable
{
    /**
     * The status of the queues.
     */
    public QueueStatus[] queues;

    /**
     * The status of the threads.
     */
    public ThreadStatus[] threads;

}
