/*
 * Signs users in from a SAML Response posted with a request, as a pre-authentication step in the
 * Spring Security filter chain. When the configured login mode is SAMLLogin,
 * getPreAuthenticatedPrincipal parses the request parameter named by the SAML configuration and
 * returns the authenticated user. When no user can be resolved, it returns null. The base class
 * authenticates a returned principal with the value from getPreAuthenticatedCredentials. A
 * Response that fails with anything other than SAMLResponseException is flagged in a request
 * attribute, and doFilter reads that flag after the base class has run, redirecting to the SSO
 * error page. A resolved user who fails authentication is redirected by
 * unsuccessfulAuthentication, which commits the response so doFilter stops there.
 */
package com.galrotor.manager.security.filter;

import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.exceptions.SAMLResponseException;
import com.galrotor.manager.security.saml.SAMLResponse;
import com.galrotor.manager.security.saml.SAMLUtil;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.preauth.AbstractPreAuthenticatedProcessingFilter;
import org.springframework.util.Assert;

/**
 * This filter is added into the Spring Security's filter chain. It resolves the
 * username from the SAML Response.
 */
public class SSOAuthenticationProcessingFilter extends
		AbstractPreAuthenticatedProcessingFilter {
	/** Log4j instance. */
	private static final Logger logger = Logger
			.getLogger(SSOAuthenticationProcessingFilter.class);

	/** String property to hold the SAML Response. */
	public static final String  PROP_SAML_RESPONSE          = "SAMLResponse";
	/** Request attribute: the SAML Response posted with the request was refused. */
	private static final String REFUSED_SAML_RESPONSE       = SSOAuthenticationProcessingFilter.class.getName() + ".refused";
	/**
	 * Header whose value becomes the credentials; while it is unset, every request gets "N/A"
	 * instead.
	 */
	private String              credentialsRequestHeader;

	/**
	 * A failed SAML sign-in ends at the SSO error page: an unknown user was sent there by
	 * unsuccessfulAuthentication, a refused SAML Response is sent there here; neither goes on
	 * down the chain.
	 */
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		// The base class attempts authentication first and only then calls this lambda as its
		// chain, so the refused flag and any redirect from unsuccessfulAuthentication are already
		// in place when it runs.
		super.doFilter(request, response, (chainRequest, chainResponse) -> {
			// A refused Response yields a null principal, so the base class has nothing to
			// authenticate and unsuccessfulAuthentication never runs; the response is therefore
			// still open for this redirect.
			if (chainRequest.getAttribute(REFUSED_SAML_RESPONSE) != null) {
				((HttpServletResponse) chainResponse).sendRedirect(SAMLUtil.getSSOErrorPageURL());
			} else if (!chainResponse.isCommitted()) {
				// A committed response at this point means the error redirect was already sent, so
				// the request is passed on only when nothing has been written.
				chain.doFilter(chainRequest, chainResponse);
			}
		});
	}

	/**
	 * @see org.springframework.security.web.authentication.preauth.AbstractPreAuthenticatedProcessingFilter#unsuccessfulAuthentication(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse,
	 * org.springframework.security.core.AuthenticationException)
	 */
	@Override
	protected void unsuccessfulAuthentication(HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse,
			AuthenticationException failed) {
		try{
		logger.debug("Entering unsuccessfulAuthentication."+ "Failed Exception"+failed.getMessage());
		// The base class clears the security context before the redirect, so the failed user is
		// left unauthenticated.
		super.unsuccessfulAuthentication(httpServletRequest,
				httpServletResponse, failed);		
		httpServletResponse.sendRedirect(SAMLUtil.getSSOErrorPageURL());
	
		}
		 catch(Exception  e){
			// Any exception from the base call or the redirect is only logged, so this method
			// never throws back into the filter.
			logger.error(e.getMessage());
     	}
	}
  
	/**
	 * @see org.springframework.security.web.authentication.preauth.AbstractPreAuthenticatedProcessingFilter#getPreAuthenticatedPrincipal(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	protected Object getPreAuthenticatedPrincipal(HttpServletRequest request) {
		if (logger.isDebugEnabled())
			logger.debug("Entering SSOAuthenticationProcessingFilter.getPreAuthenticatedPrincipal(request)");
		String principal = null;
		String currentLoginMode = AMConfigDB.getInstance().getCurrentLoginMode();
		if(logger.isDebugEnabled()){
			logger.debug("SSOAuthenticationProcessingFilter.getPreAuthenticatedPrincipal(request): currentLoginMode = "+ currentLoginMode);
		}

		// Any other login mode, including a null mode, skips SAML parsing entirely, and the
		// principal stays null.
		if ("SAMLLogin".equalsIgnoreCase(currentLoginMode)) {
		
			String configuredSAMLResponseParameter = SAMLUtil.getConfiguredParamater(PROP_SAML_RESPONSE);
			if (logger.isDebugEnabled())
				logger.debug("SSOAuthenticationProcessingFilter - Configured SAML response parameter: " + configuredSAMLResponseParameter);
			try {
				SAMLResponse samlResponse = new SAMLResponse(request.getParameter(configuredSAMLResponseParameter));
				if (logger.isDebugEnabled())
					logger.debug("SSOAuthenticationProcessingFilter - SAML response: " + samlResponse);
				principal = samlResponse.getAuthenticatedUser();
			} catch (Exception e) {
				// A SAMLResponseException leaves the request unflagged, so it continues down the
				// chain unauthenticated. Any other exception stores itself under the refused
				// attribute, and doFilter then sends the user to the error page.
				if (!(e instanceof SAMLResponseException)) {
					// a Response was posted and refused (signature, certificate, validity)
					logger.error("SSOAuthenticationProcessingFilter: SAML response refused: " + e.getMessage());
					request.setAttribute(REFUSED_SAML_RESPONSE, e);
				}
				if (logger.isDebugEnabled()) {
					if (e instanceof SAMLResponseException ) {
						logger.debug("SSOAuthenticationProcessingFilter.getPreAuthenticatedPrincipal(request):"
								+ "SAMLResponseException: NULL or invalid SAML response.",e);
					}else {
 						request.getSession().setAttribute("Exception", "Exception");
						logger.debug("SSOAuthenticationProcessingFilter.getPreAuthenticatedPrincipal(request): Error while resolving principal.",e);
					}
				}
			}
		}
		if (null != principal) {
			if (logger.isDebugEnabled())
				logger.debug("SSOAuthenticationProcessingFilter.getPreAuthenticatedPrincipal(request): Resolved the principle [" + principal+ "]");
		} else if (logger.isDebugEnabled())
			logger.debug("SSOAuthenticationProcessingFilter.getPreAuthenticatedPrincipal(request): Unable to resolve the principle.");
		if (logger.isDebugEnabled())
			logger.debug("Exiting SSOAuthenticationProcessingFilter.getPreAuthenticatedPrincipal(request).");
		// Returning null makes the base class skip authentication for this request.
		return principal;
	}

	/**
	 * @see org.springframework.security.web.authentication.preauth.AbstractPreAuthenticatedProcessingFilter#getPreAuthenticatedCredentials(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	protected Object getPreAuthenticatedCredentials(HttpServletRequest request) {
		if (logger.isDebugEnabled())
			logger.debug("Entering SSOAuthenticationProcessingFilter.getPreAuthenticatedCredentials(request).");


		// getHeader returns null when the header is absent, and that null is passed on as the
		// credentials rather than "N/A".
		if (credentialsRequestHeader != null) {
			return request.getHeader(credentialsRequestHeader);
		}

		if (logger.isDebugEnabled())
			logger.debug("Exiting SSOAuthenticationProcessingFilter.getPreAuthenticatedCredentials(request).");

		return "N/A";
	}

	public void setCredentialsRequestHeader(String credentialsRequestHeader) {
		// hasText rejects null, empty and whitespace-only names with IllegalArgumentException, so
		// the field is either unset or a non-blank header name.
		Assert.hasText(credentialsRequestHeader,"credentialsRequestHeader must not be empty or null");
		this.credentialsRequestHeader = credentialsRequestHeader;
	}

	public int getOrder() {
		// Filter chain order is fixed at 1.
		int order = 1;
		if (logger.isDebugEnabled())
			logger.debug("SSOAuthenticationProcessingFilter.getOrder(): Filter chain order is ["+ order + "]");
		return order;
	}
}
