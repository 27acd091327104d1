/*
 * Checked FrameworkCheckedException subclass whose four constructors forward an error code, with
 * optional arguments and cause, unchanged to the parent.
 */
package com.galrotor.manager.exceptions;

public class AfcInvalidParametersException extends FrameworkCheckedException {

	private static final long serialVersionUID = 7L;

	public AfcInvalidParametersException(ErrorCodeEnum errorCode) {
		super(errorCode);
	}
	
	/**
	 * Arguments are Object[] here, not the Serializable[] used by the AMS exceptions.
	 */
	public AfcInvalidParametersException(ErrorCodeEnum errorCode, Object[] args) {
		super(errorCode, args);
	}

	public AfcInvalidParametersException(ErrorCodeEnum errorCode,
			Throwable cause) {
		super(errorCode, cause);
	}
	
	public AfcInvalidParametersException(ErrorCodeEnum errorCode, Object[] args,
			Throwable cause) {
		super(errorCode, args, cause);
	}
}
