package com.galrotor.afc.configuration;

import com.galrotor.afc.exceptions.ErrorCodeEnum;

/**
 * Exception that indicates that the requested Unica configuration value could
 * not be found in any of the many places in the application server environment
 * where such values are located.
 */
public class NamingException extends ConfigurationCheckedException {
	/**
	 * The value matches the other framework exceptions in this package.
	 */
	private static final long serialVersionUID = 7L;

	public NamingException(ErrorCodeEnum errorCodeEnum) {
		super(errorCodeEnum);
	}

	/**
	 * The arguments fill the localized message; the lookup code here passes the setting name.
	 */
	public NamingException(ErrorCodeEnum errorCodeEnum, Object[] arguments) {
		super(errorCodeEnum, arguments);
	}

	public NamingException(ErrorCodeEnum errorCodeEnum, Throwable cause) {
		super(errorCodeEnum, cause);
	}

	public NamingException(ErrorCodeEnum errorCodeEnum, Object[] arguments,
			Throwable cause) {
		super(errorCodeEnum, arguments, cause);
	}
}
