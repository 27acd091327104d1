package com.galrotor.management.exceptions;

import com.galrotor.afc.exceptions.BaseCheckedException;
import com.galrotor.afc.exceptions.ErrorCodeEnum;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Base class for all ams-related checked exceptions.
 * Since it is usually better to use runtime exceptions than checked exceptions,
 * this is a base class for catching, not generating, these exceptions.
 * That is, the usual response of ams code to an AMSCheckedException is to promote it to
 * an AMSRuntimeException and throw <i>that</i>.  AMSRuntimeExceptions will be caught,
 * and suitably processed.
 * <p>
 * For the most part, this class provides methods which provide catalog information
 * about invalid operations, e.g.:
 * <ul>
 * <li> inconsistent or illegal configuration file content.
 * <li> abnormal database access.
 * <li> calling API methods with invalid parameters.
 * </ul>
 */

public class AMSCheckedException extends BaseCheckedException {

	/**
	 * Must stay in step with the other exception classes if their serialized forms are exchanged
	 * together.
	 */
	private static final long serialVersionUID = 7L;

	//PATTERN - ams_errors.properties includes the key-value pairs for diagnostic reporting
	static final String BUNDLE_NAME = "resourcebundles/com/galrotor/management/ams_errors";
	
	/**
	 * Subclass constructor.
	 */
	protected AMSCheckedException(){ super(); }
	/**
	 * Subclass constructor.
	 * @param errorCode identifies the error from the ams_errors catalog
	 * @param arguments diagnostic info about the failing operation
	 * @param cause the triggering exception, if any
	 */
	protected AMSCheckedException( ErrorCodeEnum errorCode, Serializable[] arguments, Throwable cause ) {
		// Every constructor passes BUNDLE_NAME, so all subclasses resolve their messages from the
		// one ams_errors catalog.
		super( errorCode, BUNDLE_NAME, arguments, cause );
	}
	/**
	 * Subclass constructor.
	 * @param errorCode identifies the error from the ams_errors catalog
	 * @param arguments diagnostic info about the failing operation
	 */
	protected AMSCheckedException( ErrorCodeEnum errorCode, Serializable[] arguments ) {
		super( errorCode, BUNDLE_NAME, arguments );
	}
	/**
	 * Subclass constructor.
	 * @param errorCode identifies the error from the ams_errors catalog
	 * @param cause the triggering exception, if any
	 */
	protected AMSCheckedException( ErrorCodeEnum errorCode, Throwable cause ) {
		super( errorCode, BUNDLE_NAME, cause );
	}
	/**
	 * Subclass constructor.
	 * @param errorCode identifies the error from the ams_errors catalog
	 */
	protected AMSCheckedException( ErrorCodeEnum errorCode ) {
		super( errorCode, BUNDLE_NAME );
	}
	
	
	/**
	 * Factory for checked exception corresponding to missing parameter.
	 * @param argument name of the missing argument
	 * @param cause null, or other exception
	 * @return the generated exception object
	 */
	public static AMSCheckedException missingParam( String argument, Throwable cause ) {
		Serializable[] parms = {argument};
		// A null cause picks the constructor without one, so a null is never passed on as the
		// cause.
		if ( cause == null )
			return new AMSCheckedException( AMSExceptionEnum.API_MISSING_PARAM, parms );
		else
			return new AMSCheckedException( AMSExceptionEnum.API_MISSING_PARAM, parms, cause );
	}
	
	
	/**
	 * Factory for checked exception corresponding to invalid parameter.
	 * @param argument name of invalid argument
	 * @param cause null, or triggering exception
	 * @return the generated exception object
	 */
	public static AMSCheckedException invalidParam( String argument, Throwable cause ) {
		Serializable[] parms = {argument};
		// Same split as missingParam: a null cause is not passed to the constructor that takes a
		// cause.
		if ( cause == null )
			return new AMSCheckedException( AMSExceptionEnum.API_INVALID_PARAM, parms );
		else
			return new AMSCheckedException( AMSExceptionEnum.API_INVALID_PARAM, parms, cause );
	}
	
	
	//UTILS
	/**
	 * Utility for finding ams_errors diagnostic messages from key.
	 * Returns the key itself if the bundle or the key is missing.
	 * 
	 * @param exceptionCode key for desired message
	 * @param arguments arguments for the message template
	 * @return the desired message
	 */
	public static String getMessage( String exceptionCode, Serializable[] arguments ) {
		ResourceBundle bundle = null;
		try {
			// The bundle is looked up on every call; nothing is cached in this class.
			bundle = ResourceBundle.getBundle( BUNDLE_NAME );
		} catch ( MissingResourceException oops ) {
			// With no bundle at all, the raw key is returned, so callers always get a non-null
			// string for a non-null key.
			return exceptionCode;
		}
		try {
			String formatString = bundle.getString(exceptionCode);
			// MessageFormat fills {0}, {1}, ... from arguments in order; for example the template
			// "missing {0}" with {"user"} gives "missing user". The cast passes the array as the
			// varargs list itself rather than as one element.
			return MessageFormat.format( formatString, (Object[])arguments );
		} catch ( MissingResourceException oops ) {
			// A key missing from an existing bundle also falls back to the key itself.
			return exceptionCode;
		}
	}

}
