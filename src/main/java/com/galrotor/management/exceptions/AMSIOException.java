package com.galrotor.management.exceptions;

import java.io.Serializable;
import java.io.Writer;

/**
 * I/O-related exceptions for ams: XML output and REST/API connections.
 */
public class AMSIOException extends AMSCheckedException {

	/**
	 * Kept equal to the other ams exception classes.
	 */
	private static final long serialVersionUID = 7L;

	/**
	 * Basic constructor.
	 * @param errorCodeEnum ExceptionCode identifier
	 * @param cause triggering exception, if any
	 */
	public AMSIOException( AMSExceptionEnum errorCodeEnum, Throwable cause ) {
		super( errorCodeEnum, cause );
	}
	/**
	 * Basic constructor.
	 * @param errorCodeEnum ExceptionCode identifier
	 * @param arguments diagnostic arguments for the message template bound to this ExceptionCode
	 * @param cause triggering exception, if any
	 */
	public AMSIOException( AMSExceptionEnum errorCodeEnum, Serializable[] arguments, Throwable cause ) {
		super( errorCodeEnum, arguments, cause );
	}
	

	
	//FACTORY METHODS
	//Status-related exceptions
	/**
	 * Exception to report unknown target for generation of XML representation.
	 * @param source a pointer to the object receiving the marshall request
	 * @param cause Throwable indicating cause of this exception
	 * @return AMSIOException to be thrown
	 */
	public static AMSIOException nohelper( Writer source, Throwable cause ) {
		// source is not used, so the XML_NO_HELPER message gets no arguments.
		return new AMSIOException( AMSExceptionEnum.XML_NO_HELPER, cause );
	}
	/**
	 * Exception to report failure to output XML to Writer.
	 * @param source A pointer to the writer stream
	 * @param cause Throwable indicating cause of this exception
	 * @return AMSIOException to be thrown
	 */

	public static AMSIOException xmlOutput( Writer source, Throwable cause ) {
		// The array is pre-filled with "(null)" so a null writer still gives a readable argument;
		// otherwise the writer's toString text is used.
		Serializable[] parms = {"(null)"};
		if ( source != null )
			parms[0] = source.toString();
		return new AMSIOException
			( AMSExceptionEnum.XML_OUTPUT, parms, cause );
	}
	
	//IO-related factories
	/**
	 * Exception signaling problem taking object to server side of RESTful connection.
	 * @param url string name of the REST/API URL
	 * @param cause Throwable indicating cause of this exception
	 * @return AMSIOException to be thrown
	 */
	public static AMSIOException serverConnection( String url, Throwable cause ) {
		// url goes in as it is; a null url leaves the {0} slot null.
		Serializable[] parms = {url};
		return new AMSIOException( AMSExceptionEnum.IO_ERROR_TO_SERVER, parms, cause );
	} 
	/**
	 * Exception signaling problem bringing object from server side of RESTful connection.
	 * @param url string name of the REST/API URL
	 * @param cause Throwable indicating cause of this exception
	 * @return AMSIOException to be thrown
	 */
	public static AMSIOException clientConnection( String url, Throwable cause ) {
		// Same shape as serverConnection but under the read-side code IO_ERROR_TO_CLIENT.
		Serializable[] parms = {url};
		return new AMSIOException( AMSExceptionEnum.IO_ERROR_TO_CLIENT, parms, cause );
	}
	
	/**
	 * Exception to report XML whose expected reconstruction to Java fails.
	 * @param source string identifying bad stream
	 * @param cause triggering exception, if any
	 * @return AMSIOException to be thrown
	 */
	public static AMSIOException misformedObject( String source, Throwable cause ) {
		Serializable[] parms = {source};
		return new AMSIOException( AMSExceptionEnum.MISFORMED_OBJECT, parms, cause );
	}
	
	/**
	 * Exception to report MalformedURLException thrown when attempting to access the REST
	 * encode method.
	 * @param cause triggering exception, if any
	 * @return AMSIOException to be thrown
	 */
	public static AMSIOException urlUnavailable ( Throwable cause ) {
		// No arguments are attached; the cause carries the detail.
		return new AMSIOException( AMSExceptionEnum.URL_UNAVAILABLE, cause );
	}
	
}
