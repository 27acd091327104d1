package com.galrotor.manager.exceptions;

/**
 * A generic checked exception used internally by the AFC.
 */
public class FrameworkCheckedException extends BaseCheckedException
{
    private static final long serialVersionUID = 7L;

    /**
     * Every error code raised through this class is looked up in this single bundle.
     */
    static final String BUNDLE_NAME = "resourcebundles/com/galrotor/afc/exceptions/afc_errors"; 


    /**
     * Default constructor
     */
    protected FrameworkCheckedException()
    {
        super();
    }

    /**
     * Constructor.
     * @param errorCode  Enum representing the error code for the exception to be initialized.
     * @param arguments  Array of arguments (for msg variable substitution)
     * @param cause      Throwable responsible for cause of this exception
     */
    protected FrameworkCheckedException(ErrorCodeEnum errorCode, Object[] arguments, Throwable cause)
    {
        // Each constructor passes the same bundle name, so subclasses cannot choose another
        // bundle.
        super(errorCode, BUNDLE_NAME, arguments, cause);
    }

    /**
     * Constructor.
     * @param errorCode  Enum representing the error code for the exception to be initialized.
     * @param arguments  Array of arguments (for msg variable substitution)
     */
    protected FrameworkCheckedException(ErrorCodeEnum errorCode, Object[] arguments)
    {
        super(errorCode, BUNDLE_NAME, arguments);
    }

    /**
     * Constructor.
     * @param errorCode  Enum representing the error code for the exception to be initialized.
     * @param cause      Throwable responsible for cause of this exception
     */
    protected FrameworkCheckedException(ErrorCodeEnum errorCode, Throwable cause)
    {
        super(errorCode, BUNDLE_NAME, cause);
    }

    /**
     * Constructor.
     * @param errorCode  Enum representing the error code for the exception to be initialized.
     */
    protected FrameworkCheckedException(ErrorCodeEnum errorCode)
    {
        super(errorCode, BUNDLE_NAME);
    }

    /**
     * Constructor taking a plain message.
     * @param message  String with the message that describes the problem
     */
    public FrameworkCheckedException(String message)
    {
        // The plain-message constructor carries no error code and no bundle.
        super(message);
    }
}
