package com.galrotor.manager.ldap;

import com.galrotor.manager.web.auth.server.AuthorizationException;

/**
 * Thrown when a malformed LDAP reference is found in the LDAP synchronization settings.
 */
public class InvalidLDAPReferenceException extends AuthorizationException {

	private static final long serialVersionUID = 7L;

	public InvalidLDAPReferenceException(String exception) {
		super(exception);
	}
}
