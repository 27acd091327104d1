package com.galrotor.manager.exceptions;

import java.io.Serializable;

/**
 * This exception is thrown when errors are detected in some data sent from a HTML form.
 */
public class AMSFormException extends AMSCheckedException {

    /**
     * Unique identifier, required for serialization.
     */
    private static final long serialVersionUID = 7L;

    /**
     * Constructor, passes all data to the parent class.
     * 
     * @param errorCodeEnum unique error code
     */
    public AMSFormException(AMSExceptionEnum errorCodeEnum) {
        // Only the error code is passed, so the message has no arguments and the cause is empty.
        super(errorCodeEnum);
    }

    /**
     * Constructor, passes all data to the parent class.
     * 
     * @param errorCodeEnum unique error code
     * @param arguments parameter list
     */
    public AMSFormException(AMSExceptionEnum errorCodeEnum, Serializable[] arguments) {
        // The arguments fill the placeholders of the message pattern for the given code.
        super(errorCodeEnum, arguments);
    }

    /**
     * Constructor, passes all data to the parent class.
     * 
     * @param errorCodeEnum unique error code
     * @param cause cause of error
     */
    public AMSFormException(AMSExceptionEnum errorCodeEnum, Throwable cause) {
        super(errorCodeEnum, cause);
    }

    /**
     * Constructor, passes all data to the parent class.
     * 
     * @param errorCodeEnum unique error code
     * @param arguments parameter list
     * @param cause cause of error
     */
    public AMSFormException(AMSExceptionEnum errorCodeEnum, Serializable[] arguments, Throwable cause) {
        // All data goes straight to AMSCheckedException, which adds the shared bundle name.
        super(errorCodeEnum, arguments, cause);
    }

}
