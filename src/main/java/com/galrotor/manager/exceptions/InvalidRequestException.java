package com.galrotor.manager.exceptions;

import java.io.Serializable;

/**
 * Indicates an unsupported method was requested by a client.
 */
public class InvalidRequestException extends AMSRuntimeException {

    private static final long serialVersionUID = -3790732603018108692L;

    /**
     * Creates the exception with no error code.
     */
    public InvalidRequestException() {
		super();
	}

	/**
	 * Constructor with externally-supplied message parameters.
	 * @param errorCode Error code enum value.
	 * @param arguments An array of error message substitution parameters.
	 * @param cause An underlying exception that caused this exception.
	 */
	public InvalidRequestException(ErrorCodeEnum errorCode, Serializable[] arguments,
	                               Throwable cause) {
		super(errorCode, arguments, cause);
	}

	/**
     * Constructor with externally-supplied message parameters.
	 * @param errorCode Error code enum value.
	 * @param arguments An array of error message substitution parameters.
	 */
	public InvalidRequestException(ErrorCodeEnum errorCode, Serializable[] arguments) {
		super(errorCode, arguments);
	}

	/**
	 * Constructor.
	 * @param errorCode Error code enum value.
	 * @param cause An underlying exception that caused this exception.
	 */
	public InvalidRequestException(ErrorCodeEnum errorCode, Throwable cause) {
		super(errorCode, cause);
	}

	/**
	 * Constructor.
	 * @param errorCode Error code enum value.
	 */
	public InvalidRequestException(ErrorCodeEnum errorCode) {
		super(errorCode);
	}


	/**
	 * The unsupported request text fills the message's single substitution parameter.
	 */
	public static InvalidRequestException invalidClientRequest(String unsupported)
	{
		// The argument array is built from one element, so passing null gives an array holding a
		// single null entry.
		Serializable[] parms = {unsupported};
		return new InvalidRequestException(AMSExceptionEnum.UNSUPPORTED_CLIENT_REQUEST, parms);
	}
}
