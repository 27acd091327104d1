/*
 * Supplies the OpenID Connect server settings for an issuer: it picks a ServerConfiguration from
 * the injected map, falling back to the DEFAULT_KEY_SERVER entry, then writes the authorization
 * endpoint, token endpoint and issuer URL read from the product configuration tree into it on
 * every call. The object from the map is changed in place, so that entry keeps the last values
 * read. The servers map must be set first, and afterPropertiesSet checks that it is neither null
 * nor empty.
 */
package com.galrotor.manager.security.oidc;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.StringProperty;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.ConfigurationElementException;

import java.util.Map;

import org.apache.log4j.Logger;
import org.mitre.openid.connect.client.service.ServerConfigurationService;
import org.mitre.openid.connect.config.ServerConfiguration;

public class StaticServerConfigurationService implements
		ServerConfigurationService 
{

	private static Logger logger = Logger.getLogger(StaticServerConfigurationService.class);
	/**
	 * Filled when the class loads; getServerConfiguration asks ConfigurationManager for its
	 * instance on each read instead of using this field.
	 */
	private static IConfigurationManager configurationManager = ConfigurationManager.getInstance();

	private Map<String, ServerConfiguration> servers;

	/**
	 * @return the servers
	 */
	public Map<String, ServerConfiguration> getServers() {
		return servers;
	}

	/**
	 * @param servers
	 *            the servers to set
	 */
	public void setServers(Map<String, ServerConfiguration> servers) {
		this.servers = servers;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.mitre.openid.connect.client.service.ServerConfigurationService#
	 * getServerConfiguration(java.lang.String)
	 */
	@Override
	public ServerConfiguration getServerConfiguration(String issuer) {
		ServerConfiguration serverConfiguration = servers.get(issuer);
		// Every issuer that is not a map key shares the DEFAULT_KEY_SERVER entry.
		if(serverConfiguration==null){
			logger.debug("StaticServerConfigurationService:Inside getServerConfiguration  ");
			serverConfiguration = servers.get("DEFAULT_KEY_SERVER");
		}
		String openidAuthorizationEndpointUri = null;
		String openidTokenEndpointURL = null;
		String openidIssuerURL = null;
		// The three URLs are read in order; if a read throws, the later ones are skipped and stay
		// null, a configuration exception is logged and a checked exception passes without a log
		// line.
		try {
			// check for open identity authorization URL in the configuration
			ConfigurationElement openidAuthorizationEndpointUriElement = ConfigurationManager
					.getInstance().getElementByPath(
							"Affinium|suite|security|loginModes|OpenIdConnectLogin|blueidAuthorizationURL");

			openidAuthorizationEndpointUri = ((StringProperty) openidAuthorizationEndpointUriElement)
					.getValue();
			
			// check for open identity Token Endpoint URL in the configuration
			
			ConfigurationElement openidTokenEndpointURLElement = ConfigurationManager
					.getInstance().getElementByPath(
							"Affinium|suite|security|loginModes|OpenIdConnectLogin|blueidTokenEndpointURL");
			
			openidTokenEndpointURL = ((StringProperty) openidTokenEndpointURLElement).getValue();
			
			// check for open identity issuer URL in the configuration
			
			ConfigurationElement openidIssuerURLElement = ConfigurationManager
					.getInstance().getElementByPath(
							"Affinium|suite|security|loginModes|OpenIdConnectLogin|blueidIssuerURL");
			
			openidIssuerURL = ((StringProperty) openidIssuerURLElement).getValue();
			
		} catch (ConfigurationElementException e) {
			logger.error("Failed to read the Issuer URL from Configuration " + e.getMessage());
		} catch (AMSCheckedException e) {

		}
		logger.debug("StaticServerConfigurationService:Inside getServerConfiguration openidAuthorizationEndpointUri  " + openidAuthorizationEndpointUri);
		logger.debug("StaticServerConfigurationService:Inside getServerConfiguration openidTokenEndpointURL  "+openidTokenEndpointURL);
		logger.debug("StaticServerConfigurationService:Inside getServerConfiguration openidIssuerURL  "+openidIssuerURL);
 
		// The issuer is replaced by the configured issuer URL, so the returned object reports that
		// URL even when it was found under another key or the default key.
		serverConfiguration.setAuthorizationEndpointUri(openidAuthorizationEndpointUri);
		serverConfiguration.setTokenEndpointUri(openidTokenEndpointURL);
		serverConfiguration.setIssuer(openidIssuerURL);
		return serverConfiguration;
	}

	public void afterPropertiesSet() {
		// Rejects a missing or empty map because getServerConfiguration reads from it without
		// checking for null.
		if (servers == null || servers.isEmpty()) {
			throw new IllegalArgumentException(
					"Servers map cannot be null or empty.");
		}

	}

}
