package com.galrotor.management.exceptions;

import java.io.Serializable;

/**
 * Security-related exceptions for ams.
 * These include:
 * <ul>
 * <li> illegal attempts to access non-public methods.
 * </ul>
 */

public class AMSSecurityException extends AMSCheckedException {

	/**
	 * Kept equal to the other ams exception classes.
	 */
	private static final long serialVersionUID = 7L;

	/**
	 * Basic constructor.
	 * @param errorCodeEnum ExceptionCode identifier
	 * @param arguments diagnostic arguments for the message template bound to this ExceptionCode
	 */
	public AMSSecurityException( AMSExceptionEnum errorCodeEnum, Serializable[] arguments ) {
		super( errorCodeEnum, arguments );
	}
	/**
	 * Basic constructor.
	 * @param errorCodeEnum ExceptionCode identifier
	 */
	public AMSSecurityException( AMSExceptionEnum errorCodeEnum ) {
		super( errorCodeEnum );
	}
	/**
	 * Basic constructor.
	 * @param errorCodeEnum ExceptionCode identifier
	 * @param cause triggering exception, if any
	 */
	public AMSSecurityException( AMSExceptionEnum errorCodeEnum, Throwable cause ) {
		super( errorCodeEnum, cause );
	}
	/**
	 * Basic constructor.
	 * @param errorCodeEnum ExceptionCode identifier
	 * @param arguments diagnostic arguments for the message template bound to this ExceptionCode
	 * @param cause triggering exception, if any
	 */
	public AMSSecurityException( AMSExceptionEnum errorCodeEnum, Serializable[] arguments, Throwable cause ) {
		super( errorCodeEnum, arguments, cause );
	}
	
	//FACTORY METHODS
	/**
	 * Wrapper for IllegalAccessException if access to a method by
	 * reflection (e.g. Application Framework API) is attempted for a
	 * non-public method.
	 * @param methodSignature string thought to represent signature of the method
	 * @return the generated exception to be thrown
	 */
	public static AMSSecurityException nonPublic( String methodSignature ) {
		// No cause is attached here; any IllegalAccessException is not chained by this factory.
		Serializable[] parms = { methodSignature };
		return new AMSSecurityException( AMSExceptionEnum.METHOD_ACCESS_NONPUBLIC, parms );
	}
	
	/**
	 * Generation of this exception indicates impossible method call originating from ams
	 * request.
	 * @param methodName unique identifier for method (likely 
	 * a concatenation of outer and inner class/method names)
	 * @param cause triggering exception, if any
	 * @return the generated exception to be thrown
	 */
	public static AMSSecurityException illegalAccess( String methodName, Throwable cause ) {
		// Unlike nonPublic, this factory chains the triggering cause.
		Serializable[] parms = { methodName };
		return new AMSSecurityException
			( AMSExceptionEnum.METHOD_ACCESS_PROHIBITED, parms, cause );
	}

}
