package com.galrotor.afc.exceptions;

/**
 * Generic AFC Exception to be thrown when there is an problem with some of the input parameters to a method.
 */
public class AfcInvalidParametersException extends FrameworkCheckedException {
	/**
	 * Kept fixed so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 7L;

	/**
	 * Constructor.
	 */
	public AfcInvalidParametersException(ErrorCodeEnum errorCode) {
		// All messages come from the framework bundle fixed by FrameworkCheckedException.
		super(errorCode);
	}

	/**
	 * Constructor.
	 */
	public AfcInvalidParametersException(ErrorCodeEnum errorCode, Object[] args) {
		super(errorCode, args);
	}

	/**
	 * Constructor.
	 */
	public AfcInvalidParametersException(ErrorCodeEnum errorCode, Throwable cause) {
		super(errorCode, cause);
	}

	/**
	 * Constructor.
	 */
	public AfcInvalidParametersException(ErrorCodeEnum errorCode, Object[] args, Throwable cause) {
		super(errorCode, args, cause);
	}
}
