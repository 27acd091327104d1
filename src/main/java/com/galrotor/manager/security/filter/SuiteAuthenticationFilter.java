package com.galrotor.manager.security.filter;

import com.galrotor.manager.audit.utils.AuditUtil;
import com.galrotor.manager.exceptions.AfcSecurityException;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.SuiteSecurityManager;
import com.galrotor.manager.utils.i18n.I18nUtility;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.filter.GenericFilterBean;

/**
 * This filter sets request attributes, session locale and user preferences, and fills in
 * USER_NAME_STRING before passing the request on. It never blocks the chain.
 */
public class SuiteAuthenticationFilter extends GenericFilterBean implements
		FrameworkFilterConstants, FrameworkFilterMessages {

	/*
	 * private class logger
	 */
	private static Logger logger = Logger
			.getLogger(SuiteAuthenticationFilter.class);

	/*
	 * The servlet context, set when the filter bean is initialized.
	 */
	ServletContext               servletContext  = null;
	public static final String   MANUAL_DESTROY  = "ManualDestroy";

	/**
	 * Init parameters: defaults, overridden by servlet context parameters.
	 */
	private HashMap<String, String> initParams;
	public static final String               ASSIGNED_PERMISSION = "AssignedPermission";
	/**
	 * The value stands as given and is not referenced in this class.
	 */
	public static final Long                 Deligated_Admin_Permission = -6007l;
	private String							 ignoreForSessionTimeoutUrls = null;
	/*
	 * Reads the init parameters and sets up the internal class variables.
	 */
	public void initFilterBean() throws ServletException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering SuiteAuthenticationFilter.init(config)...");
		}

		if (logger.isTraceEnabled()) {
			logger.trace("Entering SuiteAuthenticationFilter.init(config)...");
		}

		try {

			initParams = new HashMap<String, String>();
			// Defaults are loaded first, and servlet context parameters then override only the
			// four keys read below.
			getParameterDefaults(initParams);

			// Now try to override any of the default properties
			// retrieve the servlet context
			ServletContext context = getServletContext();
			this.servletContext = context;
			// applicationSeedName
			String appNameInAppContext = context.getInitParameter("applicationSeedName");
			if (appNameInAppContext != null) {
				initParams.put("applicationSeedName", appNameInAppContext);
			}

			// preferConfiguredLocale
			String preferConfiguredLocale = context.getInitParameter("preferConfiguredLocale");
			if (preferConfiguredLocale != null) {
				initParams.put("preferConfiguredLocale", preferConfiguredLocale);
			}

			// appSupportedLocales
			String appSupportedLocales = context.getInitParameter("appSupportedLocales");
			if (appSupportedLocales != null) {
				initParams.put("appSupportedLocales", appSupportedLocales);
			}

			// appDefaultLocale
			String appDefaultLocale = context.getInitParameter("appDefaultLocale");
			if (appDefaultLocale != null) {
				initParams.put("appDefaultLocale", appDefaultLocale);
			}

		} catch (Exception e) {
			// A failure here leaves initParams partly filled. Later lookups then return defaults
			// or null.
			e.printStackTrace();
		}
	}

	/*
	 * method of the Filter interface.
	 */
	public void doFilter(ServletRequest req, ServletResponse resp,
			FilterChain chain) throws IOException, ServletException {

		if (logger.isTraceEnabled()) {
			logger.trace("Entering SuiteAuthenticationFilter.doFilter(req, resp, chain)...");
		}

		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) resp;
		// getSession(false) does not create a session, so session may be null here.
		HttpSession session = request.getSession(false);

		// Set up the login attributes on the request
		setupRequest(request);
		
		//populate userPreferences 
		populateUserPreferences(session);
		
		//setup user locale
		setupUserLocale(request, session);

		// A valid requested session ID implies a session existed. The username is copied into the
		// session only once, on the first request after authentication.
		if (request.isRequestedSessionIdValid()) {
			Object setUserName = session.getAttribute("USER_NAME_STRING");
			if (setUserName == null) {
				SuiteSecurityManager instance = BaseSecurityManager.getInstance();
				AffiniumUser authenticatedAffiniumUser = instance.getAuthenticatedAffiniumUser();
				if (authenticatedAffiniumUser != null) {
					session.setAttribute( "USER_NAME_STRING", instance.getAuthenticatedUserName());
				}
			}
		}
		// The ThreadLocal locale is removed only after a normal return. If the chain throws, it
		// stays on the pooled thread.
		chain.doFilter(request, response);
		
		//Clean up Threadlocal locale
		I18nUtility.removeThreadLocal();
	}

	/**
	 * Populate User Preferences
	 * @param session
	 * @throws ServletException
	 */
	private void populateUserPreferences(HttpSession session) throws ServletException {
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		
		Object authenticatedPrincipal = authentication.getPrincipal();
		
		if (authenticatedPrincipal instanceof AffiniumUser) {
			AffiniumUser affiniumUser = (AffiniumUser) authenticatedPrincipal;
			// Preferences load only once per AffiniumUser, so the locale below is pushed into the
			// session only on that first pass.
			if (!affiniumUser.isUserPreferencesInitialized()) {
				try {
					//load user preferences
					affiniumUser.populateUserPreferences();
				} catch (AfcSecurityException afcSecurityException) {
					logger.error("Error in SuiteAuthenticationFilter.doFilter():" + afcSecurityException);
			        throw new ServletException(afcSecurityException);
				}
				
				// Boolean.valueOf accepts only "true" case-insensitively, and any other value
				// counts as false.
				if (initParams.containsKey("preferConfiguredLocale") && Boolean.valueOf(initParams.get("preferConfiguredLocale")) ) {
					String appName = initParams.get("applicationSeedName");
					
					SuiteSecurityManager instance = BaseSecurityManager.getInstance();
					//Set the application id
					affiniumUser.setApplicationId(instance.getApplicationIdByName(appName));
				}
				
				//set the I18nUtility locale from the user's locale
				Locale usrLocale = affiniumUser.getUserLocale();
				
				//If usrLocale is not null and it is in the supported locale list, set the usrLocale in 
				//the affiniumLocale session, otherwise log a warning
				if (usrLocale != null) {
					Collection<String> appSupportedLocaleSet = Collections.emptySet();;
					String appSupportedLocales = initParams.get("appSupportedLocales");
					if (appSupportedLocales != null) {
						// Entries are split on commas without trimming. For example, "en_US, fr"
						// yields " fr", which never matches.
						appSupportedLocaleSet = Arrays.asList(appSupportedLocales.split(","));
					}
					
					if (logger.isDebugEnabled()) {
						logger.debug("usrLocale.toString(): [" + usrLocale.toString() + "]");
						logger.debug("usrLocale.getLanguage(): [" + usrLocale.getLanguage() + "]");
						
					}
					
					// A locale is accepted if either its full form ("en_US") or its language alone
					// ("en") is listed. With no appSupportedLocales set, every locale is rejected
					// and only a warning is logged.
					if (!appSupportedLocaleSet.contains(usrLocale.toString())
							&& !appSupportedLocaleSet.contains(usrLocale.getLanguage())) {
						logger.warn("SuiteAuthenticationFilter.doFilter(): The user locale [" + usrLocale
								+ "] is not a supported locale [" + appSupportedLocales + "], please check the appSupportedLocales property in web.xml");
																
					} else {
						if (session != null) {
							session.setAttribute("AffiniumLocale", usrLocale);
						}
						I18nUtility.setLocale(usrLocale);
					}
					
				} 
			}
		}
		
	}
	
	/**
	 * Setup User Locale
	 * @param request
	 * @param session
	 */
	private void setupUserLocale(HttpServletRequest request, HttpSession session) {
		if (session != null) {
			Locale locale = (Locale) session.getAttribute("AffiniumLocale");
			// Runs only when no locale is stored yet. The result is saved, so the request or
			// default locale is chosen once per session.
			if (locale == null) {
				locale = request.getLocale();
				if (logger.isTraceEnabled()) {
					logger.trace("SuiteAuthenticationFilter.setupUserLocale(): Request locale: " + locale);
				}
				//Set to the web.xml default locale if preferConfiguredLocale
				if (initParams.containsKey("preferConfiguredLocale") && Boolean.valueOf(initParams.get("preferConfiguredLocale")) ) {
					String appDefaultLocale = initParams.get("appDefaultLocale");
					if (appDefaultLocale != null) {
						// When preferConfiguredLocale is true and appDefaultLocale is set, the
						// configured default overrides the browser's Accept-Language locale.
						locale = I18nUtility.getLocale(appDefaultLocale);
					}
				}
				if (logger.isTraceEnabled()) {
					logger.trace("SuiteAuthenticationFilter.setupUserLocale(): Setting user session to default locale: " + locale);
				}
				session.setAttribute("AffiniumLocale", locale);
			}

			if (logger.isTraceEnabled()) {
				logger.trace("SuiteAuthenticationFilter.setupUserLocale(): Setting the locale from user session: " + locale);
			}
			
			// With no session, the ThreadLocal locale is left unchanged for this request.
			I18nUtility.setLocale(locale);
		}
	}

	/*
	 * method of the Filter interface.
	 */
	public void destroy() {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering destroy()...");
		}
	}

	/*
	 * Get initialization parameter default values ...
	 * 
	 */
	private void getParameterDefaults(HashMap<String, String> map) {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering SuiteAuthenticationFilter.getParameterDefaults(" + map + ")...");
		}

		if (map != null) {
			map.put("applicationSeedName", "Campaign");
			map.put("encoding", "UTF-8");
			map.put("checkUserAuthorization", "true");
			map.put("applyUserPreferences", "false");
			map.put("indexPage", "/jsp/index.jsp");
			map.put("loginPage", "/jsp/frameworklogin.jsp");
			map.put("logoutPage", "/jsp/frameworklogout.jsp");
			map.put("targetFilterLifecycle", "true");
		}
	}

	/*
	 * Method to set up the current request. The request is put into
	 * "passthru" login mode, the context-relative target URL is stored under
	 * "logintarget", and the attributes "hostApplication",
	 * "checkUserAuthorization" and "com.galrotor.afc.applyUserPrefs" are set from
	 * the init parameters. The browser of the request is recorded for auditing.
	 */
	private void setupRequest(HttpServletRequest request) {

		if (logger.isTraceEnabled()) {
			logger.trace("Entering SuiteAuthenticationFilter.setupRequest(request)...");
		}
		// Every request is marked as a passthru login aimed at its own context-relative path.
		request.setAttribute("loginaction", "loginAction_passthru");
		
		// target URL relative to the context
		String targetUrl = FilterUtils.getContextRelativePath(request);
		request.setAttribute("logintarget", targetUrl);

		request.setAttribute("hostApplication", initParams.get("applicationSeedName"));
		request.setAttribute("checkUserAuthorization", initParams.get("checkUserAuthorization"));
		request.setAttribute("com.galrotor.afc.applyUserPrefs", initParams.get("applyUserPreferences"));

		// Get the Browser Information and setting it in AuditUtil
		String browser = StringEscapeUtils.escapeJavaScript(request.getHeader("User-Agent"));
		AuditUtil.setBrowser(browser);
	}

	/**
	 * @return the ignoreForSessionTimeoutUrls
	 */
	public String getIgnoreForSessionTimeoutUrls() {
		return ignoreForSessionTimeoutUrls;
	}

	/**
	 * @param ignoreForSessionTimeoutUrls the ignoreForSessionTimeoutUrls to set
	 */
	public void setIgnoreForSessionTimeoutUrls(String ignoreForSessionTimeoutUrls) {
		this.ignoreForSessionTimeoutUrls = ignoreForSessionTimeoutUrls;
	}
	
}
