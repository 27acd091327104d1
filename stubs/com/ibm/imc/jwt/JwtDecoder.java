/*
 * Stand-in for the JwtDecoder class of a JWT library that no public registry serves: it checks
 * the signature of a compact JWS token with the public key that the KeyService gives for the key
 * id of the token, checks its time claims, and hands back its claims. The work is done by jose4j.
 */
package com.ibm.imc.jwt;

import java.security.Key;
import java.security.PublicKey;
import java.util.List;

import org.apache.log4j.Logger;
import org.jose4j.jwa.AlgorithmConstraints;
import org.jose4j.jwa.AlgorithmConstraints.ConstraintType;
import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.jose4j.jwt.consumer.JwtConsumer;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;
import org.jose4j.jwt.consumer.JwtContext;
import org.jose4j.jwx.JsonWebStructure;
import org.jose4j.keys.resolvers.VerificationKeyResolver;
import org.jose4j.lang.UnresolvableKeyException;

public class JwtDecoder {

	private static final Logger logger = Logger.getLogger(JwtDecoder.class);

	/** allowed difference between the clocks of the token issuer and this server */
	private static final int CLOCK_SKEW_SECONDS = 60;

	private final KeyService keyService;

	public JwtDecoder(KeyService keyService) {
		this.keyService = keyService;
	}

	/**
	 * @param token	a compact signed token (header.payload.signature)
	 * @return the verified token, or null when it is missing, malformed, unsigned, signed by an
	 *         unknown key, badly signed, expired or not yet valid
	 */
	public JsonWebToken decodeClaims(String token) {
		if (token == null || token.trim().length() == 0) {
			return null;
		}
		JwtConsumer consumer = new JwtConsumerBuilder()
				.setVerificationKeyResolver(new VerificationKeyResolver() {
					public Key resolveKey(JsonWebSignature jws, List<JsonWebStructure> nestingContext)
							throws UnresolvableKeyException {
						String keyId = jws.getKeyIdHeaderValue();
						PublicKey key = keyId == null ? null : keyService.getPublicKey(keyId);
						if (key == null) {
							throw new UnresolvableKeyException("No public key for the key id [" + keyId + "]");
						}
						return key;
					}
				})
				.setJwsAlgorithmConstraints(new AlgorithmConstraints(ConstraintType.PERMIT,
						AlgorithmIdentifiers.RSA_USING_SHA256, AlgorithmIdentifiers.RSA_USING_SHA384,
						AlgorithmIdentifiers.RSA_USING_SHA512, AlgorithmIdentifiers.RSA_PSS_USING_SHA256,
						AlgorithmIdentifiers.RSA_PSS_USING_SHA384, AlgorithmIdentifiers.RSA_PSS_USING_SHA512,
						AlgorithmIdentifiers.ECDSA_USING_P256_CURVE_AND_SHA256,
						AlgorithmIdentifiers.ECDSA_USING_P384_CURVE_AND_SHA384,
						AlgorithmIdentifiers.ECDSA_USING_P521_CURVE_AND_SHA512))
				.setAllowedClockSkewInSeconds(CLOCK_SKEW_SECONDS)
				.setSkipDefaultAudienceValidation()
				.build();
		try {
			JwtContext context = consumer.process(token.trim());
			return new JsonWebToken(context.getJwtClaims());
		} catch (InvalidJwtException e) {
			logger.error("The JWT is not valid: " + e.getMessage());
			return null;
		}
	}
}
