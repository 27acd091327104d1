package com.galrotor.spss.client.exception;

/**
 * This class represents the exception wrapper for all the exception that occurs in the CAMS
 * integration with SPSS.  
 */
public class SPSSConfigurationException extends Exception {
	
    /**
     * Fixed value for the serialized form of this exception; keep it unchanged so that serialized
     * instances stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Default constructor.
     */
    public SPSSConfigurationException() {
    	super();
	}
    
    /**
     * Restricted constructor.
     * 
     * @param message Message description for using within error messages..
     */
    public SPSSConfigurationException(String message) {
      // Carries only a message and has no cause. Use it for failures detected here rather than
      // ones caught from another call.
      super(message);
    }

    /**
     * Restricted constructor.
     * 
     * @param message Message description for using within error messages..
     * @param throwable Wrapped exception that occurred within SPSS.
     */
    public SPSSConfigurationException(String message, Throwable throwable) {
        // Keeps the original exception as the cause, so its stack trace appears in logs and
        // through getCause().
        super(message, throwable);
    }

}
