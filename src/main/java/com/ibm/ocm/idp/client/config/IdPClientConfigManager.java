package com.ibm.ocm.idp.client.config;

import com.ibm.ocm.idp.client.IdPClient;
import com.ibm.ocm.idp.client.exception.IdPClientException;
import com.ibm.ocm.idp.client.util.IdPClientCommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The IdP client configuration manager which loads the given client properties to the in-memory map.
 * 
 * The basic validation checks will also be performed during the initialization.
 * 
 * All the configuration key should have a valid partition suffix if they intend to use a non-default partition.
 * ex: For an un-named partition - 'abc'. Example configuration key for IdP keystore certificate path is as follows: For
 * the default partition: com.ibm.ocm.idp.client.keystore.path For the 'abc' partition:
 * com.ibm.ocm.idp.client.keystore.path.abc
 * 
 * It is mandatory to add the following configuration to the IdP client properties irrespective of the partition -
 * IdPClient.IDP_SERVER_URL IdPClient.IDP_CLIENT_CERTIFICATE_ISSUER. The keystore settings
 * IdPClient.IDP_CLIENT_KEYSTORE_PATH IdPClient.IDP_CLIENT_KEYSTORE_PASSKEY IdPClient.IDP_CLIENT_KEYSTORE_ALIAS must be
 * given together for each key suffix that uses any of them.
 */
public class IdPClientConfigManager implements IdPClientConfig {

	/**
	 * This is a private instance of map to store all the IdP client configuration information.
	 */
	private static final Map<String, String> IDP_CLIENT_CONFIG_MAP = new TreeMap<String, String>();

	/**
	 * Get the IdP configuration value for the given configuration key.
	 * 
	 * @param key
	 * @return
	 * @throws IdPClientException
	 */
	public static String getProperty(final String key) throws IdPClientException {

		return getProperty(key, null);

	}

	/**
	 * Get the IdP configuration value for the given configuration key and partition.
	 * 
	 * @param key
	 * @param partition
	 * @return
	 * @throws IdPClientException
	 */
	public static String getProperty(final String key, final String partition) throws IdPClientException {

		return getProperty(key, partition, null);
	}

	/**
	 * Get the IdP configuration value for the given configuration key, partition, and default value (if not found in the
	 * configuration).
	 * 
	 * If no value is found even with the default value, then an exception will be thrown. Hence ensure that the default
	 * value is assigned properly for this method to avoid any such exceptional flow.
	 * 
	 * @param key
	 * @param partition
	 * @param defaultValue
	 * @return found value or the default value (if the default value is non-null or non-empty)
	 * @throws IdPClientException
	 */
	public static String getProperty(final String key, final String partition, final String defaultValue)
			throws IdPClientException {

		IdPClientCommonUtil.assertString(key, "Null or empty key to get the configuration value.");

		// An empty map means loadProperties has not run successfully yet.
		if (null == IDP_CLIENT_CONFIG_MAP || IDP_CLIENT_CONFIG_MAP.isEmpty()) {

			throw new IdPClientException("IdP client configuraion is not properly initialized.");
		}

		String value = null;

		// Lookup order is partitioned key, then bare key, then the default; an empty value at any
		// step falls through to the next one.
		if (IdPClientCommonUtil.isValidString(partition)) {
			value = IDP_CLIENT_CONFIG_MAP.get(key + DOT + partition);
		}

		if (!IdPClientCommonUtil.isValidString(value)) {
			value = IDP_CLIENT_CONFIG_MAP.get(key);
		}

		if (!IdPClientCommonUtil.isValidString(value)) {
			value = defaultValue;
		}

		// Throws when all three sources are empty, so a null default makes the key mandatory.
		IdPClientCommonUtil.assertString(value,
				"Null or empty configuration value for the key [{0}] and partition [{1}].", key, partition);

		return value;
	}

	/**
	 * This is the utility method to get all the configuration properties for this IdP client.
	 * 
	 * @return
	 * @throws IdPClientException
	 */
	public static Properties getProperties() throws IdPClientException {

		if (null == IDP_CLIENT_CONFIG_MAP || IDP_CLIENT_CONFIG_MAP.isEmpty()) {

			throw new IdPClientException("IdP client configuraion is not properly initialized.");
		}

		final Properties properties = new Properties();

		// This is a copy, so changes to the returned Properties do not reach the loaded
		// configuration.
		properties.putAll(IDP_CLIENT_CONFIG_MAP);

		return properties;
	}

	/**
	 * This method loads the given properties to an in-memory Map after performing some basic validations. Properties
	 * already present in the map are not overwritten.
	 * 
	 * This method needs to be invoked by the IdPClientFactory singleton before the IdPClientFacade object can be
	 * obtained to perform relevant operations.
	 * 
	 * There will be an assertion error to avoid any invalid data being used for the further processes.
	 * 
	 * @param idpClientProperties
	 * @throws IdPClientException
	 */
	public static synchronized void loadProperties(final Properties idpClientProperties) throws IdPClientException {

		boolean assertSingleClient = false;

		// list that ignores duplicate entries
		final List<String> clientIdList = new ArrayList<String>() {

			@Override
			public boolean add(final String e) {

				if (super.contains(e)) {
					return false;
				} else {
					return super.add(e);
				}
			}

		};

		for (final String property : idpClientProperties.stringPropertyNames()) {

			// A trailing dot is rejected because getProperty builds partition keys as key + "." +
			// partition, and such a name would only match a partition of empty text.
			if (property.endsWith(DOT)) {
				throw new IdPClientException(
						"IdP client configuration manager assertion error: Invalid property name, ending with a dot ["
								+ property + "].");
			}

			final String value = idpClientProperties.getProperty(property);

			IdPClientCommonUtil.assertString(value,
					"IdP client configuration manager assertion error: NULL or EMPTY value for property [{0}].",
					property);

			// Values already loaded win, so calling getInstance again with new properties never
			// replaces an existing setting; a later call can only add keys.
			if (null == IDP_CLIENT_CONFIG_MAP.get(property)) {

				IDP_CLIENT_CONFIG_MAP.put(property, value);
			}

			// Any of the three bare keystore keys means all three bare keys must be present,
			// checked after the loop.
			if (property.equals(IdPClient.IDP_CLIENT_KEYSTORE_PATH)
					|| property.equals(IdPClient.IDP_CLIENT_KEYSTORE_PASSKEY)
					|| property.equals(IdPClient.IDP_CLIENT_KEYSTORE_ALIAS)) {
				assertSingleClient = true;
			}

			// A suffixed keystore key like "com.ibm.ocm.idp.client.keystore.path.abc" yields
			// ".abc"; the length check skips the bare key itself, which is covered by
			// assertSingleClient instead.
			if (property.startsWith(IdPClient.IDP_CLIENT_KEYSTORE_PATH)
					&& property.length() > IdPClient.IDP_CLIENT_KEYSTORE_PATH.length()) {

				clientIdList.add(property.substring(IdPClient.IDP_CLIENT_KEYSTORE_PATH.length()));
			}

			if (property.startsWith(IdPClient.IDP_CLIENT_KEYSTORE_PASSKEY)
					&& property.length() > IdPClient.IDP_CLIENT_KEYSTORE_PASSKEY.length()) {

				clientIdList.add(property.substring(IdPClient.IDP_CLIENT_KEYSTORE_PASSKEY.length()));
			}

			if (property.startsWith(IdPClient.IDP_CLIENT_KEYSTORE_ALIAS)
					&& property.length() > IdPClient.IDP_CLIENT_KEYSTORE_ALIAS.length()) {

				clientIdList.add(property.substring(IdPClient.IDP_CLIENT_KEYSTORE_ALIAS.length()));
			}
		}

		// These checks read the whole map, not just this call's properties, so values from an
		// earlier load also satisfy them.
		IdPClientCommonUtil
				.assertString(
						IDP_CLIENT_CONFIG_MAP.get(IdPClient.IDP_SERVER_URL),
						"IdP client configuration manager validation error: Could not find required property for [{0}].",
						IdPClient.IDP_SERVER_URL);

		IdPClientCommonUtil
				.assertString(
						IDP_CLIENT_CONFIG_MAP.get(IdPClient.IDP_CLIENT_CERTIFICATE_ISSUER),
						"IdP client configuration manager validation error: Could not find required property for [{0}].",
						IdPClient.IDP_CLIENT_CERTIFICATE_ISSUER);

		if (assertSingleClient) {

			IdPClientCommonUtil
					.assertString(
							IDP_CLIENT_CONFIG_MAP.get(IdPClient.IDP_CLIENT_KEYSTORE_PATH),
							"IdP client configuration manager validation error: Could not find required property for [{0}].",
							IdPClient.IDP_CLIENT_KEYSTORE_PATH);

			IdPClientCommonUtil
					.assertString(
							IDP_CLIENT_CONFIG_MAP.get(IdPClient.IDP_CLIENT_KEYSTORE_PASSKEY),
							"IdP client configuration manager validation error: Could not find required property for [{0}].",
							IdPClient.IDP_CLIENT_KEYSTORE_PASSKEY);

			IdPClientCommonUtil
					.assertString(
							IDP_CLIENT_CONFIG_MAP.get(IdPClient.IDP_CLIENT_KEYSTORE_ALIAS),
							"IdP client configuration manager validation error: Could not find required property for [{0}].",
							IdPClient.IDP_CLIENT_KEYSTORE_ALIAS);
		}

		// Each suffix found from any one keystore key must have all three keystore keys with that
		// same suffix.
		for (final String clientId : clientIdList) {

			IdPClientCommonUtil
					.assertString(
							IDP_CLIENT_CONFIG_MAP.get(IdPClient.IDP_CLIENT_KEYSTORE_PATH + clientId),
							"IdP client configuration manager validation error: Could not find required property for [{0}].",
							IdPClient.IDP_CLIENT_KEYSTORE_PATH + clientId);

			IdPClientCommonUtil
					.assertString(
							IDP_CLIENT_CONFIG_MAP.get(IdPClient.IDP_CLIENT_KEYSTORE_PASSKEY + clientId),
							"IdP client configuration manager validation error: Could not find required property for [{0}].",
							IdPClient.IDP_CLIENT_KEYSTORE_PASSKEY + clientId);

			IdPClientCommonUtil
					.assertString(
							IDP_CLIENT_CONFIG_MAP.get(IdPClient.IDP_CLIENT_KEYSTORE_ALIAS + clientId),
							"IdP client configuration manager validation error: Could not find required property for [{0}].",
							IdPClient.IDP_CLIENT_KEYSTORE_ALIAS + clientId);
		}

	}

}
