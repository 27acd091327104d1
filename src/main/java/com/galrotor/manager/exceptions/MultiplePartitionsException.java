package com.galrotor.manager.exceptions;

/**
 *  The multiplePartitions exception extends java.lang.Exception.
 *  Used when user login specifies a null partition name and there exists more than 1 partition.
 */

public class MultiplePartitionsException extends Exception {

    /**
     * Static serial version identifier.
     */
    private static final long serialVersionUID = 7L;

    /**
     * Constructor.
     *
     * @param msg The exception message.
     */
    public MultiplePartitionsException(String msg) {
        // A plain exception with no error code; the message is given as is.
        super(msg);
    }
    
    /**
     * Constructor.
     *
     * @param thl The Throwable exception cause.
     */
    public MultiplePartitionsException(Throwable thl) {
        // The message is taken from the cause.
        super(thl);
    }
    
    /**
     * Constructor.
     *
     * @param msg The exception message.
     * @param thr the Throwable exception cause.
     */
    public MultiplePartitionsException(String msg, Throwable thr) {
        super(msg, thr);
    }        
}
