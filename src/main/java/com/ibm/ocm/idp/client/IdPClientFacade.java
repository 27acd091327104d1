/*
 * Drives login, token validation and logout against the IdP server for one partition. Login and
 * logout put the client, user, service provider and action into an attribute map, build a SAML
 * attribute assertion from it, wrap it in a DOM document, sign the root element, serialize it and
 * post it through the shared IdPClientTokenHandler singleton; the reply is parsed back into an
 * IdPClientToken. Validation instead has IdPClientTokenManager build the SAML token from the four
 * identifiers and parses the reply into an IdPClientAssertion. The assertion and signature
 * handlers are created once per facade from its partition, and IdPClientFactory caches one facade
 * per partition name.
 */
package com.ibm.ocm.idp.client;

import com.ibm.ocm.idp.client.config.IdPClientConfig;
import com.ibm.ocm.idp.client.exception.IdPClientException;
import com.ibm.ocm.idp.client.model.IdPClientAssertion;
import com.ibm.ocm.idp.client.model.IdPClientAssertionManager;
import com.ibm.ocm.idp.client.model.IdPClientToken;
import com.ibm.ocm.idp.client.model.IdPClientTokenManager;
import com.ibm.ocm.idp.client.rest.IdPClientTokenHandler;
import com.ibm.ocm.idp.client.saml.IdPClientAssertionHandler;
import com.ibm.ocm.idp.client.saml.IdPClientSignatureHandler;
import com.ibm.ocm.idp.client.util.IdPClientCommonUtil;
import com.ibm.ocm.idp.client.util.IdPClientSAMLUtil;

import java.util.HashMap;
import java.util.Map;

import org.opensaml.saml2.core.Assertion;
import org.w3c.dom.Document;

/**
 * This class provides the core functionality of the IdP integration which makes a distinct service provider system
 * as federated.
 * 
 * It gets initialized with the IdPClientFactory class.
 */
public class IdPClientFacade {

	/**
	 * Fixed at construction; the same value configures both handlers, and IdPClientFactory
	 * substitutes default when given null or empty.
	 */
	private final String partition;

	private IdPClientAssertionHandler assertionHandler;

	private IdPClientSignatureHandler signatureHandler;

	/**
	 * Default constructor
	 * 
	 * @param partition
	 * @throws IdPClientException
	 */
	IdPClientFacade(final String partition) throws IdPClientException {
		this.partition = partition;
		// Any failure while building either handler is rethrown wrapped in IdPClientException, so
		// construction either yields both handlers or no facade.
		try {
			assertionHandler = new IdPClientAssertionHandler(partition);
			signatureHandler = new IdPClientSignatureHandler(partition);
		} catch (Exception e) {
			throw new IdPClientException(e);
		}
	}

	/**
	 * Login to the IdP server with the given service provider identity.
	 * 
	 * @param clientId
	 * @param forUserId
	 * @param spId
	 * @return
	 * @throws IdPClientException
	 */
	public IdPClientToken doIdPLogin(final String clientId, final String forUserId, final String spId)
			throws IdPClientException {

		// Each identifier must be non-null and non-empty before anything is built or sent.
		IdPClientCommonUtil.assertString(clientId, "IdPClientFacade assertion error: NULL or empty value - clientId");

		IdPClientCommonUtil.assertString(forUserId, "IdPClientFacade assertion error: NULL or empty value - forUserId");

		IdPClientCommonUtil.assertString(spId, "IdPClientFacade assertion error: NULL or empty value - spId");

		// Only clientId goes under its plain key; user and service provider go under the
		// f_-prefixed keys, and the action create tells this request apart from the otherwise
		// identical logout one.
		final Map<String, String> attributes = new HashMap<String, String>();

		attributes.put(IdPClient.CLIENT_ID, clientId);

		attributes.put(IdPClient.FEDERATED_USER_ID, forUserId);

		attributes.put(IdPClient.FEDERATED_SP_ID, spId);

		attributes.put(IdPClient.FEDERATED_ACTION, IdPClientConfig.CREATE);

		String payload = null;

		try {
			final Assertion assertion = assertionHandler.createAttributeAssertion(attributes);

			final Document document = assertionHandler.createDocument(assertion);

			// Signing runs on the DOM element before serialization, so the signature is part of
			// the posted payload string.
			signatureHandler.signSAMLObject(document.getDocumentElement());

			payload = IdPClientSAMLUtil.convertToString(document);

			IdPClientCommonUtil
					.assertString(payload, "IdPClientFacade assertion error: NULL or empty value - payload");

		} catch (Exception e) {
			// Checked errors from assertion building, signing or serialization leave as
			// IdPClientException; the post below is outside this wrap.
			throw new IdPClientException(e);
		}

		final String response = IdPClientTokenHandler.getInstance().postCreate(clientId, forUserId, spId, payload);

		IdPClientCommonUtil.assertString(response, "IdPClientFacade assertion error: NULL or empty value - response");

		// The same assertion handler that built the request also parses the reply.
		return IdPClientTokenManager.parseToken(assertionHandler, response);
	}

	/**
	 * This method will validate the IdP token and gives back the response.
	 * 
	 * @param clientId
	 * @param forUserId
	 * @param spId
	 * @param tokenId
	 * @return
	 * @throws IdPClientException
	 */
	public IdPClientAssertion assertIdPToken(final String clientId, final String forUserId, final String spId,
			final String tokenId) throws IdPClientException {

		IdPClientCommonUtil.assertString(clientId, "IdPClientFacade assertion error: NULL or empty value - clientId");

		IdPClientCommonUtil.assertString(forUserId, "IdPClientFacade assertion error: NULL or empty value - forUserId");

		IdPClientCommonUtil.assertString(spId, "IdPClientFacade assertion error: NULL or empty value - spId");

		IdPClientCommonUtil.assertString(tokenId, "IdPClientFacade assertion error: NULL or empty value - tokenId");

		// No signature handler call is made here; the token string comes whole from
		// createSAMLToken using the supplied tokenId.
		final String token = IdPClientTokenManager.createSAMLToken(assertionHandler, clientId, forUserId, spId, tokenId);

		final String response = IdPClientTokenHandler.getInstance().postValidate(clientId, forUserId, spId, token);

		IdPClientCommonUtil.assertString(response, "IdPClientFacade assertion error: NULL or empty value - response");

		// Validation replies are read as an assertion, not a token, unlike login and logout.
		return IdPClientAssertionManager.parseAssertion(assertionHandler, response);
	}

	/**
	 * logout the IdP user.
	 * 
	 * @param clientId
	 * @param forUserId
	 * @param spId
	 * @return
	 * @throws IdPClientException
	 */
	public IdPClientToken doIdPLogout(final String clientId, final String forUserId, final String spId)
			throws IdPClientException {

		IdPClientCommonUtil.assertString(forUserId, "IdPClientFacade assertion error: NULL or empty value - forUserId");

		IdPClientCommonUtil.assertString(spId, "IdPClientFacade assertion error: NULL or empty value - spId");

		final Map<String, String> attributes = new HashMap<String, String>();

		attributes.put(IdPClient.CLIENT_ID, clientId);

		attributes.put(IdPClient.FEDERATED_USER_ID, forUserId);

		attributes.put(IdPClient.FEDERATED_SP_ID, spId);

		// Same steps as login from here on, differing only in this action and in posting to
		// postDelete.
		attributes.put(IdPClient.FEDERATED_ACTION, IdPClientConfig.DELETE);

		String payload = null;

		try {
			final Assertion assertion = assertionHandler.createAttributeAssertion(attributes);

			final Document document = assertionHandler.createDocument(assertion);

			signatureHandler.signSAMLObject(document.getDocumentElement());

			payload = IdPClientSAMLUtil.convertToString(document);

			IdPClientCommonUtil
					.assertString(payload, "IdPClientFacade assertion error: NULL or empty value - payload");

		} catch (Exception e) {
			throw new IdPClientException(e);
		}

		final String response = IdPClientTokenHandler.getInstance().postDelete(clientId, forUserId, spId, payload);

		IdPClientCommonUtil.assertString(response, "IdPClientFacade assertion error: NULL or empty value - response");

		return IdPClientTokenManager.parseToken(assertionHandler, response);
	}

	/**
	 * Get the partition for this IdP facade
	 * 
	 * @return
	 */
	public String getPartition() {
		return partition;
	}

}
