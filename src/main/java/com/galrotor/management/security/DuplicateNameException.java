package com.galrotor.management.security;

import com.ibatis.dao.client.DaoException;

import org.apache.log4j.Logger;

/**
 * This exception will be thrown any time that a name would be inserted into the database during
 * an edit/add change that is a duplicate of another object in that scope.
 */
public class DuplicateNameException extends DaoException {
    
	  /**
     * Logging object
     */
    private static final Logger logger = Logger.getLogger(DuplicateNameException.class);

	 /**
	  * Fixed so serialized instances stay compatible while the class shape is unchanged.
	  */
	 private static final long serialVersionUID = 7L;

	 public DuplicateNameException(String msg){
		    super(msg);
		    // Logs the message at trace level each time the exception is constructed.
		    logger.trace("Entering DuplicateNameException(" + msg + ")...");
		  }
}
