package com.galrotor.manager.security.jwt;

import com.ibm.imc.jwt.JsonWebToken;
import com.ibm.imc.jwt.JwtDecoder;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * This class validates principal from JWT UNICA
 */

public class JWTAuthenticationManager {
	private static Logger logger = Logger .getLogger(JWTAuthenticationManager.class);
	private static String AUTHORIZATION = "Authorization";
	private static String JWTTOKEN = "jwttoken";

	/**
	 * To validate the principal from JWT Token received from the request header or parameter
	 * @param request
	 * @return Principal
	 */
	public static String validatePrincipal(HttpServletRequest request) {
		String principal = null;
		String token = null;
		String payload = null;
		JsonWebToken jwt = null;

		if(null != request.getHeader(AUTHORIZATION)) {
			if (logger.isDebugEnabled()){
				logger.debug("Authorization header found in the request...");
			}
			token = request.getHeader(AUTHORIZATION);

			if (logger.isDebugEnabled()){
				logger.debug("Calling getJsonWebToken(token) to decode the claim...");
			}
			payload = getEncodedPayload(token);
			jwt = getJsonWebToken(payload);
		}

		if(null != request.getParameter(JWTTOKEN) && null == token) {
			if (logger.isDebugEnabled()){
				logger.debug("JWTTOKEN parameter found in the request...");
			}
			token = request.getParameter(JWTTOKEN);

			if (logger.isDebugEnabled()){
				logger.debug("Calling getJsonWebToken(token) to decode the claim...");
			}
			payload = getEncodedPayload(token);
			jwt = getJsonWebToken(payload);
		} 


		if (logger.isDebugEnabled()){
			logger.debug("calling parseResponse(response) to get the principal...");
		}
        if(null != jwt) {
        	principal = parseResponse(jwt);       	
        }

		if (logger.isDebugEnabled()){
			logger.debug("Exiting JWTAuthenticationManager.validatePrincipal(request) method, principal is [" + principal + "]");
		}
		return principal;
	} 

	/**
	 * To get the encoded payload from the request JWT token (the part after the '|' separator)
	 * @param token
	 * @return payload
	 */
	private static String getEncodedPayload(String token) {
		if (logger.isDebugEnabled()){
			logger.debug("Entering getEncodedPayload()...");
		}
		String payload = null;
		try {
			if (logger.isDebugEnabled()){
				logger.debug("Split the token to get the payload...");
			}
			String[] parts = token.split("\\|");

			if(null != parts && parts.length ==2) {
				if (logger.isDebugEnabled()){
					logger.debug("Split condition matched..encoding the payload...");
				}
				payload = parts[1];
			}
		}catch(Exception e) {
			logger.error(e.getMessage(), e);
		}
		return payload;
	}

	/**
	 * To get the JSONWebToken from the encoded payload
	 * @param payload
	 * @return Decoded JSON web token
	 */
	private static JsonWebToken getJsonWebToken(String payload) {
		if (logger.isDebugEnabled()){
			logger.debug("Entering getJsonWebToken()...");
		}
		// The KeyService supplies the public key used to decode the token
		KeyServiceImpl keyService = new KeyServiceImpl();
		JwtDecoder decoder = new JwtDecoder(keyService);
		return decoder.decodeClaims(payload);
	}


	/**
	 * To get the principal from JsonWebToken
	 * @param jwt
	 * @return principal
	 */
	private static String parseResponse(JsonWebToken jwt) {
		if (logger.isDebugEnabled()){
			logger.debug("Entering parseResponse()...");
		}
		// The subject of the token is the principal
		return jwt.getSubject();
	}
}
