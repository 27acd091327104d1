package com.galrotor.afc.exceptions;

import com.galrotor.afc.utils.i18n.Localizable;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Locale;

/**
 * Class is an unchecked version of the BaseCheckedException class. All behavior and
 * method implementations are identical to the checked version. This class
 * should typically be used only in situations where code is calling methods
 * that can throw checked exceptions, but handling a checked exception is not
 * possible at the place where the exception is thrown.
 * 
 */
public abstract class BaseUncheckedException extends RuntimeException implements
        AfcThrowable, Localizable {

	/**
	 * Package-private here, unlike the private field in BaseCheckedException.
	 */
	ExceptionImpl _exceptionImpl = new ExceptionImpl();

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
	 * Default constructor.
	 */
	protected BaseUncheckedException() {
	}

	/**
	 * Constructs a new exception with the specified error code, resource bundle name,
	 * arguments, and cause.
	 * 
	 * @param errorCode
	 *            Specifies the error that caused this exception.
	 * @param bundleName
	 *            Name of the bundle containing the message for the exception.
	 * @param arguments
	 *            Replacement strings or non-native message structure for
	 *            localizing the message.
	 * @param cause
	 *            The object that caused this exception or null.
	 */
	protected BaseUncheckedException(ErrorCodeEnum errorCode, String bundleName,
	        Object[] arguments, Throwable cause) {
		// initCause can run only once, so initialize must not be called after this constructor.
		super.initCause(cause);
		_exceptionImpl.initialize(errorCode, arguments, bundleName);
	}

	/**
	 * Constructs a new exception with the specified error code, resource bundle name, 
	 * and arguments but no cause.
	 * 
	 * @param errorCode
	 *            Specifies the error that caused this exception.
	 * @param bundleName
	 *            Name of the bundle containing the message for the exception.
	 * @param arguments
	 *            Replacement strings or non-native message structure for
	 *            localizing the message.
	 */
	protected BaseUncheckedException(ErrorCodeEnum errorCode, String bundleName, Object[] arguments) {
		_exceptionImpl.initialize(errorCode, arguments, bundleName);
	}

	/**
	 * Constructs a new exception with the specified error code, resource bundle name, 
	 * and cause, but without arguments.
	 * 
	 * @param errorCode
	 *            Specifies the error that caused this exception.
	 * @param bundleName
	 *            Name of the bundle containing the message for the exception.
	 * @param cause
	 *            The object that caused this exception or null.
	 */
	protected BaseUncheckedException(ErrorCodeEnum errorCode, String bundleName, Throwable cause) {
		super.initCause(cause);
		_exceptionImpl.initialize(errorCode, null, bundleName);
	}

	/**
	 * Constructs a new exception with the specified error code and resource bundle name, 
	 * but no argument and no cause.
	 * 
	 * @param errorCode
	 *            Specifies the error that caused this exception.
	 * @param bundleName
	 *            Name of the bundle containing the message for the exception.
	 */
	protected BaseUncheckedException(ErrorCodeEnum errorCode, String bundleName) {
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
	 *            Name of the bundle containing the message.
	 */
	protected final void initialize(ErrorCodeEnum errorCode, Object[] arguments, Throwable cause,
			String bundleName) {
		// Throws IllegalStateException if a cause was already set by a constructor.
		super.initCause(cause);
		_exceptionImpl.initialize(errorCode, arguments, bundleName);
	}

	/**
	 * Localized using the current user's locale each time it is called.
	 */
	public String getLocalizedMessage() {
		return _exceptionImpl.getLocalizedMessage();
	}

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
