package com.galrotor.manager.exceptions;

import java.io.Serializable;
import java.sql.SQLException;

/** Indicates a database access exception. */
public class DbAccessException extends AMSCheckedException {

    private static final long serialVersionUID = 7L;


   /**
    * Constructor.
    * @param errorCodeEnum Error code enum value.
    */
   public DbAccessException(AMSExceptionEnum errorCodeEnum)
   {
      super(errorCodeEnum);
   }

   /**
    * Constructor using externally-supplied message parameters.
    * @param errorCodeEnum Error code enum value.
    * @param arguments Array of objects providing values for substitution parameters in
    * the message.  The supplied objects must be serializable.
    */
   public DbAccessException(AMSExceptionEnum errorCodeEnum, Serializable[] arguments)
   {
      super(errorCodeEnum, arguments);
   }

   /**
    * Constructor using externally-supplied message parameters.
    * @param errorCodeEnum Error code enum value.
    * @param cause An underlying exception that caused this exception.
    */
   public DbAccessException(AMSExceptionEnum errorCodeEnum, Throwable cause)
   {
      super(errorCodeEnum, cause);
   }

   /**
    * Constructor using externally-supplied message parameters.
    * @param errorCodeEnum Error code enum value.
    * @param arguments Array of objects providing values for substitution parameters in
    * the message.  The supplied objects must be serializable.
    * @param cause An underlying exception that caused this exception.
    */
   public DbAccessException(AMSExceptionEnum errorCodeEnum,
                                Serializable[] arguments,
                                Throwable cause)
   {
      super(errorCodeEnum, arguments, cause);
   }

    /** Builds the exception for a Hibernate setup failure on the given mapping. */
    public static DbAccessException hibernateSetup(String mapName, Throwable cause)
    {
        // SQLException causes are swapped for plain RuntimeExceptions that keep only the messages,
        // so the chain holds no driver-specific exception class.
        if (cause instanceof SQLException) {
            // Reassigning the parameter means the constructor below receives the translated chain,
            // not the original exception.
            cause = translateToRuntimeException(cause);
        }
        // One argument: the mapping name fills the message's single substitution parameter.
        Serializable[] parms = new Serializable[1];
        parms[0] = mapName;
        return new DbAccessException(AMSExceptionEnum.HIBERNATE_SETUP_EXCEPTION, parms, cause);
    }

    /** Builds the exception for a Hibernate setup failure on the given host name. */
    public static DbAccessException noHost(String hostName, Throwable cause)
    {
        // Same translation as in hibernateSetup.
        if (cause instanceof SQLException) {
            cause = translateToRuntimeException(cause);
        }
        Serializable[] parms = new Serializable[1];
        parms[0] = hostName;
        // A null cause selects the constructor without a cause.
        if (cause == null) {
            return new DbAccessException(AMSExceptionEnum.HIBERNATE_SETUP_HOSTNAME, parms);
        }
        else {
            return new DbAccessException(AMSExceptionEnum.HIBERNATE_SETUP_HOSTNAME, parms, cause);
        }
    }

    /** Builds the exception for an SQL failure while performing the given task. */
    public static DbAccessException sql(String task, Throwable cause)
    {
        // Same translation as in hibernateSetup, applied before the task name is attached.
        if (cause instanceof SQLException) {
            cause = translateToRuntimeException(cause);
        }
        Serializable[] parms = new Serializable[1];
        parms[0] = task;
        return new DbAccessException(AMSExceptionEnum.HIBERNATE_SQL_EXCEPTION, parms, cause);
    }

    /** Builds the exception for a duplicate element with the given name at the given path. */
    public static DbAccessException duplicate(String name, String path)
    {
        // Order matters: the name fills the first substitution parameter and the path the second.
        Serializable[] parms = new Serializable[2];
        parms[0] = name;
        parms[1] = path;
        return new DbAccessException(AMSExceptionEnum.DUPLICATE_ELEMENTS, parms);
    }

    /** Rebuilds the cause chain as plain RuntimeExceptions, keeping only the messages. */
    private static RuntimeException translateToRuntimeException(Throwable t)
    {
        // Ends the recursion at the root of the chain; for a null input it returns null.
        if (t == null) {
            return null;
        }
        // The causes are rebuilt first, innermost outward, so each new RuntimeException can take
        // its rebuilt cause. The depth of the recursion equals the length of the chain.
        RuntimeException cause = translateToRuntimeException(t.getCause());
        // Only the message survives; the stack trace and exception type of each link are dropped.
        return new RuntimeException(t.getMessage(), cause);
    }
}
