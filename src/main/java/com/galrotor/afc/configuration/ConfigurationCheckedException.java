package com.galrotor.afc.configuration;

import com.galrotor.afc.exceptions.ErrorCodeEnum;
import com.galrotor.afc.exceptions.FrameworkCheckedException;

/**
 * Base class for configuration framework exceptions. Intended for framework use
 * only (to be extended by Unica-specific configuration exceptions).
 * 
 */
public class ConfigurationCheckedException extends FrameworkCheckedException {

	/**
	 * Subclasses of this exception declare the same serialVersionUID value.
	 */
	private static final long serialVersionUID = 7L;

	/**
	 * Every constructor passes straight to FrameworkCheckedException, which fixes the framework
	 * resource bundle.
	 */
	public ConfigurationCheckedException(ErrorCodeEnum errorCodeEnum) {
		super(errorCodeEnum);
	}

	public ConfigurationCheckedException(ErrorCodeEnum errorCodeEnum,
			Object[] arguments) {
		super(errorCodeEnum, arguments);
	}

	public ConfigurationCheckedException(ErrorCodeEnum errorCodeEnum,
			Throwable cause) {
		super(errorCodeEnum, cause);
	}

	public ConfigurationCheckedException(ErrorCodeEnum errorCodeEnum,
			Object[] arguments, Throwable cause) {
		super(errorCodeEnum, arguments, cause);
	}
}
