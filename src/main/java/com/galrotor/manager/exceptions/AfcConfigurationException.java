/*
 * Checked FrameworkCheckedException subclass whose four constructors forward an error code, with
 * optional arguments and cause, unchanged to the parent.
 */
package com.galrotor.manager.exceptions;

public class AfcConfigurationException extends FrameworkCheckedException {

	private static final long serialVersionUID = 7L;

	public AfcConfigurationException(ErrorCodeEnum errorCode) {
		super(errorCode);
	}
	
	/**
	 * Arguments are Object[] here, not the Serializable[] used by the AMS exceptions.
	 */
	public AfcConfigurationException(ErrorCodeEnum errorCode, Object[] args) {
		super(errorCode, args);
	}
	
	public AfcConfigurationException(ErrorCodeEnum errorCode,
			Throwable cause) {
		super(errorCode, cause);
	}
	
	public AfcConfigurationException(ErrorCodeEnum errorCode, Object[] args,
			Throwable cause) {
		super(errorCode, args, cause);
	}

	}
