/*
 * Supplies the OpenID Connect client registration for an issuer: it picks a registered client from
 * the injected map, then overwrites its client ID, client secret and redirect URIs with values
 * read from the product configuration tree on every call. Because the object taken from the map is
 * changed in place, the map entry keeps the latest configuration values after each call. The
 * clients map must be set before getClientConfiguration runs, and afterPropertiesSet checks that
 * it holds at least one entry.
 */
package com.galrotor.manager.security.oidc;

import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.CheckboxProperty;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.StringProperty;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.ConfigurationElementException;

import java.util.HashSet;
import java.util.Map;

import org.apache.log4j.Logger;
import org.mitre.oauth2.model.RegisteredClient;
import org.mitre.openid.connect.client.service.ClientConfigurationService;
import org.mitre.openid.connect.config.ServerConfiguration;

public class StaticClientConfigurationService implements
		ClientConfigurationService {

	private static Logger logger = Logger
			.getLogger(StaticClientConfigurationService.class);

	private static IConfigurationManager configurationManager = ConfigurationManager
			.getInstance();

	private Map<String, RegisteredClient> clients;
	/**
	 * Kept across calls and handed to the client as its redirect URI set, so every redirect URL
	 * read on any call stays in it; reading the same URL again adds no duplicate.
	 */
	private HashSet<String> hashSet = new HashSet<String>();

	/**
	 * @return the clients
	 */
	public Map<String, RegisteredClient> getClients() {
		return clients;
	}

	/**
	 * @param clients
	 *            the clients to set
	 */
	public void setClients(Map<String, RegisteredClient> clients) {
		this.clients = clients;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.mitre.openid.connect.client.service.ClientConfigurationService#
	 * getClientConfiguration
	 * (org.mitre.openid.connect.config.ServerConfiguration)
	 */
	@Override
	public RegisteredClient getClientConfiguration(ServerConfiguration issuer) {
		RegisteredClient registeredClient = clients.get(issuer.getIssuer());
		if (registeredClient == null) {
			logger.debug("StaticClientConfigurationService:Inside getClientConfiguration Registered Client is NULL ");
			// Any issuer that is not itself a map key gets the client stored under DEFAULT_KEY.
			registeredClient = clients.get("DEFAULT_KEY");
			logger.debug("StaticClientConfigurationService:Inside getClientConfiguration setting the registered client via DEFAULT _ KEY "+registeredClient);
			
		}
		logger.debug("StaticClientConfigurationService:Inside getClientConfiguration getting the issuer" + issuer.getIssuer());
		
		ConfigurationElement openidClientIDElement = null;
		ConfigurationElement openidClientSecretElement = null;
		ConfigurationElement openidRedirectURLElement = null;
		ConfigurationElement openidredirecttoSSOIDElement = null;
			
		String openidClientID = "";
		String openidClientSecret = "";
		String openidRedirectURL = "";
		boolean isredirectionEnabled = false;
		try {
			// Fetches the manager again if the static field was still null when the class loaded.
			if (configurationManager == null)
				configurationManager = ConfigurationManager.getInstance();
			logger.debug("StaticClientConfigurationService: Getting Open  ID **  from Configuration"+ configurationManager.toString());
			// The four settings are read by pipe-separated path in the configuration tree; an
			// exception is printed and the method goes on with whatever elements were read before
			// it.
			openidClientIDElement = configurationManager.getElementByPath("Affinium|suite|security|loginModes|OpenIdConnectLogin|openidClientID");
			openidClientSecretElement = configurationManager.getElementByPath("Affinium|suite|security|loginModes|OpenIdConnectLogin|openidClientSecret");
			openidRedirectURLElement = configurationManager.getElementByPath("Affinium|suite|security|loginModes|OpenIdConnectLogin|blueidRedirectURL");
			openidredirecttoSSOIDElement = configurationManager.getElementByPath("Affinium|suite|security|loginModes|OpenIdConnectLogin|blueidredirecttoSSO");
		} catch (ConfigurationElementException e) {
			e.printStackTrace();
		} catch (AMSCheckedException e) {
			e.printStackTrace();
		}
		// Each element is cast to the property type it must hold: string for the ID, secret and
		// redirect URL, checkbox for the SSO redirect flag.
		openidClientID = ((StringProperty)openidClientIDElement).getValue();
		openidClientSecret=((StringProperty)openidClientSecretElement).getValue();
		openidRedirectURL=((StringProperty)openidRedirectURLElement).getValue();
		isredirectionEnabled = AMConfigDB.getInstance().isCheckboxEnabled((CheckboxProperty) openidredirecttoSSOIDElement);
		
		logger.debug("StaticClientConfigurationService: Getting Client ID from Configuration" + openidClientID);
		// Unlike the neighbouring lines, this one logs no value, so the secret does not reach the
		// log file.
		logger.debug("StaticClientConfigurationService: Getting Client Secret from Configuration");
		logger.debug("StaticClientConfigurationService: Getting Redirect URL from Configuration"+openidRedirectURL);
		logger.debug("StaticClientConfigurationService: Getting Redirect to SSO from Configuration"+isredirectionEnabled);
		// These setters change the client object held in the clients map, so later lookups see
		// these values too.
		registeredClient.setClientId(openidClientID);
		registeredClient.setClientSecret(openidClientSecret);
		hashSet.add(openidRedirectURL);
		registeredClient.setRedirectUris(hashSet);
		return registeredClient;
	}

	public void afterPropertiesSet() {
		// Rejects a null or empty map because getClientConfiguration always takes its client from
		// it.
		if (clients == null || clients.isEmpty()) {
			throw new IllegalArgumentException(
					"Clients map cannot be null or empty");
		}

	}

}
