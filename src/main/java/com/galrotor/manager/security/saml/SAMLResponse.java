/*
 * Turns a base64-style encoded SAML 2.0 response from an identity provider into the name of an
 * authenticated user. The constructor decodes the raw text and parses it with a parser shared
 * across instances. It then unmarshals the result with OpenSAML and runs certificate matching,
 * signature checking, assertion extraction and assertion validation in that order, each check
 * switched by its own configuration parameter. The assertion's NameID and attributes become a map,
 * and a configured key picks the user from it. Decrypting an encrypted assertion reads a PKCS12
 * keystore whose path, alias and password come from the configuration tree and stored credentials.
 */
package com.galrotor.manager.security.saml;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.StringProperty;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.ConfigurationElementException;
import com.galrotor.manager.exceptions.SAMLResponseException;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.web.auth.data.USMDBAccess;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKey;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.opensaml.Configuration;
import org.opensaml.DefaultBootstrap;
import org.opensaml.common.SAMLVersion;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AttributeStatement;
import org.opensaml.saml2.core.Conditions;
import org.opensaml.saml2.core.EncryptedAssertion;
import org.opensaml.saml2.core.Response;
import org.opensaml.saml2.encryption.Decrypter;
import org.opensaml.security.SAMLSignatureProfileValidator;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.encryption.EncryptedKey;
import org.opensaml.xml.encryption.InlineEncryptedKeyResolver;
import org.opensaml.xml.io.Unmarshaller;
import org.opensaml.xml.io.UnmarshallerFactory;
import org.opensaml.xml.security.SecurityHelper;
import org.opensaml.xml.security.credential.Credential;
import org.opensaml.xml.security.keyinfo.KeyInfoCredentialResolver;
import org.opensaml.xml.security.keyinfo.StaticKeyInfoCredentialResolver;
import org.opensaml.xml.security.x509.BasicX509Credential;
import org.opensaml.xml.signature.SignatureValidator;
import org.opensaml.xml.signature.X509Certificate;
import org.opensaml.xml.signature.X509Data;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Each instance handles exactly one response, and all processing happens inside the constructor,
 * so a constructed object is already validated or the constructor has thrown.
 */
public class SAMLResponse 
{
	private static final Logger logger = Logger.getLogger(SAMLResponse.class);
	/**
	 * Captured once at class load and used by decrypt; getKeyStorePassword instead asks
	 * ConfigurationManager.getInstance() on each call.
	 */
	private static IConfigurationManager configurationManager = ConfigurationManager.getInstance();
	/**
	 * One parser serves every instance, so parse calls are serialized on the class lock; it stays
	 * null if the static block failed.
	 */
	private static DocumentBuilder documentBuilder;
	/**
	 * Holds the decoded XML text, which toString returns.
	 */
	private String response;
	/**
	 * Stays null for logout responses, for a missing attribute under the configured key, or when
	 * the map is null.
	 */
	private String authenticatedUser;
	/**
	 * Used both as the map key under which the NameID value is stored and as the configuration
	 * parameter naming which map key identifies the user.
	 */
	public final static String PROP_SAML_Subject = "Subject";
	
	/**
	 * Runs once per class load; a failure is only logged, so later parsing then fails on the unset
	 * parser instead of here.
	 */
	static
	{
		try
		{
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			documentBuilderFactory.setNamespaceAware(true);
			// Reject DOCTYPE declarations to prevent external entity resolution
			documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
			// A Response may be posted before any SAMLRequest was built in this JVM: its
			// unmarshallers and the metadata provider need OpenSAML bootstrapped here too.
			DefaultBootstrap.bootstrap();
		}
		catch (Exception e)
		{
			logger.error("SAMLResponse: Exception while creating document builder. Cannot proceed with SAML authentication.", e);
		}
	}
	
	/**
	 * Throws on empty input or on any failed validation step; an instance that is returned has its
	 * user resolved, possibly to null.
	 */
	public SAMLResponse(String rawResponse) throws Exception
	{
    	if (logger.isDebugEnabled())
    	{
    		logger.debug("Creating an instance of SAML response from raw response received from IdP server.\n" + rawResponse);
    	}

    	// Whitespace-only input such as "  " is rejected before decoding is attempted.
    	if (null == rawResponse || rawResponse.trim().length() == 0)
    	{
    		throw new SAMLResponseException("Null or empty response from IdP server.");
    	}
    	
		response = SAMLUtil.decode(rawResponse);
		
    	if (logger.isDebugEnabled())
    	{
    		logger.debug("Decoded SAML response received from IdP server.\n" + response);
    	}
    	
		// Returns null for a logout response and otherwise a map, which can be empty when no
		// assertion was obtained.
		Map<String, String> attributes = processResponseMessage(response);

    	if (logger.isDebugEnabled())
    	{
    		logger.debug("Attributes retrieved from SAML response: " + attributes);
    	}
    	
    	// Example: a configured value of "Subject" selects the NameID, while a value such as
    	// "mail" selects the first value of an attribute named mail.
    	String configuredSAMLSubject = SAMLUtil.getConfiguredParamater(PROP_SAML_Subject);
    	if (logger.isDebugEnabled())
    	{
    		logger.debug("Configured User/Subject attribute in SAML response: " + configuredSAMLSubject);
    	}
    	
    	if (null != attributes)
    	{
    		authenticatedUser = attributes.get(configuredSAMLSubject);
    		if (logger.isDebugEnabled())
    		{
    			logger.debug("Configured User/Subject value in SAML response: " + authenticatedUser);
    		}
    	}
    	else
    	{
    		if (logger.isDebugEnabled())
    		{
    			logger.debug("Attributes in SAML response is null or empty, could not proceed with SSO login.");
    		}
    	}
		
    	// Check whether user creation on-the-fly is enabled
    	if (SAMLUtil.isCreateUserOnTheFly())
    	{
    		// Runs with whatever user and attributes were resolved, including null values from a
    		// logout response.
    		SAMLUtil.createUserOnTheFly(authenticatedUser, attributes);
    	}
	}
	
	 /**
	  * Looks up the credential holder and datasource names in the SAMLLogin configuration, fetches
	  * that stored database access entry and returns its decrypted password. Returns null when
	  * either name is null, no entry exists, or decryption throws (that failure is logged, not
	  * rethrown).
	  */
	 public String getKeyStorePassword() throws AMSCheckedException,ConfigurationElementException {
		 String keyStorePassword= null;
		StringProperty credHolderUsernameProperty;
		credHolderUsernameProperty = (StringProperty)ConfigurationManager.getInstance().getElementByPath("Affinium|suite|security|loginModes|SAMLLogin|credentialHolder");				
		String credHolder = credHolderUsernameProperty.getString_value();
		 StringProperty credDatasourceProperty = (StringProperty)ConfigurationManager.getInstance().getElementByPath("Affinium|suite|security|loginModes|SAMLLogin|credentialDatasource");
		 String credDatasource = credDatasourceProperty.getString_value();
		if (credHolder!=null && credDatasource != null) {
			USMDBAccess keyStoreAccess = BaseSecurityManager.getInstance().getDbAccess(credHolder, credDatasource);
			// A null access entry leaves the password null rather than failing.
			if(keyStoreAccess!= null) {
			String  keyStorePasswordEnc = keyStoreAccess.getDbPassword();
			if (keyStorePasswordEnc!=null) {
				logger.debug("KeyStore Password - encrypted value [ENC(" + keyStorePasswordEnc + ")]");
				}
					 
				    
			try {
				// Decryption failure is caught here, so callers receive null and must supply their
				// own fallback, as decrypt does with an empty string.
				keyStorePassword = keyStoreAccess.getDecryptedDbPassword();
			} catch(Exception ex) {
				logger.error("Unable to decrypt the Keystore password value.",ex);
			}
			 
			}
		}
		return keyStorePassword;
	    
	    }
	
	public String getAuthenticatedUser()
	{
		return authenticatedUser;
	}
	
	public String toString()
	{
		return response;
	}
	
	/**
	 * Parses the decoded XML, unmarshals it, and runs the configured checks before reading the
	 * assertion. The certificate and signature checks act on the outer Response and run before the
	 * assertion is decrypted. Each check throws to abort the whole constructor.
	 */
	private Map<String, String> processResponseMessage(String responseMessage) throws Exception
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("Converting decoded string response to XML object for processing.");
		}
		
		// getBytes uses the platform default charset, so the parser reads bytes in that encoding.
		ByteArrayInputStream inputStream = new ByteArrayInputStream(responseMessage.getBytes());
		
		// Parse the response XML
		Document document;
		// DocumentBuilder is not guaranteed to be thread-safe, so concurrent constructors take
		// turns on the shared instance.
		synchronized (SAMLResponse.class)
		{
			document = documentBuilder.parse(inputStream);
		}
		Element element = document.getDocumentElement();
		
		// Get OpenSAML unmarshaller factory to create Unmarshaller object from DOM element
		UnmarshallerFactory unmarshallerFactory = Configuration.getUnmarshallerFactory();
		// The unmarshaller is chosen by the root element's name from the registry filled by
		// DefaultBootstrap in the static block.
		Unmarshaller unmarshaller = unmarshallerFactory.getUnmarshaller(element);
		
		// Unmarshall using the document root element
		XMLObject responseXmlObject = unmarshaller.unmarshall(element);
		
		// Matches the qualified node name exactly, so only a root carrying the "samlp" prefix is
		// recognized as a logout response here.
		if (responseXmlObject.getDOM().getNodeName().equals("samlp:LogoutResponse"))
		{
			logger.warn("SAMLResponse: logout response, return null.");
			return null;
		}
		
		if (logger.isDebugEnabled())
		{
			logger.debug("Converting XML object to SAML response object for processing.");
		}
		
		// XML object representation of SAML response
		Response responseObject = (Response) responseXmlObject;
		
		// Any other root type fails at the cast above before these checks run.
		validateCertificate(responseObject);
		validateSignature(responseObject);
		Assertion assertion = getAssertion(responseObject);
		validateAssertion(assertion);
		
		Map<String, String> results = new HashMap<String, String>();
		if (assertion != null) 
		{
			// Stored first, so an attribute literally named "Subject" later overwrites the NameID
			// value in the map.
			String subject = assertion.getSubject().getNameID().getValue();
			results.put(PROP_SAML_Subject, subject);
			List<AttributeStatement> attributeStatementList = assertion.getAttributeStatements();
			if (attributeStatementList != null) 
			{
				Iterator<AttributeStatement> attribStatIter = attributeStatementList.iterator();
				while (attribStatIter.hasNext())
				{
					AttributeStatement statement = attribStatIter.next();
					Iterator<Attribute> attributes = statement.getAttributes().iterator();
					while (attributes.hasNext()) 
					{
						Attribute attribute = attributes.next();
						// Takes the DOM of the first value only and uses its text content, so
						// nested markup is flattened to text.
						Element value = ((XMLObject) attribute.getAttributeValues().get(0)).getDOM();
	
						String attributeValue = value.getTextContent();
						
						// Only the first value is kept; a repeated attribute name overwrites the earlier entry
						results.put(attribute.getName(), attributeValue);
					}
				}
			}	
		}
		else
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("Cannot parse null response, returning empty attributes map.");
			}
		}

		return results;
	}
	
	/**
	 * Active when the parameter parses as true, for example "true" or "TRUE", or equals
	 * "validateAssertion" ignoring case; "yes" disables it. A null assertion is rejected only when
	 * this check is active.
	 */
	private void validateAssertion(Assertion assertion) throws Exception
	{
		if (Boolean.parseBoolean(SAMLUtil.getConfiguredParamater("validateAssertion")) || "validateAssertion".equalsIgnoreCase(SAMLUtil.getConfiguredParamater("validateAssertion")))
		{
			if (null == assertion)
			{
				throw new Exception("Null or missing or encrypted assertion element in response, could not proceed with SSO.");
			}
			
			// Runs OpenSAML's registered validators on the assertion element itself, without
			// descending into its children.
			assertion.validate(false);
			
			if (SAMLVersion.VERSION_20.equals(assertion.getVersion()) == false)
               throw new Exception("The assertion must be version 2.0. Was " + assertion.getVersion());
            
			if(assertion.getID()==null)
               throw new Exception("The assertion must contain a ID");
            
			Conditions conditions = assertion.getConditions();
            DateTime conditionsNotBefore = conditions.getNotBefore();
            DateTime conditionsNotOnOrAfter = conditions.getNotOnOrAfter();
            // Both bounds are compared in UTC against the current instant.
            DateTime now = new DateTime(DateTimeZone.UTC);
            
            logger.debug("Assertion valid notBefore: " + conditionsNotBefore + " and notOnOrAfter: " + conditionsNotOnOrAfter + " Now: " + now);
			// notBefore must lie strictly in the past: a notBefore equal to the current instant is
			// rejected.
			if(conditionsNotBefore!=null && conditionsNotBefore.isBeforeNow()==false)
				throw new Exception("Assertion is not valid. Not before: "+conditionsNotBefore);
				
			// notOnOrAfter must lie strictly in the future, matching its meaning as the first
			// instant at which the assertion is no longer valid.
			if(conditionsNotOnOrAfter!=null && conditionsNotOnOrAfter.isAfterNow()==false)
				throw new Exception("Assertion is not valid. Not on or after: "+conditionsNotOnOrAfter);
		}
		else
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("Assertion validation in response is disabled.");
			}
		}
	}
	
	/**
	 * Uses the same switch rule as validateAssertion with its own parameter. Compares the
	 * configured signing certificate with the first certificate in the first X509Data of the
	 * response signature's KeyInfo.
	 */
	private void validateCertificate(Response responseObject) throws Exception
	{
		if (Boolean.parseBoolean(SAMLUtil.getConfiguredParamater("validateCertificate")) || "validateCertificate".equalsIgnoreCase(SAMLUtil.getConfiguredParamater("validateCertificate")))
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("Validating certificate in response ...");
			}

			boolean certificateMatched = false;
			Certificate signingCertificate = SAMLUtil.getSigningCertificate();
			Certificate responseCertificate = null;
			// Reads the signature's KeyInfo directly, so it expects the Response element itself to
			// be signed.
			X509Data x509Data = (X509Data) responseObject.getSignature().getKeyInfo().getX509Datas().get(0);
			if (x509Data.getX509Certificates().size() > 0)
			{
				responseCertificate = SecurityHelper.buildJavaX509Cert(((X509Certificate) x509Data.getX509Certificates().get(0)).getValue());
			}

			// Certificate.equals compares encoded forms; when the response carried no certificate,
			// responseCertificate is null and the comparison fails, causing the throw below.
			if (signingCertificate.equals(responseCertificate))
			{
				certificateMatched = true;
			}
			
			if (logger.isDebugEnabled())
			{
				logger.debug("Certificate in response matched result with metadata certificate: " + certificateMatched);
			}

			if (certificateMatched == false)
			{
				throw new Exception("Response certificate did not match with configuted certificate.");
			}
		}
		else
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("Certificate validation in response is disabled.");
			}
		}
	}
    
    /**
     * Checks the signature on the Response element against the configured signing certificate, and
     * does not look at signatures inside the assertion.
     */
    private void validateSignature(Response responseObject) throws Exception
    {
		if (Boolean.parseBoolean(SAMLUtil.getConfiguredParamater("validateSignature")) || "validateSignature".equalsIgnoreCase(SAMLUtil.getConfiguredParamater("validateSignature")))
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("Validating digital signature in response ...");
			}
			
			// Get server certificate from configuration
	    	BasicX509Credential basicX509Credential = new BasicX509Credential();
			java.security.cert.X509Certificate signingCertificate = SAMLUtil.getSigningCertificate();
			basicX509Credential.setEntityCertificate(signingCertificate);
	
			// First, instantiate the profile validator and then use the validator to validate the signature
	        SAMLSignatureProfileValidator profileValidator = new SAMLSignatureProfileValidator();
	        // The profile validator checks only the structural rules SAML places on XML
	        // signatures, such as references and transforms, and does no cryptography.
	        profileValidator.validate(responseObject.getSignature());
	        
	        // Next, create a signature validator class with the above validated credentials.
	        SignatureValidator signatureValidator = new SignatureValidator(basicX509Credential);
	        // The cryptographic check uses the public key of the configured certificate; a
	        // mismatch makes the validator throw, aborting the constructor.
	        signatureValidator.validate(responseObject.getSignature());
	
	        if (logger.isDebugEnabled())
			{
				logger.debug("Digital signature validated in response.");
			}
        }
		else
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("Signature validation in response is disabled.");
			}
		}
    }
    
    /**
     * Configuration decides which list is read, not the response content. When encryption is
     * configured, the first EncryptedAssertion is decrypted; otherwise the first plain Assertion
     * is returned.
     */
    private Assertion getAssertion(Response samlResponse) throws Exception
    {
    	boolean encryptedResponse = SAMLUtil.isEncryptedResponse();
		if (logger.isDebugEnabled())
		{
			logger.debug("IdP response encrypted assertion configuration: " + encryptedResponse);
		}

		if (encryptedResponse)
    	{
	    	EncryptedAssertion encryptedAssertion = samlResponse.getEncryptedAssertions().get(0);
			// May return null when decryption fails, which validateAssertion rejects if enabled;
			// otherwise it yields an empty attribute map.
			return decrypt(encryptedAssertion);
    	}
    	
    	return samlResponse.getAssertions().get(0);
    }
    
    /**
     * Decrypt assertion
     * 
     * @param encryptedAssertion
     * @return Assertion object
     * @throws Exception
     */
    private Assertion decrypt(EncryptedAssertion encryptedAssertion) throws Exception
    {
    	if (logger.isDebugEnabled())
		{
			logger.debug("Entry: SAMLResponse.decrypt(EncryptedAssertion)");
		}
    	// Remains null if any step below throws, because the catch only logs.
    	Assertion assertion = null;
    try {	
    	// Get encryption certificate from configuration
    	BasicX509Credential basicX509Credential = new BasicX509Credential();
		java.security.cert.X509Certificate encryptionCertificate = SAMLUtil.getEncryptionCertificate();
		basicX509Credential.setEntityCertificate(encryptionCertificate);

		logger.debug("SAMLResponse.decrypt(EncryptedAssertion): Looking for KeyStore Location from configuration: ");
		//Get KeyStore password, certificate and location from configuration
		ConfigurationElement keyStorePathelement = configurationManager.getElementByPath("Affinium|suite|security|loginModes|SAMLLogin|sharedSecretKey");
		// The configuration entry named sharedSecretKey supplies the keystore file path.
		String keyStorePath = ((StringProperty)keyStorePathelement).getValue();
		
		String keyStorePassword = "";
		// Calls getKeyStorePassword twice, repeating the lookup and decryption; null becomes an
		// empty password for loading.
		keyStorePassword = (getKeyStorePassword() == null)? "" : getKeyStorePassword();
		
		String certAlias = "";
		ConfigurationElement certAliasPathelement = configurationManager.getElementByPath("Affinium|suite|security|loginModes|SAMLLogin|certificateAlias");
		certAlias = ((StringProperty)certAliasPathelement).getValue();
		logger.debug("SAMLResponse.decrypt(EncryptedAssertion): Getting the password  from configuration");
		logger.debug("SAMLResponse.decrypt(EncryptedAssertion): Getting the Certificate  from configuration : " + certAlias);
		logger.debug("SAMLResponse.decrypt(EncryptedAssertion): Getting the KeyStore Location: " + keyStorePath);
    
		//Load KeyStore and read the private key for decryption 
		File keyStoreFile = new File(keyStorePath);

		// The keystore is read as PKCS12, and the same password unlocks both the store and the
		// private key entry.
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(new FileInputStream(keyStoreFile), keyStorePassword.toCharArray());	
		logger.debug("SAMLResponse.decrypt(EncryptedAssertion): Loading Keystore: " + keyStore);
		
		KeyStore.PasswordProtection pp = new KeyStore.PasswordProtection(keyStorePassword.toCharArray());
		// The certificateAlias configuration value names the entry; an entry that is not a private
		// key entry fails the cast and is caught below.
		KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(certAlias, pp);
		logger.debug("SAMLResponse.decrypt(EncryptedAssertion): Getting Private Key Entry: " + entry);
 	  
		// Only RSA keys are accepted here; the key is used to unwrap the symmetric key, not to
		// decrypt the data directly.
		RSAPrivateKey privateKey = (RSAPrivateKey) entry.getPrivateKey();
		logger.debug("SAMLResponse.decrypt(EncryptedAssertion): Getting Private Key");
		basicX509Credential.setPrivateKey(privateKey);
		
		List<KeyInfoCredentialResolver> keyResolvers = new ArrayList<KeyInfoCredentialResolver>();
		KeyInfoCredentialResolver keyResolver = new StaticKeyInfoCredentialResolver(basicX509Credential);
			
		// This first decrypter is used only for decryptKey, resolving the key-encryption key from
		// the static credential built above.
		Decrypter decrypter = new Decrypter(null, keyResolver, new InlineEncryptedKeyResolver());
		EncryptedKey key = null;
		SecretKey dkey = null;
        // Handles both layouts: EncryptedKey placed beside EncryptedData inside the
        // EncryptedAssertion, or nested in the EncryptedData's KeyInfo.
        if(encryptedAssertion.getEncryptedKeys()!=null && !encryptedAssertion.getEncryptedKeys().isEmpty())//CASE KEY COMES AS SIBILINGS
            {
        	 logger.debug("Entry: SAMLResponse.Retrieivng Encrypted Key for condition where Encrypted Key is coming as siblings " );
        	    key=encryptedAssertion.getEncryptedKeys().get(0);
				logger.debug("SAMLResponse.decrypt(EncryptedAssertion): Getting Encrypted  Key: " + key);
				
				logger.debug("SAMLResponse.decrypt(EncryptedAssertion): Replacing Algorith taking it from Enc Assertion: ");
				// The algorithm URI from EncryptedData tells the unwrap which symmetric key type
				// to build from the decrypted bytes.
				dkey = (SecretKey)decrypter.decryptKey(key, encryptedAssertion.getEncryptedData().getEncryptionMethod().getAlgorithm());
				
				logger.debug("SAMLResponse.decrypt(EncryptedAssertion): Getting Decrypted  Key: " + dkey);
            }
		  else//KEY COMES AS CHILD OF ENCRYPTED DATA
			{
			logger.debug("Entry: SAMLResponse.Retrieivng Encrypted Key for condition where Encrypted Key is coming as child of Encrypted Data " );
			// In the nested layout, a KeyInfo that is absent or has no EncryptedKey throws and is
			// caught below, leaving the assertion null.
			key = encryptedAssertion.getEncryptedData().getKeyInfo().getEncryptedKeys().get(0);
				logger.debug("SAMLResponse.decrypt(EncryptedAssertion): Getting Encrypted  Key: " + key);
				
				
			dkey = (SecretKey)decrypter.decryptKey(key, encryptedAssertion.getEncryptedData().getEncryptionMethod().getAlgorithm());	
				logger.debug("SAMLResponse.decrypt(EncryptedAssertion): Getting Decrypted  Key: " + dkey);
			}
			
         // Wraps the unwrapped symmetric key so a static resolver can hand it to the second
         // decrypter.
         Credential shared = SecurityHelper.getSimpleCredential(dkey);
			logger.debug("SAMLResponse.decrypt(EncryptedAssertion): Getting Credential  shared: " + shared);
		
			// A second decrypter receives the symmetric key directly, so no encrypted-key
			// resolution happens during the data decryption.
			decrypter = new Decrypter(new StaticKeyInfoCredentialResolver(shared), null, null);
			assertion = decrypter.decrypt(encryptedAssertion);
		 	logger.debug("SAMLResponse.decrypt(EncryptedAssertion): Getting Assertion  : " + assertion);  
	} catch (Exception e) {
		// Every failure from the configuration lookup through decryption ends here, logged, and
		// the method returns null.
		logger.error("Error while decrypting EncryptedAssertion element: ", e);
		
	}	
	if (logger.isDebugEnabled())
		{
			logger.debug("Exit: SAMLResponse.decrypt(EncryptedAssertion): " + assertion);
		}

	return assertion;
	}
}
