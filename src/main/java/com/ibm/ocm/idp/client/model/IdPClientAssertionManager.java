/*
 * Turns a serialized SAML assertion into an IdPClientAssertion. The handler parses the string, and
 * each attribute statement is scanned for six named attributes whose values are XSAny text. The
 * collected values then go to the constructor, which validates them. Any failure is rethrown
 * wrapped in IdPClientException, whether it comes from parsing, the cast, the timestamp format or
 * validation.
 */
package com.ibm.ocm.idp.client.model;

import com.ibm.ocm.idp.client.exception.IdPClientException;
import com.ibm.ocm.idp.client.saml.IdPClientAssertionHandler;

import java.sql.Timestamp;

import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AttributeStatement;
import org.opensaml.saml2.core.Statement;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.schema.XSAny;

public class IdPClientAssertionManager {

	public static IdPClientAssertion parseAssertion (IdPClientAssertionHandler assertionHandler, String response) throws IdPClientException {
		IdPClientAssertion assertion = null;
		String tokenId = null;
		String clientId = null;
		String forUserId = null;
		String spId = null;
		String mappedUser = null;
		Timestamp lastAccessed = null;
		try {
			Assertion samlAssertion = (Assertion)assertionHandler.readFromString(response);
			for (Statement statement: samlAssertion.getStatements()) {
				if (statement instanceof AttributeStatement) {
					for (Attribute attribute : ((AttributeStatement)statement).getAttributes()) {
						for (XMLObject value : attribute.getAttributeValues()) {
							// Values of other XML types are skipped, unknown names are ignored,
							// and when an attribute repeats or has several values the last one
							// read wins.
							if (value instanceof XSAny) {
								if ("tokenId".equals(attribute.getName())) {
									tokenId = ((XSAny)value).getTextContent();
								} else if ("forUserId".equals(attribute.getName())) {
									forUserId = ((XSAny)value).getTextContent();
								} else if ("spId".equals(attribute.getName())) {
									spId = ((XSAny)value).getTextContent();
								} else if ("clientId".equals(attribute.getName())) {
									clientId = ((XSAny)value).getTextContent();
								}  else if ("mappedUser".equals(attribute.getName())) {
									mappedUser = ((XSAny)value).getTextContent();
								}  else if ("lastAccessed".equals(attribute.getName())) {
									// The text must be in JDBC timestamp escape form, yyyy-mm-dd
									// hh:mm:ss with optional fractional seconds; anything else
									// makes valueOf throw IllegalArgumentException.
									lastAccessed = Timestamp.valueOf(((XSAny)value).getTextContent());
								} 
							}
						}
					}
				}
			}
			// Any attribute never seen stays null, so the constructor rejects the assertion.
			assertion = new IdPClientAssertion(tokenId, clientId, forUserId, spId, lastAccessed, mappedUser);
		} catch (Exception e) {
			// Validation errors, which are already IdPClientException, are caught here too and end
			// up nested inside a second one.
			throw new IdPClientException(e);
		}
		return assertion;
	}
}
