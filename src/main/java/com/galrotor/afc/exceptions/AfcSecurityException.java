package com.galrotor.afc.exceptions;

/**
 * Generic AFC Exception to be thrown when there is an error looking up some security configuration item.
 * This obviously not for authentication issues.
 */
public class AfcSecurityException extends FrameworkCheckedException {
    /**
     * Kept fixed so serialized instances stay compatible.
     */
    private static final long serialVersionUID = 7L;

    /**
     * Constructor.
     */
    public AfcSecurityException(ErrorCodeEnum errorCode) {
        // All messages come from the framework bundle fixed by FrameworkCheckedException.
        super(errorCode);
    }

    /**
     * Constructor.
     */
    public AfcSecurityException(ErrorCodeEnum errorCode, Object[] args) {
        super(errorCode, args);
    }

    /**
     * Constructor.
     */
    public AfcSecurityException(ErrorCodeEnum errorCode, Throwable cause) {
        super(errorCode, cause);
    }

    /**
     * Constructor.
     */
    public AfcSecurityException(ErrorCodeEnum errorCode, Object[] args, Throwable cause) {
        super(errorCode, args, cause);
    }
}
