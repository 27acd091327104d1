/*
 * Guards web requests with a JAAS login, letting through only paths on an unprotected-URL list or
 * sessions already marked as authenticated. init builds the parameter map (built-in defaults, then
 * filter init params, then the context's applicationSeedName) and the unprotected list. doFilter
 * rejects stale or URL-carried session IDs, fixes the session locale, then for protected paths
 * builds a fresh AffiniumLoginContext and calls authenticate. The outcome is recorded as request
 * attributes, which postProcessLogin turns into a forward, redirect, rendered response or chain
 * pass-through. The session attributes auth-n, AffiniumUser and the subject are set together on
 * first success and removed together on failure.
 */
package com.galrotor.afc.security.filter;

import com.galrotor.manager.security.filter.FilterUtils;
import com.galrotor.manager.security.filter.FrameworkFilterMessages;
import com.galrotor.manager.security.filter.FrameworkFilterConstants;
import com.galrotor.afc.exceptions.AfcSecurityException;
import com.galrotor.afc.exceptions.ChangePasswordFailedLoginException;
import com.galrotor.afc.security.AffiniumUser;
import com.galrotor.afc.security.AffiniumUserPrincipal;
import com.galrotor.afc.security.JaasFilterCallbackHandler;
import com.galrotor.afc.security.filter.securelogin.AffiniumLoginContext;
import com.galrotor.afc.utils.i18n.I18nUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;

public class AffiniumJaasFilter implements Filter, FrameworkFilterConstants,FrameworkFilterMessages {
	
	/**
	 * Keys read from _initParams for locale handling. They have no defaults, so each may be
	 * absent.
	 */
	protected static final String APP_SUPPORTED_LOCALES = "appSupportedLocales";
	protected static final String APP_DEFAULT_LOCALE = "appDefaultLocale";
	/**
	 * Read through Boolean.valueOf, so an absent value or anything but "true" (any case) counts as
	 * false.
	 */
	protected static final String PREFER_CONFIGURED_LOCALE = "preferConfiguredLocale";

	
	/**
	 * Built once in init and only read afterwards. Defaults put indexPage and logoutPage in before
	 * overrides, and doFilter reads them without null checks.
	 */
	private HashMap<String, String> _initParams;

	/**
	 * Servlet paths matched exactly by isProtectedUrl.
	 */
	private ArrayList<String> _unprotectedUrls;
	
	private Logger logger = Logger.getLogger(AffiniumJaasFilter.class);


	public void init(FilterConfig config) throws ServletException {

		logger.info("Entering init(config)...");

		// getAllAppenders lists only appenders attached to this logger itself, so a console
		// appender is added when none were attached directly.
		if (!logger.getAllAppenders().hasMoreElements()) {
			logger.addAppender(new ConsoleAppender());
		}
		
		_initParams = new HashMap<String, String>();
		
		// Defaults go in first so that the filter's own init params, copied next, replace them.
		getParameterDefaults(_initParams);
		_initParams.putAll( FilterUtils.getInitParamMap(config) );
		
		// A context-wide applicationSeedName overrides both the default and the filter init param.
		String appNameInAppContext = config.getServletContext().getInitParameter("applicationSeedName"); 
		if (appNameInAppContext != null) {
			_initParams.put("applicationSeedName", appNameInAppContext);
		}

		String appUnprotectedUrls = _initParams.get("unprotectedUrls");
		String completeList;

		// An empty string is treated the same as an absent parameter.
		if (appUnprotectedUrls != null && !appUnprotectedUrls.equals("")) {
			completeList = "/jsp/frameworklogin.jsp,/jsp/frameworklogout.jsp,/jsp/frameworkchangepwd.jsp,/jsp/frameworkerror.jsp,/jsp/invalidauthorization.jsp,/jsp/ntlmloginerror.jsp,/jsp/jaasError.jsp,"
					+ appUnprotectedUrls;
		} else {
			completeList = "/jsp/frameworklogin.jsp,/jsp/frameworklogout.jsp,/jsp/frameworkchangepwd.jsp,/jsp/frameworkerror.jsp,/jsp/invalidauthorization.jsp,/jsp/ntlmloginerror.jsp,/jsp/jaasError.jsp";
		}

		// The seven built-in framework pages are always unprotected. With unprotectedUrls
		// "/a.jsp,/b.jsp" the list becomes those seven plus the two entries.
		_unprotectedUrls = FilterUtils.getStringArrayList(completeList, ',');
		logger.debug("unprotected URLs: " + _unprotectedUrls);
		
		// Only the call's effect matters here; the returned instance is discarded.
		LoginPagesGUIKeys.getInstance();

		
	}

	public void doFilter(ServletRequest req, ServletResponse resp,
			FilterChain chain) throws IOException, ServletException {

		if (logger.isTraceEnabled()) {
			logger.trace("Entering doFilter(req, resp, chain)...");
		}

		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) resp;

		boolean isProtected = true;
		boolean handleNtlmPost = false;
		String loginMode = null;

		logger.debug("application name: "
				+ _initParams
						.get("applicationSeedName"));
		logger.debug("Filtering request"
				+ FilterUtils.getFullRequestURI(request));

		AffiniumLoginContext loginCtx = null;

		isProtected = isProtectedUrl(request.getServletPath());

		// Default action: postProcessLogin passes the request down the chain unless a later branch
		// replaces this.
		request.setAttribute("loginaction",
				"loginAction_passthru");

		/* handle invalid session ID */
		
		HttpSession session = request.getSession();
		// The getSession call above creates a session if none exists. The login-page test is a
		// case-insensitive substring match, so "/ctx/JSP/Index.jsp?x=1" matches "/jsp/index.jsp".
		boolean isLoginPage = request.getRequestURI().toLowerCase().indexOf(_initParams.get("indexPage").toLowerCase()) >= 0;
		// True when the client sent an ID that the container no longer recognises.
		boolean hasExpiredSessionId = request.getRequestedSessionId() != null
				&& !request.isRequestedSessionIdValid();

		// A stale ID on a protected page other than the index page is sent to the logout page. On
		// the index page it falls through so a new login can start.
		if (hasExpiredSessionId && isProtected) {
			logger.debug("Session expired");

			if (!isLoginPage) {
				request.getRequestDispatcher(
						_initParams.get("logoutPage")).forward(request,
						response);
				return;
			}
		}

		// Applies whether or not the path is protected: an index-page request carrying its session
		// ID in the URL always goes to the logout page.
		if (isLoginPage && request.isRequestedSessionIdFromURL()) {
			logger.warn("Session ID shouldn't be specified in URL");
			request.getRequestDispatcher(_initParams.get("logoutPage"))
					.forward(request, response);
			return;

		}

		/* set session locale */
		Locale locale = (Locale) session.getAttribute("AffiniumLocale");
		logger.debug("doFilter(): session's locale: " + locale);
		// The locale is chosen once per session. It is the browser locale, replaced by
		// appDefaultLocale only when preferConfiguredLocale is true and that key is set.
		if (locale == null) {
			// BrowserLocale
			locale = request.getLocale();

			if (Boolean.valueOf(_initParams.get(PREFER_CONFIGURED_LOCALE))) {
				// Default
				String appDefaultLocale = _initParams.get(APP_DEFAULT_LOCALE);
				if (appDefaultLocale != null) {
					locale = I18nUtility.getLocale(appDefaultLocale);
				}
			}
			logger.debug("doFilter(): Setting session's locale: " + locale);
			session.setAttribute("AffiniumLocale", locale);
		}
		// Set on each request before any message lookup, so the login-failed text built later uses
		// this locale.
		I18nUtility.setLocale(locale);

		/* setup and initialize the login context */
		if (isProtected) {

			// Set only by a context-setup failure. A non-null value skips authentication and
			// renders the configError response.
			Exception caught = null;
			try {
				loginCtx = newALSContext();
				loginCtx.initContext(request, response);
				loginMode = FilterUtils.getCurrentLoginMode();
			} catch (AfcSecurityException ase) {
				caught = ase;
				logger.error("error initializing login context");
			} catch (RuntimeException re) {
				String exceptionClassName = re.getClass().getName();
				// Only runtime exceptions whose class name contains "com.galrotor" become a config
				// error. For example, a NullPointerException is rethrown to the container.
				if (exceptionClassName.indexOf("com.galrotor") < 0) {
					throw re;
				}
				caught = re;
				logger.error("Unica generated RunTimeException detected: "
						+ exceptionClassName);

			}
			if (caught != null) {
				logger.debug("Stack Trace\n", caught);
				// getResponse with loginpage "configError" makes postProcessLogin render that
				// named response and flush.
				request.setAttribute("errorMessage", "Login Failed");
				request.setAttribute("loginaction",
						"loginAction_getResponse");
				request.setAttribute("loginpage", "configError");
				request.setAttribute("filterException", caught);
				postProcessLogin(request, response, chain);
				return;
			}

			/* if auth-n token exists in session, short-circuit the login process */
			String authN_tok = (String) request.getSession().getAttribute(
					"auth-n");

			boolean ntlmPostHandled = false;
			String ntlmPostHandledStr = (String) request
					.getAttribute("ntlmPostHandled");
			// A request attribute of "true" marks a Windows-mode POST as already handled, so it is
			// not treated as a new NTLM post.
			if (ntlmPostHandledStr != null
					&& ntlmPostHandledStr
							.equals("true")) {
				ntlmPostHandled = true;
			}

			if (loginMode.startsWith("windows")
					&& request.getMethod().equalsIgnoreCase("POST")
					&& !ntlmPostHandled) {
				handleNtlmPost = true;
			}

			// Authentication runs when the session lacks auth-n="true", on an unhandled
			// Windows-mode POST, or while the context is in the testCreds state. Otherwise the
			// request goes straight down the chain.
			if (authN_tok == null
					|| !authN_tok.equals("true")
					|| handleNtlmPost
					|| loginCtx.getCurrentState().getStateName()
							.equals("filter.state.testCreds")) {
				
				// Built before the attempt so that every failure branch below can use the same
				// localized text.
				String loginFailedMessage = I18nUtility.createMsg("afc.loginfiltergui.text.loginFailed", "resourcebundles/com/galrotor/afc/security/filter/login_pages").toString();

				Subject subject = null;

				logger.debug("authenticating request");
				try {
					subject = authenticate(request, response, loginCtx);
					// Uses the first AffiniumUserPrincipal in the subject; the code expects the
					// login to have added at least one.
					AffiniumUser usr = subject
							.getPrincipals(AffiniumUserPrincipal.class)
							.iterator().next().getAffiniumUser();

					logger.debug("request authentication successful");

					request.setAttribute("loginaction",
							"loginAction_passthru");

					// Session attributes are written only on a first login. Re-authentication for
					// an NTLM POST or testCreds keeps the existing ones.
					if (authN_tok == null
							|| !authN_tok.equals("true")) {
						session.setAttribute("auth-n",
								"true");
						session.setAttribute("AffiniumUser", usr);
						session.setAttribute("com.galrotor.afc.security.subject",
								subject);
						
						logger.info("User: " + usr.getProperty("userLogin") + " logged in");
						
						// For example, a user locale fr_CA with appSupportedLocales "en,fr"
						// matches through its language "fr". If the property is absent, the set
						// stays empty, nothing matches and only the warning is logged.
						if (Boolean.valueOf(_initParams.get(PREFER_CONFIGURED_LOCALE))) {
			                if (!usr.isUserPrefsInitialized()){
			                    // The userId property is parsed as a number. A parse failure ends
			                    // up in the general Exception handler below as a failed login.
			                    usr.populateUserPreferences(new Long(usr.getProperty("userId")));
			                }
			                Locale usrLocale = usr.getLocale();
			                logger.debug("doFilter(): user locale: " + usrLocale);  
			                if (usrLocale != null){
			                    Collection<String> appSupportedLocaleSet = Collections.emptySet();
			                    String appSupportedLocales = _initParams.get(APP_SUPPORTED_LOCALES);
			                    logger.debug("doFilter(): supported locales: " + appSupportedLocales);
			                    if (appSupportedLocales != null){
			                        appSupportedLocaleSet = Arrays.asList(appSupportedLocales.split(","));
			                        logger.debug("doFilter(): supported locales set: " + appSupportedLocaleSet);
			                    }
			                    logger.debug("usrLocale.toString(): [" + usrLocale.toString()+"]");
			                    logger.debug("usrLocale.getLanguage(): [" + usrLocale.getLanguage()+"]");
			                    if (appSupportedLocaleSet.contains(usrLocale.toString()) || appSupportedLocaleSet.contains(usrLocale.getLanguage())) {
			                        session.setAttribute("AffiniumLocale", usrLocale);
			                        I18nUtility.setLocale(usrLocale);
			                        
			                    } else {
			                    	logger.warn("AffiniumJaasFilter.doFilter(): The user locale ["+ usrLocale + "] is not a supported locale [" + appSupportedLocales + "], please check the "+APP_SUPPORTED_LOCALES+ " property in web.xml");
			                    	
			                    }
			                }
			            } 
						
						
					}
				} catch (ChangePasswordFailedLoginException cpfle) {

					// Caught ahead of the broader login exceptions so it gets its own handling.
					// Unless this is an NTLM POST, the login state is cleared and the exception's
					// message becomes errorMessage. loginaction is not changed here.
					if (!handleNtlmPost) {
						request.getSession().removeAttribute(
								"auth-n");
						request.getSession().removeAttribute(
								"AffiniumUser");
						request.getSession().removeAttribute(
								"com.galrotor.afc.security.subject");

						request.setAttribute("errorMessage",
								cpfle.getMessage());
						if (!cpfle.getMessage().equals(""))
							logger.info(cpfle.getMessage());
					}
				} catch (FailedLoginException fle) {

					/*
					 * if this is a NTLM POST request, don't alter the login
					 * response
					 */
					if (!handleNtlmPost) {
						request.getSession().removeAttribute(
								"auth-n");
						request.getSession().removeAttribute(
								"AffiniumUser");
						request.getSession().removeAttribute(
								"com.galrotor.afc.security.subject");

						/*
						 * retrieve failed login message from the login context
						 */
						String stateStr = loginCtx.getCurrentState()
								.getStateName();
						String stateErrMsg = (String) loginCtx
								.getContextParam("unica.afc.security.ctx.errorMsg");

						// Expired credentials show the state's own error message. Otherwise a
						// non-empty exception message is logged and the generic localized text is
						// shown, while an empty one is shown as is.
						if (stateStr.equals("filter.state.credsExpired")) {
							request.setAttribute("errorMessage",
									stateErrMsg);
						} else {
							if (!fle.getMessage().equals("")) {
								logger.info("login failed, "
										+ fle.getMessage());
								request.setAttribute("errorMessage",
										loginFailedMessage);
							} else {
								request.setAttribute("errorMessage",
										fle.getMessage());
							}
						}

					}

				} catch (LoginException le) {

					/* check if this is a state context login exception */
					String ctxAction = (String) loginCtx
							.getContextParam("unica.afc.security.ctx.updStatus");
					// A non-null update status means the context stopped on purpose to return a
					// page rather than failing. Only the "return" status sets loginpage to the
					// target URL; in the HTTPS-redirect state it also switches the action to
					// redirect.
					if (ctxAction != null) {
						if (ctxAction.equals("unica.afc.security.ctx.status.return")) {
							String newUrl = (String) loginCtx
									.getContextParam("unica.afc.security.ctx.targetUrl");
							String state = loginCtx.getCurrentState()
									.getStateName();
							if (state.equals("filter.state.redirectToHttpsUrl")) {
								request.setAttribute("loginaction",
										"loginAction_redirect");
							}
							request.setAttribute("loginpage",
									newUrl);
						}
						/* regular login failure */
					} else {
						// Any other LoginException clears the session login state and renders
						// configError.
						logger.error("login failed");
						logger.debug("Stack Trace\n", le);

						request.getSession().removeAttribute(
								"auth-n");
						request.getSession().removeAttribute(
								"AffiniumUser");
						request.getSession().removeAttribute(
								"com.galrotor.afc.security.subject");

						request.setAttribute("errorMessage",
								loginFailedMessage);
						request.setAttribute("loginaction",
								"loginAction_getResponse");
						request.setAttribute("loginpage",
								"configError");
						request.setAttribute("filterException", le);
					}
				} catch (Exception e) {
					logger.error("login failed");
					logger.debug("Stack Trace\n", e);

					request.getSession().removeAttribute(
							"auth-n");
					request.getSession()
							.removeAttribute("AffiniumUser");
					request.getSession().removeAttribute(
							"com.galrotor.afc.security.subject");

					request.setAttribute("errorMessage",
							loginFailedMessage);

					request.setAttribute("loginaction",
							"loginAction_getResponse");
					request.setAttribute("loginpage",
							"configError");
					request.setAttribute("filterException", e);
				}
				// Every authentication path, successful or not, ends here and returns, so the
				// chain call at the end of the method is not reached twice.
				postProcessLogin(request, response, chain);
				return;
			} else {
				logger.debug("authenticated user already in session, passing request to filter chain");
			}

		} else {
			logger.debug("unprotected URL, passing request to filter chain");
		}

		chain.doFilter(request, response);

	}

	/**
	 * Publishes the request attributes the login needs, then wraps the request, response and
	 * context in a callback handler. It runs a JAAS LoginContext under the name returned by
	 * FilterUtils.getCurrentLoginContext, using the JVM's global JAAS configuration. A failed
	 * login surfaces as a LoginException subtype, so the subject is returned only on success.
	 */
	private Subject authenticate(HttpServletRequest req,
			HttpServletResponse resp, AffiniumLoginContext ctx)
			throws LoginException, AfcSecurityException {

		if (logger.isTraceEnabled()) {
			logger.trace("Entering authenticate(req, resp, ctx)...");
		}

		setupRequest(req);
		JaasFilterCallbackHandler cbh = new JaasFilterCallbackHandler(req, resp,
				ctx);

		LoginContext lc = null;

		String loginModule = FilterUtils.getCurrentLoginContext();

		logger.info("Loading Login Module: " + loginModule);
		logger.debug("Global JAAS config: "
				+ System.getProperty("java.security.auth.login.config"));

		lc = new LoginContext(loginModule, cbh);
		lc.login();

		return lc.getSubject();
	}

	/**
	 * Holds no resources to release; it only logs entry at trace level.
	 */
	public void destroy() {

		if (logger.isTraceEnabled()) {
			logger.trace("Entering destroy()...");
		}

	}

	/**
	 * Fills the built-in defaults that init later overrides with configured values. A null map is
	 * left alone.
	 */
	private void getParameterDefaults(HashMap<String, String> map) {

		if (logger.isTraceEnabled()) {
			logger.trace("Entering getParameterDefaults(" + map + ")...");
		}

		if (map != null) {
			map.put("JaasLoginModule", "unica.ASMLogin" );
			map.put("applicationSeedName", "Campaign");
			map.put("encoding", "UTF-8");
			map.put(
					"checkUserAuthorization",
					"true");
			map.put("applyUserPreferences",
					"false");
			map.put("indexPage", "/jsp/index.jsp");
			map.put("loginPage", "/jsp/frameworklogin.jsp");
			map.put("logoutPage", "/jsp/frameworklogout.jsp");
		}
	}

	/**
	 * The match is exact and case-sensitive via List.contains. For example,
	 * "/jsp/frameworklogin.jsp" is unprotected but "/jsp/FrameworkLogin.jsp" is protected.
	 */
	private boolean isProtectedUrl(String url) {

		if (_unprotectedUrls.contains(url))
			return false;

		return true;
	}

	/**
	 * Copies the target path, host application, authorization flag, current login-mode params and
	 * user-preference flag into request attributes. This runs before the callback handler that
	 * receives the request is built.
	 */
	private void setupRequest(HttpServletRequest request)
			throws AfcSecurityException {

		if (logger.isTraceEnabled()) {
			logger.trace("Entering setupRequest(request)...");
		}

		String targetUrl = FilterUtils.getContextRelativePath(request);
		HashMap<String, String> moduleParams = FilterUtils
				.getCurrentLoginModeParams();

		request.setAttribute("logintarget", targetUrl);
		request.setAttribute(
				"hostApplication",
				_initParams.get("applicationSeedName"));
		request.setAttribute("checkUserAuthorization",
				_initParams.get("checkUserAuthorization"));

		request.setAttribute("moduleParams", moduleParams);
		request.setAttribute(
				"com.galrotor.afc.applyUserPrefs",
				_initParams.get("applyUserPreferences"));

	}

	/**
	 * Dispatches on the loginaction attribute: forward to loginpage, return with nothing more,
	 * pass down the chain, render the response named by loginpage, or redirect to loginpage. Any
	 * other value renders configError. The render and redirect branches flush the response.
	 */
	private void postProcessLogin(HttpServletRequest request,
			HttpServletResponse response, FilterChain chain)
			throws IOException, ServletException {

		if (logger.isTraceEnabled()) {
			logger.trace("Entering postProcessLogin(request, response, chain)...");
		}

		String action = (String) request.getAttribute("loginaction");

		if (action.equals("loginAction_forward")) {
			String forwardPage = (String) request
					.getAttribute("loginpage");
			logger.debug("forwarding request to: " + forwardPage);
			request.getRequestDispatcher(forwardPage).forward(request, response);
			return;
		} else if (action.equals("loginAction_return")) {
			logger.debug("returning response");
			return;
		} else if (action.equals("loginAction_passthru")) {
			logger.debug("passing request to filter chain");
			chain.doFilter(request, response);
			return;
		} else if (action.equals("loginAction_getResponse")) {
			String responseStr = (String) request
					.getAttribute("loginpage");

			logger.debug("returning response: " + responseStr);
			ResponseUtils.getResponse(responseStr, request, response, null);
			response.flushBuffer();
			return;
		} else if (action.equals("loginAction_redirect")) {
			String redirectUrl = (String) request
					.getAttribute("loginpage");
			logger.debug("redirecting to URL: " + redirectUrl);
			response.sendRedirect(redirectUrl);
			response.flushBuffer();
			return;
		} else {
			logger.debug("returning configuration error page");
			ResponseUtils.getResponse("configError", request,
					response, null);
			response.flushBuffer();
			return;
		}

	}

	/**
	 * Builds a fresh login context for each protected request from every property of the
	 * FilterConfiguration for applicationSeedName. The properties are copied into an Object-valued
	 * map for the constructor.
	 */
	private AffiniumLoginContext newALSContext() throws AfcSecurityException {

		if (logger.isTraceEnabled()) {
			logger.trace("Entering newALSContext()...");
		}

		String appType = _initParams
				.get("applicationSeedName");

		Map<String, String> filterConfig =   com.galrotor.afc.security.filter.FilterConfiguration.getInstance(appType).getAllProperties();

		HashMap<String, Object> options = new HashMap<String, Object>(
				filterConfig);

		return new AffiniumLoginContext(options);
	}
	
	
}
