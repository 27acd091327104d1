package com.galrotor.afc.exceptions;

import com.galrotor.afc.utils.i18n.Localizable;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Locale;

/**
 * Message fields live in ExceptionImpl, shared with BaseUncheckedException so both classes behave
 * the same way.
 */
public abstract class BaseCheckedException extends Exception implements AfcThrowable, Localizable {
	/**
	 * Set before any constructor body runs, so the constructors can initialize it; the no-argument
	 * constructor leaves it empty.
	 */
	private ExceptionImpl _exceptionImpl = new ExceptionImpl();

	/**
	 * See {@link ExceptionImpl#getArguments()}
	 */
	public Object[] getArguments() {
		return _exceptionImpl.getArguments();
	}

	/**
	 * See {@link Throwable#getCause()}
	 */
	public Throwable getCause() {
		return super.getCause();
	}

	/**
	 * See {@link ExceptionImpl#getErrorCodeEnum()}
	 */
	public ErrorCodeEnum getErrorCodeEnum() {
		return _exceptionImpl.getErrorCodeEnum();
	}

	/**
	 * See {@link ExceptionImpl#getBundleName()}
	 */
	public String getBundleName() {
		return _exceptionImpl.getBundleName();
	}

	/**
	 * See {@link Throwable#printStackTrace(PrintStream)}
	 */
	public void printStackTrace(PrintStream ps) {
		super.printStackTrace(ps);
	}

	/**
	 * See {@link Throwable#printStackTrace(PrintWriter)}
	 */
	public void printStackTrace(PrintWriter pw) {
		super.printStackTrace(pw);
	}

	/**
	 * See {@link Throwable#printStackTrace()}
	 */
	public void printStackTrace() {
		super.printStackTrace();
	}

	/**
	 * See {@link ExceptionImpl#getMessage()}
	 */
	public String getMessage() {
		// Returns the message built once at initialization in the default locale; it is null if
		// the exception was never initialized.
		return _exceptionImpl.getMessage();
	}

	/**
	 * See {@link ExceptionImpl#getMessageChain(Throwable, String)}
	 */
	public String getMessageChain(String delim) {
		return _exceptionImpl.getMessageChain(this, delim);
	}

	/**
	 * Default constructor for use with extensions of this class that initialize
	 * the exception later.
	 */
	protected BaseCheckedException() {
	}

	/**
	 * Constructs a new exception with the specified error code, bundle name, arguments,
	 * and cause.
	 * 
	 * @param errorCode
	 *            Specifies the error that caused this exception.
	 * @param bundleName
	 *            Name of the bundle containing the localized message for the
	 *            exception.
	 * @param arguments
	 *            Replacement strings or non-native message structure for
	 *            localizing the message.
	 * @param cause
	 *            The object that caused this exception or null.
	 */
	protected BaseCheckedException(ErrorCodeEnum errorCode, String bundleName,
			Object[] arguments, Throwable cause) {
		// initCause can run only once, so a subclass must not set the cause again.
		super.initCause(cause);
		_exceptionImpl.initialize(errorCode, arguments, bundleName);
	}

	/**
	 * Constructs a new exception with the specified error code, bundle name, arguments but no cause.
	 * 
	 * @param errorCode
	 *            Specifies the error that caused this exception.
	 * @param bundleName
	 *            Name of the bundle containing the localized message for the
	 *            exception.
	 * @param arguments
	 *            Replacement strings or non-native message structure for
	 *            localizing the message.
	 */
	protected BaseCheckedException(ErrorCodeEnum errorCode, String bundleName, Object[] arguments) {
		// No cause is set here, so a subclass may still call initialize with a cause later.
		_exceptionImpl.initialize(errorCode, arguments, bundleName);
	}

	/**
	 * Constructs a new exception with the specified error code, bundle name and cause 
	 * but no arguments.
	 * 
	 * @param errorCode
	 *            Specifies the error that caused this exception.
	 * @param bundleName
	 *            Name of the bundle containing the localized message for the
	 *            exception.
	 * @param cause
	 *            The object that caused this exception or null.
	 */
	protected BaseCheckedException(ErrorCodeEnum errorCode, String bundleName, Throwable cause) {
		super.initCause(cause);
		_exceptionImpl.initialize(errorCode, null, bundleName);
	}

	/**
	 * Constructs a new exception with the specified error code and bundle name but no arguments and no cause.
	 * 
	 * @param errorCode
	 *            Specifies the error that caused this exception.
	 * @param bundleName
	 *            Name of the bundle containing the localized message for the
	 *            exception.
	 */
	protected BaseCheckedException(ErrorCodeEnum errorCode, String bundleName) {
		_exceptionImpl.initialize(errorCode, null, bundleName);
	}

	/**
	 * Protected method for use by extensions of this class who wish to
	 * control when or if the exception is initialized with the values used to
	 * produce a message.
	 * 
	 * @param errorCode
	 *            Error code enum associated with this for which this exception
	 *            will print a message.
	 * @param arguments
	 *            Arguments that will be used to localize the exception's
	 *            message.
	 * @param cause
	 *            The underlying Throwable that caused this exception to be
	 *            thrown.
	 * @param bundleName
	 *            Name of the bundle containing the localized message.
	 */
	protected final void initialize(ErrorCodeEnum errorCode, Object[] arguments, Throwable cause,
			String bundleName) {
		// Throws IllegalStateException if a cause was already set by a constructor.
		super.initCause(cause);
		// Fails with IllegalArgumentException on a null error code or a non-serializable argument.
		_exceptionImpl.initialize(errorCode, arguments, bundleName);
	}

	/**
	 * See {@link ExceptionImpl#getLocalizedMessage()}
	 */
	public String getLocalizedMessage() {
		return _exceptionImpl.getLocalizedMessage();
	}

	/**
	 * See {@link ExceptionImpl#getLocalizedMessage(Locale)}
	 */
	public String getLocalizedMessage(Locale locale) {
		return _exceptionImpl.getLocalizedMessage(locale);
	}

	@Override
	public String toString() {
		String message = getMessage();
		// Happens when the exception was never initialized, so only the class name is shown.
		if (message == null)
			return getClass().getName();
		return getClass().getName() + ": " + message;
	}
}
