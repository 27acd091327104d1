package com.galrotor.manager.support;

/**
 * Raised when application version information cannot be read or registered.
 */
public class SupportException extends Exception
{
    private static final long serialVersionUID = 1L;

    public SupportException(String message)
    {
        super(message);
    }

    public SupportException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public SupportException(Throwable cause)
    {
        super(cause);
    }
}
