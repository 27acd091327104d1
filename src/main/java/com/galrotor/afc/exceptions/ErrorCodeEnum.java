package com.galrotor.afc.exceptions;

/**
 * This class is the base class that all Unica application-specific error codes
 * must extend from in order for those error codes to be included in systemwide
 * exception processing that handles many different Unica applications.
 * 
 */
public abstract class ErrorCodeEnum extends com.galrotor.afc.pattern.Enum {

    // Application that originated this error code.
    private ApplicationEnum _application; 
    
    // Application specific code that uniquely identifies this error within
    // its originating Unica application.
    private String _errorCode; 

    /**
     * Function that takes an application name and a string error code and
     * appends the two to make a single string that makes the error unique
     * across all defined Unica applications and error codes.
     * 
     * @param app
     *            Application that defines this error code.
     * @param errCode
     *            Application specific string error code that identifies this
     *            error for the specified application.
     * @return New string of pattern "app" + '-' + "errCode" that defines a
     *         unique error for any application within a systemwide exception
     *         handling framework.
     */
    protected final static String makeStringRepresentation(ApplicationEnum app,
			String errCode) {
    	
		// For app "cam" and errCode "123" this yields "cam-123", which is also the default
		// resource key.
		return (app.name() + '-' + errCode);
	}

	/**
	 * Constructor for error codes that extend this type so they can add
	 * error codes to the system-wide exception handling process.
	 * 
	 * @param app
	 *            Application that defines this new error code.
	 * @param errCode
	 *            Application specific string error code that identifies this
	 *            error for the specified application.
	 * @param ordinal
	 *            Relative position of this new error code relative to all
	 *            previously defined error codes in this VM.
	 */
	protected ErrorCodeEnum(ApplicationEnum app, String errCode, int ordinal) {
		// The combined name is passed to the superclass; application and code are kept separately
		// below.
		super(makeStringRepresentation(app, errCode), ordinal);
		_application = app;
		_errorCode = errCode;
	}

    /**
     * This method is used by the exception handling system to get the resource
     * key for a specific error. The default implementation returns the instance
     * "name" property of this object, but a subclass can override this in the
     * special case where the resource file uses a different key for a given
     * error.
     * 
     * @return Resource key that unique identifies a resource bundle entry for
     *         this error code.
     */
    public String getResourceKey() {
        
        return name();
    }
    
    /**
     * Get the application that originated this error.
     * 
     * @return Application that originated this error.
     */
    public ApplicationEnum getApplicationEnum() {
        return _application;
    }

    /**
     * Get the application specific string error code that identifies this error
     * within the Unica application originating this error.
     * 
     * @return Application specific string error code that identifies this error
     *         within the Unica application originating this error.
     */
    public String getErrorCode() {
        return _errorCode;
    }
}
