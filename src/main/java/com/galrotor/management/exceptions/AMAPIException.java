package com.galrotor.management.exceptions;

import java.io.Serializable;

/**
 * An API-related exception for ams.
 * This is intended to be a "grab bag" for unlikely, yet possible
 * exceptions concerning the ams REST API.
 * 
 * These include:
 * <ul>
 * <li> missing a parameter.
 * <li> supplying an invalid parameter.
 * <li> unimplemented request-types.
 * </ul>
 */

public class AMAPIException extends AMSCheckedException {

	/**
	 * All exception classes here share serialVersionUID 7; changing the class shape without
	 * bumping it breaks deserialization of instances serialized earlier.
	 */
	private static final long serialVersionUID = 7L;

	/**
	 * Basic constructor.
	 * @param errorCodeEnum ExceptionCode identifier
	 * @param arguments diagnostic arguments for the message template bound to this ExceptionCode
	 */
	public AMAPIException( AMSExceptionEnum errorCodeEnum, Serializable[] arguments ) {
		super( errorCodeEnum, arguments );
	}
	/**
	 * Basic constructor.
	 * @param errorCodeEnum ExceptionCode identifier
	 */
	public AMAPIException( AMSExceptionEnum errorCodeEnum ) {
		super( errorCodeEnum );
	}
	/**
	 * Basic constructor.
	 * @param errorCodeEnum ExceptionCode identifier
	 * @param cause triggering exception, if any
	 */
	public AMAPIException( AMSExceptionEnum errorCodeEnum, Throwable cause ) {
		super( errorCodeEnum, cause );
	}
	/**
	 * Basic constructor.
	 * @param errorCodeEnum ExceptionCode identifier
	 * @param arguments diagnostic arguments for the message template bound to this ExceptionCode
	 * @param cause triggering exception, if any
	 */
	public AMAPIException( AMSExceptionEnum errorCodeEnum, Serializable[] arguments, Throwable cause ) {
		super( errorCodeEnum, arguments, cause );
	}
	

	
	//FACTORY METHODS
	/**
	 * Exception to report receipt of unimplemented request.
	 * 
	 * @param request string identifying the request
	 * @return AMAPIException to be thrown
	 */
	public static AMAPIException unimplementedRequest( String request ) {
		// The array is pre-filled with the text "(null)" so a null request still yields a readable
		// message argument instead of a null slot.
		Serializable[] parms = {"(null)"};
		if ( request != null )
			parms[0] = request.toString();
		// The single argument fills placeholder {0} of the api0003 template in the ams_errors
		// bundle.
		return new AMAPIException( AMSExceptionEnum.API_UNIMPLEMENTED_REQUEST, parms );
	}
}
