package com.galrotor.management.exceptions;

import com.galrotor.afc.exceptions.BaseUncheckedException;
import com.galrotor.afc.exceptions.ErrorCodeEnum;

import java.io.Serializable;

/**
 * Base class for all ams-related runtime exceptions.
 * The usual response to an AMSCheckedException is to promote it
 * to the unchecked variety, and throw THAT.
 * <p>
 * For the most part, this class provides methods which provide catalog information
 * about invalid operations, e.g.:
 * <ul>
 * <li> inconsistent or illegal configuration file content.
 * <li> abnormal database access.
 * <li> calling API methods with invalid parameters.
 * </ul>
 */

public class AMSRuntimeException extends BaseUncheckedException {

	/**
	 * Kept equal to the checked classes, since checked exceptions are promoted into this type.
	 */
	private static final long serialVersionUID = 7L;

	//PATTERN - ams_errors.properties includes the key-value pairs for diagnostic reporting
	static final String BUNDLE_NAME = "resourcebundles/com/galrotor/management/ams_errors";
	
	/**
	 * Subclass constructor.
	 */
	protected AMSRuntimeException(){ super(); }
	/**
	 * Subclass constructor.
	 * @param errorCode identifies the error from the ams_errors catalog
	 * @param arguments diagnostic info about the failing operation
	 * @param cause the triggering exception, if any
	 */
	protected AMSRuntimeException( ErrorCodeEnum errorCode, Serializable[] arguments, Throwable cause ) {
		// Uses the same bundle path as AMSCheckedException, so checked and unchecked exceptions
		// share one message catalog.
		super( errorCode, BUNDLE_NAME, arguments, cause );
	}
	/**
	 * Subclass constructor.
	 * @param errorCode identifies the error from the ams_errors catalog
	 * @param arguments diagnostic info about the failing operation
	 */
	protected AMSRuntimeException( ErrorCodeEnum errorCode, Serializable[] arguments ) {
		super( errorCode, BUNDLE_NAME, arguments );
	}
	/**
	 * Subclass constructor.
	 * @param errorCode identifies the error from the ams_errors catalog
	 * @param cause the triggering exception, if any
	 */
	protected AMSRuntimeException( ErrorCodeEnum errorCode, Throwable cause ) {
		super( errorCode, BUNDLE_NAME, cause );
	}
	/**
	 * Subclass constructor.
	 * @param errorCode identifies the error from the ams_errors catalog
	 */
	protected AMSRuntimeException( ErrorCodeEnum errorCode ) {
		super( errorCode, BUNDLE_NAME );
	}
	
	//FACTORY METHODS
	/**
	 * Exception signaling unavailability of desired class.
	 * @param badSource string identifying class of source object
	 * @param needed string identifying desired class
	 * @param cause Throwable indicating cause of this exception
	 * @return AMSRuntimeException
	 */
	public static AMSRuntimeException classCreation( String badSource, String needed, Throwable cause ) {
		// The order matters: badSource fills {0} and needed fills {1} of the template.
		Serializable[] parms = {badSource, needed};
		return new AMSRuntimeException( AMSExceptionEnum.CLASS_CREATION, parms, cause );
	}
		
	/**
	 * Exception signaling improper use of method.
	 * @param badSource string identifying class of illegal method argument
	 * @param needed string identifying class of required method argument
	 * @return AMSRuntimeException
	 */
	public static AMSRuntimeException classUsage( String badSource, String needed ) {
		// Same argument order as classCreation: {0} is the bad class and {1} the required one.
		Serializable[] parms = {badSource, needed };
		return new AMSRuntimeException( AMSExceptionEnum.CLASS_USAGE, parms );
	}	
	
	/**
	 * Exception signaling missing resource bundle entry.
	 * @param badBundle string naming desired key
	 * @return AMSRuntimeException
	 */
	public static AMSRuntimeException missingBundle( String badBundle ) {
		// The argument is the missing key name, not a bundle name.
		Serializable[] parms = { badBundle };
		return new AMSRuntimeException( AMSExceptionEnum.MISSING_RESOURCE_BUNDLE, parms );
	}
	
	/**
	 * Exception signaling an unsupported transport protocol in a RESTful URL.
	 * @param unsupported string is the id of the unsupported protocol
	 * @return AMSRuntimeException
	 */
	public static AMSRuntimeException transportProtocol( String unsupported ) {
		Serializable[] parms = { unsupported };
		return new AMSRuntimeException( AMSExceptionEnum.UNSUPPORTED_TRANSPORT_PROTOCOL, parms );
	}
	
	/**
	 * Exception reporting unhandleable HTTP status report from REST/API.
	 * @param responseCode int representing HTTP status code
	 * @param header String representing HTTP header
	 * @return AMSRuntimeException
	 */
	public static AMSRuntimeException httpStatus( int responseCode, String header ) {
		// The status code is turned into a String so the template shows it as is; for example 404
		// gives "404" and is not formatted as a number like "1,234".
		Serializable[] parms = { ""+responseCode, header };
		return new AMSRuntimeException( AMSExceptionEnum.HTTP_ERROR_REPORT, parms );
	}
	
	/**
	 * Exception reporting unhandleable content-type from REST/API.
	 * @param unsupported string identifying bad content type
	 * @return AMSRuntimeException
	 */
	public static AMSRuntimeException contentType( String unsupported ) {
		Serializable[] parms = { unsupported };
		return new AMSRuntimeException( AMSExceptionEnum.UNSUPPORTED_CONTENT, parms );
	}
	
	/**
	 * Exception reporting returned status from REST/API.
	 * @param unsupported string identifying unsupported status
	 * @return AMSRuntimeException
	 */
	public static AMSRuntimeException badStatus( String unsupported ) {
		Serializable[] parms = { unsupported };
		return new AMSRuntimeException( AMSExceptionEnum.UNSUPPORTED_STATUS, parms );
	}
	
	/**
	 * Exception reporting missing resources in AFFINIUM_HOME environment variable.
	 * @return AMSRuntimeException
	 */
	public static AMSRuntimeException missingFiles() {
		// The variable name is fixed, so this message always names AFFINIUM_HOME.
		Serializable[] parms = { "AFFINIUM_HOME" };
		return new AMSRuntimeException( AMSExceptionEnum.MISSING_FILES, parms );
	}
	
	/** Exception signaling a client request the RESTful API could not handle. */
	public static AMSRuntimeException badClientRequest( String unsupported ) {
		// The argument fills placeholder {0} of the ipc0007 template.
		Serializable[] parms = {unsupported};
		return new AMSRuntimeException( AMSExceptionEnum.UNSUPPORTED_CLIENT_REQUEST, parms );
	}
}
