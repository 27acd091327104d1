/*
 * Servlet filter that lets a request through only when its servlet path is in a configured
 * unprotected list, or when the session holds the flag "auth-n" set to "true" and the method is
 * not POST. Any other request has its URL saved in the session and is handed to doCIFSFilter; the
 * exception that method throws sends the client to the configured error page. init must run first:
 * it fills default parameters, overlays the filter's own init parameters, pushes every "jcifs."
 * parameter into NtlmHelper, and builds the unprotected list that each request then reads.
 */
package com.galrotor.afc.security.filter;

import com.galrotor.manager.security.filter.FilterUtils;
import com.galrotor.manager.security.filter.FrameworkFilterMessages;
import com.galrotor.manager.security.filter.FrameworkFilterConstants;
import com.galrotor.manager.security.AffiniumConstants;
import com.galrotor.manager.security.AffiniumMessages;
import com.galrotor.manager.security.utils.NtlmHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class NtlmAuthenticationFilter implements Filter,
		FrameworkFilterConstants, FrameworkFilterMessages, AffiniumConstants,
		AffiniumMessages {

	/**
	 * Defaults from getParameterDefaults, overridden by any init parameter of the same name;
	 * doFilter reads "encoding" and redirectToErrorPage reads "errorPage".
	 */
	private HashMap<String, String> _initParams;
	private ArrayList<String> _unprotectedUrls;
	private Logger logger = Logger.getLogger(NtlmAuthenticationFilter.class);

	public NtlmAuthenticationFilter() {
	}

	public void init(FilterConfig config) throws ServletException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering init(config)...");
		}
		// The map must exist before getParameterDefaults, which returns without doing anything on
		// null, and defaults must go in before putAll so that configured values replace them.
		_initParams = new HashMap<String, String>();
		getParameterDefaults();

		_initParams.putAll(FilterUtils.getInitParamMap(config));
		initCIFSFilter(config);

		// Splits the merged value on commas; with the defaults, "/jsp/frameworklogin.jsp" becomes
		// one unprotected entry.
		_unprotectedUrls = FilterUtils.getStringArrayList(_initParams
				.get("unprotectedUrls"), ',');
	}

	public void doFilter(ServletRequest req, ServletResponse resp,
			FilterChain chain) throws ServletException, IOException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering doFilter(req, resp, chain)...");
		}
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) resp;
		boolean isProtected = true;
		String requestMethod = request.getMethod();

		logger.debug("Filtering request" + request);

		isProtected = isProtectedUrl(request.getServletPath());

		// Only fills in an encoding the client did not declare (UTF-8 unless configured), and this
		// must happen before any request parameter is read.
		if (request.getCharacterEncoding() == null)
			request.setCharacterEncoding(_initParams.get("encoding"));

		if (isProtected) {
			String authN_tok = (String) request.getSession().getAttribute(
					"auth-n");
			// A POST always goes through the authentication step, even when the session already
			// carries the "auth-n" flag.
			if (authN_tok == null
					|| !authN_tok.equals("true")
					|| requestMethod.equalsIgnoreCase("POST")) {

				// Stores the full request URL, without the query string, under "targeturl" before
				// authentication is attempted.
				request.getSession().setAttribute("targeturl",
						request.getRequestURL());
				try {
					// doCIFSFilter always throws, so control lands in the catch and the redirect;
					// the return keeps the chain from running for this request.
					doCIFSFilter(req, resp, chain);
				} catch (Exception e) {
					redirectToErrorPage(request, response, e);
				}
				return;
			} else {
				logger.debug("Filter pass through(authenticated)" + request);
			}
		} else {
			logger.debug("Filter pass through" + request);
		}

		chain.doFilter(req, resp);
	}

	public void destroy() {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering destroy()...");
		}
	}

	private void getParameterDefaults() {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering getParameterDefaults()...");
		}

		if (_initParams == null)
			return;

		_initParams.put("loginPage", "/jsp/frameworklogin.jsp");
		_initParams.put("errorPage", "/jsp/ntlmloginerror.jsp");
		_initParams.put("resetPasswordPage", "/jsp/frameworkchangepwd.jsp");
		_initParams.put("applicationSeedName", "Campaign");
		_initParams
				.put(
						"unprotectedUrls",
						"/jsp/frameworklogin.jsp,/jsp/frameworklogout.jsp,/jsp/frameworkchangepwd.jsp,/jsp/frameworkerror.jsp,/jsp/invalidauthorization.jsp,/jsp/ntlmloginerror.jsp,/jsp/jaasError.jsp");
		_initParams.put("encoding", "UTF-8");
	}

	private String _defaultDomain;
	private String _domainController;
	private boolean _loadBalance;
	private boolean _enableBasic;
	private boolean _insecureBasic;
	private String _realm;

	private void initCIFSFilter(FilterConfig filterConfig) {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering initCIFSFilter(filterConfig)...");
		}
		// These two values are set before the loop, so a "jcifs." init parameter with the same
		// name overrides them.
		NtlmHelper.setConfigProperty("jcifs.smb.client.soTimeout", "300000");
		NtlmHelper.setConfigProperty("jcifs.netbios.cachePolicy", "600");

		for (Enumeration<String> e = filterConfig.getInitParameterNames(); e
				.hasMoreElements();) {
			String name = e.nextElement();
			if (name.startsWith("jcifs.")) {
				NtlmHelper.setConfigProperty(name, filterConfig
						.getInitParameter(name));
			}
		}

		_defaultDomain = NtlmHelper.getConfigProperty("jcifs.smb.client.domain");
		_domainController = NtlmHelper.getConfigProperty("jcifs.http.domainController");
		// With no domain controller configured, the default domain is used and loadBalance
		// defaults to true; otherwise _loadBalance keeps its field default of false.
		if (_domainController == null) {
			_domainController = _defaultDomain;
			_loadBalance = NtlmHelper.getConfigBoolean("jcifs.http.loadBalance",
					true);
		}
		// Boolean.valueOf(null) is false, so a missing property leaves basic authentication off;
		// the same holds for insecureBasic.
		_enableBasic = Boolean.valueOf(
				NtlmHelper.getConfigProperty("jcifs.http.enableBasic"))
				.booleanValue();
		_insecureBasic = Boolean.valueOf(
				NtlmHelper.getConfigProperty("jcifs.http.insecureBasic"))
				.booleanValue();

		_realm = NtlmHelper.getConfigProperty("jcifs.http.basicRealm");
		if (_realm == null) {
			_realm = "jCIFS";
		}

		// -1 marks an absent setting, and in that case the log level is left unchanged.
		int level = NtlmHelper.getConfigInt("jcifs.util.loglevel", -1);
		if (level != -1) {
			NtlmHelper.setLogLevel(level);
		}
		NtlmHelper.logProperties();
	}

	public void doCIFSFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering doCIFSFilter(request, response, chain)...");
		}
		throw new ServletException(
				"This NTLM Filter is not supposed to be used any more...");
	}

	private boolean isProtectedUrl(String url) {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering isProtectedUrl(" + url + ")...");
		}

		// Exact, case-sensitive match, so "/JSP/frameworklogin.jsp" or a trailing slash counts as
		// protected.
		if (_unprotectedUrls.contains(url)) {
			return false;
		} else {
			return true;
		}

	}

	private void redirectToErrorPage(HttpServletRequest req,
			HttpServletResponse resp, Exception e) {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering redirectToErrorPage(req, resp, e)...");
		}
		logger.error("Forwarding to invalid windows authentication page");
		logger.debug("Stack Trace\n", e);

		try {
			// The context path is prepended; with context "/app" and the default page this gives
			// "/app/jsp/ntlmloginerror.jsp".
			String errorPage = req.getContextPath()
					+ _initParams.get("errorPage");

			// Puts the exception message in the session, where the error page can read it after
			// the redirect.
			req.getSession().setAttribute("errorMessage", e.getMessage());

			resp.sendRedirect(errorPage);
		} catch (Exception e1) {
			
		}
	}

}
