/*
 * Stand-in for the JsonWebToken class of a JWT library that no public registry serves: the
 * claims of a token whose signature was verified (see JwtDecoder), read through jose4j.
 */
package com.ibm.imc.jwt;

import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.MalformedClaimException;

public class JsonWebToken {

	private final JwtClaims claims;

	public JsonWebToken(JwtClaims claims) {
		this.claims = claims;
	}

	/**
	 * @return the "sub" claim, or null when it is missing or not a string
	 */
	public String getSubject() {
		try {
			return claims.getSubject();
		} catch (MalformedClaimException e) {
			return null;
		}
	}
}
