package com.galrotor.manager.exceptions;

/**
 * The invalid partition exception extends java.lang.Exception.
 * Used when user login specifies a partition name which is invalid.
 */
public class InvalidPartitionException extends Exception {

    /**
     * Static serial version identifier.
     */
    private static final long serialVersionUID = 7L;

    /**
     * Constructor.
     *
     * @param msg The exception message.
     */
    public InvalidPartitionException(String msg) {
        // A plain java.lang.Exception; it carries no error code and is not localized.
        super(msg);
    }
    
    /**
     * Constructor.
     *
     * @param thl The Throwable exception cause.
     */
    public InvalidPartitionException(Throwable thl) {
        // The message is taken from the cause.
        super(thl);
    }
    
    /**
     * Constructor.
     *
     * @param msg The exception message.
     * @param thr the Throwable exception cause.
     */
    public InvalidPartitionException(String msg, Throwable thr) {
        super(msg, thr);
    }        
}
