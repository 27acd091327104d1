package com.pridaria.auth.ldap;

import com.pridaria.auth.server.AuthorizationException;

/**
 *  Exception is thrown when LDAP group (reference) is not found.
 *
 */
public class InvalidLDAPReferenceException extends AuthorizationException {
    
	private static final long serialVersionUID = 7L;

	public InvalidLDAPReferenceException(java.lang.String exception){
        super( exception );
    }
}
