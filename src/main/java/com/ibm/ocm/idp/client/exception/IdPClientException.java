/*
 * Wraps client failures as a checked exception and logs the wrapped cause or the message through
 * IdPClientLogger when it is constructed.
 */
package com.ibm.ocm.idp.client.exception;

import com.ibm.ocm.idp.client.log.IdPClientLogger;

public class IdPClientException extends Exception {
	private static final long serialVersionUID = 1L;

	public IdPClientException() {
		super();
	}

	public IdPClientException(Exception e) {
		super(e);
		IdPClientLogger.log(e);
	}

	public IdPClientException(String message) {
		super(message);
		IdPClientLogger.log(message);
	}

}
