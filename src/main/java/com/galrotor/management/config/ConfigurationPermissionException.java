package com.galrotor.management.config;

/**
 * Checked Exception for configuration permission errors.
 *
 */
public class ConfigurationPermissionException extends ConfigurationCheckedException
{
    /**
     * Constructor for an exception with a message.
     * @param message The message to give for this exception.
     */
    public ConfigurationPermissionException(String message) {
        // All constructors delegate to ConfigurationCheckedException, so message and cause
        // handling follow that class.
        super(message);
    }

    /**
     * Constructor for an exception with another exception that represents the problem.
     * @param cause Exception that caused this exception to be thrown.
     */
    public ConfigurationPermissionException(Throwable cause) {
        // Wraps another exception as the cause of this permission error.
        super(cause);
    }

    /**
     * Constructor for an exception with another exception that represents the problem,
     * and a different message.
     * @param message The message to give for this exception.
     * @param cause Exception that caused this exception to be thrown.
     */
    public ConfigurationPermissionException(String message, Throwable cause) {
        // Keeps both a separate message and the underlying cause.
        super(message, cause);
    }


    //------------------------------------------------------------------------------
    // Instance members
    //------------------------------------------------------------------------------

    // Serialization version
    private static final long serialVersionUID = 7L;
}
