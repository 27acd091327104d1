/*
 * Checked configuration error that carries an ErrorCodeEnum; its constructors pass the code,
 * optional message arguments and optional cause unchanged to ConfigurationCheckedException.
 */
package com.galrotor.manager.configuration;

import com.galrotor.manager.exceptions.ErrorCodeEnum;

public class NamingException  extends ConfigurationCheckedException {
	
  /**
   * Fixed serialization version for this exception class.
   */
  private static final long serialVersionUID = 7L;

  public NamingException(ErrorCodeEnum errcode) {
	    super(errcode);
	  }
	  
	  public NamingException(ErrorCodeEnum errcode, Object[] arguments){
		super(errcode, arguments);
	  }

	  public NamingException(ErrorCodeEnum errcode, Throwable cause) {
	    super(errcode, cause);
	  }

	  public NamingException(ErrorCodeEnum errcode, Object[] arguments, Throwable cause){
		super(errcode, arguments, cause);
	  }
}
