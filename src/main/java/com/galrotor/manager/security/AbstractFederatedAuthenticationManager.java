package com.galrotor.manager.security;

import com.ibm.ocm.idp.client.exception.IdPClientException;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Resolves the user of a request signed in through a federated (identity provider) token. The
 * implementation is {@link FederatedTokenManager}, made on first use.
 */
public abstract class AbstractFederatedAuthenticationManager {

	private static Logger logger = Logger.getLogger(AbstractFederatedAuthenticationManager.class);

	private static AbstractFederatedAuthenticationManager instance = null;

	/**
	 * @return the federated authentication manager, or null when it cannot be made (the cause is
	 *         logged and the next call tries again)
	 */
	public static synchronized AbstractFederatedAuthenticationManager getInstance() {
		if (instance == null) {
			try {
				instance = new FederatedTokenManager();
			} catch (Exception e) {
				logger.error("Cannot create the federated authentication manager: " + e.getMessage(), e);
			}
		}
		return instance;
	}

	/**
	 * @param request	the request carrying the federated token
	 * @return the name of the user the token stands for, or null when there is none
	 */
	public abstract String validate(HttpServletRequest request) throws IdPClientException;
}
