package com.galrotor.manager.ldap;

import com.galrotor.manager.web.auth.server.AuthorizationException;

/**
 * Thrown when a mapped group name that does not exist is found in the LDAP synchronization settings.
 */
public class InvalidASMGroupReferenceException extends AuthorizationException {

	private static final long serialVersionUID = 7L;

	public InvalidASMGroupReferenceException(String exception) {
		super(exception);
	}
}
