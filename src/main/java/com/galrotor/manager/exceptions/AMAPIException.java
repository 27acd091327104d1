package com.galrotor.manager.exceptions;

import java.io.Serializable;

/**
 * The API Exceptions are used to report errors in the parsing/laxing of API documents.
 */
public class AMAPIException
        extends AMSCheckedException {

    /**
     * Unique identifier, required for serialization.
     */
    private static final long serialVersionUID = 7L;

    /**
     * Constructor, passes all data to the parent class.
     * 
     * @param errorCodeEnum unique error code
     */
    public AMAPIException(AMSExceptionEnum errorCodeEnum) {
        // The error code alone is passed, so the message is built with no arguments and no cause.
        super(errorCodeEnum);
    }

    /**
     * Constructor, passes all data to the parent class.
     * 
     * @param errorCodeEnum unique error code
     * @param arguments parameter list
     */
    public AMAPIException(AMSExceptionEnum errorCodeEnum, Serializable[] arguments) {
        super(errorCodeEnum, arguments);
    }

    /**
     * Constructor, passes all data to the parent class.
     * 
     * @param errorCodeEnum unique error code
     * @param cause cause of error
     */
    public AMAPIException(AMSExceptionEnum errorCodeEnum, Throwable cause) {
        super(errorCodeEnum, cause);
    }

    /**
     * Constructor, passes all data to the parent class.
     * 
     * @param errorCodeEnum unique error code
     * @param arguments parameter list
     * @param cause cause of error
     */
    public AMAPIException(AMSExceptionEnum errorCodeEnum, Serializable[] arguments, Throwable cause) {
        super(errorCodeEnum, arguments, cause);
    }

    /**
     * Convenience method to generate an exception for an unimplemented API request
     * 
     * @param request an object for identification
     */
    public static AMAPIException unimplementedRequest(String request) {
        // The array starts as "(null)" so a null request still gives the message a printable first
        // argument instead of a null.
        Serializable[] parms = { "(null)" };
        if (request != null) {
            // Calling toString on a String returns the same text; the step only matters once the
            // null case is ruled out.
            parms[0] = request.toString();
        }
        // The request text lands in slot zero of the message pattern for
        // API_UNIMPLEMENTED_REQUEST.
        return new AMAPIException(AMSExceptionEnum.API_UNIMPLEMENTED_REQUEST, parms);
    }

}
