/*
 * Spring Security pre-authentication filter that takes the user name from the federated
 * authentication manager when the federatedLogin checkbox in configuration is enabled. The
 * checkbox is read on the first call to getPreAuthenticatedPrincipal and cached in federatedLogin.
 * getPreAuthenticatedCredentials only reads that cache, so it returns "N/A" until the principal
 * lookup has found the setting on. A null principal, returned when the setting is off or
 * validation fails, makes the base class continue without authenticating the request.
 */
package com.galrotor.manager.security.filter;

import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.datamodel.CheckboxProperty;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.security.AbstractFederatedAuthenticationManager;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.security.web.authentication.preauth.AbstractPreAuthenticatedProcessingFilter;
import org.springframework.util.Assert;

public class FederatedAuthenticationProcessingFilter extends AbstractPreAuthenticatedProcessingFilter {

	private static final Logger logger = Logger.getLogger(FederatedAuthenticationProcessingFilter.class);

	/**
	 * Three states: null means not yet read. It stays null when reading configuration throws, so
	 * the next request retries the read.
	 */
	private Boolean federatedLogin = null;

	/**
	 * Header name for credentials; while unset, credentials stay "N/A".
	 */
	private String credentialsRequestHeader;

	@Override
	protected Object getPreAuthenticatedPrincipal(HttpServletRequest request) {
		String principal = null;

		// Only the first successful read touches configuration; later requests reuse the cached
		// Boolean.
		if (null == this.federatedLogin) {
			try {
				ConfigurationElement federatedLoginProperty = ConfigurationManager.getInstance().getElementByPath("Affinium|suite|security|federatedAuthentication|federatedLogin");
				// The element at this path is cast to CheckboxProperty; any other element type
				// throws ClassCastException, which the catch below logs, leaving federatedLogin
				// null.
				boolean federatedLoginCheck = AMConfigDB.getInstance().isCheckboxEnabled((CheckboxProperty) federatedLoginProperty);
				if (federatedLoginCheck) {
					this.federatedLogin = Boolean.TRUE;
				} else {
					this.federatedLogin = Boolean.FALSE;
				}
			} catch (Exception e) {
				if (logger.isTraceEnabled()) {
					logger.trace("FederatedAuthenticationProcessingFilter.getPreAuthenticatedPrincipal(request): " + e.getMessage());
				}
				logger.error("FederatedAuthenticationProcessingFilter.getPreAuthenticatedPrincipal(request):", e);
			}
		}

		// Boolean.TRUE.equals treats null as disabled, so a failed configuration read yields no
		// principal for this request.
		if (Boolean.TRUE.equals(this.federatedLogin)) {
			if (logger.isTraceEnabled()) {
				logger.trace("FederatedAuthenticationProcessingFilter.getPreAuthenticatedPrincipal(request): Federated authentication enabled in configuration.");
			}
			try {
				// Any exception from validation is logged and leaves principal null, so the
				// request goes on unauthenticated by this filter instead of failing.
				principal = AbstractFederatedAuthenticationManager.getInstance().validate(request);
			} catch (Exception e) {
				String errorMessage = null;
				// A NullPointerException is taken to mean getInstance supplied no implementation,
				// and it is logged with a fixed message because its own message is usually null.
				if (e instanceof NullPointerException) {
					errorMessage = "Unable to instantiate AbstractFederatedAuthenticationManager's implementation class.";
				} else {
					errorMessage = e.getMessage();
				}
				logger.error("FederatedAuthenticationProcessingFilter.getPreAuthenticatedPrincipal(request): Error while resolving principal: " + errorMessage, e);
			}
			if (null != principal) {
				if (logger.isDebugEnabled()) {
					logger.debug("FederatedAuthenticationProcessingFilter.getPreAuthenticatedPrincipal(request): Resolved the principle [" + principal + "]");
				}
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("FederatedAuthenticationProcessingFilter.getPreAuthenticatedPrincipal(request): Unable to resolve the principle.");
				}
			}
		} else {
			if (logger.isTraceEnabled()) {
				logger.trace("FederatedAuthenticationProcessingFilter.getPreAuthenticatedPrincipal(request): Federated authentication disaabled in configuration.");
			}
		}

		if (logger.isTraceEnabled()) {
			logger.trace("Exiting FederatedAuthenticationProcessingFilter.getPreAuthenticatedPrincipal(request).");
		}

		return principal;
	}

	@Override
	protected Object getPreAuthenticatedCredentials(HttpServletRequest request) {
		// Placeholder returned when federated login is off or no header name is set; a configured
		// header missing from the request gives null instead.
		String credentials = "N/A";

		// Uses only the cached flag and never loads configuration, so it depends on the principal
		// lookup having run first.
		if (Boolean.TRUE.equals(this.federatedLogin)) {
			if (logger.isTraceEnabled()) {
				logger.trace("Entering FederatedAuthenticationProcessingFilter.getPreAuthenticatedCredentials(request).");
			}

			if (this.credentialsRequestHeader != null) {
				credentials = request.getHeader(this.credentialsRequestHeader);
			}

			if (logger.isTraceEnabled()) {
				logger.trace("Exiting FederatedAuthenticationProcessingFilter.getPreAuthenticatedCredentials(request).");
			}
		}
		return credentials;
	}

	public void setCredentialsRequestHeader(String credentialsRequestHeader) {
		// Rejects null, empty or whitespace-only names with IllegalArgumentException before the
		// field is changed.
		Assert.hasText(credentialsRequestHeader, "credentialsRequestHeader must not be empty or null");
		this.credentialsRequestHeader = credentialsRequestHeader;
	}

	/**
	 * Fixed order value of 1; the trace log reports that same value.
	 */
	public int getOrder() {
		int order = 1;
		if (logger.isTraceEnabled()) {
			logger.trace("FederatedAuthenticationProcessingFilter.getOrder(): Filter chain order is [" + order + "]");
		}

		return order;
	}

}
