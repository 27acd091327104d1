package com.galrotor.afc.exceptions;

/**
 * Base class for framework exceptions. Uses the framework resource bundle
 * for its messages.
 * 
 */
public class FrameworkCheckedException extends BaseCheckedException {

    /**
     * Kept fixed so serialized instances stay compatible.
     */
    private static final long serialVersionUID = 7L;

    /**
     * bundle name for framework-generated exceptions
     */
    static final String BUNDLE_NAME = "resourcebundles/com/galrotor/afc/exceptions/afc_errors";

    /**
     * Used when you don't initialize the exception but wish to by calling
     * {@link #initialize(ErrorCodeEnum, Object[], Throwable, String)}
     */
    protected FrameworkCheckedException() {
        // see super class docs for info
    }

    /**
     * Same as {@link BaseCheckedException#BaseCheckedException(ErrorCodeEnum, String, Object[], Throwable)}
     * but with a hard coded resource bundle for framework exceptions.
     */
    protected FrameworkCheckedException(ErrorCodeEnum errorCode, Object[] arguments, Throwable cause) {
        super(errorCode, BUNDLE_NAME, arguments, cause);
    }

    /**
     * Same as {@link BaseCheckedException#BaseCheckedException(ErrorCodeEnum, String, Object[])}
     * but with a hard coded resource bundle for framework exceptions.
     */
    protected FrameworkCheckedException(ErrorCodeEnum errorCode, Object[] arguments) {
        super(errorCode, BUNDLE_NAME, arguments);
    }

    /**
     * Same as {@link BaseCheckedException#BaseCheckedException(ErrorCodeEnum, String, Throwable)}
     * but with a hard coded resource bundle for framework exceptions.
     */
    protected FrameworkCheckedException(ErrorCodeEnum errorCode, Throwable cause) {
        super(errorCode, BUNDLE_NAME, cause);
    }

    /**
     * Same as {@link BaseCheckedException#BaseCheckedException(ErrorCodeEnum, String)}
     * but with a hard coded resource bundle for framework exceptions.
     */
    protected FrameworkCheckedException(ErrorCodeEnum errorCode) {
        super(errorCode, BUNDLE_NAME);
    }

}
