package com.ibm.ocm.idp.client;

import com.ibm.ocm.idp.client.config.IdPClientConfigManager;
import com.ibm.ocm.idp.client.exception.IdPClientException;
import com.ibm.ocm.idp.client.util.IdPClientCommonUtil;

import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The IdPClient factory which essentially initializes some of the base components used by the IdPClient and also
 * provides IdPClientFacade object to interface with IdP auth server.
 */
public class IdPClientFactory {

	private static IdPClientFactory INSTANCE;

	private static final Map<String, IdPClientFacade> CLIENT_FACADE_MAP = new TreeMap<String, IdPClientFacade>();

	private static final String DEFAULT_PARTITION = "default";

	/**
	 * Private default constructor to prevent external clients from instantiating this object.
	 */
	private IdPClientFactory() {
	}

	/**
	 * The default singleton constructor-like method to get the IdPClientFactory instance.
	 * 
	 * @param idpClientProperties
	 * @return
	 * @throws IdPClientException
	 */
	public final static IdPClientFactory getInstance(final Properties idpClientProperties) throws IdPClientException {

		if (null == idpClientProperties) {
			throw new IdPClientException("IdPClientFacory assertion error: Properties cannot be null.");
		}

		// Double-checked creation; INSTANCE is not volatile, so this relies on the synchronized
		// block for safe publication.
		if (null == INSTANCE) {
			synchronized (IdPClientFactory.class) {
				if (null == INSTANCE) {
					INSTANCE = new IdPClientFactory();
				}
			}
		}

		// Runs on every call, not just the first, so each call adds any new keys to the shared
		// configuration.
		IdPClientConfigManager.loadProperties(idpClientProperties);
		return INSTANCE;
	}

	/**
	 * Get the IdP client facade with the given partition.
	 * 
	 * @param partition
	 * @return
	 * @throws IdPClientException
	 */
	public IdPClientFacade getIdPClientFacade(String partition) throws IdPClientException {

		// A null or empty partition maps to "default", so both share one facade.
		if (!IdPClientCommonUtil.isValidString(partition)) {
			partition = DEFAULT_PARTITION;
		}

		// This first read of the TreeMap happens outside the lock; writes happen only inside the
		// lock on IdPClientFacade.class.
		IdPClientFacade clientFacade = CLIENT_FACADE_MAP.get(partition);
		if (null == clientFacade) {
			synchronized (IdPClientFacade.class) {
				clientFacade = CLIENT_FACADE_MAP.get(partition);
				if (null == clientFacade) {
					clientFacade = new IdPClientFacade(partition);
					CLIENT_FACADE_MAP.put(partition, clientFacade);
				}
			}
		}

		return clientFacade;
	}

}
