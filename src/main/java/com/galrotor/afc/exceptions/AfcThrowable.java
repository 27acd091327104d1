package com.galrotor.afc.exceptions;

/**
 * Shared contract of the checked and unchecked base exceptions, so callers can read error code,
 * arguments and message chain from either.
 */
public interface AfcThrowable {
	/**
	 * An AFC throwable can produce its cause's throwable object (if it has one)
	 * @return
	 */
	public Throwable getCause();
	
	/**
	 * An AFC throwable must be able to provide the replacement arguments used to localize its message.
	 * @return
	 */
	public Object[] getArguments();

	/**
	 * An AFC throwable must be able to produce its error code.
	 * @return
	 */
	public ErrorCodeEnum getErrorCodeEnum();
	
	/**
	 * An AFC throwable must be able to produce its bundle name
	 */
	public String getBundleName();
	
	/**
	 * An AFC throwable must be able to produce its message chain.
	 * @param delim
	 * @return
	 */
	public String getMessageChain(String delim);
}
