package com.ibm.ocm.idp.client.saml;

import com.ibm.ocm.idp.client.IdPClient;
import com.ibm.ocm.idp.client.config.IdPClientConfigManager;
import com.ibm.ocm.idp.client.exception.IdPClientException;

import java.io.StringReader;
import java.util.Map;

import org.joda.time.DateTime;
import org.opensaml.Configuration;
import org.opensaml.DefaultBootstrap;
import org.opensaml.common.SAMLVersion;
import org.opensaml.common.impl.SecureRandomIdentifierGenerator;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AttributeStatement;
import org.opensaml.saml2.core.AttributeValue;
import org.opensaml.saml2.core.Issuer;
import org.opensaml.xml.ConfigurationException;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.XMLObjectBuilderFactory;
import org.opensaml.xml.io.Marshaller;
import org.opensaml.xml.io.Unmarshaller;
import org.opensaml.xml.parse.BasicParserPool;
import org.opensaml.xml.schema.XSAny;
import org.opensaml.xml.schema.impl.XSAnyBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the SAML 2.0 attribute assertions that the client sends to the identity provider, and
 * reads the SAML objects it answers with (OpenSAML 2).
 */
public class IdPClientAssertionHandler {

	private static boolean bootstrapped = false;


	private final String issuer;

	private final BasicParserPool parserPool;

	/**
	 * @param partition	the partition whose issuer name is put into the assertions
	 */
	public IdPClientAssertionHandler(final String partition) throws IdPClientException {
		bootstrap();
		this.issuer = IdPClientConfigManager.getProperty(IdPClient.IDP_CLIENT_CERTIFICATE_ISSUER, partition);
		this.parserPool = new BasicParserPool();
		this.parserPool.setNamespaceAware(true);
	}

	private static synchronized void bootstrap() throws IdPClientException {
		if (!bootstrapped) {
			try {
				DefaultBootstrap.bootstrap();
			} catch (ConfigurationException e) {
				throw new IdPClientException(e);
			}
			bootstrapped = true;
		}
	}

	/**
	 * @param attributes	attribute name -> value
	 * @return a new assertion of this client as issuer, with one attribute statement holding the
	 *         attributes (each value as the text of an AttributeValue)
	 */
	public Assertion createAttributeAssertion(final Map<String, String> attributes) throws Exception {
		final XMLObjectBuilderFactory builders = Configuration.getBuilderFactory();

		final Assertion assertion = (Assertion) builders.getBuilder(Assertion.DEFAULT_ELEMENT_NAME)
				.buildObject(Assertion.DEFAULT_ELEMENT_NAME);
		assertion.setID(new SecureRandomIdentifierGenerator().generateIdentifier());
		assertion.setVersion(SAMLVersion.VERSION_20);
		assertion.setIssueInstant(new DateTime());

		final Issuer issuerObject = (Issuer) builders.getBuilder(Issuer.DEFAULT_ELEMENT_NAME)
				.buildObject(Issuer.DEFAULT_ELEMENT_NAME);
		issuerObject.setValue(issuer);
		assertion.setIssuer(issuerObject);

		final AttributeStatement statement = (AttributeStatement) builders
				.getBuilder(AttributeStatement.DEFAULT_ELEMENT_NAME).buildObject(AttributeStatement.DEFAULT_ELEMENT_NAME);
		final XSAnyBuilder valueBuilder = (XSAnyBuilder) builders.getBuilder(XSAny.TYPE_NAME);
		for (final Map.Entry<String, String> entry : attributes.entrySet()) {
			final Attribute attribute = (Attribute) builders.getBuilder(Attribute.DEFAULT_ELEMENT_NAME)
					.buildObject(Attribute.DEFAULT_ELEMENT_NAME);
			attribute.setName(entry.getKey());
			final XSAny value = valueBuilder.buildObject(AttributeValue.DEFAULT_ELEMENT_NAME);
			value.setTextContent(entry.getValue());
			attribute.getAttributeValues().add(value);
			statement.getAttributes().add(attribute);
		}
		assertion.getAttributeStatements().add(statement);
		return assertion;
	}

	/**
	 * @return a new DOM document whose root element is the marshalled object
	 */
	public Document createDocument(final XMLObject object) throws Exception {
		final Marshaller marshaller = Configuration.getMarshallerFactory().getMarshaller(object);
		if (null == marshaller) {
			throw new IdPClientException("No SAML marshaller for " + object.getElementQName());
		}
		final Element element = marshaller.marshall(object);
		return element.getOwnerDocument();
	}

	/**
	 * @param xml	a SAML object as XML text
	 * @return the SAML object
	 */
	public XMLObject readFromString(final String xml) throws Exception {
		final Document document = parserPool.parse(new StringReader(xml));
		final Element root = document.getDocumentElement();
		final Unmarshaller unmarshaller = Configuration.getUnmarshallerFactory().getUnmarshaller(root);
		if (null == unmarshaller) {
			throw new IdPClientException("No SAML unmarshaller for the element " + root.getNodeName());
		}
		return unmarshaller.unmarshall(root);
	}
}
