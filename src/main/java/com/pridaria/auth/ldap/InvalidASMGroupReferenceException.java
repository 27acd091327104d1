package com.pridaria.auth.ldap;

import com.pridaria.auth.server.AuthorizationException;

/**
 *  Exception is thrown when ASM cannot find a group
 *  with given name.
 *
 */
public class InvalidASMGroupReferenceException extends AuthorizationException {
    
	private static final long serialVersionUID = 7L;

	public InvalidASMGroupReferenceException(java.lang.String exception){
        super( exception );
    }
}
