package com.galrotor.manager.security.saml;

import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.CheckboxProperty;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.StringProperty;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.web.auth.data.USMUser;

import java.io.File;
import java.io.StringWriter;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.sql.Date;
import java.util.Calendar;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.opensaml.Configuration;
import org.opensaml.saml2.core.AuthnRequest;
import org.opensaml.saml2.metadata.EntityDescriptor;
import org.opensaml.saml2.metadata.IDPSSODescriptor;
import org.opensaml.saml2.metadata.KeyDescriptor;
import org.opensaml.saml2.metadata.provider.FilesystemMetadataProvider;
import org.opensaml.xml.io.Marshaller;
import org.opensaml.xml.parse.BasicParserPool;
import org.opensaml.xml.security.SecurityHelper;
import org.opensaml.xml.security.credential.UsageType;
import org.opensaml.xml.signature.X509Data;
import org.opensaml.xml.util.Base64;
import org.w3c.dom.Element;

/**
 * Static helpers for the SAML login mode. Most getters read one property under
 * Affinium|suite|security|loginModes|SAMLLogin. They log failures and return null or false rather
 * than throwing.
 */
public class SAMLUtil {
   private static final Logger logger = Logger.getLogger(SAMLUtil.class);
   private static IConfigurationManager configurationManager = ConfigurationManager.getInstance();
   private static TransformerFactory transformerFactory = TransformerFactory.newInstance();
   
   /**
	* This method validates the URL string received
	* @param url - The URL to validate
	* @return <b><i>true</i></b> in case of valid URL and <b><i>false</i></b> otherwise
	*/
   public static boolean isValidURL(String url) {
	   // The non-short-circuit & means the placeholder comparison runs even for a blank string.
	   // That is harmless, because the null check before it has already short-circuited. The
	   // literal "[CHANGE ME]" placeholder counts as unconfigured, compared without regard to
	   // case.
	   if(null!=url && url.trim().length()>0 & (url.compareToIgnoreCase("[CHANGE ME]") != 0)) {
		   return true;
	   }
	   return false;
   }
   
   /**
    * This method serializes the SAML Authentication Request to a String.
    * @param authnRequest the authentication request in XMLObject format to be serialized.
    * @return The output SAML request.
    * @throws Exception
    */
	public static String getAuthnRequest (AuthnRequest authnRequest) throws Exception {
		// The marshaller is looked up from the global OpenSAML configuration, so the library must
		// be bootstrapped before this call or no marshaller is found.
		Marshaller marshaller = Configuration.getMarshallerFactory().getMarshaller(authnRequest);
		Element authnElement = marshaller.marshall(authnRequest);

		// A new Transformer is created on each call, because Transformer instances are not
		// thread-safe, while the shared factory is only used to create them.
		Transformer transformer = transformerFactory.newTransformer();
		StringWriter buffer = new StringWriter();
		// The property value comes from the assertionAttributes mapping. If no
		// "omit-xml-declaration=..." pair is configured, the key string itself is passed back,
		// which is not "yes" or "no".
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, getConfiguredParamater("omit-xml-declaration"));
		transformer.transform(new DOMSource(authnElement), new StreamResult(buffer));
   		return buffer.toString();
	}
	
	/**
	 * This method encodes the message passed as a parameter using the BASE64 algorithm
	 * @param message - The message to encode
	 * @return The encoded message
	 * @throws Exception
	 */
   public static String encode(String message) throws Exception {
   		// Option 8 is the Base64 DONT_BREAK_LINES flag, so the output is a single line suitable
   		// for a form field. The message is converted with the platform default charset.
   		return Base64.encodeBytes(message.getBytes(), Base64.DONT_BREAK_LINES);
   }
   
   /**
    * This method decodes the message passed as a parameter using the BASE64 algorithm
    * @param message - The message to decode
    * @return The decoded message
    * @throws Exception
    */
   public static String decode(String message) throws Exception {
   		// The bytes are turned back into text with the platform default charset, matching encode()
   		// only when both run on the same default.
   		byte[] decodedBytes = Base64.decode(message);
   		return new String(decodedBytes);
   }
   
   /**
    * This method returns the SSO error page URL, to point to in case of SSO error.
    * @return SSO error page URL
    */
   public static String getSSOErrorPageURL () {
	   // The default error page is built from the Manager base URL. If that URL is null, the
	   // concatenation below yields "nulljsp/ssoErrorPage.jsp".
	   String ssoErrorPageURL = configurationManager.getProductBaseURL(ApplicationEnum.Manager.getAppName());
       if (null == ssoErrorPageURL || ssoErrorPageURL.trim().length() == 0) {
           logger.error("Product base URL for Manager is not properly configured or it is null/empty.");
       }
       
       // ensure that there is a trailing slash
       if(null != ssoErrorPageURL && !ssoErrorPageURL.endsWith("/")) {
    	   ssoErrorPageURL = ssoErrorPageURL + "/";
       }

       ssoErrorPageURL = ssoErrorPageURL + "jsp/ssoErrorPage.jsp";
       
       // The configured ssoErrorPageURL overrides the default only when isValidURL accepts it. A
       // missing element or a cast failure is logged and the default is kept.
       try {
 		   // get it from the configuration
 		   ConfigurationElement element = configurationManager.getElementByPath("Affinium|suite|security|loginModes|SAMLLogin|ssoErrorPageURL");
 		   String url = ((StringProperty) element).getValue();
 		   // since this member is optional, check if is valid or not
 		   if(isValidURL(url)){
 			   // it is, so assign value
 			   ssoErrorPageURL = url;
 		   }
 	   } catch (Exception e) {
 		   logger.error("SSO error page URL is not properly configured or it is null/empty.", e);
 	   }
     
       if (logger.isDebugEnabled()) {
           logger.debug("SAMLWebAuthentication.getSSOErrorPageURL: " + ssoErrorPageURL);
       }
       return ssoErrorPageURL;
   }
   
   /**
    * Gets the configured IdP URL.
    * @return the configured IdP URL.
    * @throws Exception in case of invalid URL or not configured.
    */
   public static String getConfiguredIdpURL() throws Exception {
	   // get the IdP login URL
       ConfigurationElement element = configurationManager.getElementByPath("Affinium|suite|security|loginModes|SAMLLogin|idpServerLoginURL");
       // Unlike the other getters, a missing element or a bad cast propagates here, so callers see
       // the exception.
       String url = ((StringProperty) element).getValue();
       if (logger.isDebugEnabled()) {
           logger.debug("SAMLWebAuthentication.getConfiguredIdpURL: " + url);
       }
       
       // validate the retrieved value
       if(isValidURL(url)){
    	    return url;
       }
	   	
      	// if you arrive here means that the configured value is not valid
       throw new Exception("Invalied SAML IdP URL or not properly configured: " + url);
   }
   
   /**
    * This method returns the value of a parameter. If the value of the parameter is found as a NVP in the "assertionAttributes" member of the class,
    * the value is returned, otherwise the initial parameter is returned.
    * @param parameter The name or the value of the parameter to check
    * @return Returns the value of the parameter if configured or the parameter value received
    */
   public static String getConfiguredParamater(String parameter){
	   // The assertionAttributes property is a list of pairs like
	   // "FirstName=givenName;Email=mail". The lookup compares keys without regard to case. For
	   // example, with that value, "email" resolves to "mail". When no pair matches, the parameter
	   // name itself is returned, and callers test for that to detect "not configured".
	   if (logger.isDebugEnabled()) {
           logger.debug("SAMLUtil.getConfiguredParamater for: " + parameter);
       }
	   
	   try {
		   // get the SAML request parameter assigned
		   ConfigurationElement element = configurationManager.getElementByPath("Affinium|suite|security|loginModes|SAMLLogin|assertionAttributes");
	       String attributes = ((StringProperty) element).getValue();
	    
	       // evalue the pair values
	       String [] split  = attributes.split(";");
	       if (split != null && split.length > 0) {
	          // loop through the parameters list
	          for (int i = 0; i < split.length; i++) {
	             String parameterValue = split[i];
	             if (parameterValue.contains("=")) {
	            	  // split drops trailing empty parts, so a pair "Key=" yields a one-element
	            	  // array. The nameValue[1] access then throws, and the catch below keeps the
	            	  // original parameter. Only the first '=' pair and the first matching key are
	            	  // used.
	            	  String [] nameValue = parameterValue.split("=");
	            	  if(nameValue[0].equalsIgnoreCase(parameter)){
	            		  parameter = nameValue[1];
	            		  break;
	            	  }
	             }
	          }
	       }
	   } catch (Exception e) {
		   logger.error("SAMLUtil.getConfiguredParamater: Attributes NVP are not properly configured or it is null/empty.", e);
	   }
       
       if (logger.isDebugEnabled()) {
           logger.debug("SAMLUtil.getConfiguredParamater resolved: " + parameter);
       }
       
       return parameter;
   }
   
   /**
    * Gets the SAML destination url value from the configuration
    * @return the SAML destination url value
    */
   public static String getDestinationURL() {
	   if (logger.isDebugEnabled()) {
		   logger.debug("Entry: SAMLUtil.getDestinationURL()");
	   }
	   String destinationURL = null;
	   try {
		   ConfigurationElement element = configurationManager.getElementByPath("Affinium|suite|security|loginModes|SAMLLogin|destinationURL");
		   destinationURL = ((StringProperty) element).getValue();
	   } catch (Exception e) {
		   logger.error("SAMLUtil.getDestinationURL is not properly configured or it is null/empty.", e);
	   }
	   if (logger.isDebugEnabled()) {
		   logger.debug("Exit: SAMLUtil.getDestinationURL(): " + destinationURL);
	   }
	   return destinationURL;
   }
   
   /**
    * Gets the SAML assertion consumer service url value from the configuration
    * @return the SAML assertion consumer service url value
    */
   public static String getConsumerServiceURL() {
	   if (logger.isDebugEnabled()) {
		   logger.debug("Entry: SAMLUtil.getConsumerServiceURL()");
	   }
	   String consumerServiceURL = null;
	   try {
		   ConfigurationElement element = configurationManager.getElementByPath("Affinium|suite|security|loginModes|SAMLLogin|consumerServiceURL");
		   consumerServiceURL = ((StringProperty) element).getValue();
	   } catch (Exception e) {
		   logger.error("SAMLUtil.getConsumerServiceURL is not properly configured or it is null/empty.", e);
	   }
	   if (logger.isDebugEnabled()) {
		   logger.debug("Exit: SAMLUtil.getConsumerServiceURL(): " + consumerServiceURL);
	   }
	   return consumerServiceURL;
   }
   
   /**
    * This method returns the ID length configured or the default.
    * Default ID length is 25.
    * @return The ID length as integer
    */
   public static int getIdLength(){
	   // try to get it from the configuration
	   String idLength = getConfiguredParamater("idLength");
	   // id not configured use default
	   if(idLength.equalsIgnoreCase("idLength")){
		   idLength = "25";
	   }
	   // return the integer value
	   return Integer.parseInt(idLength);
   }
   
   /**
    * Gets the SAML service provider entity ID (applicationID) from the configuration
    * @return the SAML service provider entity ID (applicationID)
    */
   public static String getSPEntityID() {
	   if (logger.isDebugEnabled()) {
		   logger.debug("Entry: SAMLUtil.getSPEntityID()");
	   }
	   String spEntityID = null;
	   try {
		   ConfigurationElement element = configurationManager.getElementByPath("Affinium|suite|security|loginModes|SAMLLogin|applicationID");
		   spEntityID = ((StringProperty) element).getValue();
	   } catch (Exception e) {
		   logger.error("SAMLUtil.getSPEntityID is not properly configured or it is null/empty.", e);
	   }
	   if (logger.isDebugEnabled()) {
		   logger.debug("Exit: SAMLUtil.getSPEntityID(): " + spEntityID);
	   }
	   return spEntityID;
   }
   
   /**
    * Gets the SAML service provider name qualifier value from the configuration
    * @return the SAML service provider name qualifier value.
    */
   public static String getSPNameQualifier() {
	   if (logger.isDebugEnabled()) {
		   logger.debug("Entry: SAMLUtil.getSPNameQualifier()");
	   }
	   String spNameQualifier = null;
	   try {
		   ConfigurationElement element = configurationManager.getElementByPath("Affinium|suite|security|loginModes|SAMLLogin|spNameQualifier");
		   spNameQualifier = ((StringProperty) element).getValue();
	   } catch (Exception e) {
		   logger.error("SAMLUtil.getSPNameQualifier is not properly configured or it is null/empty.", e);
	   }
	   if (logger.isDebugEnabled()) {
		   logger.debug("Exit: SAMLUtil.getSPNameQualifier(): " + spNameQualifier);
	   }
	   return spNameQualifier;
   }
   
   /**
    * Verifies if it is required to process SAML encrypted response
    * @return <b>true</b> if it is required to process SAML encrypted response, <b>false</b> otherwise.
    */
   public static boolean isEncryptedResponse() {
	   if (logger.isDebugEnabled()) {
		   logger.debug("Entry: SAMLUtil.isEncryptedResponse()");
	   }
	   boolean isEncryptedResponse = false;
	   try {
		   ConfigurationElement element = configurationManager.getElementByPath("Affinium|suite|security|loginModes|SAMLLogin|processEncryptedResponse");
		   // A missing element or a non-checkbox element falls into the catch and leaves the
		   // result false.
		   isEncryptedResponse = AMConfigDB.getInstance().isCheckboxEnabled( (CheckboxProperty) element );
	   } catch (Exception e) {
		   logger.error("SAMLUtil.isEncryptedResponse is not properly configured or it is null/empty.", e);
	   }
	   if (logger.isDebugEnabled()) {
		   logger.debug("Exit: SAMLUtil.isEncryptedResponse(): " + isEncryptedResponse);
	   }
	   return isEncryptedResponse;
   }
   
   /**
    * Gets the encryption X509Certificate from the IdP metadata.
    * @return the encryption X509Certificate from the IdP metadata.
    * @throws Exception 
    */
   public static X509Certificate getEncryptionCertificate() throws Exception {
	   if (logger.isDebugEnabled()) {
		   logger.debug("Entry: SAMLUtil.getEncryptionCertificate()");
	   }
	   X509Certificate certificate = null;
	   IDPSSODescriptor idpSSODescriptor = getIDPSSODescriptor();
	   // Each nested size check avoids an index error on metadata without keys. A KeyDescriptor
	   // lacking KeyInfo would still throw a NullPointerException.
	   if(idpSSODescriptor!=null && idpSSODescriptor.getKeyDescriptors().size()>0){
		   KeyDescriptor keyDescriptor = findKeyDescriptor(idpSSODescriptor, UsageType.SIGNING);
		   if(keyDescriptor.getKeyInfo().getX509Datas().size()>0){
			   X509Data x509Data = (X509Data) keyDescriptor.getKeyInfo().getX509Datas().get(0);
			   if(x509Data.getX509Certificates().size()>0){
				   certificate = SecurityHelper.buildJavaX509Cert(((org.opensaml.xml.signature.X509Certificate)x509Data.getX509Certificates().get(0)).getValue());
			   }
		   }
	   }
	   if (logger.isDebugEnabled()) {
		   logger.debug("Exit: SAMLUtil.getEncryptionCertificate(): " + certificate);
	   }
	   return certificate;
   }
   
   /**
    * Gets the signing X509Certificate from the IdP metadata.
    * @return the signing X509Certificate from the IdP metadata.
    * @throws Exception 
    */
   public static X509Certificate getSigningCertificate() throws Exception {
	   if (logger.isDebugEnabled()) {
		   logger.debug("Entry: SAMLUtil.getSigningCertificate()");
	   }
	   X509Certificate certificate = null;
	   IDPSSODescriptor idpSSODescriptor = getIDPSSODescriptor();
	   if(idpSSODescriptor!=null && idpSSODescriptor.getKeyDescriptors().size()>0){
		   KeyDescriptor keyDescriptor = findKeyDescriptor(idpSSODescriptor, UsageType.ENCRYPTION);
		   if(keyDescriptor.getKeyInfo().getX509Datas().size()>0){
			   X509Data x509Data = (X509Data) keyDescriptor.getKeyInfo().getX509Datas().get(0);
			   if(x509Data.getX509Certificates().size()>0){
				   certificate = SecurityHelper.buildJavaX509Cert(((org.opensaml.xml.signature.X509Certificate)x509Data.getX509Certificates().get(0)).getValue());
			   }
		   }
	   }
	   if (logger.isDebugEnabled()) {
		   logger.debug("Exit: SAMLUtil.getSigningCertificate(): " + certificate);
	   }
	   return certificate;
   }
   
   /**
    * Returns the first key descriptor whose use differs from the given one, or the first one if none.
    */
   private static KeyDescriptor findKeyDescriptor(IDPSSODescriptor idpSSODescriptor, UsageType excludedUse) {
	   for (Object descriptor : idpSSODescriptor.getKeyDescriptors()) {
		   if (((KeyDescriptor) descriptor).getUse() != excludedUse) {
			   return (KeyDescriptor) descriptor;
		   }
	   }
	   return (KeyDescriptor) idpSSODescriptor.getKeyDescriptors().get(0);
   }
   
   /**
    * Gets the IDPSSODescriptor from the IdP metadata.
    * @return the IDPSSODescriptor from the IdP metadata.
    * @throws Exception 
    */
   public static IDPSSODescriptor getIDPSSODescriptor() throws Exception {
	   if (logger.isDebugEnabled()) {
		   logger.debug("Entry: SAMLUtil.getIDPSSODescriptor()");
	   }
	   // get the metadata file path
	   ConfigurationElement metadataPathelement = configurationManager.getElementByPath("Affinium|suite|security|loginModes|SAMLLogin|metadataPath");
	   String metadataFilePath = ((StringProperty) metadataPathelement).getValue();
	   if (logger.isDebugEnabled()) {
		   logger.debug("SAMLUtil.getIDPSSODescriptor - metadataFilePath: " + metadataFilePath);
	   }
	   // get the IdP entity id
	   ConfigurationElement entityIdelement = configurationManager.getElementByPath("Affinium|suite|security|loginModes|SAMLLogin|entityId");
	   String entityId = ((StringProperty) entityIdelement).getValue();
	   if (logger.isDebugEnabled()) {
		   logger.debug("SAMLUtil.getIDPSSODescriptor - entityId: " + entityId);
	   }
	
	   // read the metadata information
	   FilesystemMetadataProvider idpMetaDataProvider = new FilesystemMetadataProvider(new File(metadataFilePath));
	   IDPSSODescriptor idpSSODescriptor;
	   try {
		   // Requiring valid metadata makes initialize() reject metadata that the provider judges
		   // invalid, such as metadata whose validUntil has passed.
		   idpMetaDataProvider.setRequireValidMetadata(true);
		   idpMetaDataProvider.setParserPool(new BasicParserPool());
		   idpMetaDataProvider.initialize();
	
		   // get the IdP entity descriptor
		   EntityDescriptor idpEntityDescriptor = idpMetaDataProvider.getEntityDescriptor(entityId);
		   // This returns null if the entity has no IdP role supporting the SAML 2.0 protocol, and the
		   // certificate getters treat that as "no certificate".
		   idpSSODescriptor = idpEntityDescriptor.getIDPSSODescriptor("urn:oasis:names:tc:SAML:2.0:protocol");
	   } finally {
		   idpMetaDataProvider.destroy();
	   }
	   
	   if (logger.isDebugEnabled()) {
		   logger.debug("Exit: SAMLUtil.getIDPSSODescriptor(): " + idpSSODescriptor);
	   }
	   return idpSSODescriptor;
   }
   
   /**
    * Checks if it is required to create user on the fly.
    * @return <b>true</b> in case when it is required to create user on the fly and <b>false</b> otherwise.
    */
   public static boolean isCreateUserOnTheFly() {
	   if (logger.isDebugEnabled()) {
		   logger.debug("Entry: SAMLUtil.isCreateUserOnTheFly()");
	   }
	   boolean isCreateUserOnTheFly = false;
	   try {
		   ConfigurationElement element = configurationManager.getElementByPath("Affinium|suite|security|loginModes|SAMLLogin|createUserOnTheFly");
		   isCreateUserOnTheFly = AMConfigDB.getInstance().isCheckboxEnabled( (CheckboxProperty) element );
	   } catch (Exception e) {
		   logger.error("SAMLUtil.isCreateUserOnTheFly is not properly configured or it is null/empty.", e);
	   }
	   if (logger.isDebugEnabled()) {
		   logger.debug("Exit: SAMLUtil.isCreateUserOnTheFly(): " + isCreateUserOnTheFly);
	   }
	   return isCreateUserOnTheFly;
   }
   
   /**
    * Create a user account in Manager on the fly, if it does not already exist.
    * @param authenticatedUser The name of the user to create on the fly.
    * @param assertionAttributesMap The attributes used to create the user account.
    */
   public static void createUserOnTheFly(String authenticatedUser, Map<String, String> assertionAttributesMap) {
	   if (logger.isDebugEnabled()) {
		   logger.debug("Entry: SAMLUtil.createUserOnTheFly(String, String)");
	   }
	   // Only null is rejected. An empty name reaches getUserByName.
	   if(null == authenticatedUser) {
		   logger.error("Authenticated user is NULL or empty, cannot create on the fly.");
	   } else {
		   try {
			   User user = UserManager.getInstance().getUserByName( authenticatedUser );
			   // If the user does not exist, create it
			   if(null == user) {
				   if (logger.isDebugEnabled()) {
					   logger.debug("User does not exist, create on the fly.");
				   }
				   Date now = new Date(new java.util.Date().getTime());
	
				   // create user
				   user = UserManager.getInstance().makeUser(authenticatedUser, Double.toString(new SecureRandom().nextGaussian()));
	
				   // assign user parameters from parameters received from IdP response
				   user.setFirstName(assertionAttributesMap.get(SAMLUtil.getConfiguredParamater("FirstName")));
				   user.setLastName(assertionAttributesMap.get(SAMLUtil.getConfiguredParamater("LastName")));
				   user.setDepartment(assertionAttributesMap.get(SAMLUtil.getConfiguredParamater("Department")));
				   user.setOrganization(assertionAttributesMap.get(SAMLUtil.getConfiguredParamater("Organization")));
				   user.setCountry(assertionAttributesMap.get(SAMLUtil.getConfiguredParamater("Country")));
				   user.setEmail(assertionAttributesMap.get(SAMLUtil.getConfiguredParamater("Email")));
				   user.setAddress1(assertionAttributesMap.get(SAMLUtil.getConfiguredParamater("Address1")));
				   user.setAddress2(assertionAttributesMap.get(SAMLUtil.getConfiguredParamater("Address2")));
				   user.setPhone1(assertionAttributesMap.get(SAMLUtil.getConfiguredParamater("Phone1")));
				   user.setPhone2(assertionAttributesMap.get(SAMLUtil.getConfiguredParamater("Phone2")));
				   user.setPhone3(assertionAttributesMap.get(SAMLUtil.getConfiguredParamater("Phone3")));
				   user.setAltLogin(assertionAttributesMap.get(SAMLUtil.getConfiguredParamater("AltLogin")));
	
				   // assign user parameters needed for user creation at UserManager.addUsersWithRoles()
				   user.setCreateBy(-1001L);
				   user.setUpdateBy(-1001L);
				   user.setCreateDate(now);
				   user.setUpdateDate(now);
				   user.setFailedTries(0);
				   user.setPasswordReset(User.RESET_PASSWORD_NOT_NECESSARY);
				   // Set user's password to expire in 30 days
				   int pwValidity = 30;
				   Calendar expirationCalendar = Calendar.getInstance();
				   expirationCalendar.add(Calendar.DAY_OF_YEAR, pwValidity);
				   java.util.Date passwordExpirationDate = expirationCalendar.getTime();
				   user.setPasswordExpirationDate(passwordExpirationDate);
				   user.setPasswordExpirationPolicy(0);
				   user.setStatus(USMUser.STATUS_ACTIVE); /* The available status value for the real user is 1 */
				   user.setSystemDefined(User.SYNCHED); /* The available type value for the real user  is 2 */
	
				   // PartitionId defaults to 1 when the attribute is absent. A non-numeric value
				   // throws, and the catch below aborts the rest of creation.
				   long partitionId = assertionAttributesMap.get(SAMLUtil.getConfiguredParamater("PartitionId")) == null
						   ? 1 : Long.parseLong(assertionAttributesMap.get(SAMLUtil.getConfiguredParamater("PartitionId")));
				   // create the user
				   UserManager.getInstance().addUsersWithRoles(user, partitionId);
	
				   // get the role name
				   String userGroupname = assertionAttributesMap.get(SAMLUtil.getConfiguredParamater("ExternalUsersGroup"));
				   String userGroupDescription = "External users group";
					String defaultUserGroupname = "ExternalUsersGroup";
					// use default group if not specified.
					userGroupname = null != userGroupname ? userGroupname : defaultUserGroupname;

					// create role instance
					Role externalUsersRole = RoleManager.getInstance().getUserGroup(userGroupname, partitionId);
				   // If the group for external users does not exist, create it
					if(null==externalUsersRole){
						Role role = RoleManager.getInstance().makeRole(Role.ROLETYPE_GROUP, Role.APPLICATION_IS_NOT_SPECIFIED, partitionId, Role.ROLE_ACTIVE, userGroupDescription, userGroupname, Role.SYSTEM_DEFINED);
						role.setDescription(userGroupDescription);
						// save group information
						RoleManager.getInstance().addRole(role);
						RoleManager.getInstance().addRoleInheritance(partitionId, role.getId());
						externalUsersRole = role;
					}
					// Assign user to the group
					RoleManager.getInstance().addUserToGroup(user.getId(), externalUsersRole.getId());
			   } else {
				   if (logger.isDebugEnabled()) {
					   logger.debug("User already exist, do not create on the fly.");
				   }
			   }
		   } catch (Exception e) {
			   logger.error("Error while creating user on the fly.", e);
		   }
	   }
	   if (logger.isDebugEnabled()) {
		   logger.debug("Exit: SAMLUtil.createUserOnTheFly(String, String)");
	   }
   }
}
