/*
 * Holds an error code, its message arguments and a resource bundle name for the framework's
 * exceptions, and turns them into text. A caller must first call initialize, which validates the
 * inputs and stores a message built eagerly in a default locale. getLocalizedMessage can later
 * rebuild the text for the current user's locale or any other locale. getMessageChain joins that
 * message with the messages of a throwable's causes.
 */
package com.galrotor.manager.exceptions;

import com.galrotor.manager.utils.i18n.I18nUtility;
import com.galrotor.manager.utils.i18n.Localizable;

import java.io.Serializable;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Shared implementation behind the framework's exception types: holds the error
 * code, the message arguments and the bundle name, and builds the localized message.
 */
class ExceptionImpl implements Serializable, Localizable
{
    private static final long serialVersionUID = 7L;
    
    private static final String NULL_BUNDLE_MSG = "the exception message for error code ";
    private static final String NULL_BUNDLE_MSG2 = " is not available - no resource bundle was specified";
    /**
     * Read once at class load from a system property, falling back to en_US when the property is
     * unset.
     */
    private static final Locale DEFAULT_LOCALE =
                                  I18nUtility.getLocale(System.getProperty("com.galrotor.afc.exceptions.defaultLocale", "en_US"));


    public Object[]       getArguments()                        { return _arguments;  }
    public ErrorCodeEnum  getErrorCodeEnum()                    { return _errorCode;  }
    public String         getBundleName()                       { return _bundleName; }
    public String         getMessage()                          { return _message;    }

    /**
     * Null arguments inside the array are allowed, but any non-null one must be Serializable. The
     * message is built last, so it sees the fields already set.
     */
    protected final void initialize(ErrorCodeEnum errorCode, Object[] arguments, String bundleName)
    {
        if (errorCode == null) { throw new IllegalArgumentException("you must provide an errorCode"); }
        _errorCode = errorCode;

        _arguments = arguments;
        if (_arguments != null)
        {
           for (int i = 0; i < _arguments.length; ++i)
           {
              if (_arguments[i] != null && !(_arguments[i] instanceof Serializable))
              {
                 throw new IllegalArgumentException("all objects in the arguments array must be serializable");
              }
           }
        }
        _bundleName = bundleName;
        _message = getLocalizedMessage(DEFAULT_LOCALE);      // initialize the message
    }

    /**
     * For example, with this message "A", causes "B" then "C", and delim "; ", the result is "A;
     * B; C". The walk starts at the cause, so topException's own message is replaced by
     * getMessage().
     */
    public String getMessageChain(Throwable topException, String delim)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(getMessage()); // add message from this one, then add all causes...

        Throwable currCause = topException.getCause();
        while (currCause!=null)
        {
           sb.append(delim);
           sb.append(currCause.getMessage());

           currCause = currCause.getCause();
        }
        return sb.toString();
    }

    @Override
    public String getLocalizedMessage()
    {
        return getLocalizedMessage(I18nUtility.getLanguageLocaleForCurrentUser());
    }

    @Override
    public String getLocalizedMessage(Locale locale)
    {
       // Stays null only if initialize was never run, because initialize rejects a null code.
       String retVal = null;
       if (_errorCode != null)
       {
          if (_bundleName == null)
          {
             retVal = NULL_BUNDLE_MSG + _errorCode + NULL_BUNDLE_MSG2;
          }
          else
          {
             // A key missing from the bundle is reported as the error code's string form.
             try {
                retVal = I18nUtility.format(_errorCode.getResourceKey(), _arguments, _bundleName, locale);
             }
             catch (MissingResourceException e)
             {
                // fall back to the error code itself
                retVal = _errorCode.toString();
             }
          }
       }
       return retVal;
    }

    /*
     *  Private Data Part
     */

    private Object[]      _arguments;
    private ErrorCodeEnum _errorCode;
    private String        _message;   /* message initialized as soon as possible... */
    private String        _bundleName;
}
