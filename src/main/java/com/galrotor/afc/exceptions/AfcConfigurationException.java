package com.galrotor.afc.exceptions;

/**
 * Generic AFC Exception to be thrown when there is an error looking up some configuration item.
 */
public class AfcConfigurationException extends FrameworkCheckedException {
	/**
	 * Kept fixed so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 7L;

	/**
	 * Constructor.
	 */
	public AfcConfigurationException(ErrorCodeEnum errorCode) {
		// All messages come from the framework bundle fixed by FrameworkCheckedException.
		super(errorCode);
	}

	/**
	 * Constructor.
	 */
	public AfcConfigurationException(ErrorCodeEnum errorCode, Object[] args) {
		super(errorCode, args);
	}

	/**
	 * Constructor.
	 */
	public AfcConfigurationException(ErrorCodeEnum errorCode, Throwable cause) {
		super(errorCode, cause);
	}

	/**
	 * Constructor.
	 */
	public AfcConfigurationException(ErrorCodeEnum errorCode, Object[] args, Throwable cause) {
		super(errorCode, args, cause);
	}
}
