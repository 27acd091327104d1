/*
 * A login failure whose message text can include a cause's message and its printed stack trace.
 */
package com.galrotor.manager.exceptions;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.security.auth.login.FailedLoginException;

public class NoPartitionFailedLoginException extends FailedLoginException
{
    private static final long serialVersionUID = 7L;

    /**
     * Captures printStackTrace output into a string, using the platform default charset.
     */
    protected static String strStackTrace(Throwable cause)
    {
       ByteArrayOutputStream bytes = new ByteArrayOutputStream();
       PrintStream  stream = new PrintStream(bytes);
       cause.printStackTrace(stream);
       return bytes.toString();
    }

    public NoPartitionFailedLoginException(String message)
    {
        super(message);
    }

    public NoPartitionFailedLoginException(Throwable cause)
    {
        // The cause must be non-null, because its message and stack trace are read here.
        super("Cause: " + cause.getMessage() + "\nStack Trace:\n" + ChangePasswordFailedLoginException.strStackTrace(cause));
    }

    public NoPartitionFailedLoginException(String message, Throwable cause)
    {
        // The caller's message comes first, followed by the cause's message and its stack trace.
        super(message + "\nCause: " + cause.getMessage() + "\nStack Trace:\n" + strStackTrace(cause));
    }
}
