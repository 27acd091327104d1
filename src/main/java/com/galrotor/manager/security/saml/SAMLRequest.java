/*
 * Builds a SAML 2.0 authentication request for an identity provider and keeps it in serialized
 * form, which toString returns. A static block bootstraps OpenSAML and creates the shared ID
 * generator once per class load, before any instance is built. The constructor gets each SAML
 * element from the OpenSAML builder factory through buildSamlObject, fills it with values from
 * SAMLUtil, and links it into the request. It then hands the finished request to
 * SAMLUtil.getAuthnRequest for serialization. A system property chooses between the persistent and
 * transient NameID formats.
 */
package com.galrotor.manager.security.saml;

import javax.xml.namespace.QName;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.opensaml.Configuration;
import org.opensaml.DefaultBootstrap;
import org.opensaml.common.SAMLObject;
import org.opensaml.common.SAMLObjectBuilder;
import org.opensaml.common.SAMLVersion;
import org.opensaml.common.impl.SecureRandomIdentifierGenerator;
import org.opensaml.saml2.core.AuthnContextClassRef;
import org.opensaml.saml2.core.AuthnContextComparisonTypeEnumeration;
import org.opensaml.saml2.core.AuthnRequest;
import org.opensaml.saml2.core.Issuer;
import org.opensaml.saml2.core.NameIDPolicy;
import org.opensaml.saml2.core.RequestedAuthnContext;
import org.opensaml.saml2.core.impl.AuthnContextClassRefBuilder;
import org.opensaml.saml2.core.impl.AuthnRequestBuilder;
import org.opensaml.saml2.core.impl.IssuerBuilder;
import org.opensaml.saml2.core.impl.NameIDPolicyBuilder;
import org.opensaml.saml2.core.impl.RequestedAuthnContextBuilder;
import org.opensaml.xml.XMLObjectBuilderFactory;

public class SAMLRequest {

	private final static Logger logger = Logger.getLogger(SAMLRequest.class);

	static {
		// A failure is only logged, so the class still loads; generator then stays null.
		try {
			//Bootstrapping the OpenSAML Library
			DefaultBootstrap.bootstrap();
			// Default instance of SecureRandomIdentifierGenerator for creating the IDs
			generator = new SecureRandomIdentifierGenerator();
		} catch (Exception e) {
			logger.error(
					"SAMLRequest: Exception while executing DefaultBootstrap.bootstrap(). Cannot proceed with SAML authentication.",
					e);
		}

	}

	/**
	 * Shared by all instances and assigned only in the static block above.
	 */
	private static SecureRandomIdentifierGenerator generator;
	private final String request;
	private static final String ENABLE_PERSISTENT_NAMEID_FORMAT = "ENABLE_PERSISTENT_NAMEID_FORMAT";
	
	public SAMLRequest() throws Exception {

		if (logger.isDebugEnabled()) {
			logger.debug("Creating an instance of SAML request for IdP authentication.");
		}
		// Read again for each new request, so a change to the system property applies to requests
		// built after it.
		String enablePersistentNameIdFormat = System.getProperty(ENABLE_PERSISTENT_NAMEID_FORMAT);

		// Building the Authentication Request Object using the builder factory
		AuthnRequest authenticationRequest = buildSamlObject(AuthnRequest.DEFAULT_ELEMENT_NAME,
				AuthnRequestBuilder.class);

		authenticationRequest.setForceAuthn(false); // Sets the Force authentication to false
		authenticationRequest.setIsPassive(false); // Sets the isPassiveAuthn to false
		authenticationRequest.setIssueInstant(new DateTime());
		// The destination, consumer URL, ID length and entity values all come from SAMLUtil.
		authenticationRequest.setDestination(SAMLUtil.getDestinationURL()); // Set the Destination of the Request.
		authenticationRequest.setProtocolBinding("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST");
		authenticationRequest.setAssertionConsumerServiceURL(SAMLUtil.getConsumerServiceURL());
		// The random ID, whose length is set by SAMLUtil.getIdLength, gives each request its own
		// identifier.
		authenticationRequest.setID(generator.generateIdentifier(SAMLUtil.getIdLength()));
		authenticationRequest.setVersion(SAMLVersion.VERSION_20);

		
		Issuer issuer = buildSamlObject(Issuer.DEFAULT_ELEMENT_NAME, IssuerBuilder.class);
		issuer.setValue(SAMLUtil.getSPEntityID());
		authenticationRequest.setIssuer(issuer);


		NameIDPolicy nameIDPolicy = buildSamlObject(NameIDPolicy.DEFAULT_ELEMENT_NAME, NameIDPolicyBuilder.class);

		nameIDPolicy.setSPNameQualifier(SAMLUtil.getSPNameQualifier());
		// Allows the identity provider to create a new identifier for the user if none exists yet.
		nameIDPolicy.setAllowCreate(true);
		// Only a case-insensitive "true" selects the persistent format; a missing value or any
		// other string, such as "yes", falls back to transient.
		if (enablePersistentNameIdFormat != null && enablePersistentNameIdFormat.equalsIgnoreCase("true")) {
			if (logger.isDebugEnabled()) {
				logger.debug("SAMLRequest: Persistent Name ID format enabled");
			}
			nameIDPolicy.setFormat("urn:oasis:names:tc:SAML:2.0:nameid-format:persistent");
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("SAMLRequest: Default Transient Name ID format enabled");
			}
			nameIDPolicy.setFormat("urn:oasis:names:tc:SAML:2.0:nameid-format:transient");
		}

		authenticationRequest.setNameIDPolicy(nameIDPolicy);

		RequestedAuthnContext requestedAuthnContext = buildSamlObject(RequestedAuthnContext.DEFAULT_ELEMENT_NAME,
				RequestedAuthnContextBuilder.class);
		// With EXACT comparison, the identity provider must authenticate with exactly the listed
		// context class, here password over a protected transport.
		requestedAuthnContext.setComparison(AuthnContextComparisonTypeEnumeration.EXACT);

		AuthnContextClassRef authnContextClassRef = buildSamlObject(AuthnContextClassRef.DEFAULT_ELEMENT_NAME,
				AuthnContextClassRefBuilder.class);
		authnContextClassRef.setAuthnContextClassRef(
				"urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport");
		requestedAuthnContext.getAuthnContextClassRefs().add(authnContextClassRef);

		authenticationRequest.setRequestedAuthnContext(requestedAuthnContext);

		// Serialization runs last, so every element must be set before this line; changes to the
		// request object afterwards would not reach the stored string.
		request = SAMLUtil.getAuthnRequest(authenticationRequest);
		if (logger.isDebugEnabled()) {
			logger.debug("An instance of SAML request for IdP authentication created.");
		}
	}

	/**
	 * Generic helper that returns the typed SAML object for an element name, so callers need no
	 * casts.
	 */
	private <SAMLObjectType extends SAMLObject, BuilderT extends SAMLObjectBuilder<SAMLObjectType>> SAMLObjectType buildSamlObject(
			QName defaultElementName, Class<BuilderT> type) {

		@SuppressWarnings("unchecked")
		XMLObjectBuilderFactory builderFactory = Configuration.getBuilderFactory();
		// The builder is looked up by element name alone; the Class argument only fixes the
		// generic type, and a mismatch between the two would surface as a ClassCastException at
		// the caller.
		BuilderT requestBuilder = (BuilderT) builderFactory.getBuilder(defaultElementName);

		return requestBuilder.buildObject();

	}

	@Override
	public String toString() {
		// Returns the serialized request built once in the constructor, not a new one per call.
		return request;
	}

}
