package com.galrotor.manager.exceptions;

import com.galrotor.manager.security.saml.SAMLResponse;

import org.apache.log4j.Logger;

/**
 * An exception that is thrown when the SAMLResponse is not as expected
* 
* @see com.galrotor.manager.security.saml.SAMLResponse
 */
public class SAMLResponseException extends Exception
{
	private static final long serialVersionUID = 1L;
	/**
	 * The logger is registered under the SAMLResponse class name, so its entries appear under that
	 * category.
	 */
	private static final Logger logger = Logger.getLogger(SAMLResponse.class);
	
	public SAMLResponseException() {
	    
	}
    public SAMLResponseException(Exception e) {
        super(e);
        // Each construction is logged at debug level, even if the exception is later caught.
        logger.debug(e);
    }
    
    public SAMLResponseException(String msg) {
        super(msg);
        logger.debug(msg);
    }
}
