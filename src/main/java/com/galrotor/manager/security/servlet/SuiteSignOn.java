/*
 * Turns a requested target URL into a suite sign-on page. doGet delegates to doPost, which decides
 * whether the target is local (its path lies under this application's context path) or belongs to
 * another suite product. Absolute targets are checked with startsWithBaseUrl against the installed
 * applications' server URLs or a comma-separated system-property list. A sign-on redirect URL is
 * then built and parts of it are copied into request attributes. Finally the request is forwarded
 * to /jsp/sso_poster.jsp, which reads those attributes.
 */
package com.galrotor.manager.security.servlet;

import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.InstalledApplication;
import com.galrotor.manager.exceptions.BaseCheckedException;
import com.galrotor.manager.exceptions.InvalidRequestException;
import com.galrotor.manager.security.AffiniumApplication;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.BaseSecurityManager;

import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Signs on the user to a designated suite application using generated security
 * token.
 */
public class SuiteSignOn extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(SuiteSignOn.class.getName());
	public static final String SUITE_SIGN_ON_RELATIVE_URL = "suiteSignOn";
	public static final String SUITE_SIGN_ON_TARGET_URL_PARAM = "target";
	public static final String SUITE_SIGN_ON_PRODUCT_PARAM = "product";
	/**
	 * Query parameter that carries the servlet session id on the redirect URL; the same name is
	 * used for the request attribute read back from it.
	 */
	public static final String SUITE_SIGN_ON_SESSION_ID = "sso_sessionid";
	public static final String DASHBOARD_URL = "/dashboard";
	/**
	 * Key looked up in the redirect URL's query string; its decoded, JavaScript-escaped value
	 * becomes a request attribute under the same name.
	 */
	public static final String DASHBOARD_REQUEST_USERNAME = "sso_username";
	/**
	 * System property holding comma-separated base URLs that are accepted as absolute targets when
	 * no installed application's server URL matches.
	 */
	private static final String SUITE_SIGN_ON_URL_LIST = "sso_url_whitelist";
	private static final String SUITE_SIGN_ON_URL_LIST_SEPARATOR = ",";
	private static final String DASHBOARD_PSEUDO_APP_NAME = "Dashboard";
	private static final String JOURNEY = "Journey";
	/**
	 * When true, the Dashboard pseudo-app takes the Manager application's rendering mode in
	 * isStandardModeTarget; when false it would always count as standard mode.
	 */
	private static final boolean DASHBOARD_INHERITS_PLATFORM_MODE = true;

	public static final String BIRT_REPORT_PARAM_USERID = "userid";
	public static final String BIRT_REPORT_PARAM_LOCALE = "__locale";

	/**
	 * Substrings matched against the decoded target by isSkipTarget; any hit sets the "skip"
	 * attribute to true.
	 */
	private static String[] skipTargets = new String[] { "spss_sign_on", "/coremetrics/cm_sso.jsp" };

	/**
	 * Responds to an HTTP get request.
	 * 
	 * @param request
	 *            the HTTP request object containing the request parameters.
	 * @param response
	 *            the HTTP response object to which the results of the request
	 *            should be written.
	 * @throws ServletException
	 * @throws IOException
	 */
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering SuiteSignOn.doGet(request, response)...");
		}
		this.doPost(request, response);
	}

	/**
	 * Responds to an HTTP post request. A sign on URL for the requested suite
	 * application is built for the current user and the request is forwarded
	 * to the sign on poster page.
	 * 
	 * @param request
	 *            the HTTP request object containing the request parameters.
	 * @param response
	 *            the HTTP response object to which the results of the request
	 *            should be written.
	 * @throws ServletException
	 * @throws IOException
	 */
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering SuiteSignOn.doPost(request, response)...");
		}
		// These headers keep the page carrying sign-on values out of browser and proxy caches.
		response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, private");
		response.setHeader("Pragma", "no-cache");
		response.setDateHeader("Expires", 0);

		// The target parameter must be present, because trim on a missing (null) parameter throws
		// a NullPointerException.
		String targetUrl = request.getParameter(SUITE_SIGN_ON_TARGET_URL_PARAM).trim();
		String pUserId = request.getParameter(BIRT_REPORT_PARAM_USERID);
		String plocale = request.getParameter(BIRT_REPORT_PARAM_LOCALE);

		/*
		 * Append locale and userid query params to targetURL to be passed to
		 * hidden form sso_poster.jsp as redirectURL
		 */
		if (null != pUserId) {
			// Userid and locale are joined with '&', so they extend a query string the target
			// already carries; for example "report?x=1" with userid u becomes
			// "report?x=1&userid=u".
			targetUrl = targetUrl + "&" + BIRT_REPORT_PARAM_USERID + "=" + pUserId.trim();
		}
		if (null != plocale) {
			targetUrl = targetUrl + "&" + BIRT_REPORT_PARAM_LOCALE + "=" + plocale.trim().toLowerCase();
		}

		String redirectUrl = "EXCEPTION";
		// Starts as the raw target and is replaced by an absolute product URL for relative
		// targets. It feeds both refresh URLs and the sso_param attribute.
		String formPostUrl = targetUrl;
		boolean isLocalRedirect = false;
		boolean isDashboard = false;
		String currentAppContextPath = request.getContextPath();

		// Decoding lets the path and validation checks see an encoded form such as "%2Fmanager" as
		// "/manager".
		String targetUrlDecoded = URLDecoder.decode(targetUrl, "UTF-8");
		String targetPathDecoded = targetUrlDecoded;

		// Mode check is skipped for portlet and popup requests
		boolean modeCheckRequired = !Boolean.valueOf(request.getParameter("emm_portlet_mode"))
				&& !Boolean.valueOf(request.getParameter("is_popup"));

		int protocolIndex = targetUrlDecoded.indexOf("//");
		if (protocolIndex >= 0) {
			URL targetUrlDecodedObject = new URL(targetUrlDecoded);
			targetPathDecoded = targetUrlDecodedObject.getPath();
		}

		String targetProduct = null;
		// With a root context path "" every path passes startsWith, so every target is treated as
		// local.
		if (!targetPathDecoded.startsWith(currentAppContextPath)) {
			try {
				AffiniumApplication affiniumApplication = new AffiniumApplication(BaseSecurityManager.MANAGER_APP_NAME);
				AffiniumUser currentUser = BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser();

				// Check for product.
				targetProduct = request.getParameter(SUITE_SIGN_ON_PRODUCT_PARAM);
				// Without a product parameter the Manager application name is assumed.
				if (targetProduct == null) {
					targetProduct = BaseSecurityManager.MANAGER_APP_NAME;
				}

				// Use the product to formulate the sign on URL, if target URL
				// is not starting
				// with http:// or https://
				if (targetUrl.toLowerCase().startsWith("http:") || targetUrl.toLowerCase().startsWith("https:")) {
					logger.debug("Validating the decoded target url: " + targetUrlDecoded);
					// Both the decoded and the raw form must pass, because the raw form is what
					// goes into the sign-on URL while the decoded form picks the product.
					if (!this.isvalidTargetURL(targetUrlDecoded) || !this.isvalidTargetURL(targetUrl)) {
						logger.error("Invalid SuiteSignOn target URL: " + targetUrlDecoded + ". Redirecting to Incorrect url errorpage.");
						throw InvalidRequestException.invalidClientRequest(targetUrlDecoded);
					} else {
						logger.debug("Valid URL found in isvalidTargetURL() method...Proceeding to form redirectURL...");
						targetProduct = getApplicationForAbsoluteUrl(targetUrlDecoded);
						// A Journey target turns off the mode check on the poster page.
						if ((null != targetProduct) && (targetProduct.equalsIgnoreCase(JOURNEY))) {
							modeCheckRequired = false;
						}
						redirectUrl = affiniumApplication.getAffiniumSignOnUrlFullPath(currentUser, targetProduct, targetUrl);
					}
				} else {
					redirectUrl = affiniumApplication.getAffiniumSignOnUrl(currentUser, targetProduct, targetUrl);
					formPostUrl = ConfigurationManager.getInstance().getProductBaseURL(targetProduct) + "/" + targetUrl;
				}

				// If session exists, append its id to the redirect URL
				HttpSession session = request.getSession(false);
				if (session != null) {
					String appendChar = "?";
					if (redirectUrl.indexOf('?') >= 0) {
						appendChar = "&";
					}
					redirectUrl += appendChar + SUITE_SIGN_ON_SESSION_ID + "=" + session.getId();
				}
			} catch (Exception e) {
				logger.error("Exception in SuiteSignOn.doPost(), cause: ",e);
				throw new ServletException(e);
			}
		} else {
			logger.debug("Now validating the Manager application URL with the incoming request URL for security purpose...");
			String platformURL = ConfigurationManager.getInstance().getProductBaseURL(ApplicationEnum.Manager.getAppName());
			logger.debug("Configured Platform URL: " + platformURL);
			// An absolute local target must begin at the configured Manager base URL. When that
			// URL is empty the check is skipped, and this exception is not wrapped.
			if (targetUrl.toLowerCase().startsWith("http:") || targetUrl.toLowerCase().startsWith("https:")) {
				if (StringUtils.isNotEmpty(platformURL) && !startsWithBaseUrl(targetUrl, platformURL)) {
					logger.error("Invalid SuiteSignOn target URL: " + targetUrl + ". Redirecting to Incorrect url errorPage.");
					throw InvalidRequestException.invalidClientRequest(targetUrlDecoded);
				}
			}
			/*
			 * Local redirect: the target path starts with the current
			 * application's context path.
			 */
			redirectUrl = targetUrl;
			isLocalRedirect = true;
			// For local targets the product comes from the servlet context init parameter
			// applicationSeedName.
			targetProduct = getServletContext().getInitParameter("applicationSeedName");
			// Dashboard means the Manager seed plus a path under context + "/dashboard/"; with
			// context "/manager" that prefix is "/manager/dashboard/".
			if (BaseSecurityManager.MANAGER_APP_NAME.equalsIgnoreCase(targetProduct) && targetPathDecoded.startsWith(currentAppContextPath + DASHBOARD_URL + "/")) {
				isDashboard = true;

				// If target URL doesn't contains http:// or https://
				// Forming it
				if (!(targetUrl.toLowerCase().startsWith("http:") || targetUrl.toLowerCase().startsWith("https:"))) {
					formPostUrl = ConfigurationManager.getInstance().getProductBaseURL(targetProduct) + "/" + targetUrl;
				}
				targetProduct = DASHBOARD_PSEUDO_APP_NAME;
			} else {
				redirectUrl = targetUrl;
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("SuiteSignOn.doPost(): redirectUrl: " + redirectUrl);
		}

		request.setAttribute("perform_mode_check", modeCheckRequired);
		// A null targetProduct is treated as non-standard mode. Otherwise isStandardModeTarget passes
		// it to ApplicationEnum.valueOf, which throws on a name that is not an enum constant.
		request.setAttribute("std_mode_target", isStandardModeTarget(targetProduct));
		// Both refresh URLs are built so the poster page can use either one, whatever
		// std_mode_target says.
		request.setAttribute("std_mode_refresh_url", createRedirectUrl(true, formPostUrl));
		request.setAttribute("non_std_mode_refresh_url", createRedirectUrl(false, formPostUrl));
		request.setAttribute("skip", isSkipTarget(targetUrlDecoded));
		// escapeJavaScript makes the value usable inside a JavaScript string literal.
		request.setAttribute("sso_param", StringEscapeUtils.escapeJavaScript(formPostUrl));
		request.setAttribute("isLocalRedirect", isLocalRedirect);
		logger.trace("SuiteSignOn: isLocalRedirect : " + isLocalRedirect);
		// Only non-local redirects carry sign-on values to extract. If redirectUrl has no '?',
		// indexOf returns -1 and the whole URL is parsed as the query.
		if (!isLocalRedirect) {
			logger.trace("SuiteSignOn: getting query string from redirectURL : " + redirectUrl);
			String query_string = redirectUrl.substring(redirectUrl.indexOf('?') + 1);
			Hashtable<String, String> params = getParsedParams(query_string);
			String val = params.get(DASHBOARD_REQUEST_USERNAME);
			String decoded_userName = URLDecoder.decode(val, "UTF-8");
			logger.trace("SuiteSignOn.doPost() : Decoded " + DASHBOARD_REQUEST_USERNAME + "=" + decoded_userName);
			request.setAttribute(DASHBOARD_REQUEST_USERNAME, StringEscapeUtils.escapeJavaScript(decoded_userName));

			// The token attribute is set only when the token is non-empty.
			val = params.get("sso_token");
			if ((val != null) && (val.length() > 0)) {
				request.setAttribute("sso_token", StringEscapeUtils.escapeJavaScript(val));
			}

			val = params.get(SUITE_SIGN_ON_SESSION_ID);
			// This attribute is set whatever the value, so it is null when no session existed,
			// since escapeJavaScript returns null for null.
			request.setAttribute(SUITE_SIGN_ON_SESSION_ID, StringEscapeUtils.escapeJavaScript(val));
		}

		RequestDispatcher rd = getServletContext().getRequestDispatcher("/jsp/sso_poster.jsp");
		rd.forward(request, response);
	}

	/**
	 * Splits on '&' and cuts each pair at its first '='. Pairs with no '=' or an empty value are
	 * dropped, a later duplicate key overwrites an earlier one, and values stay URL-encoded; for
	 * example "a=1&b=&c=x=y" yields a=1 and c=x=y.
	 */
	private Hashtable<String, String> getParsedParams(String queryString) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		logger.trace("Received query string as [" + queryString + "]");

		String[] keyVals = queryString.split("&");
		for (String keyVal : keyVals) {
			int eqCharIndex = keyVal.indexOf('=');
			if ((eqCharIndex >= 0) && (eqCharIndex < (keyVal.length() - 1))) {
				String key = keyVal.substring(0, eqCharIndex);
				String val = keyVal.substring(eqCharIndex + 1);
				logger.trace("Putting key, value pair as [" + key + "=" + val + "]");
				params.put(key, val);
			}
		}
		return params;
	}

	/**
	 * Finds the installed application whose server URL the target URL starts
	 * with.
	 * 
	 * @param targetUrl
	 * @return the application name, or null if none matches
	 * @throws BaseCheckedException
	 */
	private String getApplicationForAbsoluteUrl(String targetUrl) throws BaseCheckedException {
		// The first installed application, in list order, whose server URL is a base of the target
		// wins. A blank target or no match returns null.
		String app = null;
		if (StringUtils.isNotBlank(targetUrl)) {
			List<InstalledApplication> installedAppList = ConfigurationManager.getInstance().getInstalledApplicationsList();
			logger.debug("InstalledApplicationList: " + installedAppList);
			for (InstalledApplication installedApplication : installedAppList) {
				// compare the suite specified targetUrl with application urls
				String appServerURL = installedApplication.getServerURL();
				if (logger.isDebugEnabled()) {
					logger.debug("In loop...Application server URL of installed application: " + appServerURL);
				}
				if (StringUtils.isNotBlank(appServerURL)) {
					logger.debug("Installed application server URL: " + appServerURL.toLowerCase() + " comparing with targetURL: "
							+ targetUrl.toLowerCase() + ". Converted in lower case...");
					boolean isValidURL = startsWithBaseUrl(targetUrl, appServerURL);
					if (logger.isDebugEnabled()) {
						logger.debug("Is valid application URL: " + isValidURL);
					}

					if (isValidURL) {
						app = installedApplication.getApplicationName();
						break;
					}
				}
			}
		}
		return app;
	}

	/**
	 * Check for a valid target URL Check whether URL is specified by an
	 * installed application or is specified as a JVM argument
	 * 
	 * @param targetUrl
	 * @return whether the target URL is valid
	 * @throws ServletException
	 */
	private Boolean isvalidTargetURL(String targetUrl) throws ServletException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering isvalidTargetURL(targetUrl) targetUrl is: " + targetUrl);
		}
		// Installed applications are tried first, then the system-property list. Any error is
		// rethrown as a ServletException carrying only the message text.
		Boolean isValidTarget = Boolean.FALSE;
		try {
			isValidTarget = getApplicationForAbsoluteUrl(targetUrl) != null;
			if (!isValidTarget) {
				// check whether target defined in a list
				logger.debug("Valid target URL not found. Finding target URL in supplied parameter list for a JVM argumnet: "
						+ SUITE_SIGN_ON_URL_LIST + " ..");
				isValidTarget = isURLInSuppliedParamList(targetUrl);
			}
		} catch (Exception excp) {
			logger.error("Error while validating installed applications URL with suite sign on target URL. Cause: " + excp.getMessage(), excp);
			throw new ServletException("Exception while validating installed applications URL with suite sign on target URL. Cause: "
					+ excp.getMessage());
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Is valid target URL: " + isValidTarget + ".Exiting from the loop and method isvalidTargetURL()...");
		}
		return isValidTarget;
	}

	/**
	 * 
	 * @param targetUrl
	 * @return whether URL found in supplied parameter list
	 */
	private Boolean isURLInSuppliedParamList(String targetUrl) {
		if (logger.isDebugEnabled()) {
			logger.trace("Entering isURLInSuppliedList(targetUrl) targetUrl is:" + targetUrl);
		}
		Boolean isURLPresent = Boolean.FALSE;
		String urlListValue = System.getProperty(SUITE_SIGN_ON_URL_LIST);
		if (logger.isDebugEnabled()) {
			logger.debug("URL List supplied as parameters: " + urlListValue);
		}
		if (StringUtils.isNotBlank(urlListValue)) {
			String[] urlList = urlListValue.split(SUITE_SIGN_ON_URL_LIST_SEPARATOR);
			if (logger.isDebugEnabled()) {
				logger.debug("URL List splitted from parameter using separator(" + SUITE_SIGN_ON_URL_LIST_SEPARATOR + "): " + urlList);
			}
			if (urlList != null && urlList.length > 0) {
				for (String url : urlList) {
					if (StringUtils.isNotBlank(targetUrl) && StringUtils.isNotBlank(url)) {
						logger.debug("Comparing targetURL: " + targetUrl + " with supplied URL: " + url + " in lower case..");
						if (startsWithBaseUrl(targetUrl, url)) {
							logger.debug("target URL found in the supplied parameter list...");
							isURLPresent = true;
							break;
						}
					}
				}
			}
		}
		logger.debug("targetURL found: " + isURLPresent + ". Exiting from the loop and the method isURLInSuppliedParamList()...");
		return isURLPresent;
	}

	private static boolean startsWithBaseUrl(String url, String baseUrl) {
		String lowerUrl = url.toLowerCase();
		String lowerBase = baseUrl.trim().toLowerCase();
		if (!lowerUrl.startsWith(lowerBase)) {
			return false;
		}
		if (lowerUrl.length() == lowerBase.length() || lowerBase.endsWith("/")) {
			return true;
		}
		char next = lowerUrl.charAt(lowerBase.length());
		return next == '/' || next == '?' || next == '#';
	}

	private boolean isStandardModeTarget(String productName) {

		boolean result = false;

		// Null counts as non-standard mode.
		if (productName == null) {
			return result;
		}

		String applicationName = productName;

		if (productName.equals(DASHBOARD_PSEUDO_APP_NAME)) {
			if (DASHBOARD_INHERITS_PLATFORM_MODE) {
				applicationName = ApplicationEnum.Manager.getAppName();
			} else {
				return true;
			}
		}
		ApplicationEnum app = ApplicationEnum.valueOf(applicationName);
		result = !app.isLegacyRenderingMode();
		// A legacy-mode application can be promoted by the std_mode_apps system property. Entries
		// are compared case-insensitively with the original productName, so an entry "Dashboard"
		// matches the pseudo-app, and entries are not trimmed after splitting.
		if (!result) {
			String stdModeAppCSV = System.getProperty("std_mode_apps");
			if (StringUtils.isNotBlank(productName) && StringUtils.isNotBlank(stdModeAppCSV)) {
				String stdModeApps[] = stdModeAppCSV.split(",");
				for (String appName : stdModeApps) {
					if (appName.equalsIgnoreCase(productName)) {
						result = true;
						break;
					}
				}
			}
		}

		return result;
	}

	/**
	 * A substring match against each skip target; null returns false.
	 */
	private boolean isSkipTarget(String target) {
		boolean skip = false;
		if (target != null) {
			for (String skipTarget : skipTargets) {
				if (target.contains(skipTarget)) {
					skip = true;
					break;
				}
			}
		}
		return skip;
	}

	private String createRedirectUrl(boolean isStandardMode, String targetUrl) throws IOException {
		final StringBuilder sb = new StringBuilder();
		String managerUrl = ConfigurationManager.getInstance().getProductBaseURL(ApplicationEnum.Manager.getAppName());
		sb.append(managerUrl);

		// An empty base URL appends no slash, so the result is the relative "jsp/index.jsp?...".
		if ((managerUrl.length() > 0) && (managerUrl.charAt(managerUrl.length() - 1) != '/')) {
			sb.append('/');
		}

		sb.append("jsp/index.jsp?")
			.append("std_mode_target")
			.append("=").append(isStandardMode).append("&")
			.append("redirectURL")
			.append("=")
			.append(URLEncoder.encode(targetUrl, "UTF-8"));
		return sb.toString();
	}
}
