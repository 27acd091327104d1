package com.galrotor.manager.exceptions;

import java.io.Serializable;
import java.io.Writer;

/**
 * The IO Exceptions are used to report errors related to stream reading for the loading
 * of full configurations.
 */
public class AMSIOException
        extends AMSCheckedException {

    /**
     * Unique identifier, required for serialization.
     */
    private static final long serialVersionUID = 7L;

    /**
     * Constructor, passes all data to the parent class.
     * 
     * @param errorCodeEnum unique error code
     * @param cause cause of error
     */
    public AMSIOException(AMSExceptionEnum errorCodeEnum, Throwable cause) {
        super(errorCodeEnum, cause);
    }

    /**
     * Constructor, passes all data to the parent class.
     * 
     * @param errorCodeEnum unique error code
     * @param arguments parameter list
     * @param cause cause of error
     */
    public AMSIOException(AMSExceptionEnum errorCodeEnum,
                                    Serializable[] arguments,
                                    Throwable cause) {
        super(errorCodeEnum, arguments, cause);
    }
 
    /**
     * Convenience method to generate an exception for a missing helper
     * 
     * @param source the Writer that needed a helper
     * @param cause an exception that precipitated the exception (or null)
     */
    public static AMSIOException nohelper(Writer source, 
                                         Throwable cause) {
        // The Writer is ignored; only the cause is recorded, and the message takes no arguments.
        return new AMSIOException(AMSExceptionEnum.XML_NO_HELPER, cause);
    }

    /**
     * Convenience method to generate an exception when output fails
     * 
     * @param source the Writer that failed
     * @param cause an exception that precipitated the exception (or null)
     */
    public static AMSIOException xmlOutput(Writer source, 
                                                Throwable cause) {
        // The array starts as "(null)" so a null Writer still gives a printable argument.
        Serializable[] parms = { "(null)" };
        if (source != null) {
            // The Writer's own toString text is what appears in the message.
            parms[0] = source.toString();
        }
        return new AMSIOException(AMSExceptionEnum.XML_OUTPUT, parms, cause);
    }

    /**
     * Convenience method to generate an exception on communications error to the server
     * 
     * @param url the URL of the server
     * @param cause an exception that precipitated the exception (or null)
     */
    public static AMSIOException serverConnection(String url,
                                                 Throwable cause) {
        Serializable[] parms = { url };
        // A null url is stored as is; only xmlOutput guards against a null source.
        return new AMSIOException(AMSExceptionEnum.IO_ERROR_TO_SERVER, parms, cause);
    }
    
    /**
     * Convenience method to generate an exception on communications error to the client
     * 
     * @param url the URL of the client
     * @param cause an exception that precipitated the exception (or null)
     */
    public static AMSIOException clientConnection(String url,
                                                 Throwable cause) {
        Serializable[] parms = { url };
        return new AMSIOException(AMSExceptionEnum.IO_ERROR_TO_CLIENT, parms, cause);
    }
    
    /**
     * Convenience method to generate an exception when sending an object (typically to a servlet) fails.
     * 
     * @param url the URL of the servlet
     * @param cause an exception that precipitated the exception (or null)
     */
    public static AMSIOException misformedObject(String url,
                                           Throwable cause) {
        Serializable[] parms = { url };
        return new AMSIOException(AMSExceptionEnum.MISFORMED_OBJECT, parms, cause);
    }
 
    /**
     * Convenience method to generate an exception when a URL is not available.
     * 
     * @param cause an exception that precipitated the exception (or null)
     */
    public static AMSIOException urlUnavailable(Throwable cause) {
        // No URL is recorded, so the message carries only the cause.
        return new AMSIOException(AMSExceptionEnum.URL_UNAVAILABLE, cause);
    }
  
}
