package com.galrotor.manager.exceptions;

/**
 * Base type for application-wide unique error codes.
 * Each value is identified by its application and an application-specific
 * error code string; the combined form "APP-code" is used as the enum name
 * and as the resource key of the error message.
 *<P>
 * Enums of this class are typically used with BaseCheckedException or
 * BaseUncheckedException (or their subclasses).
 */
abstract public class ErrorCodeEnum extends com.galrotor.manager.pattern.Enum
{
    private static final long serialVersionUID = -1332973213516306063L;

    private ApplicationEnum _application;
    private String _errorCode; 

    /*
     *   Representation Part
     */
    protected static final String makeStringRepresentation(ApplicationEnum app, String appCode)
    {
	// For example, application AFC with code "tool0001" gives "AFC-tool0001". The lookup in
	// valueOf builds its key the same way, so the two must stay in step.
	return app.name() + '-' + appCode;
    }

    /**
     * Constructor for use by derived class only.
     * @param app constant that defines the application in which this error code exists
     * @param errorCode Defines a unique error code for this application.
     * @param value  Ordinal of the constant.
     */
    protected ErrorCodeEnum(ApplicationEnum app, String errorCode, int value)
    {
        // The combined string becomes the enum name, which getResourceKey returns as the message
        // key.
        super(makeStringRepresentation(app, errorCode), value);
        _application = app;
        _errorCode   = errorCode;
    }

    /**
     * Changing the name format changes every resource key, and messages will no longer be found in
     * the bundles.
     */
    public String getResourceKey() { return name(); } // the name doubles as the resource key

    public ApplicationEnum getApplicationEnum() { return _application; }
    public String getErrorCode()                { return _errorCode;   }
}
