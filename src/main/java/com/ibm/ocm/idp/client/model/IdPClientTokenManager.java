/*
 * Converts between IdP tokens and SAML assertion strings. parseToken reads an assertion through
 * the handler and collects five named attribute values into a validated IdPClientToken.
 * createSAMLToken goes the other way: it packs four identifiers as attributes into a new assertion
 * and serializes the assertion's DOM document. Both methods rethrow any failure wrapped in
 * IdPClientException.
 */
package com.ibm.ocm.idp.client.model;

import com.ibm.ocm.idp.client.exception.IdPClientException;
import com.ibm.ocm.idp.client.saml.IdPClientAssertionHandler;
import com.ibm.ocm.idp.client.util.IdPClientSAMLUtil;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AttributeStatement;
import org.opensaml.saml2.core.Statement;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.schema.XSAny;
import org.w3c.dom.Document;

public class IdPClientTokenManager {

	/**
	 * This is the same scan as IdPClientAssertionManager.parseAssertion without mappedUser, so a
	 * mappedUser attribute in the input is ignored.
	 */
	public static IdPClientToken parseToken(IdPClientAssertionHandler assertionHandler, String response) throws IdPClientException {
		IdPClientToken token = null;
		String tokenId = null;
		String clientId = null;
		String forUserId = null;
		String spId = null;
		Timestamp lastAccessed = null;
		try {
			Assertion assertion = (Assertion)assertionHandler.readFromString(response);
			for (Statement statement: assertion.getStatements()) {
				if (statement instanceof AttributeStatement) {
					for (Attribute attribute : ((AttributeStatement)statement).getAttributes()) {
						for (XMLObject value : attribute.getAttributeValues()) {
							// Only XSAny values are read. For a repeated attribute the last value
							// wins, and unknown names are skipped.
							if (value instanceof XSAny) {
								if ("tokenId".equals(attribute.getName())) {
									tokenId = ((XSAny)value).getTextContent();
								} else if ("forUserId".equals(attribute.getName())) {
									forUserId = ((XSAny)value).getTextContent();
								} else if ("spId".equals(attribute.getName())) {
									spId = ((XSAny)value).getTextContent();
								} else if ("clientId".equals(attribute.getName())) {
									clientId = ((XSAny)value).getTextContent();
								}  else if ("lastAccessed".equals(attribute.getName())) {
									// The text must be in JDBC timestamp escape form, or valueOf
									// throws and the whole parse fails.
									lastAccessed = Timestamp.valueOf(((XSAny)value).getTextContent());
								} 
							}
						}
					}
				}
			}
			// A missing attribute leaves its field null, which the constructor rejects with an
			// IdPClientException that is then wrapped again below.
			token = new IdPClientToken(tokenId, clientId, forUserId, spId, lastAccessed);
		} catch (Exception e) {
			throw new IdPClientException(e);
		}
		return token;
	}

	public static String createSAMLToken(IdPClientAssertionHandler assertionHandler, String clientId, String forUserId, String spId, String tokenId) throws IdPClientException {
		try {
			// No lastAccessed entry is put here, although parseToken requires one in any assertion
			// it reads.
			Map<String, String> attributes = new HashMap<String, String>();
			// These keys match the attribute names parseToken looks for.
			attributes.put("tokenId", tokenId);
			attributes.put("clientId", clientId);
			attributes.put("forUserId", forUserId);
			attributes.put("spId", spId);
			Assertion assertion = assertionHandler.createAttributeAssertion(attributes);
			Document document = assertionHandler.createDocument(assertion);
			return IdPClientSAMLUtil.convertToString(document);
		} catch (Exception e) {
			throw new IdPClientException(e);
		}
	}
}
