/*
 * Names shared by the client: attribute keys the facade puts into SAML assertion attribute maps,
 * and property keys the configuration manager reads, where a partition is selected by appending a
 * dot and the partition name.
 */
package com.ibm.ocm.idp.client;

/**
 * This is the IdPClient interface.
 */
public interface IdPClient {

	public static final String FEDERATED_TOKEN_ID = "f_tokenId";

	public static final String FEDERATED_CLIENT_ID = "f_clientId";

	public static final String FEDERATED_USER_ID = "f_userId";

	public static final String FEDERATED_SP_ID = "f_spId";

	/**
	 * Set by the facade to create on login and delete on logout.
	 */
	public static final String FEDERATED_ACTION = "f_action";

	public static final String TOKEN_ID = "tokenId";

	public static final String CLIENT_ID = "clientId";

	public static final String SP_ID = "spId";

	public static final String FOR_USER_ID = "forUserId";

	public static final String MAPPED_USER_ID = "mappedUser";

	public static final String LAST_ACCESSED = "lastAccessed";

	/**
	 * loadProperties fails if this key or the certificate issuer key is missing from the loaded
	 * configuration.
	 */
	public static final String IDP_SERVER_URL = "com.ibm.ocm.idp.server.url";

	public static final String IDP_CLIENT_KEYSTORE_PATH = "com.ibm.ocm.idp.client.keystore.path";

	public static final String IDP_CLIENT_KEYSTORE_PASSKEY = "com.ibm.ocm.idp.client.keystore.passkey";

	public static final String IDP_CLIENT_KEYSTORE_ALIAS = "com.ibm.ocm.idp.client.keystore.alias";

	public static final String IDP_CLIENT_CERTIFICATE_ISSUER = "com.ibm.ocm.idp.client.certificate.issuer";

	public static final String IDP_CLIENT_LOGGER_ENABLE = "com.ibm.ocm.idp.client.log.enable";

}
