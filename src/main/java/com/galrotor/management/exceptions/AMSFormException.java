package com.galrotor.management.exceptions;

import java.io.Serializable;

/**
 * A form-related checked exception for ams.
 */

public class AMSFormException extends AMSCheckedException {

	/**
	 * Kept equal to the other ams exception classes.
	 */
	private static final long serialVersionUID = 7L;

	/**
	 * Basic constructor.
	 * @param errorCodeEnum ExceptionCode identifier
	 * @param arguments diagnostic arguments for the message template bound to this ExceptionCode
	 */
	public AMSFormException( AMSExceptionEnum errorCodeEnum, Serializable[] arguments ) {
		// The arguments fill the placeholders of the template for this code in the ams_errors
		// bundle, in order.
		super( errorCodeEnum, arguments );
	}
	/**
	 * Basic constructor.
	 * @param errorCodeEnum ExceptionCode identifier
	 */
	public AMSFormException( AMSExceptionEnum errorCodeEnum ) {
		super( errorCodeEnum );
	}
	/**
	 * Basic constructor.
	 * @param errorCodeEnum ExceptionCode identifier
	 * @param cause triggering exception, if any
	 */
	public AMSFormException( AMSExceptionEnum errorCodeEnum, Throwable cause ) {
		// The cause is handed to the base class; no message arguments are attached.
		super( errorCodeEnum, cause );
	}
	/**
	 * Basic constructor.
	 * @param errorCodeEnum ExceptionCode identifier
	 * @param arguments diagnostic arguments for the message template bound to this ExceptionCode
	 * @param cause triggering exception, if any
	 */
	public AMSFormException( AMSExceptionEnum errorCodeEnum, Serializable[] arguments, Throwable cause ) {
		super( errorCodeEnum, arguments, cause );
	}
}
