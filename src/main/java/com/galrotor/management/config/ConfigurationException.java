package com.galrotor.management.config;

/**
 * Runtime Exception for exceptional situations that occur during an application's
 * configuration.
 */
public class ConfigurationException extends RuntimeException
{
    /**
     * Constructor for an exception with a message.
     * @param message The message to give for this exception.
     */
    public ConfigurationException(String message) {
        super(message);
    }

    /**
     * Constructor for an exception with another exception that represents the problem.
     * The error message for this exception's getMessage and toString is taken from
     * that cause exception's getMessage and toString implementations.
     * @param cause Exception that caused this exception to be thrown.
     */
    public ConfigurationException(Throwable cause) {
        // No message goes to the superclass here; getMessage and toString below defer to the cause
        // instead.
        this.cause = cause;
    }

    /**
     * Constructor for an exception with another exception that represents the problem,
     * and a different message.
     * @param message The message to give for this exception.
     * @param cause Exception that caused this exception to be thrown.
     */
    public ConfigurationException(String message, Throwable cause) {
        // The message is stored, but getMessage still returns the cause's message whenever the
        // cause is non-null.
        super(message);
        this.cause = cause;
    }

    // ----------------------------------------------------------------
    //   Public methods
    // ----------------------------------------------------------------

    /**
     * Returns the exception that caused this one to occur, or
     * <CODE>null</CODE> if this exception wasn't the result of another
     * exception.
     * @return The Exception that caused this exception to occur, or <CODE>null</CODE> if any.
     */
    public Throwable getCause() {
        // This field shadows the standard Throwable cause, so only causes passed to these
        // constructors are reported.
        return cause;
    }

    /**
     * Returns the error message for this exception.  If a
     * cause exception was provided, the message comes from that.
     * Otherwise the message comes from the superclass.
     * @return Error message for this exception.
     */
    public String getMessage() {
        // With a cause, the message passed to the two-argument constructor is never returned.
        return (cause == null) ? super.getMessage() : cause.getMessage();
    }

    /**
     * Returns a string to represent this exception.  If a
     * cause exception was provided, the string comes from that.
     * Otherwise it comes from the superclass.
     * @return String for this exception.
     */
    public String toString() {
        // With a cause, the string shows the cause's class and message, not this exception's
        // class.
        return (cause == null) ? super.toString() : cause.toString();
    }

    // ----------------------------------------------------------------
    //   Instance members
    // ----------------------------------------------------------------

    // Serialization version
    private static final long serialVersionUID = 7L;

    // Exception that caused this one to be thrown.
    private Throwable cause = null;

}
