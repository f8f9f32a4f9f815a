/*
 * Serializable record of a queue's name and size, listed in IPingServiceOutput.
 */
package ixtazo.hubedition;

import java.io.Serializable;

public final class QueueStatus implements Cloneable, Serializable {

    /**
     * The name of the queue.
     */
    public String QueueName;

    /**
     * The size of the queue.
     */
    public int QueueSize;

    /**
     * The copy is shallow: both fields are copied, and the name String is shared.
     */
    public Object clone() {
        try {
            return (QueueStatus)super.clone();
        }
        catch(CloneNotSupportedException e) {
            throw new RuntimeException("Unexpected CloneNotSupportedException while calling clone()");
        }
    }

    /**
     * Each slot gets its own new instance, so no element is null; a negative size throws
     * NegativeArraySizeException.
     */
    public static QueueStatus[] create(int size) {
        QueueStatus[] temp = new QueueStatus[size];
        for(int i = 0; i < size; i++) {
            temp[i] = new QueueStatus();
        }
        return temp;
    }

}
