package com.galrotor.manager.security.filter;

import com.galrotor.manager.configuration.ConfigurationManager;

import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 
 * In this class we are trying to block all the Directory attacks.
 * All the hack attempts are forwarded to /jsp/noPermissionPage.jsp
 *
 */
public class DirectoryAttackFilter implements Filter {

	private static Logger logger = Logger.getLogger(DirectoryAttackFilter.class);

	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;
		// The URI is percent-decoded and lowercased before the checks, so encoded forms such as
		// %2e%2e and upper-case suffixes such as .BAT are matched as well.
		String url = URLDecoder.decode(request.getRequestURI(), "UTF-8").toLowerCase();

		// The configured Manager base URL and the decoded context path are both lowercased, so the
		// context path is matched regardless of case.
		String productBaseUrl = ConfigurationManager.getInstance().getProductBaseURL("Manager").toLowerCase();
		// Denied when the context path is not part of the base URL, or when the URI has "..", "~"
		// or ends in .properties, .bat or .sh.
		if(!productBaseUrl.contains(URLDecoder.decode(request.getContextPath(), "UTF-8").toLowerCase()) || url.contains("..") || url.contains("~")
				|| url.endsWith(".properties") || url.endsWith(".bat") || url.endsWith(".sh")) {
			logger.error("Invalid access denied of Path : " + request.getRequestURI());
			RequestDispatcher rd = request.getRequestDispatcher("/jsp/noPermissionPage.jsp");
			// A forward, not a redirect, so the browser keeps the rejected URL and the chain never
			// runs.
			rd.forward(request, response);
		} else {
			chain.doFilter(req, res);
		}
	}

	public void init(FilterConfig config) throws ServletException {

	}

	public void destroy() {

	}
}
