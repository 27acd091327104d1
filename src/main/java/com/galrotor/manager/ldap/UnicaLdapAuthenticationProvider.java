/*
 * Extends Spring Security's LDAP provider so that a user who passes the LDAP bind is accepted only
 * if the application's user store marks that user as synchronized. After the parent authenticates,
 * createSuccessfulAuthentication looks the user up by name through UserManager and compares its
 * system-defined value with User.SYNCHED before letting the parent build the result.
 */
package com.galrotor.manager.ldap;

import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.security.ldap.UnicaLdapBindAuthenticator;

import org.apache.log4j.Logger;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.ldap.authentication.LdapAuthenticationProvider;
import org.springframework.security.ldap.authentication.LdapAuthenticator;
import org.springframework.security.ldap.userdetails.LdapAuthoritiesPopulator;

/**
 * UnicaLdapAuthenticationProvider Authentication provider which is to deny a
 * authentication for NON-SYNCED user
 */

public class UnicaLdapAuthenticationProvider extends LdapAuthenticationProvider {

	private static Logger logger = Logger
			.getLogger(UnicaLdapAuthenticationProvider.class);

	public UnicaLdapAuthenticationProvider(LdapAuthenticator authenticator) {

		super(authenticator);
		if (logger.isDebugEnabled())
			logger
					.debug("Constructor public UnicaLdapAuthenticationProvider(LdapAuthenticator authenticator) ");
	}

	public UnicaLdapAuthenticationProvider(
			UnicaLdapBindAuthenticator bindAuthenticator,
			LdapAuthoritiesPopulator authoritiesPopulator) {

		super(bindAuthenticator, authoritiesPopulator);
		if (logger.isDebugEnabled())
			logger
					.debug("Constructor public UnicaLdapAuthenticationProvider(UnicaLdapBindAuthenticator bindAuthenticator,"
							+ "\tLdapAuthoritiesPopulator authoritiesPopulator)  ");
	}

	@Override
	protected Authentication createSuccessfulAuthentication(
			UsernamePasswordAuthenticationToken authentication,
			UserDetails user) {

		try {
			// A null username skips the check and goes straight to the parent.
			if (null != user.getUsername()) {
				User databaseUser = UserManager.getInstance().getUserByName(
						user.getUsername());

				if (logger.isDebugEnabled())
					logger.debug("User (" + databaseUser
							+ ") Sync status is being checked");

				// Any value other than User.SYNCHED is rejected. If getUserByName returns null,
				// this call throws and the catch below also ends in rejection.
				if (User.SYNCHED != databaseUser.getSystemDefined()) {
					if (logger.isDebugEnabled())
						logger.debug("User (" + databaseUser
								+ ") value for databaseUser.getSystemDefined() is ("
								+ databaseUser.getSystemDefined()
								+ ") This has to be " + "databaseUser.SYNCHED");

					logger.error("External User(" + user.getUsername()
							+ ")is not synced in the application");

					throw new BadCredentialsException("External User("
							+ user.getUsername()
							+ ")is not synced in the application ");
				} else if (logger.isDebugEnabled())
					logger.debug("User (" + databaseUser
							+ ") is synced in the application.");
			}
			return super.createSuccessfulAuthentication(authentication, user);

		} catch (Exception e) {

			// This catch also receives the BadCredentialsException thrown above. Every failure
			// therefore leaves through the generic message below, and the specific message only
			// reaches the log.
			logger.error("Error in createSuccessfulAuthentication", e);
			e.printStackTrace();
		}

		throw new BadCredentialsException(
				"External User could not be authenticated in the application");
	}

}
