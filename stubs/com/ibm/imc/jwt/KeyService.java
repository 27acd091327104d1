/*
 * Stand-in for the KeyService interface of a JWT library that no public registry serves: it gives
 * the public key that verifies the signature of a token, by the key id of the token header.
 */
package com.ibm.imc.jwt;

import java.security.PublicKey;

public interface KeyService {

	/**
	 * @param keyId	the key id ("kid") of the token header
	 * @return the public key, or null when there is none for the id
	 */
	PublicKey getPublicKey(String keyId);

	/**
	 * @return the private key for signing, or null when this service does not sign
	 */
	String getPrivateKey();
}
