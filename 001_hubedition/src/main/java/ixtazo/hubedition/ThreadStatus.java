package ixtazo.hubedition;

import java.io.Serializable;

public final class ThreadStatus implements Cloneable, Serializable {

    /**
     * The name of the thread.
     */
    public String Name;

    /**
     * The status of the thread.
     */
    public String Status;

    /**
     * The time, in seconds, the thread has been in the current Status.
     */
    public int SecondsInStatus;

    /**
     * The expected maximum duration, in seconds, for the thread in the current Status.
     * A value of <= 0 means duration is unknown or unspecified.
     */
    public int MaximumExpectedSeconds;

    /**
     * Additional details for the thread, like the object being processed, etc.
     * This field may not be set.
     */
    public String Detail;

    /**
     * Shallow copy. All fields are Strings or ints, so the clone shares nothing mutable with the
     * original.
     */
    public Object clone() {
        try {
            return (ThreadStatus)super.clone();
        }
        catch(CloneNotSupportedException e) {
            throw new RuntimeException("Unexpected CloneNotSupportedException while calling clone()");
        }
    }

    /**
     * Every slot holds a fresh instance with null strings and zero counts, never null. A negative
     * size throws NegativeArraySizeException.
     */
    public static ThreadStatus[] create(int size) {
        ThreadStatus[] temp = new ThreadStatus[size];
        for(int i = 0; i < size; i++) {
            temp[i] = new ThreadStatus();
        }
        return temp;
    }

}
