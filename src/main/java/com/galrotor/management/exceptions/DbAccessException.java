package com.galrotor.management.exceptions;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * Exception thrown when there is a problem accessing the data model database.
 * <p/>
 * There are exception factory methods for producing instances of this class for various problems.  The
 * exceptions are actually instances of {@link #DbAccessException  <code>DbAccessException</code>}.
 */
public class DbAccessException extends AMSCheckedException {

    private static final long serialVersionUID = 7L;

    /**
     * Constructs a new instance.
     *
     * @param errorCodeEnum the error code.
     */

    public DbAccessException(AMSExceptionEnum errorCodeEnum) {
        super(errorCodeEnum);
    }

    /**
     * Constructs a new instance.
     *
     * @param errorCodeEnum the error code.
     * @param arguments     the substitution arguments for parameterized messages.
     */
    public DbAccessException(AMSExceptionEnum errorCodeEnum, Serializable[] arguments) {
        super(errorCodeEnum, arguments);
    }

    /**
     * Constructs a new instance.
     *
     * @param errorCodeEnum the error code.
     * @param cause         the causing exception.
     */
    public DbAccessException(AMSExceptionEnum errorCodeEnum, Throwable cause) {
        super(errorCodeEnum, cause);
    }

    /**
     * Constructs a new instance.
     *
     * @param errorCodeEnum the error code.
     * @param arguments     the substitution arguments for parameterized messages.
     * @param cause         the causing exception.
     */
    public DbAccessException(AMSExceptionEnum errorCodeEnum, Serializable[] arguments, Throwable cause) {
        super(errorCodeEnum, arguments, cause);
    }

    /**
     * Creates an exception representing a problem setting up the iBatis classes.
     *
     * @param mapName the Name of the ibatis xml file used for setup.
     * @param cause   the causing exception.
     * @return the exception.
     */
    public static DbAccessException ibatisSetup(String mapName, Throwable cause) {
        // SQLException causes are rebuilt as plain RuntimeException chains that carry only the
        // messages, so the resulting exception does not keep references to driver exception
        // classes.
        if(cause instanceof SQLException) {
            cause = translateToRuntimeException(cause);
        }

        Serializable[] parms = new Serializable[1];
        parms[0] = mapName;

        return new DbAccessException(AMSExceptionEnum.IBATIS_SETUP_EXCEPTION, parms, cause);
    }

    /**
     * Creates an exception representing a problem setting up the iBatis classes.
     *
     * @param hostName the host name used for setup.
     * @param cause    the causing exception.
     * @return the exception.
     */
    public static DbAccessException noHost(String hostName, Throwable cause) {
        if(cause instanceof SQLException) {
            cause = translateToRuntimeException(cause);
        }

        Serializable[] parms = new Serializable[1];
        parms[0] = hostName;

        // Without a cause, the constructor that takes no cause is used, so no null cause is passed
        // on.
        if (cause == null) {
            return new DbAccessException(AMSExceptionEnum.IBATIS_SETUP_HOSTNAME, parms);
        } else {
            return new DbAccessException(AMSExceptionEnum.IBATIS_SETUP_HOSTNAME, parms, cause);
        }
    }

    /**
     * Creates an exception representing an sql exception.
     *
     * @param task  the descriptions of the aborted task to create a more specific message.
     * @param cause the causing exception.
     * @return the exception.
     */
    public static DbAccessException sql(String task, Throwable cause) {
        if(cause instanceof SQLException) {
            cause = translateToRuntimeException(cause);
        }

        Serializable[] parms = new Serializable[1];
        parms[0] = task;

        return new DbAccessException(AMSExceptionEnum.IBATIS_SQL_EXCEPTION, parms, cause);
    }

    /**
     * Duplicate name or path in the data model.
     *
     * @param name the name that is duplicated.
     * @param path the path in the data model that is duplicated.
     * @return the exception.
     */
    public static DbAccessException duplicate(String name, String path) {
        Serializable[] parms = new Serializable[2];
        parms[0] = name;
        parms[1] = path;

        return new DbAccessException(AMSExceptionEnum.DUPLICATE_ELEMENTS, parms);
    }

    /**
     * Copies the messages of the throwable and its causes into a chain of plain RuntimeExceptions.
     */
    private static RuntimeException translateToRuntimeException(Throwable t) {
        if(t == null) {
            return null;
        }
        RuntimeException cause = translateToRuntimeException(t.getCause());
        return new RuntimeException(t.getMessage(), cause);
    }

}
