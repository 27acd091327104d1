package com.galrotor.config;

/**
 * Unchecked wrapper around the management ConfigurationException. Cause, message and text all come
 * from the wrapped instance.
 */
public class ConfigurationException extends RuntimeException {

	private static final long serialVersionUID = 6L;
	private com.galrotor.management.config.ConfigurationException newConfigEx;
	
	public ConfigurationException(com.galrotor.management.config.ConfigurationException newConfigEx) {
		// No message or cause is handed to super. A null argument makes every overridden accessor
		// throw NullPointerException.
		this.newConfigEx = newConfigEx;
	}
	
	public Throwable getCause() {
			return this.newConfigEx.getCause();
	}
	    
    /**
     * Gets the message of the wrapped exception.
     *
     * @return the error message of the exception
     */
    public String getMessage() {
		return this.newConfigEx.getMessage();
    }
     
    /**
     * Gets the string form of the wrapped exception.
     * 
     * @return the full string message of the exception
     */
    public String toString() {
		return this.newConfigEx.toString();
    }

}
