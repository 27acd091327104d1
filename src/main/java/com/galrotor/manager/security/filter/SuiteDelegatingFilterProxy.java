/*
 * Gates each request to a product web application on license validity and login mode, then decides
 * whether Spring's delegating proxy applies security to it. doFilter first checks the product's
 * license through LicenseManager, with separate handling for the platform to avoid forwarding
 * loops. For SAML or OpenID Connect login modes it may then send the login page to the manager's
 * /sso address, and finally it passes unprotected servlet paths straight down the chain and
 * protected ones to super.doFilter. initFilterBean must run before doFilter, because it builds the
 * URL list isProtectedUrl reads and, for the platform, starts the count service; destroy releases
 * this host's locks for the platform.
 */
package com.galrotor.manager.security.filter;

import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.CheckboxProperty;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.saml.SAMLUtil;
import com.galrotor.manager.tools.count.CountService;
import com.galrotor.manager.tools.count.LicenseManager;
import com.galrotor.manager.tools.count.datamodel.ProductDetails;
import com.galrotor.manager.tools.lock.LockManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.servlet.FilterChain;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.filter.DelegatingFilterProxy;

public abstract class SuiteDelegatingFilterProxy extends DelegatingFilterProxy implements
		FrameworkFilterConstants {

	/**
	 * Servlet paths that bypass the delegated security filter. It stays null until initFilterBean
	 * calls initUnprotectedUrls, and isProtectedUrl matches against it by exact string equality.
	 */
	private ArrayList<String> unprotectedUrls = null;

	private static Logger logger = Logger
			.getLogger(SuiteDelegatingFilterProxy.class);

	/**
	 * Static, so it is shared by every subclass instance; set once at class load and used to read
	 * the SSO checkbox elements in doFilter.
	 */
	private static IConfigurationManager configurationManager = null;

	/*
	 * This method should be implemented by each product to identify them
	 */
	protected abstract ProductDetails.PRODUCTS getCurrentProduct();
	
	/**
	 * Method returns the url of the page on which user should be forwarded when product has no valid licence
	 * It should not include the http://hostName
	 * ex : /servlet/count
	 * @return url of the license error page
	 */
	protected abstract String getLicenseErrorPageUrl();

	/*
	 * Concrete implementations of SuiteDelegatingFilterProxy can override this
	 * method for any additional product specific validation. The default
	 * implementation always returns true.
	 */
	protected boolean doCustomValidation() {
		// Returning false sends a non-platform product, or a licensed platform, to its license
		// error page even when the license is valid.
		return true;
	}

	static {
		configurationManager = ConfigurationManager.getInstance();
	}

	public SuiteDelegatingFilterProxy() {
		
	}
	
	private CountService countService = null;
	
	/**
	 * Normally set by initFilterBean; doFilter fills it lazily if it is still null.
	 */
	LicenseManager manager = null;

	/**
	 * Final so subclasses cannot skip these checks. The order is license check, SAML, OpenID
	 * Connect, then protected or unprotected routing; branches that end in return never reach the
	 * routing step.
	 */
	@Override
	public final void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) throws ServletException, IOException {

		final HttpServletRequest httpRequest = (HttpServletRequest) request;
		final HttpServletResponse httpResponse = (HttpServletResponse) response;
		final String currentLoginMode = AMConfigDB.getInstance()
				.getCurrentLoginMode();
		boolean isredirectionEnabled = false;

		if (logger.isTraceEnabled()) {
			logger.trace("SuiteDelegatingFilterProxy.doFilter:"
					+ httpRequest.getRequestURI());
		}
		
		String url = ((HttpServletRequest) request).getRequestURL()
		.toString();
		
		if (manager == null) {
			manager = LicenseManager.getInstance();
		}

		// Default error path. For the platform it becomes getLicenseErrorPageUrl unless the
		// request URL already contains this JSP path, e.g. a request for
		// .../jsp/licenseErrorPage.jsp keeps the JSP, while .../jsp/home.jsp on the platform
		// implementation switches to /servlet/count.
		String errorPage = "/jsp/licenseErrorPage.jsp";
		
		if( (getCurrentProduct() == ProductDetails.PRODUCTS.PLATFORM) && (url != null && !url.contains(errorPage)) )  {
			//incase of platform server url can be either the count servlet or jsp/licenseErrorPage.jsp
			//so handle accordingly
			errorPage = getLicenseErrorPageUrl();
		}
		
		//In case of platform we need to handle it separately. otherwise there would be an infinite forward
		//jsp => count => jsp => count... because product specific licenseErrorPage.jsp is not censored
		//by platform.
		if (getCurrentProduct() == ProductDetails.PRODUCTS.PLATFORM && !(manager.hasValidLicense(ProductDetails.PRODUCTS.PLATFORM)) ) {
			
			
			//handle the request to the license error page
			if (httpRequest.getServletPath() != null
						&& !"".equals(httpRequest.getServletPath())
						&& (httpRequest.getServletPath().contains(errorPage)))  {
					
					// do not redirect any request to this page
					// the page will take care of action required
					filterChain.doFilter(request,response);
					return;			}
			// With no product details registered at all there is no license anywhere, so every
			// platform user is redirected to the error page under the manager base URL with
			// ?product=<label>.
			if ( manager.getAllProductsDetails().size() == 0) {
				//No products / no license present in the system
				//redirect the request to the license error page
				StringBuffer sb = new StringBuffer("");
				sb.append(errorPage);
				sb.append("?product=" + getCurrentProduct().getLabel());
				httpResponse.sendRedirect(ConfigurationManager.getInstance()
						.getProductBaseURL(IConfigurationManager.MANAGER_NAME)
						+ sb.toString());
				return;
			} else if (getCurrentProduct() == ProductDetails.PRODUCTS.PLATFORM) {

					// Reads the USER session attribute; getSession() creates a session if none
					// exists. Without a user the request falls through to the SSO and routing
					// steps.
					AffiniumUser user = (AffiniumUser) ((HttpServletRequest) request)
							.getSession().getAttribute("USER");
					if (user != null) {
						String userName = user.getUserName();
						
		
						if (httpRequest.getServletPath() != null
								&& !"".equals(httpRequest.getServletPath())
								&& (httpRequest.getServletPath().contains("/jsp/licenseErrorPage.jsp")))  {
							
							// do not redirect any request to this page
							// the jsp will take care of action required
							filterChain.doFilter(request,response);
							return;
						} else		
						// For users who are not super users, redirect to licenseErrorPage.jsp
						if (!userName.equalsIgnoreCase("asm_admin")
								&& !userName.equalsIgnoreCase("platform_admin")
								&& !userName.equalsIgnoreCase("demo")) {
		
							// redirect to licenseErrorPage.jsp
							StringBuffer sb = new StringBuffer("");
							// Goes to the JSP directly rather than errorPage. Users matched by the
							// names above are not redirected and continue to the SSO and routing
							// steps.
							sb.append("/jsp/licenseErrorPage.jsp");
							sb.append("?product=" + getCurrentProduct().getLabel());
							httpResponse.sendRedirect(ConfigurationManager
									.getInstance().getProductBaseURL(
											IConfigurationManager.MANAGER_NAME)
									+ sb.toString());
							return;
						}
					}
			}
		} else if (!manager.hasValidLicense(getCurrentProduct()) || !doCustomValidation()) {
			StringBuffer sb = new StringBuffer("");
			sb.append(errorPage);
			sb.append("?product=" + getCurrentProduct().getLabel());
			logger.error("No license found for :" + getCurrentProduct().getLabel());
			httpResponse.sendRedirect(ConfigurationManager.getInstance()
					.getProductBaseURL(IConfigurationManager.MANAGER_NAME)
					+ sb.toString());
			return;
		}
		
		
		if ("SAMLLogin".equals(currentLoginMode)) {

			try {

				// Any exception while reading or casting the element is logged and leaves
				// isredirectionEnabled false, so no IdP redirect happens.
				final ConfigurationElement element = configurationManager
						.getElementByPath("Affinium|suite|security|loginModes|SAMLLogin|redirecttoSSO");
				isredirectionEnabled = AMConfigDB.getInstance()
						.isCheckboxEnabled((CheckboxProperty) element);

			} catch (Exception e) {
				logger
						.error(
								"SAMLUtil.isredirectionEnabled is not properly configured or it is null/empty.",
								e);
			}

			// Only a login-page URI that is not a logout URI triggers the IdP redirect, and only
			// while no SAML failure is stored in the session's Exception attribute. indexOf > 0
			// needs the name after the first character, e.g. /product/jsp/frameworklogin.jsp
			// matches and is sent to base URL + /sso.
			if ((httpRequest.getRequestURI().indexOf("frameworklogin.jsp") > 0)
					&& (httpRequest.getRequestURI().indexOf("j_spring_security_logout") <= 0)
					&& isredirectionEnabled
					&& httpRequest.getSession().getAttribute("Exception") == null) {

				try {
					if (logger.isDebugEnabled()) {
						logger
								.debug("SuiteDelegatingFilterProxy.doFilter: Redirecting user to the IdP server for SAML authentication");
					}
					final String urlToForward = ConfigurationManager.getInstance()
							.getProductBaseURL(IConfigurationManager.MANAGER_NAME)
							+ "/sso";

					httpResponse.sendRedirect(urlToForward);
				} catch (Exception e) {
					logger
							.error(
									"SuiteDelegatingFilterProxy.doFilter: Attempt to redirect user tothe IdP server for SAML authentication failed, redirecting to SSO Error Page.",
									e);
					// If building or sending the /sso redirect fails, the SSO error page is used
					// instead.
					httpResponse.sendRedirect(SAMLUtil.getSSOErrorPageURL());
				}
				return;
			}
			// SAML Redirection code ends here

			else if (httpRequest.getRequestURI().indexOf("frameworklogin.jsp") > 0
					&& (httpRequest.getRequestURI().indexOf(
							"j_spring_security_logout") <= 0)
					&& (httpRequest.getSession().getAttribute("Exception") != null)) {
				// the user got an error while authenticating
				// through SAML, show the SSO error page.
				httpResponse.sendRedirect(SAMLUtil.getSSOErrorPageURL());
			}
		}
	
	/**
	 * Blue ID Redirection code begins here.
	 */
	if ("OpenIdConnect".equals(currentLoginMode)) {

		try {

			// Both checkbox reads share one try block, so a failure on this first read also skips
			// the account deactivation check below.
			final ConfigurationElement element = configurationManager
					.getElementByPath("Affinium|suite|security|loginModes|OpenIdConnectLogin|blueidredirecttoSSO");
			isredirectionEnabled = AMConfigDB.getInstance()
					.isCheckboxEnabled((CheckboxProperty) element);
			// The deactivation check only happens in OpenID Connect mode. When it is set, the
			// request is forwarded on the server side to the account lock page and never reaches
			// the filter chain.
			final ConfigurationElement accountDeactivateElem = ConfigurationManager
						.getInstance()
						.getElementByPath(
								"Affinium|Manager|miscellaneous|deactivateaccount");

				logger
						.debug("SuiteDelegatingFilterProxy.doFilter: Checking Activation Element"
								+ accountDeactivateElem);

				final boolean isAccountDeactivated = AMConfigDB.getInstance()
						.isCheckboxEnabled((CheckboxProperty) accountDeactivateElem);
						logger.debug("SuiteDelegatingFilterProxy.doFilter: Checking Activation Element value "+ isAccountDeactivated);
						if(isAccountDeactivated){
							RequestDispatcher rd = request.getRequestDispatcher("/jsp/accountLockPage.jsp");
							rd.forward(request, response);
							return;
						}

		} catch (Exception e) {
			logger
					.error(
							"SuiteDelegatingFilterProxy.isredirectionEnabled is not properly configured or it is null/empty.",
							e);
		}

		// Unlike the SAML branch, no Exception session attribute is consulted here, so any
		// login-page hit with redirection enabled goes to /sso.
		if ((httpRequest.getRequestURI().indexOf("frameworklogin.jsp") > 0)
				&& (httpRequest.getRequestURI().indexOf("j_spring_security_logout") <= 0)
				&& isredirectionEnabled) {

			try {
				if (logger.isDebugEnabled()) {
					logger
							.debug("SuiteDelegatingFilterProxy.doFilter: Redirecting user to the IdP server for BLUE ID authentication");
				}
				final String urlToForward = ConfigurationManager.getInstance()
						.getProductBaseURL(IConfigurationManager.MANAGER_NAME)
						+ "/sso";

				httpResponse.sendRedirect(urlToForward);
			} catch (Exception e) {
				logger
						.error(
								"SuiteDelegatingFilterProxy.doFilter: Attempt to redirect user tothe IdP server for BLUE ID authentication failed, redirecting to SSO Error Page.",
								e);
				httpResponse.sendRedirect(SAMLUtil.getSSOErrorPageURL());
			}
			return;
		}

		
	}
	
	
	
		// Uses the servlet path, not the full URI. For example, /jsp/frameworklogin.jsp goes
		// straight to the chain, while /jsp/home.jsp goes through the delegated Spring security
		// filter.
		if (isProtectedUrl(httpRequest.getServletPath())) {

			if (logger.isTraceEnabled()) {
				logger
						.trace("SuiteDelegatingFilterProxy.doFilter: Protected URL, super.doFilter - "
								+ httpRequest.getServletPath());
			}
			super.doFilter(request, response, filterChain);

		} else {
			if (logger.isTraceEnabled()) {
				logger
						.trace("SuiteDelegatingFilterProxy.doFilter: unprotected URL, passing request to filter chain - "
								+ httpRequest.getServletPath());
			}
			filterChain.doFilter(request, response);
		}
	}

	protected final void initUnprotectedUrls() throws ServletException {
		final String defaultUrls = "/jsp/frameworklogin.jsp,"
				+ "/jsp/frameworklogout.jsp,"
				+ "/jsp/frameworkchangepwd.jsp,"
				+ "/jsp/frameworkerror.jsp,"
				+ "/jsp/licenseErrorPage.jsp,"
				+ "/jsp/invalidauthorization.jsp,"
				+ "/jsp/ntlmloginerror.jsp, "
				+ "/jsp/blank.jsp, " 
				+ "/jsp/errorPage.jsp, /jsp/ssoErrorPage.jsp, /jsp/help/help.jsp," +
				"/jsp/layouts/ACHelpPage.jsp, " +
				"/jsp/helpLink.jsp";
				
		// Comma-separated context init parameter appended to the defaults. For example,
		// "/jsp/a.jsp,/jsp/b.jsp" produces defaults + "," + that string, and a null or empty value
		// keeps only the defaults.
		final String appUnprotectedUrls = getServletContext().getInitParameter(
				"unprotectedUrls");

		String completeList;

		if ((appUnprotectedUrls != null) && !(appUnprotectedUrls.equals(""))) {
			completeList = defaultUrls + "," + appUnprotectedUrls;
		} else {
			completeList = defaultUrls;
		}
		
				
		// FilterUtils splits the combined string on commas into the list that isProtectedUrl
		// searches.
		unprotectedUrls = FilterUtils.getStringArrayList(completeList, ',');

		if (logger.isDebugEnabled()) {
			logger.debug("unprotected URLs: " + unprotectedUrls);
		}
	}

	/**
	 * Precondition: unprotectedUrls must already be built by initFilterBean, or contains throws
	 * NullPointerException. A null or unlisted path counts as protected.
	 */
	protected final boolean isProtectedUrl(String url) {
		boolean isProtected = true;
		if (unprotectedUrls.contains(url)) {
			isProtected = false;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("SuiteDelegatingFilterProxy.isProtectedUrl: URL= "
					+ url + " protected status= " + isProtected);
		}
		return isProtected;
	}

	/**
	 * Called once at filter initialisation. It builds the URL list only if it is not yet set and
	 * takes the LicenseManager singleton; for the platform it also starts CountService.
	 */
	@Override
	protected final void initFilterBean() throws ServletException {
		super.initFilterBean();
		if (unprotectedUrls == null) {
			if (logger.isDebugEnabled())
				logger.trace("SuiteDelegatingFilterProxy.initFilterBean : call initUnprotectedUrls");
			initUnprotectedUrls();
		}
		//Start the count service
		this.manager = LicenseManager.getInstance();
		
		if (getCurrentProduct() == ProductDetails.PRODUCTS.PLATFORM ) {
			logger.trace("Seems like platform, starting the Count services...");
			//start the count service only if it is platfom
			this.countService = CountService.getInstance();
			this.countService.startService();	
		}
		
	}
	
	@Override
	public void destroy() {
		
		super.destroy();
		//release the locks acquired by this host
		//if it is a platform application
		if (getCurrentProduct() == ProductDetails.PRODUCTS.PLATFORM ) {
			LockManager lockManager = LockManager.getInstance();
			if (lockManager != null) {
				logger.info("Releasing all the aquired locks");
				try {
					// Locks are keyed by the local host name. If the name cannot be resolved, the
					// failure is only logged and the locks stay held.
					lockManager.releaseAllAcquiredLocks(InetAddress.getLocalHost().getHostName());
				} catch (UnknownHostException e) {
					logger.error("unable to release locks aquired by the machine : " + e.getMessage());
				}	
			}
			
			
			
		}
	}

}
