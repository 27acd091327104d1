package com.galrotor.manager.exceptions;

import java.io.Serializable;

/**
 * This exception is thrown when a security error happens.
 */
public class AMSSecurityException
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
    public AMSSecurityException(AMSExceptionEnum errorCodeEnum) {
        // Only the error code is passed, so the message has no arguments and no cause.
        super(errorCodeEnum);
    }

    /**
     * Constructor, passes all data to the parent class.
     * 
     * @param errorCodeEnum unique error code
     * @param arguments parameter list
     */
    public AMSSecurityException(AMSExceptionEnum errorCodeEnum, Serializable[] arguments) {
        super(errorCodeEnum, arguments);
    }

    /**
     * Constructor, passes all data to the parent class.
     * 
     * @param errorCodeEnum unique error code
     * @param cause cause of error
     */
    public AMSSecurityException(AMSExceptionEnum errorCodeEnum, Throwable cause) {
        super(errorCodeEnum, cause);
    }

    /**
     * Constructor, passes all data to the parent class.
     * 
     * @param errorCodeEnum unique error code
     * @param arguments parameter list
     * @param cause cause of error
     */
    public AMSSecurityException(AMSExceptionEnum errorCodeEnum, 
                                  Serializable[] arguments, 
                                  Throwable cause) {
        // All data goes to AMSCheckedException, which adds the shared bundle name.
        super(errorCodeEnum, arguments, cause);
    }

    /**
     * Convenience method to generate an exception for a method that is not public
     * 
     * @param methodSignature descriptor of the bad method
     */
    public static AMSSecurityException nonPublic(String methodSignature) {
        Serializable[] parms = { methodSignature };
        // The method signature fills placeholder {0}; no cause is attached.
        return new AMSSecurityException(AMSExceptionEnum.METHOD_ACCESS_NONPUBLIC, parms);
    }
  
    /**
     * Convenience method to generate an exception for an "illegal" access, including the actual exception.
     * 
     * @param methodSignature descriptor of the bad method
     * @param cause an exception that precipitated the exception (or null)
     */
    public static AMSSecurityException illegalAccess( String methodSignature, 
                                                  Throwable cause) {
        Serializable[] parms = { methodSignature };
        // The cause may be null; it is passed on without a null check, unlike missingParam.
        return new AMSSecurityException(AMSExceptionEnum.METHOD_ACCESS_PROHIBITED, parms, cause);
    }
   
}
