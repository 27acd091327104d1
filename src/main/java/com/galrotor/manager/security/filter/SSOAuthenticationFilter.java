/*
 * Sends every request that reaches this servlet filter off to a login destination chosen by the
 * login mode that AMConfigDB reports at that moment. "SAMLLogin" hands the request and response to
 * the SAML redirect and "OpenIdConnect" to the OpenID redirect, and any other value, null
 * included, goes to the Manager product base URL. If either SSO redirect throws, the browser goes
 * to the SSO error page instead. The filter never calls chain.doFilter, so the request never
 * reaches later filters or a target resource. init must run first, because the fallback branch
 * reads the configuration manager that only init sets.
 */
package com.galrotor.manager.security.filter;

import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.security.oidc.OpenIDWebAuthentication;
import com.galrotor.manager.security.saml.SAMLUtil;
import com.galrotor.manager.security.saml.SAMLWebAuthentication;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/** Handles the redirection of the user to IdP, initiates SAML 2.0/Blue ID Authentication.
 */
public class SSOAuthenticationFilter implements Filter {
	/** Log4j instance. */
	private static final Logger  logger = Logger.getLogger(SSOAuthenticationFilter.class);
	/**
	 * Null until init runs, and used only by the fallback branch of doFilter.
	 */
	private IConfigurationManager configurationManager;
	
	/**
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	@Override
	public void init(FilterConfig filterConfig) throws ServletException
	{
		if(logger.isDebugEnabled()){
			logger.debug("Entering APISecurityFilter.init(FilterConfig) method.");
		}
		// Fetched once here and reused on every request.
		configurationManager = ConfigurationManager.getInstance();
		if(logger.isDebugEnabled()){
			logger.debug("Exiting APISecurityFilter.init(FilterConfig) method.");
		}
	}
	
	/**
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		if(logger.isDebugEnabled()){
			logger.debug("Entering SSOAuthenticationFilter.doFilter(ServletRequest, ServletResponse, FilterChain) method.");
		}
	
		// Both casts assume an HTTP request, so a non-HTTP request fails here with a
		// ClassCastException.
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;		
		
		// The filter reads the mode on each request and keeps no copy of it.
		String currentLoginMode = AMConfigDB.getInstance().getCurrentLoginMode();
		if(logger.isDebugEnabled()){
			logger.debug("SSOAuthenticationFilter.doFilter: currentLoginMode = "+ currentLoginMode);
		}
		// The match is exact and case-sensitive, and the null check sends a missing mode to the
		// fallback branch instead of throwing.
		if (null != currentLoginMode && currentLoginMode.equals("SAMLLogin")) {
			try {
				if(logger.isDebugEnabled()){
					logger.debug("SSOAuthenticationFilter.doFilter: Redirecting user to the IdP server for SAML authentication");
				}
				SAMLWebAuthentication.getInstance().redirectUser(httpRequest,httpResponse);
			} catch (Exception e)  {
				logger.error(
						"SSOAuthenticationFilter.doFilter: Attempt to redirect user tothe IdP server for SAML authentication failed, redirecting to SSO Error Page.",
						e);
				// Any exception from the redirect ends here; if the response was already
				// committed, sendRedirect itself throws IllegalStateException.
				httpResponse.sendRedirect(SAMLUtil
						.getSSOErrorPageURL());
			}
		} else if (null != currentLoginMode && currentLoginMode.equals("OpenIdConnect")){
			try {
				if(logger.isDebugEnabled()){
					logger.debug("SSOAuthenticationFilter.doFilter: Redirecting user to the Blue ID Authentication>"+httpRequest.getParameter("identifier"));
				}
				OpenIDWebAuthentication.getInstance().redirectUser(httpRequest,httpResponse);
			} catch (Exception e)  {
				logger.error(
						"SSOAuthenticationFilter.doFilter: Attempt to redirect user tothe IdP server for Blue ID authentication failed, redirecting to SSO Error Page.",
						e);
				httpResponse.sendRedirect(SAMLUtil
						.getSSOErrorPageURL());
			}
		} else {
			// This branch covers a null mode and every mode other than the two exact strings.
			String managerUrl = configurationManager.getProductBaseURL(ApplicationEnum.Manager.getAppName());
			if(logger.isDebugEnabled()){
				logger.debug("SSOAuthenticationFilter.doFilter: Redirecting user to [" + managerUrl + "] for configured authentication.");
			}
			httpResponse.sendRedirect(managerUrl );
		}
		
		// Nothing is forwarded down the chain, so the redirect sent above is the whole response.
		if(logger.isDebugEnabled()){
			logger.debug("Exiting SSOAuthenticationFilter.doFilter(ServletRequest, ServletResponse, FilterChain) method.");
		}
	}
	
	@Override
	public void destroy() {
		
	}
	
}
