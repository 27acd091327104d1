package com.galrotor.manager.configuration;

import com.galrotor.manager.exceptions.ErrorCodeEnum;
import com.galrotor.manager.exceptions.FrameworkCheckedException;

/**
 * Root framework checked exception for all Exceptions thrown within the Configuration Server framework.
 */
public class ConfigurationCheckedException extends FrameworkCheckedException {

	/**
	 * Changing this value makes previously serialized instances incompatible.
	 */
	private static final long serialVersionUID = 7L;

	/**
     * Standard constructor using an ErrorCode and no substitution values or original cause.
     *
     * @param errorCodeEnum
     */
    public ConfigurationCheckedException(ErrorCodeEnum errorCodeEnum) {
        // Each constructor passes straight through to FrameworkCheckedException, so error-code and
        // message handling live there.
        super(errorCodeEnum);
    }

    /**
     * Standard constructor using an ErrorCode  along with substitution values and no original cause.
     *
     * @param errorCodeEnum
     * @param arguments
     */
    public ConfigurationCheckedException(ErrorCodeEnum errorCodeEnum, Object[] arguments) {
        super(errorCodeEnum, arguments);
    }

    /**
     * Standard constructor using an ErrorCode  along with a cause exception and no substitution values.
     *
     * @param errorcodeEnum
     * @param cause
     */
    public ConfigurationCheckedException(ErrorCodeEnum errorcodeEnum, Throwable cause) {
        super(errorcodeEnum, cause);
    }

    /**
     * Standard constructor using an ErrorCode, substitution values and a cause exception.
     *
     * @param errorcodeEnum
     * @param arguments
     * @param cause
     */
    public ConfigurationCheckedException(ErrorCodeEnum errorcodeEnum, Object[] arguments, Throwable cause) {
        super(errorcodeEnum, arguments, cause);
    }

    /**
     * Standard constructor message (especially for the assertion exceptions where ErrorCode is not required)
     *
     * @param message
     */
    public ConfigurationCheckedException(String message) {
        // Carries a plain message with no error code, for cases where no code applies.
        super(message);
    }
    
}
