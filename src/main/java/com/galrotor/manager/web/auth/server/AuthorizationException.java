/*
 * Exception for authorization failures that can carry a numeric error code and an action name
 * alongside the message.
 */
package com.galrotor.manager.web.auth.server;

/**
 * Class for exceptions related to ASM authorization.
 */
public class AuthorizationException extends Exception 
{	
	private static final long serialVersionUID = 7L;

	/**
	 * Stays -1, and the action stays empty, when the message-only constructor is used.
	 */
	private int _errorCode = -1;
	private String _action = "";

	public AuthorizationException(String exception) 
	{
		super(exception);
	}

	public AuthorizationException(String exception, int code, String action) 
	{
		super(exception);
		_errorCode = code;
		_action = action;
	}

	public AuthorizationException(String exception, int code, String action, Throwable cause) 
	{
		super(exception, cause);
		_errorCode = code;
		_action = action;
	}

	public int getErrorCode() 
	{
		return _errorCode;
	}

	public String getAction() 
	{
		return _action;
	}
}
