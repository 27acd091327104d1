/*
 * Supplies the OpenID Connect issuer URL to the MITRE client library by reading a string property
 * from the product configuration tree on every lookup. The request-based lookup wraps that URL in
 * an IssuerServiceResponse and leaves the other two response fields null. The injected issuer
 * field is used only by afterPropertiesSet, which rejects a null or empty value.
 */
package com.galrotor.manager.security.oidc;

import com.google.common.base.Strings;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.StringProperty;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.ConfigurationElementException;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.mitre.openid.connect.client.model.IssuerServiceResponse;
import org.mitre.openid.connect.client.service.IssuerService;

public class StaticSingleIssuerService implements IssuerService {

	
	private String issuer;
	
	private static Logger logger = Logger.getLogger(StaticClientConfigurationService.class);
	private static IConfigurationManager configurationManager = ConfigurationManager.getInstance();

	public String getIssuer() {
		String openidIssuerURL=null;
		try {
			// The lookup uses the pipe-separated configuration path; the cast throws
			// ClassCastException, which is not caught, if the element is not a StringProperty.
			ConfigurationElement openidIssuerURLElement = com.galrotor.manager.configuration.ConfigurationManager.getInstance().getElementByPath("Affinium|suite|security|loginModes|OpenIdConnectLogin|blueidIssuerURL");		
			openidIssuerURL = ((StringProperty)openidIssuerURLElement).getValue();
		} catch (ConfigurationElementException e) {
			// Read failures are only logged, so the method returns null instead of throwing.
			logger.error("Failed to read the Issuer URL from Configuration "+e.getMessage());
		} catch (AMSCheckedException e) {
			logger.error("Failed to read the Issuer URL from Configuration "+e.getMessage());

		}
    	logger.debug("StaticSingleIssuerService getIssuer openidIssuerURL  "+openidIssuerURL);

		return openidIssuerURL;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	@Override
	public IssuerServiceResponse getIssuer(HttpServletRequest request) {
		// The request is ignored, so every caller gets the same configured issuer.
		return new IssuerServiceResponse(getIssuer(), null, null);
	}
	
	public void afterPropertiesSet() {

		// Checks the injected field, not the configured URL that getIssuer returns.
		if (Strings.isNullOrEmpty(issuer)) {
			throw new IllegalArgumentException("Issuer must not be null or empty.");
		}
	}

}
