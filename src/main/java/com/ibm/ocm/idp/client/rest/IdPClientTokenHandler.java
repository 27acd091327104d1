/*
 * Posts SAML payloads to the IdP server over REST through a lazily created shared instance. Each
 * post method builds the URL from the server URL configured for the client, adds the path
 * saml/token/{clientId}/{forUserId}/{spId}/{action}, and sends the payload as application/xml. The
 * response body is returned only if validateResponse accepts it, otherwise an IdPClientException
 * is thrown.
 */
package com.ibm.ocm.idp.client.rest;

import com.ibm.ocm.idp.client.config.IdPClientConfigManager;
import com.ibm.ocm.idp.client.exception.IdPClientException;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.DefaultClientConfig;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriBuilder;

public final class IdPClientTokenHandler {
	private static IdPClientTokenHandler INSTANCE;

	/**
	 * The first call creates the instance under the class lock, and later calls return that same
	 * object.
	 */
	public static IdPClientTokenHandler getInstance() throws IdPClientException {
		if (null == INSTANCE) {
			synchronized (IdPClientTokenHandler.class) {
				if (null == INSTANCE) {
					INSTANCE = new IdPClientTokenHandler();
				}
			}
		}
		return INSTANCE;
	}

	public String postCreate(String clientId, String forUserId, String spId, String payload) throws IdPClientException {
		ClientResponse response = getIdPServerPathForClient(clientId).path(forUserId).path(spId).path("create").type(MediaType.APPLICATION_XML)
				.post(ClientResponse.class, payload);

		return validateResponse(response);
	}

	public String postValidate(String clientId, String forUserId, String spId, String payload) throws IdPClientException {
		ClientResponse response = getIdPServerPathForClient(clientId).path(forUserId).path(spId).path("validate").type(MediaType.APPLICATION_XML)
				.post(ClientResponse.class, payload);

		return validateResponse(response);
	}

	public String postDelete(String clientId, String forUserId, String spId, String payload) throws IdPClientException {
		ClientResponse response = getIdPServerPathForClient(clientId).path(forUserId).path(spId).path("delete").type(MediaType.APPLICATION_XML)
				.post(ClientResponse.class, payload);

		return validateResponse(response);
	}

	private String validateResponse(ClientResponse response) throws IdPClientException {
		String responseData = response.getEntity(String.class);
		// A response is accepted only with status 200 and a non-null body that does not contain
		// the uppercase tag <HTML>, so a 200 page containing <HTML> is rejected. The body is read
		// first so that it can go into the exception message.
		if (200 == response.getStatus() && null != responseData && !responseData.contains("<HTML>")) {
			return responseData;
		} else {
			throw new IdPClientException("FORGED/BAD RESPONSE: " + responseData);
		}
	}

	private WebResource getIdPServerPathForClient(String clientId) throws IdPClientException {
		WebResource service = null;
		// A new Jersey Client is created for every request.
		Client client = Client.create(new DefaultClientConfig());
		String idpServerUrl = IdPClientConfigManager.getProperty("com.ibm.ocm.idp.server.url", clientId);
		service = client.resource(UriBuilder.fromUri(idpServerUrl).build());
		// For example, client c1, user u1 and SP s1 with postCreate post to {server
		// url}/saml/token/c1/u1/s1/create.
		return service.path("saml/token").path(clientId);
	}
}
