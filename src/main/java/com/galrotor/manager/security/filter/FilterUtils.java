package com.galrotor.manager.security.filter;

import com.galrotor.afc.exceptions.AfcSecurityException;
import com.galrotor.afc.security.SecurityConfiguration;
import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.security.AffiniumConstants;
import com.galrotor.manager.security.utils.AffiniumHelper;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.servlet.FilterConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

//This is a supporrt class. All methods should be static!
/**
 * This is a collection of utility methods that support the security
 * filters. They provide clean separation between the filter logic and
 * helper functionality.
 */
public class FilterUtils implements AffiniumConstants, FrameworkFilterConstants {

	private static Logger _logger = Logger.getLogger(FilterUtils.class);

	private static final String ASMAPI_URL = "/servlet/com.pridaria.auth.server.ApiServer";

	/**
	 * @return the URL of the API servlet of the Platform: its base URL (navigation setting of the
	 *         Platform) followed by the servlet path
	 */
	public static String getAsmApiURL() {
		String baseUrl = ConfigurationManager.getInstance().getProductBaseURL(ApplicationEnum.Manager.getAppName());
		if (baseUrl != null && baseUrl.endsWith("/")) {
			baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
		}
		return baseUrl + ASMAPI_URL;
	}

	/**
	 * Null pointer will be returned if the argument is null
	 */
	public static HashMap<String, String> getInitParamMap(FilterConfig config) {
		// Returns null only for a null config, otherwise a map that may be empty.
		HashMap<String, String> result = null;
		if (config != null) {
			result = new HashMap<String, String>();

			// copy the init params into the map, both end up as Str/Str
			Enumeration<String> names = config.getInitParameterNames();
			while (names.hasMoreElements()) {
				String key = names.nextElement();
				String val = config.getInitParameter(key);
				result.put(key, val);
			}
		}
		return result;
	}

	/**
	 * return true if the url is protected for the app. otherwise return false;
	 * caller should check for null
	 * @param config
	 * @param app
	 * @param url
	 * @return boolean
	 */
	static boolean isProtectedUrl(HashMap<String, HashMap<String, Vector<String>>> config, String app, String url) {

		// Null arguments are reported as unprotected.
		if ((config == null) || (app == null) || (url == null)) {
			return false;
		}
		HashMap<String, Vector<String>> appUrls = config.get(app);
		// Reads the "protected" entry: a URL found there returns true.
		// A missing app or entry throws NullPointerException.
		Vector<String> protectedUrls = appUrls.get("protected");

		return protectedUrls.contains(url);
	}

	/**
	 * @param initStr String
	 * @param sep char 
	 * @return ArrayList<String>
	 */
	public static ArrayList<String> getStringArrayList(String initStr, char sep) {
		ArrayList<String> result = new ArrayList<String>();
		int curIndex = -1;
		int maxLen = 0;
		String curString;
		boolean done = false;
		maxLen = initStr.length();
		int nextIndex = initStr.indexOf(sep, curIndex + 1);
		// A separator at index 0 stops the loop, since indexOf returns 0; then the whole string is
		// added as one trimmed element.
		while (!done && (nextIndex > 0)) {
			curString = initStr.substring(curIndex + 1, nextIndex);
			result.add(curString.trim());
			curIndex = nextIndex;
			// A trailing separator ends the loop; the tail added after it is an empty string, so
			// "a,b," gives [a, b, ""].
			if (curIndex == (maxLen - 1)) {
				done = true;
			}
			nextIndex = initStr.indexOf(sep, curIndex + 1);
		}
		//if no separator was found add the original string
		if (curIndex == -1) {
			result.add(initStr.trim());
		} else {
			curString = initStr.substring(curIndex + 1);
			result.add(curString.trim());
		}

		return result;
	}

	/**
	 * @return the name of the current login mode of the security configuration
	 */
	public static String getCurrentLoginMode() throws AfcSecurityException {
		return SecurityConfiguration.getInstance().getCurrentLoginModule();
	}

	/**
	 * @return the JAAS login configuration entry of the current login mode
	 */
	public static String getCurrentLoginContext() throws AfcSecurityException {
		return SecurityConfiguration.getInstance().getCurrentLoginJaasEntry();
	}

	/**
	 * @return the properties of the current login mode, by name
	 */
	public static HashMap<String, String> getCurrentLoginModeParams() throws AfcSecurityException {
		return SecurityConfiguration.getInstance().getCurrentModuleProperties();
	}

	public static void configureLogging() {

		//low hanging fruit. default loglevel to info
		BasicConfigurator.configure();
		// get our package
		String FILTER_PACKAGE = "com.galrotor.afc.security";
		Logger packageLogger = Logger.getLogger(FILTER_PACKAGE);
		String level = System.getProperty(PROP_FILTERLOGLEVEL);
		if (AffiniumHelper.equalToNullOrEmpty(level)) {
			level = FILTERDEFAULTLOGLEVEL;
		}
		packageLogger.setLevel(Level.toLevel(level));
	}

	public static String getRelativePathFromURI(String uri) {
		String result = null;
		// Drops the first path segment, e.g. "/ctx/jsp/a.jsp" gives "/jsp/a.jsp"; with no second
		// '/' indexOf returns -1 and substring throws.
		result = uri.substring(uri.indexOf('/', 1));
		return result;
	}

	/**
	 * position of getRequestURI is from character after the first '/'
	 * @param request
	 * @return the context relative URI
	 */
	public static String getContextRelativePath(HttpServletRequest request) {
		String result = null;
		String uri = request.getRequestURI();
		String qs = request.getQueryString();
		// Drops the context segment like getRelativePathFromURI and throws when there is no second
		// '/'.
		result = uri.substring(uri.indexOf('/', 1));
		if (qs != null && !qs.equals("")) {
			//if there is a query string the apppend it to the URI
			result = result + "?" + qs;
		}
		return result;
	}

	/**
	 * @param request
	 * @return the servlet path followed by the path info, if any: the request path without the
	 *         context path and query string
	 */
	public static String getServletPathWithPathInfo(HttpServletRequest request) {
		String pathInfo = request.getPathInfo();
		return request.getServletPath() + (pathInfo != null ? pathInfo : "");
	}

	/**
	 * simple call to consolidate the use of StringBuffer->String call
	 * @param request
	 * @return full url of request or null if it fails
	 */
	public static String getFullRequestURL(HttpServletRequest request) {
		String url = null;
		try {
			String qs = request.getQueryString();
			if (AffiniumHelper.notEqualToNullNorEmpty(qs)) {
				url = new String(request.getRequestURL().append("?").append(qs));
			} else {
				url = new String(request.getRequestURL());
			}
		} catch (Exception e) {
			// Any failure is logged and null is returned.
			_logger.error("util error");
			_logger.debug("Stack Trace\n", e);
		}
		return url;
	}

	/**
	 * simple call to consolidate the use of StringBuffer->String call
	 * @param request
	 * @return full uri of request or null if it fails
	 */
	public static String getFullRequestURI(HttpServletRequest request) {
		String uri = null;
		try {
			String qs = request.getQueryString();
			if (AffiniumHelper.notEqualToNullNorEmpty(qs)) {
				uri = request.getRequestURI() + "?" + qs;
			} else {
				uri = request.getRequestURI();
			}
		} catch (Exception e) {
			_logger.error("util error");
			_logger.debug("Stack Trace\n", e);
		}
		return uri;
	}

	/**
	 * return the req with the querystring appened. handles null
	 * @param req String
	 * @param qs String
	 * @return String
	 */
	public static String addQueryString(String req, String qs) {
		String res = null;
		if (req != null) {
			if (qs != null) {
				String appendChar;
				// Uses '&' when req already has a query part, e.g. ("a?x=1", "y=2") gives
				// "a?x=1&y=2".
				if (req.indexOf('?') >= 0) {
					appendChar = "&";
				} else {
					appendChar = "?";
				}
				res = req + appendChar + qs;
			} else {
				res = req;
			}
		}
		return res;
	}

	/**
	 * Replaces the first occurrence of the request's server port in
	 * requestStr with realPort
	 * @param request
	 * @param requestStr
	 * @param realPort
	 * @return String
	 */
	public static String fixHttpsPortBug(HttpServletRequest request, String requestStr, String realPort) {
		String res = null;

		if (requestStr != null) {
			res = requestStr;

			if (request != null) {
				// replaceFirst treats the port as a regex and matches its first occurrence
				// anywhere, e.g. port 80 inside "8080" or in the host name.
				String testPort = Integer.toString(request.getServerPort());
				if (realPort != null) {
					//if a real port is given try replacing
					//it into the url
					res = requestStr.replaceFirst(testPort, realPort);
				}
			}
		}
		return res;
	}

	/**
	 * Get a relative URI given a base URI
	 * @param request Request from which to get the destination URI
	 * @param contextRelativeBaseURI Base URI (context relative)
	 * @return A relative URI to the original  URI
	 */
	public static String getURIRelativeTo(HttpServletRequest request, String contextRelativeBaseURI) {
		String result = "";
		if ((request != null) && (contextRelativeBaseURI != null) && !contextRelativeBaseURI.equals("")) {
			String origURI = request.getRequestURI();
			String qs = request.getQueryString();
			if (qs != null && !qs.equals("")) {
				//if there is a query string the apppend it to the URI
				origURI = origURI + "?" + qs;
			}
			int dirDepth = 0; //The number of dirs away from this base directory
			char dirSep = '/'; //The directory sep character
			int length = contextRelativeBaseURI.length();
			String prefix = "./";
			// Adds one "../" per '/' in the base, e.g. "/jsp/x" gives "./../../"; dropping the
			// last '/' before the absolute URI gives "./../..".
			for (int i = 0; i < length; i++) {
				if (contextRelativeBaseURI.charAt(i) == dirSep) {
					dirDepth++;
					prefix += "../";
				}
			}
			result = (prefix.substring(0, prefix.length() - 1)) + origURI;
			_logger.debug("original URI = " + origURI);
			_logger.debug("relative URI = " + result);
		}
		return result;
	}

	/**
	 * Get an a resource and query string all in one
	 * @param request
	 * @return String
	 */
	public static String getResourceQueryString(HttpServletRequest request) {
		String result = "";
		if (request != null) {
			String qs = AffiniumHelper.convertNullOrTrim(request.getQueryString());
			String uri = request.getRequestURI();
			// The last path segment only, e.g. "/ctx/jsp/a.jsp" gives "a.jsp".
			String resource = uri.substring(uri.lastIndexOf("/") + 1, uri.length());
			result = resource;
			if (qs != null && !qs.equals("")) {
				result += "?" + qs;
			}
		}
		return result;
	}

	/**
	 * Replaces the request's current session with a new one carrying the same attributes.
	 * 
	 * @param request
	 * 			HttpServletRequest - servlet request object.
	 * @return the new session, or null if the request had no session
	 */
	public static HttpSession renewSession(HttpServletRequest request) {
		HttpSession oldSession = request.getSession(false);
		if (oldSession == null)
			return null;
		HashMap<String, Object> attributes = new HashMap<String, Object>();
		Enumeration<?> names = oldSession.getAttributeNames();
		while (names.hasMoreElements()) {
			String name = (String)names.nextElement();
			attributes.put(name, oldSession.getAttribute(name));
		}
		oldSession.invalidate();
		HttpSession newSession = request.getSession(true);
		for (Map.Entry<String, Object> entry : attributes.entrySet()) {
			newSession.setAttribute(entry.getKey(), entry.getValue());
		}
		return newSession;
	}

}
