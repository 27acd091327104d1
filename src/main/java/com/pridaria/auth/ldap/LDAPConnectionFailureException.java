package com.pridaria.auth.ldap;

import com.pridaria.auth.server.AuthorizationException;

/**
 * Exception is thrown when EM LDAP connection fails.
 * 
 */
public class LDAPConnectionFailureException extends AuthorizationException {
    
	private static final long serialVersionUID = 7L;

    /**
     * @param exception LDAP connection failure exception
     */
	LDAPConnectionFailureException(String exception){
        super( exception );
    }
}
