package com.galrotor.manager.exceptions;

import com.galrotor.manager.utils.i18n.Localizable;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Locale;

/**
 * Base class of all Marketing Operations managed unchecked exceptions.
 * <p>
 * Base class of all Marketing Operations managed  <b>unchecked</b>
 * exceptions ({@link RuntimeException}).  It provides "behind the scenes"
 * handling of internationalized messages and baseline exception methods.
 * </p>
 */
public abstract class BaseUncheckedException extends RuntimeException
    implements AfcThrowable, Localizable {

    /**
     * Version id for serialization.
     */
    private static final long serialVersionUID = -5589821803098430476L;

    /**
     * Implementation class for this object.
     */
    ExceptionImpl _exceptionImpl = new ExceptionImpl();

    /**
     * {@inheritDoc}
     */
    public Object[] getArguments()
        {
        // Same delegation as the checked base; this field is package-private, so classes in this
        // package can reach the delegate directly.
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
        } /* end method */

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
        // Throwable's own message is never set by any constructor here, so this delegate is the
        // sole source of the message text.
        return _exceptionImpl.getMessage();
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
    protected BaseUncheckedException()
        {
        } /* end of method */

    /**
     * Create a <code>BaseUncheckedException</code> object.
     *
     * @param errorCodeEnum   The {@link ErrorCodeEnum} for the message of the error.
     * @param arguments  Message arguments (if any).
     * @param cause      The cause of the exception.
     */
    protected BaseUncheckedException(ErrorCodeEnum errorCodeEnum, String bundleName, Object []arguments, Throwable cause)
        {
        // Allowed once only; the implicit super() leaves the cause unset, so this first call
        // succeeds.
        super.initCause(cause);
        _exceptionImpl.initialize(errorCodeEnum, arguments, bundleName);
        } /* end of method */

    /**
     * Create a <code>BaseUncheckedException</code> object.
     *
     * @param errorCodeEnum   The {@link ErrorCodeEnum} for the message of the error.
     * @param arguments  Message arguments (if any).
     */
    protected BaseUncheckedException(ErrorCodeEnum errorCodeEnum, String bundleName, Object[] arguments)
        {
        _exceptionImpl.initialize(errorCodeEnum, arguments, bundleName);
        } /* end of method */

    /**
     * Create a <code>BaseUncheckedException</code> object.
     *
     * @param errorCodeEnum   The {@link ErrorCodeEnum} for the message of the error.
     * @param cause      The cause of the exception.
     */
    protected BaseUncheckedException(ErrorCodeEnum errorCodeEnum, String bundleName, Throwable cause)
        {
        super.initCause(cause);
        // Null arguments means the message for this error code has no substitutions.
        _exceptionImpl.initialize(errorCodeEnum, null, bundleName);
        } /* end of method */

    /**
     * Create a <code>BaseUncheckedException</code> object.
     *
     * @param errorCodeEnum   The {@link ErrorCodeEnum} for the message of the error.
     */
    protected BaseUncheckedException(ErrorCodeEnum errorCodeEnum, String bundleName)
        {
        _exceptionImpl.initialize(errorCodeEnum, null, bundleName);
        } /* end of method */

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
        // Fails with IllegalStateException if a cause is already set, so this fits only after the
        // default constructor.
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
        // Class name alone when the message is null, otherwise "ClassName: message".
        return (s == null ? this.getClass().getName() : this.getClass().getName() + ": " + s);
        } /* end of method */
    } /* end of class */
