/*
 * Supplies public keys to the JWT decoder by fetching the key text over HTTP and parsing it with
 * `PublicKeyLoader`. `getPublicKey` normalises the key id, builds the request through
 * `createClient` from the configured JWT URL plus the encoded id, and returns null on an invalid
 * id, a failed call or an empty reply. No private key is provided, so this service only serves
 * verification.
 */
package com.galrotor.manager.security.jwt;

import com.ibm.imc.jwt.KeyService;
import com.ibm.imc.jwt.sshkeys.PublicKeyLoader;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.StringProperty;

import java.net.URLEncoder;
import java.security.PublicKey;

import org.apache.log4j.Logger;

/**
 * This class creates public key using PublicKeyLoader
 */
public class KeyServiceImpl implements KeyService {
	private static Logger logger = Logger.getLogger(KeyServiceImpl.class);
	private static String PUBLIC_KEY;
	//PublicKeyLoader is useful to convert string public key to PublicKey object.
	private PublicKeyLoader publicKeyLoader = new PublicKeyLoader(); 

	@Override
	public PublicKey getPublicKey(String keyId) {
		if (logger.isDebugEnabled()){
			logger.debug("Entering getPublicKey()...");
		}
		WebResource service = null;
		PublicKey publicKey = null;
		String publicKeyText = null;
		// Colons become dots before validation, so "a:b" becomes "a.b" and "::" becomes "..",
		// which is then rejected. Ids that are empty, "." or ".." would otherwise form a path
		// segment that refers to the base URL or its parent.
		keyId = keyId.replaceAll(":", ".");
		if (keyId.isEmpty() || ".".equals(keyId) || "..".equals(keyId)) {
			logger.error("Invalid key id...");
			return null;
		}

		if (logger.isDebugEnabled()){
			logger.debug("Calling PKS service to get the PublicKey with keyid :" + keyId);
		}
		// Any failure while building the client or during the GET is logged and leaves
		// `publicKeyText` null, which falls through to the null-key branch below.
		try {
			service = createClient(keyId);	
			//convert the public key response to String
			publicKeyText = service.type("text/plain").accept("text/plain").get(String.class);		
		}catch(Exception e) {
			logger.error("Exception occured while getting public key..." + e);
		}
		if(null !=publicKeyText && !publicKeyText.isEmpty()){
			publicKey =  publicKeyLoader.loadFromString(publicKeyText);
		}else{
			logger.error("Public key is null...");
		}
		return publicKey;
	}

	@Override
	public String getPrivateKey() {
		// Returns null because this service has no private key to supply.
		return null;
	}


	/**
	 * To create WebResource client
	 * @param keyId
	 * @return WebResource
	 * @throws Exception
	 */
	public static WebResource createClient(String keyId) throws Exception {
		if (logger.isDebugEnabled()){
			logger.debug("Entering createClient()...");
		}
		Client client = Client.create();
		WebResource service = null;
		String jwtServerUrl = null;
		String jwtURLPropertyValue = null;
		// The JWT server base URL is read from the configuration tree on every call, so
		// configuration changes apply to the next key lookup.
		ConfigurationElement jwtUrlProperty = (StringProperty) ConfigurationManager.getInstance().getElementByPath("Affinium|suite|security|JWTAuthentication|JWTURL");   
		//to get the value of JWT URL configured in the configuration manager
		jwtURLPropertyValue = ((StringProperty)jwtUrlProperty).getString_value();

		if(null != jwtURLPropertyValue) {
			String keyIdSegment = URLEncoder.encode(keyId, "UTF-8").replace("+", "%20");
			if(jwtURLPropertyValue.endsWith("/")) {
				jwtServerUrl = jwtURLPropertyValue + keyIdSegment;
			}else{
				jwtServerUrl = jwtURLPropertyValue + "/" + keyIdSegment;
			}
		}
		service = client.resource(jwtServerUrl);
		return service;
	}
}
