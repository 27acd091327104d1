/*
 * Checked FrameworkCheckedException subclass whose four constructors forward an error code, with
 * optional arguments and cause, unchanged to the parent.
 */
package com.galrotor.manager.exceptions;

public class AfcSecurityException extends FrameworkCheckedException {

	private static final long serialVersionUID = 7L;
	
	public AfcSecurityException(ErrorCodeEnum errorCode) {
		super(errorCode);
	}
	
	/**
	 * Arguments are Object[], not Serializable[].
	 */
	public AfcSecurityException(ErrorCodeEnum errorCode, Object[] args) {
		super(errorCode, args);
	}

	public AfcSecurityException(ErrorCodeEnum errorCode,
			Throwable cause) {
		super(errorCode, cause);
	}

	public AfcSecurityException(ErrorCodeEnum errorCode, Object[] args,
			Throwable cause) {
		super(errorCode, args, cause);
	}
}
