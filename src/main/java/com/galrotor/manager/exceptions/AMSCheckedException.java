package com.galrotor.manager.exceptions;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The intermediate level of the suite of AdvancedMail checked exceptions. This is used to
 * support localized messages for the IDs defined in resource bundles local to the class.
 * <p>
 */
public class AMSCheckedException extends BaseCheckedException {

    /**
     * Unique ID required for serialization.
     */
    private static final long serialVersionUID = 7L;

    /**
     * Name of bundle associated with this class's internationalized messages
     */
    static final String BUNDLE_NAME = "resourcebundles/com/galrotor/manager/ams_errors";

    /**
     * Protected--this class can't be directly instantiated. Use one of its derivatives instead.
     */
    protected AMSCheckedException(){}

    /**
     * Creates an instance of this class.
     * 
     * @param errorCode a unique error code
     * @param cause the exception that caused this error
     */
    protected AMSCheckedException(ErrorCodeEnum errorCode, 
                                          Serializable[] arguments, 
                                          Throwable cause) {
        // Every constructor here fixes the bundle name, so all subclasses resolve their messages
        // from the same ams_errors bundle.
        super(errorCode, BUNDLE_NAME, arguments, cause);
    }

    /**
     * Creates an instance of this class.
     * 
     * @param errorCode a unique error code
     */
    protected AMSCheckedException(ErrorCodeEnum errorCode, Serializable[] arguments) {
        super(errorCode, BUNDLE_NAME, arguments);
    }

    /**
     * Creates an instance of this class.
     * 
     * @param errorCode a unique error code
     * @param cause the exception that caused this error
     */
    public AMSCheckedException(ErrorCodeEnum errorCode, Throwable cause) {
        super(errorCode, BUNDLE_NAME, cause);
    }

    /**
     * Creates an instance of this class. Note that cause defaults to null and is
     * not printed.
     * 
     * @param errorCode a unique error code
     */
    public AMSCheckedException(ErrorCodeEnum errorCode) {
        // With no arguments and no cause, the message is just the pattern stored under the error
        // code.
        super(errorCode, BUNDLE_NAME);
    }
    
    /**
     * Given a key value, localize it and merge with the arguments provided.
     * 
     * @param key the UID for the localized message
     * @param arguments extra parmaters needed by this message
     * @return presueably localized message with arguments merged
     */
    public static String getMessage(String key, Serializable[] arguments) {
        // The bundle is looked up on every call and is not cached, so a bundle added later is
        // picked up without a restart.
        ResourceBundle bundle = null;
        try {
            bundle = ResourceBundle.getBundle(BUNDLE_NAME);
        } catch (MissingResourceException oops) {
            // A missing bundle is not an error here; the raw key comes back so callers always get
            // a non-null string.
            return key;
        }
        try {
            String formatString = bundle.getString(key);
            // The cast spreads the array as MessageFormat arguments; a null array leaves
            // placeholders such as {0} unfilled. Example: pattern "Missing {0}" with {"name"}
            // gives "Missing name".
            return MessageFormat.format(formatString, (Object[]) arguments);
        } catch (MissingResourceException oops) {
            // A key absent from the bundle also falls back to the key itself rather than throwing.
            return key;
        }
    }
    
    /**
     * Convenience method to generate an exception for a missing parameter
     * 
     * @param argument name of the missing argument
     * @param cause an exception that precipitated the exception (or null)
     */
    public static AMSCheckedException missingParam(String argument, Throwable cause) {
        // A null argument is stored as is, unlike the "(null)" guard used in AMAPIException.
        Serializable[] parms = { argument };
        // A null cause picks the two-argument constructor, so no null cause is passed to the
        // parent.
        if (cause == null) {
            return new AMSCheckedException(AMSExceptionEnum.API_MISSING_PARAM, parms);
        } else {
            return new AMSCheckedException(AMSExceptionEnum.API_MISSING_PARAM, parms, cause);
        }
    }
    
    /**
     * Convenience method to generate an exception for a misformatted parameter
     * 
     * @param argument name of the invalid argument
     * @param cause an exception that precipitated the exception (or null)
     */
    public static AMSCheckedException invalidParam(String argument, Throwable cause) {
        Serializable[] parms = { argument };
        // The branch mirrors missingParam: the cause is attached only when one is given.
        if (cause == null) {
            return new AMSCheckedException(AMSExceptionEnum.API_INVALID_PARAM, parms);
        } else {
            return new AMSCheckedException(AMSExceptionEnum.API_INVALID_PARAM, parms, cause);
        }
    }
    
}
