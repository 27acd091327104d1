package com.galrotor.manager.exceptions;

import java.io.Serializable;

/** Represents a security-related problem within the suite. */
public class SuiteSecurityException extends AMSCheckedException {

    private static final long serialVersionUID = 7L;


   /**
    * Constructor.
    * @param errorCodeEnum Error code enum value.
    */
   public SuiteSecurityException(AMSExceptionEnum errorCodeEnum)
   {
      super(errorCodeEnum);
   }

   /**
    * Constructor using externally-supplied message parameters.
    * @param errorCodeEnum Error code enum value.
    * @param arguments Array of objects providing values for substitution parameters in
    * the message.  The supplied objects must be serializable.
    */
   public SuiteSecurityException(AMSExceptionEnum errorCodeEnum, Serializable[] arguments)
   {
      super(errorCodeEnum, arguments);
   }

   /**
    * Constructor using externally-supplied message parameters.
    * @param errorCodeEnum Error code enum value.
    * @param cause An underlying exception that caused this exception.
    */
   public SuiteSecurityException(AMSExceptionEnum errorCodeEnum, Throwable cause)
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
   public SuiteSecurityException(AMSExceptionEnum errorCodeEnum,
                                Serializable[] arguments,
                                Throwable cause)
   {
      super(errorCodeEnum, arguments, cause);
   }

    /** Builds the exception for an access to a non-public method. */
    public static SuiteSecurityException nonPublic(String methodSignature)
    {
        // The method signature fills the message's single substitution parameter.
        Serializable[] parms = {methodSignature};
        return new SuiteSecurityException(AMSExceptionEnum.METHOD_ACCESS_NONPUBLIC, parms);
    }

    /** Builds the exception for a prohibited method access. */
    public static SuiteSecurityException illegalAccess(String methodSignature, Throwable cause)
    {
        // The cause is kept as is; unlike DbAccessException, no translation takes place.
        Serializable[] parms = {methodSignature};
        return new SuiteSecurityException(AMSExceptionEnum.METHOD_ACCESS_PROHIBITED, parms, cause);
    }
}
