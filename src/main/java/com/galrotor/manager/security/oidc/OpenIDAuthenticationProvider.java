package com.galrotor.manager.security.oidc;

import java.util.Collection;

import com.galrotor.manager.security.UserManager;

import org.apache.log4j.Logger;
import org.mitre.openid.connect.model.PendingOIDCAuthenticationToken;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationToken;

/**
 * Turns a pending OpenID token into the signed-in platform user (the AffiniumUser that UserManager
 * makes for the token's subject, the user's login name) and returns null for any other token type,
 * so other providers can try it.
 */
public class OpenIDAuthenticationProvider implements AuthenticationProvider {

	/**
	 * Logger for this class
	 */
	private static final Logger logger = Logger
			.getLogger(OpenIDAuthenticationProvider.class);

	@Override
	public Authentication authenticate(Authentication authentication)
			throws AuthenticationException {
		if (!supports(authentication.getClass())) {
			return null;
		}
		if (authentication instanceof PendingOIDCAuthenticationToken) {
			PendingOIDCAuthenticationToken token = (PendingOIDCAuthenticationToken) authentication;
			logger.debug("OpenIDAuthenticationProvider: Inside authenticate method creating token by name "
					+ token.getName());
			// The platform's filters and screens take the principal for an AffiniumUser.
			UserDetails user = UserManager.getInstance().loadUserByUsername(token.getSub());
			return createAuthenticationToken(token, user.getAuthorities(), user);
		}
		return null;
	}

	protected Authentication createAuthenticationToken(
			PendingOIDCAuthenticationToken token,
			Collection<? extends GrantedAuthority> authorities,
			UserDetails user) {
		return new PreAuthenticatedAuthenticationToken(user, token.getCredentials(), authorities);
	}

	/**
	 * Subclasses of the pending token are supported too.
	 */
	public boolean supports(Class<?> authentication) {
		return PendingOIDCAuthenticationToken.class
				.isAssignableFrom(authentication);
	}

}
