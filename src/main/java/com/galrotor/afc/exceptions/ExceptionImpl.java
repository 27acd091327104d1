package com.galrotor.afc.exceptions;

import com.galrotor.afc.utils.i18n.I18nUtility;
import com.galrotor.afc.utils.i18n.Localizable;

import java.io.Serializable;
import java.util.Locale;
import java.util.MissingResourceException;

class ExceptionImpl implements Serializable, Localizable {

    private static final long serialVersionUID = 7L;

    private static final String NULL_BUNDLE_MSG = "the exception message for error code ";
    private static final String NULL_BUNDLE_MSG2 = " is not available - no resource bundle was specified";
    private static final Locale DEFAULT_LOCALE;

    static {
        // The system property chooses the locale for getMessage; it defaults to en_US.
        String localeStr = System.getProperty("com.galrotor.afc.exceptions.defaultLocale", "en_US");
        // Resolved once when the class loads, so later changes to the property have no effect.
        DEFAULT_LOCALE = I18nUtility.getLocale(localeStr);
    }

    private String _message;
    private ErrorCodeEnum _errorCode;
    private Object[] _arguments;
    private String _bundleName;

    /**
     * Get the arguments that are used to localize the message. Can be a valid
     * component of the "arguments" string pattern.
     * 
     * @return object containing the components that can be used as the
     *         "arguments" portion of a Java string pattern.
     */
    public Object[] getArguments() {
        return _arguments;
    }

    /**
     * Getter-method for the error code.
     * 
     * @return error code that defines the broad type of cause for this
     *         exception.
     */
    public ErrorCodeEnum getErrorCodeEnum() {
        return _errorCode;
    }

    /**
     * Get the name of the resource bundle to be used in retrieving the
     * exception message.
     * 
     * @return Name of the resource bundle to be used in retrieving exception
     *         messages.
     */
    public String getBundleName() {
        return _bundleName;
    }

    public String getMessage() {
        return _message;
    }

    /**
     * Initialization method for use by this class and extensions of this class
     * who wish to control when or if the exception is initialized with the
     * values used to produce a message.
     * 
     * @param errorCode
     *            Error code enum associated with this for which this exception
     *            will print a message.
     * @param arguments
     *            Arguments that will be used to localize the exception's
     *            message.
     * @param bundleName
     *            Name of the bundle to be used in retrieving the exception
     *            message.
     */
    protected final void initialize(ErrorCodeEnum errorCode, Object[] arguments, String bundleName) {
        if (errorCode == null) {
            // Also keeps getLocalizedMessage from returning null after initialization.
            throw new IllegalArgumentException("you must provide an errorCode");
        }

        this._errorCode = errorCode;
        // The array itself is stored, so later changes made by the caller change the localized
        // text.
        this._arguments = arguments;
        if (this._arguments != null) {
            for (int lup = 0; lup < this._arguments.length; ++lup) {
                if (this._arguments[lup] != null) {
                    // null arguments are acceptable - the message will print the word "null"
                    // in that case instead of the argument string.
                    if (!(this._arguments[lup] instanceof Serializable)) {
                        throw new IllegalArgumentException("all objects in the arguments array must be serializable");
                    }
                }
            }
        }
        this._bundleName = bundleName;
        // Built once here; later getMessage calls return this text.
        this._message = getLocalizedMessage(DEFAULT_LOCALE);
    }

    /**
     * Builds a "chain" message for this exception by appending the message of
     * each cause, in turn, to this exception's message.
     * 
     * @param topException is the top level exception whose messages
     * make up the chain (all causes will be added after this exception's
     * message).
     * @param delim
     *            String that separates one message from the next in the chain
     * @return String containing the chain of messages for this exception and
     *         all its causes.
     */
    public String getMessageChain(Throwable topException, String delim) {
        StringBuffer sb = new StringBuffer();
        // Starts from this object's message, so topException should be the exception that owns
        // this ExceptionImpl.
        sb.append(getMessage());

        Throwable currCause = topException.getCause();
        while (currCause != null) {
            sb.append(delim);
            // Causes without a message add the word "null" to the chain.
            sb.append(currCause.getMessage());
            currCause = currCause.getCause();
        }

        return sb.toString();
    }

    /*
     * (non-Javadoc)
     * @see com.galrotor.afc.utils.i18n.Localizable#getLocalizedMessage()
     */
    public String getLocalizedMessage() {
        return getLocalizedMessage(I18nUtility.getLanguageLocaleForCurrentUser());
    }

    /*
     * (non-Javadoc)
     * @see com.galrotor.afc.utils.i18n.Localizable#getLocalizedMessage(java.util.Locale)
     */
    public String getLocalizedMessage(Locale locale) {
        String retVal = null;
        if (_errorCode != null) {
            // With no bundle, a fixed English notice naming the error code is returned instead.
            if (this._bundleName == null) {
                return ExceptionImpl.NULL_BUNDLE_MSG + this._errorCode + NULL_BUNDLE_MSG2;
            }
            try {
                retVal = I18nUtility.format(_errorCode.getResourceKey(), _arguments, _bundleName, locale);
            } catch (MissingResourceException e) {
                // never let exception message printing fail because of missing resource
                retVal = _errorCode.toString();
            }
        }
        // Null only when no error code has been set.
        return retVal;
    }
}
