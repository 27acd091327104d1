/*
 * Builds the authenticated token by copying the pending token's subject, issuer, ID token and
 * access and refresh token values; no authorities or user info are attached unless a subclass
 * overrides createAuthenticationToken.
 */
package com.galrotor.manager.security.oidc;

import java.util.Collection;

import org.apache.log4j.Logger;
import org.mitre.openid.connect.model.OIDCAuthenticationToken;
import org.mitre.openid.connect.model.PendingOIDCAuthenticationToken;
import org.mitre.openid.connect.model.UserInfo;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;

/**
 * Turns a pending OpenID token into an OIDCAuthenticationToken and returns null for any other
 * token type, so other providers can try it.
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
			return createAuthenticationToken(token, null, null);
		}
		return null;
	}

	/**
	 * Protected so a subclass can supply authorities and user info; authenticate itself passes
	 * null for both.
	 */
	protected Authentication createAuthenticationToken(
			PendingOIDCAuthenticationToken token,
			Collection<? extends GrantedAuthority> authorities,
			UserInfo userInfo) {
		return new OIDCAuthenticationToken(token.getSub(), token.getIssuer(),
				userInfo, authorities, token.getIdToken(),
				token.getAccessTokenValue(), token.getRefreshTokenValue());
	}

	/**
	 * Accepts the pending token class and any subclass of it, which is why authenticate returns
	 * null for every other token type.
	 */
	public boolean supports(Class<?> authentication) {
		return PendingOIDCAuthenticationToken.class
				.isAssignableFrom(authentication);
	}

}
