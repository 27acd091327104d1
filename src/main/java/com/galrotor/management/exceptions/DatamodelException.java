package com.galrotor.management.exceptions;

import java.io.Serializable;

/**
 * Exception on the data model.
 */
public class DatamodelException extends AMSCheckedException {
    private static final long serialVersionUID = 7L;

    /**
     * Constructs a new instance.
     *
     * @param errorCodeEnum the error code.
     */
    public DatamodelException(AMSExceptionEnum errorCodeEnum) {
        super(errorCodeEnum);
    }

    /**
     * Constructs a new instance.
     *
     * @param errorCodeEnum the error code.
     * @param arguments     the substitution arguments for parameterized messages.
     */
    public DatamodelException(AMSExceptionEnum errorCodeEnum, Serializable[] arguments) {
        super(errorCodeEnum, arguments);
    }

    /**
     * Constructs a new instance.
     *
     * @param errorCodeEnum the error code.
     * @param cause         the causing exception.
     */
    public DatamodelException(AMSExceptionEnum errorCodeEnum, Throwable cause) {
        super(errorCodeEnum, cause);
    }

    /**
     * Constructs a new instance.
     *
     * @param errorCodeEnum the error code.
     * @param arguments     the substitution arguments for parameterized messages.
     * @param cause         the causing exception.
     */
    public DatamodelException(AMSExceptionEnum errorCodeEnum, Serializable[] arguments, Throwable cause) {
        super(errorCodeEnum, arguments, cause);
    }

    /**
     * Creates a new exception that can be thrown when a name is searched for and not found.
     *
     * @param name the name that was not found.
     * @return a new exception.
     */
    public static DatamodelException nameNotFound(String name) {
        // A null name is reported as the literal text "(null)", so the message always has a
        // non-null argument.
        Serializable[] parms = new Serializable[]{"(null)"};
        if(name != null) {
            parms[0] = name;
        }
        return new DatamodelException(AMSExceptionEnum.MODEL_NAMENOTFOUND, parms);
    }
}
