/*
 * Chooses, once when the class loads, how LDAP logins are checked, from the
 * LDAP_AUTHENTICATION_TYPE system property: 1 uses LDAPAuthentication's search-then-bind, 2 tries
 * the inherited BindAuthenticator first and falls back to LDAPAuthentication when it throws, and
 * any other value, or no property, uses the inherited BindAuthenticator alone. The same context
 * source goes to the superclass and to each new LDAPAuthentication, so both paths talk to the same
 * server.
 */
package com.galrotor.manager.security.ldap;

import org.apache.log4j.Logger;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.core.support.LdapContextSource;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.ldap.authentication.BindAuthenticator;

public class UnicaLdapBindAuthenticator extends BindAuthenticator {
	private LdapContextSource contextSource;
	/**
	 * Set only in the static block, so changing the system property after the class has loaded has
	 * no effect.
	 */
	private static int loginOption = 0;
	/** Logger for logging stuff in logfile */
	private static Logger logger = Logger.getLogger (UnicaLdapBindAuthenticator.class.getName());
	
	static{
		String property = System.getProperty("LDAP_AUTHENTICATION_TYPE");
		if(property != null && property.trim().length() > 0)
		{
			// The value must parse as an integer; any number other than 1 or 2 selects the default
			// path in authenticate.
			loginOption = new Integer(property);
			logger.debug("The LDAP_AUTHENTICATION_TYPE value is set to = " + loginOption);
			if(loginOption == 0){
				logger.debug("The authentication will done based on spring ldap template");
			}
			else if(loginOption == 1){
				logger.debug("The authentication will done based on new spring logic");
			}
			else if(loginOption == 2){
				logger.debug("The authentication will done first using spring ldap template if it fails then the java " +
						"based authentication will be performed.");
				logger.debug("This method has a drawback that the credentials were supplied wrong for a user then on ldap server " +
						"the 2 attempts will be made 1 for spring and 1 for new spring logic ");
			}
		}
		else
		{
			logger.debug("The LDAP_AUTHENTICATION_TYPE value is not configured using 0 default authentication");
			loginOption=0;
		}
	}
	
	
	public UnicaLdapBindAuthenticator(LdapContextSource contextSource) {
		super(contextSource);
		this.contextSource = contextSource;
	}

	@Override
	public DirContextOperations authenticate(Authentication authentication) {
		System.out.println("UnicaLdapBindAuthenticator.authenticate()"+this.contextSource);
		DirContextOperations authenticate = null;
		if (loginOption == 1) {
			authenticate = performFirstOption(authentication);
		} else if (loginOption == 2) {
			authenticate = performSecondOption(authentication);
		} else {
			authenticate = super.authenticate(authentication);
		}
		return authenticate;
	}

	private DirContextOperations performFirstOption(Authentication authentication) {
		if (logger.isDebugEnabled()) {
			logger.debug("Executing the new spring logic for authentication");
		}
		LDAPAuthentication auth = new LDAPAuthentication(this.contextSource);
		return auth.authenticate(authentication);
	}

	/**
	 * A failure of the first attempt for any reason, a wrong password included, triggers the
	 * second, so a bad login costs two binds against the server; an exception from the fallback
	 * reaches the caller unchanged.
	 */
	private DirContextOperations performSecondOption(Authentication authentication) {
		DirContextOperations authenticate = null;
		try {
			authenticate = super.authenticate(authentication);
		} catch (Exception e) {
			logger.error(e);
			if (logger.isDebugEnabled()) {
				logger.error("Bad Credentials exception is thrown by the spring framework" + e);
				logger.debug("The system is configured for retry ldap authentication trying java based authentication");
			}
			LDAPAuthentication auth = new LDAPAuthentication(this.contextSource);
			authenticate = auth.authenticate(authentication);
		}
		// Turns a null result from either path into a BadCredentialsException, so callers never
		// receive null.
		if (authenticate == null) {
			throw new BadCredentialsException("Unable to authenticate the user using both authentication methods.");
		}
		return authenticate;
	}
}
