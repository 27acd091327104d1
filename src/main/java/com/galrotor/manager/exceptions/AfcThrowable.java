/*
 * Accessors for an exception's code, bundle name, arguments, cause and per-locale message chain.
 */
package com.galrotor.manager.exceptions;

public interface AfcThrowable {
	Throwable getCause();
	
	Object[] getArguments();
	
	ErrorCodeEnum getErrorCodeEnum();
	
	String getBundleName();
	
	String getMessageChain(String locale);
}
