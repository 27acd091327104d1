/*
 * Builds a signed token for the currently authenticated user. It takes the shared secret and
 * lifetime from ConfigHelper, sets issuer, subject, issue time and expiry claims, and signs them
 * with HMAC-SHA256. A missing user, a null secret or any exception along the way results in a null
 * return, with exceptions logged.
 */
package com.galrotor.watsonAssistant.integration;

import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.BaseSecurityManager;

import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.keys.HmacKey;
import org.jose4j.lang.JoseException;


public class SSOHelper {
	
	 /**
	  * Returns the compact form header.payload.signature, or null when no user is in session, the
	  * secret is null, or any step throws.
	  */
	 public String createJWTToken(){
			
			String sharedSecret = "";
			String unicaUserName = "";
			String jwt = null;
		
			LOG.debug("In createJWTToken...");
	        try {
	        	AffiniumUser user = BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser();
			    if (user != null) {
				    String userName = user.getUserName();
				    sharedSecret = ConfigHelper.getInstance().getSharedSecret(user);
				    unicaUserName = userName;
				    long expirationTimeInMinutes = ConfigHelper.getInstance().getExpirationDuration(user);
				    
				    JwtClaims claims = new JwtClaims();
					LOG.debug("Setting the claims....");
				    claims.setIssuer("unica");
				    // Expiry is now plus the configured minutes; with the property unset
				    // ConfigHelper supplies 10, so the token expires ten minutes after issue.
				    claims.setExpirationTimeMinutesInTheFuture(expirationTimeInMinutes);
				    claims.setIssuedAtToNow();
				    claims.setSubject(unicaUserName);
				    
				    JsonWebSignature jws = new JsonWebSignature();
				
					LOG.debug("Setting the signing algorithm....");
				    jws.setAlgorithmHeaderValue("HS256");
				    jws.setHeader("typ","JWT");
				    jws.setPayload(claims.toJson());
				
				    HmacKey key = null;
				    // A null secret skips signing and leaves jwt null; otherwise the secret's
				    // UTF-8 bytes form the HMAC key.
				    if (sharedSecret != null) {
						key = new HmacKey(sharedSecret.getBytes("UTF-8"));
					    jws.setKey(key);
						LOG.debug("generating the jwt token ....");
					    jwt = jws.getCompactSerialization();
				    }
			    } else {
			    	LOG.error("Cannot generate Sign On information. Affinium User not found in session.");
			    }
			} catch (UnsupportedEncodingException e1) {
				LOG.error(e1);
			}catch (JoseException e2) {
				LOG.error(e2);
			} catch (Exception amse) {
				LOG.error(amse);
			}

	   return jwt;

		}

	 /**
	  * All callers share the single instance created when the class loads.
	  */
	 public static SSOHelper getInstance() {
	    	return me;
	    }
    
	 private SSOHelper() {
    	
	 }
    
	 private static final Logger LOG = Logger.getLogger(SSOHelper.class);
	 private static SSOHelper me = new SSOHelper();

    
	
}
