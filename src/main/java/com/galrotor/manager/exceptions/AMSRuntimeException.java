package com.galrotor.manager.exceptions;

import java.io.Serializable;

/**
 * The intermediate level of the suite of AdvancedMail Runtime exceptions. This is used to
 * support localized messages for the IDs defined in resource bundles local to the class.
 * <p>
 */
public class AMSRuntimeException extends BaseUncheckedException {

    /**
     * Unique ID required for serialization.
     */
    private static final long serialVersionUID = 7L;

    /**
     * Name of bundle associated with this class's internationalized messages
     */
    static final String BUNDLE_NAME = "resourcebundles/com/galrotor/manager/ams_errors";

    /**
     * Protected, creation of this object is disallowed
     */
    protected AMSRuntimeException() {
    }

    /**
     * Creates an instance of this class.
     * 
     * @param errorCode a unique error code
     * @param cause the exception that caused this error
     */
    protected AMSRuntimeException(ErrorCodeEnum errorCode, 
                                          Serializable[] arguments, 
                                          Throwable cause) {
        // This uses the same bundle name as AMSCheckedException, so checked and runtime exceptions
        // share one message file.
        super(errorCode, BUNDLE_NAME, arguments, cause);
    }

    /**
     * Creates an instance of this class.
     * 
     * @param errorCode a unique error code
     */
    protected AMSRuntimeException(ErrorCodeEnum errorCode, Serializable[] arguments) {
        super(errorCode, BUNDLE_NAME, arguments);
    }

    /**
     * Creates an instance of this class.
     * 
     * @param errorCode a unique error code
     * @param cause the exception that caused this error
     */
    public AMSRuntimeException(ErrorCodeEnum errorCode, Throwable cause) {
        super(errorCode, BUNDLE_NAME, cause);
    }

    /**
     * Creates an instance of this class. Note that cause defaults to null and is
     * not printed.
     * 
     * @param errorCode a unique error code
     */
    public AMSRuntimeException(ErrorCodeEnum errorCode) {
        // With no cause, only the error code's message is produced.
        super(errorCode, BUNDLE_NAME);
    }

    /**
     * Wrapper for the specialized exception conditions related to class creation.
     * 
     * @param badSource source of the class creation request (XML)
     * @param needed class to instantiate
     * @param cause exception that caused this exception
     * @return an instantiated exception object
     */
    public static AMSRuntimeException classCreation(String badSource, 
                                                        String needed, 
                                                        Throwable cause) {
        // Order matters: badSource fills {0} and needed fills {1} in the message pattern.
        Serializable[] parms = { badSource, needed };
        return new AMSRuntimeException(AMSExceptionEnum.CLASS_CREATION, parms, cause);
    }

    /**
     * Convenience method to generate an exception for a class that is not available.
     * 
     * @param badSource source of the class usage request (XML)
     * @param needed name of the missing class
     */
    public static AMSRuntimeException classUsage(String badSource, String needed) {
        // Same argument order as classCreation, but no cause is attached.
        Serializable[] parms = { badSource, needed };
        return new AMSRuntimeException(AMSExceptionEnum.CLASS_USAGE, parms);
    }

    /**
     * Convenience method to generate an exception for a resource bundle that is not available.
     * 
     * @param badBundle missing resource bundle name
     */
    public static AMSRuntimeException missingBundle(String badBundle) {
        Serializable[] parms = { badBundle };
        return new AMSRuntimeException(AMSExceptionEnum.MISSING_RESOURCE_BUNDLE, parms);
    }

    /**
     * Convenience method to generate an exception for an invalid or unsupported transport
     * protocol.
     * 
     * @param unsupported requested protocol
     */
    public static AMSRuntimeException transportProtocol(String unsupported) {
        Serializable[] parms = { unsupported };
        return new AMSRuntimeException(AMSExceptionEnum.UNSUPPORTED_TRANSPORT_PROTOCOL, parms);
    }

    /**
     * Convenience method to generate an exception error reported by the HTTP protocol
     * 
     * @param responseCode code reported by the protocol
     * @param header the reported header value
     */
    public static AMSRuntimeException httpStatus(int responseCode, String header) {
        // The response code is turned into a String so it is Serializable and is not
        // number-formatted by MessageFormat. Example: 404 becomes "404", not a grouped number.
        Serializable[] parms = { "" + responseCode, header };
        return new AMSRuntimeException(AMSExceptionEnum.HTTP_ERROR_REPORT, parms);
    }

    /**
     * Convenience method to generate an exception for unsupported type
     * 
     * @param unsupported requested type
     */
    public static AMSRuntimeException contentType(String unsupported) {
        Serializable[] parms = { unsupported };
        return new AMSRuntimeException(AMSExceptionEnum.UNSUPPORTED_CONTENT, parms);
    }

    /**
     * Convenience method to generate an exception for unsupported status
     * 
     * @param unsupported requested status
     */
    public static AMSRuntimeException badStatus(String unsupported) {
        Serializable[] parms = { unsupported };
        return new AMSRuntimeException(AMSExceptionEnum.UNSUPPORTED_STATUS, parms);
    }

    /**
     * Convenience method to generate an exception for missing configuration files
     */
    public static AMSRuntimeException missingFiles() {
        // The argument is fixed to the name AFFINIUM_HOME, so callers supply nothing.
        Serializable[] parms = { "AFFINIUM_HOME" };
        return new AMSRuntimeException(AMSExceptionEnum.MISSING_FILES, parms);
    }

    /**
     * Convenience method to generate an exception for unsupported client request
     * 
     * @param unsupported requested client request
     */
    public static AMSRuntimeException badClientRequest(String unsupported) {
        Serializable[] parms = { unsupported };
        // The requested text fills placeholder {0} of the message.
        return new AMSRuntimeException(AMSExceptionEnum.UNSUPPORTED_CLIENT_REQUEST, parms);
    }
    
}
