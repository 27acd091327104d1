package com.galrotor.manager.exceptions;

import java.io.Serializable;

/**
 * The parsing Exceptions are used to report errors in the parsing/laxing of XML documents.
 */
public class AMSParsingException
        extends AMSCheckedException {

    /**
     * Unique identifier, required for serialization.
     */
    private static final long serialVersionUID = 7L;

    /**
     * Constructor, passes all data to the parent class.
     * 
     * @param errorCodeEnum unique error code
     */
    public AMSParsingException(AMSExceptionEnum errorCodeEnum) {
        // Only the error code is passed, so the message has no arguments and no cause.
        super(errorCodeEnum);
    }

    /**
     * Constructor, passes all data to the parent class.
     * 
     * @param errorCodeEnum unique error code
     * @param arguments parameter list
     */
    public AMSParsingException(AMSExceptionEnum errorCodeEnum, Serializable[] arguments) {
        super(errorCodeEnum, arguments);
    }

    /**
     * Constructor, passes all data to the parent class.
     * 
     * @param errorCodeEnum unique error code
     * @param cause cause of error
     */
    public AMSParsingException(AMSExceptionEnum errorCodeEnum, Throwable cause) {
        super(errorCodeEnum, cause);
    }

    /**
     * Constructor, passes all data to the parent class.
     * 
     * @param errorCodeEnum unique error code
     * @param arguments parameter list
     * @param cause cause of error
     */
    public AMSParsingException(AMSExceptionEnum errorCodeEnum, 
                                  Serializable[] arguments, 
                                  Throwable cause) {
        super(errorCodeEnum, arguments, cause);
    }

    /**
     * Convenience method to generate an exception for the begin,end XML element
     * 
     * @param source the input stream that failed
     * @param cause an exception that precipitated the exception (or null)
     */
    public static AMSParsingException xml(String source, Throwable cause) {
        Serializable[] parms = { source };
        // The source text fills placeholder {0} of the PARSING_XML pattern.
        return new AMSParsingException(AMSExceptionEnum.PARSING_XML, parms, cause);
    }
  
    /**
     * Convenience method to generate an exception for the begin, end configuration
     * including the name of the bad element.
     * 
     * @param elName descriptor of the bad element
     * @param cause an exception that precipitated the exception (or null)
     */
    public static AMSParsingException badElement(String elName, Throwable cause) {
        Serializable[] parms = { elName };
        // The element name fills placeholder {0}; the cause may be null and is passed along
        // unchanged.
        return new AMSParsingException(AMSExceptionEnum.PARSING_BAD_ELEMENT, parms, cause);
    }
  
    /**
     * Convenience method to generate an exception for the begin, end configuration
     * including the name of the bad element.
     * 
     * @param elName descriptor of the bad element
     */
    public static AMSParsingException unknownElement(String elName) {
        Serializable[] parms = { elName };
        // No cause is carried here, unlike badElement.
        return new AMSParsingException(AMSExceptionEnum.PARSING_UNKNOWN_ELEMENT, parms);
    }
  
    /**
     * Convenience method to generate an exception for the begin, end configuration
     * including the name of the bad property.
     * 
     * @param propName descriptor of the bad property
     */
    public static AMSParsingException unknownProperty(String propName) {
        Serializable[] parms = { propName };
        // The property name fills placeholder {0} of the message.
        return new AMSParsingException(AMSExceptionEnum.PARSING_UNKNOWN_PROPERTY, parms);
    }
  
    /**
     * Convenience method to generate an exception for the begin, end configuration
     * including the name of the bad property.
     * 
     * @param propName descriptor of the bad property
     */
    public static AMSParsingException extraValue(String propName) {
        Serializable[] parms = { propName };
        // Despite the shared doc wording, this uses the PARSING_EXTRA_VALUE code, not the
        // unknown-property code.
        return new AMSParsingException(AMSExceptionEnum.PARSING_EXTRA_VALUE, parms);
    }
  
}
