package com.galrotor.manager.exceptions;

import com.galrotor.manager.utils.i18n.Localizable;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Locale;

/**
 * <b>Description:</b>
 * <p>Base class of all managed <b>checked</b> exceptions ({@link Exception}).
 * </p>
 * <p>
 * This is the base class of all Marketing Operations managed <b>checked</b>
 * exceptions ({@link Exception}).  It provides "behind the scenes" handling
 * of internationalized messages and baseline exception methods.
 * </p>
 *
 * @see ExceptionImpl
 */
public abstract class BaseCheckedException extends Exception
	implements AfcThrowable, Localizable {

    /**
     * Version id for serialization.
     */
    private static final long serialVersionUID = -8276873940761338037L;

    /**
     * Implementation class for this object.
     */
    private ExceptionImpl _exceptionImpl = new ExceptionImpl();

    /**
     * {@inheritDoc}
     */
    public Object[] getArguments()
        {
        // Arguments live in the delegate rather than in Throwable; this class holds no copy of
        // them.
        return _exceptionImpl.getArguments();
        } /* end of method */

    /**
     * {@inheritDoc}
     */
    public Throwable getCause()
        {
        return super.getCause();
        } /* end of method */

    /**
     * {@inheritDoc}
     */
    public ErrorCodeEnum getErrorCodeEnum()
        {
        return _exceptionImpl.getErrorCodeEnum();
        } /* end of method */

    /**
     * {@inheritDoc}
     */
    public String getBundleName()
        {
        return _exceptionImpl.getBundleName();
        }

    /**
     * {@inheritDoc}
     */
    public void printStackTrace(PrintStream s)
        {
        super.printStackTrace(s);
        } /* end of method */

    /**
     * {@inheritDoc}
     */
    public void printStackTrace(PrintWriter s)
        {
        super.printStackTrace(s);
        } /* end of method */

    /**
     * {@inheritDoc}
     */
    public void printStackTrace()
        {
        super.printStackTrace();
        } /* end of method */

    /**
     * {@inheritDoc}
     */
    public String getMessage()
        {
        // A message passed to the String constructor takes precedence; otherwise the message
        // comes from the delegate.
        String message = super.getMessage();
        return (message != null ? message : _exceptionImpl.getMessage());
        } /* end of method */

    /**
     * {@inheritDoc}
     */
    public String getMessageChain(String delim)
        {
        return _exceptionImpl.getMessageChain(this, delim);
        } /* end of method */

    /**
     * Default constructor.
     */
    protected BaseCheckedException()
        {
        } /* end of method */

    /**
     * Create a <code>BaseCheckedException</code> object.
     *
     * @param errorCodeEnum   The {@link ErrorCodeEnum} for the message of the error.
     * @param arguments  Message arguments (if any).
     * @param cause      The cause of the exception.
     */
    protected BaseCheckedException(ErrorCodeEnum errorCodeEnum, String bundleName, Object []arguments, Throwable cause)
        {
        // initCause may be called only once per throwable, and the Throwable constructor used here
        // leaves the cause unset, so this call succeeds.
        super.initCause(cause);
        _exceptionImpl.initialize(errorCodeEnum, arguments, bundleName);
        } /* end of method */

    /**
     * Create a <code>BaseCheckedException</code> object.
     *
     * @param errorCodeEnum   The {@link ErrorCodeEnum} for the message of the error.
     * @param arguments  Message arguments (if any).
     */
    protected BaseCheckedException(ErrorCodeEnum errorCodeEnum, String bundleName, Object[] arguments)
        {
        // With no initCause call the cause stays unset, so getCause returns null until initialize
        // sets one.
        _exceptionImpl.initialize(errorCodeEnum, arguments, bundleName);
        } /* end of method */

    /**
     * Create a <code>BaseCheckedException</code> object.
     *
     * @param errorCodeEnum   The {@link ErrorCodeEnum} for the message of the error.
     * @param cause      The cause of the exception.
     */
    protected BaseCheckedException(ErrorCodeEnum errorCodeEnum, String bundleName, Throwable cause)
        {
        super.initCause(cause);
        // Null arguments means the message for this error code is built with no substitutions.
        _exceptionImpl.initialize(errorCodeEnum, null, bundleName);
        } /* end of method */

    /**
     * Create a <code>BaseCheckedException</code> object.
     *
     * @param errorCodeEnum   The {@link ErrorCodeEnum} for the message of the error.
     */
    protected BaseCheckedException(ErrorCodeEnum errorCodeEnum, String bundleName)
        {
        _exceptionImpl.initialize(errorCodeEnum, null, bundleName);
        } /* end of method */

    /**
     * Basic constructor which sets the given message.
     *
     * @param message The detail message.
     */
	public BaseCheckedException(String message) {
		// Only this constructor fills Throwable's own message, which getMessage returns; the
		// delegate is never initialized, so the localized messages come only from its defaults.
		super(message);
	}

    /**
     * Standard initializer.
     *
     * @param errorCodeEnum     The {@link ErrorCodeEnum} for the message of the error.
     * @param arguments     Message arguments (if any).
     * @param cause         The cause of the exception.
     * @param bundleName     Name of resource bundle for ALL messages
     *                       generated for this exception.
     */
    protected final void initialize(ErrorCodeEnum errorCodeEnum, Object[] arguments, Throwable cause, String bundleName)
        {
        // Throws IllegalStateException if a cause was already set by a constructor, so use this
        // only after the default constructor.
        super.initCause(cause);
        _exceptionImpl.initialize(errorCodeEnum, arguments, bundleName);
        } /* end of method */

    /**
     * Returns a localized error message.
     *
     * @return A localized error message.
     */
    public String getLocalizedMessage()
        {
        // Both localized variants go to the delegate, which formats with the error code, arguments
        // and bundle name set at initialization.
        return _exceptionImpl.getLocalizedMessage();
        } /* end of method */

    /**
     * Returns a localized error message.
     *
     * @param locale in which to localize the message.
     * @return A localized error message.
     */
    public String getLocalizedMessage(Locale locale)
        {
        return _exceptionImpl.getLocalizedMessage(locale);
        } /* end of method */

    /**
     * Return a complete message for the exception.
     *
     * {@inheritDoc}
     *
     * @see java.lang.Object#toString()
     */
    public String toString()
        {
        String s = this.getMessage();
        // Mirrors Throwable.toString, but uses this class's getMessage, for example
        // "pkg.SomeException: text", or just the class name when the message is null.
        return (s == null ? this.getClass().getName() : this.getClass().getName() + ": " + s);
        } /* end of method */
    } /* end of class */
