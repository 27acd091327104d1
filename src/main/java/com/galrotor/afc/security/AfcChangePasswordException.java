package com.galrotor.afc.security;

import com.galrotor.afc.exceptions.AfcSecurityException;
import com.galrotor.afc.exceptions.ErrorCodeEnum;

/**
 * AfcChangePasswordException class indicates a password expiry error.
 * 
 *
 */
public class AfcChangePasswordException extends AfcSecurityException
{
	private static final long serialVersionUID = 7L;

	/**
	 * Constructs an exception with the error code specified.
	 * @param errorCode Error Code
	 */
	public AfcChangePasswordException(ErrorCodeEnum errorCode) {
		super(errorCode);
	}

	/**
	 * Constructs an exception with the error code and error arguments specified.
	 * @param errorCode Error Code
	 * @param args Arguments used to form the description of the exception
	 */
	public AfcChangePasswordException(ErrorCodeEnum errorCode, Object[] args) {
		super(errorCode, args);
	}

	/**
	 * Constructs an exception with the error code and error cause specified.
	 * @param errorCode Error Code
	 * @param cause Initial cause
	 */
	public AfcChangePasswordException(ErrorCodeEnum errorCode, Throwable cause) {
		super(errorCode, cause);
	}

	/**
	 * Constructs an exception with the error code, error arguments, and error
	 * cause specified.
	 * @param errorCode Error Code
	 * @param args Arguments used to form the description of the exception
	 * @param cause Initial cause
	 */
	public AfcChangePasswordException(ErrorCodeEnum errorCode, Object[] args, Throwable cause) {
		super(errorCode, args, cause);
	}

}
