package com.galrotor.manager.exceptions;

/**
 * A general unchecked exception used internally by the AFC.
 */
public class FrameworkUncheckedException extends BaseUncheckedException
{
    private static final long serialVersionUID = 7L;

    /**
     * Same bundle as FrameworkCheckedException; the two copies must be kept identical.
     */
    static final String BUNDLE_NAME = "resourcebundles/com/galrotor/afc/exceptions/afc_errors"; 


    /**
     * Default constructor
     */
    protected FrameworkUncheckedException()
    {
        super();
    }

    /**
     * Constructor.
     * @param errorCode  Enum representing the error code for the exception to be initialized.
     * @param arguments  Array of arguments (for msg variable substitution)
     * @param cause      Throwable responsible for cause of this exception
     */
    protected FrameworkUncheckedException(ErrorCodeEnum errorCode, Object[] arguments, Throwable cause)
    {
        // Mirrors FrameworkCheckedException: every constructor with an error code resolves its
        // message from BUNDLE_NAME.
        super(errorCode, BUNDLE_NAME, arguments, cause);
    }

    /**
     * Constructor.
     * @param errorCode  Enum representing the error code for the exception to be initialized.
     * @param arguments  Array of arguments (for msg variable substitution)
     */
    protected FrameworkUncheckedException(ErrorCodeEnum errorCode, Object[] arguments)
    {
        super(errorCode, BUNDLE_NAME, arguments);
    }

    /**
     * Constructor.
     * @param errorCode  Enum representing the error code for the exception to be initialized.
     * @param cause      Throwable responsible for cause of this exception
     */
    protected FrameworkUncheckedException(ErrorCodeEnum errorCode, Throwable cause)
    {
        super(errorCode, BUNDLE_NAME, cause);
    }

    /**
     * Constructor.
     * @param errorCode  Enum representing the error code for the exception to be initialized.
     */
    protected FrameworkUncheckedException(ErrorCodeEnum errorCode)
    {
        super(errorCode, BUNDLE_NAME);
    }
}
