package com.galrotor.afc.exceptions;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.security.auth.login.FailedLoginException;

/**
 * <h3> NoPartitionFailedLoginException </h3>
 * A login failure signalling that no partition is defined for the user.
 * Constructors taking a cause append the cause's message and stack trace
 * to the exception message.
 */
public class NoPartitionFailedLoginException extends FailedLoginException
{
   private static final long serialVersionUID = 7L;
   
   /**
    * Captures the full printed stack trace of cause as text; cause must not be null.
    */
   protected static String strStackTrace(Throwable cause)
   {
     ByteArrayOutputStream bytes = new ByteArrayOutputStream();
     PrintStream stream = new PrintStream(bytes);
     cause.printStackTrace(stream);
     return bytes.toString();
   }

   public NoPartitionFailedLoginException(String message)
   {
      super(message);
   }

   /**
    * Uses the static helper of ChangePasswordFailedLoginException, not this class's own; cause
    * must not be null.
    */
   public NoPartitionFailedLoginException(Throwable cause)
   {
      super("Cause: " + cause.getMessage() + "\nStack Trace:\n"
            + ChangePasswordFailedLoginException.strStackTrace(cause));
   }
   
   /**
    * The message starts with the caller's text, then the cause's message and its stack trace.
    */
   public NoPartitionFailedLoginException(String message, Throwable cause)
   {
      super(
            message + "\nCause: " + cause.getMessage() + "\nStack Trace:\n" + strStackTrace(cause)
      );
   }
}
