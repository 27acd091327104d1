/*
 * Servlet filter that adds the "nosniff" content-type option header to every response and forces
 * the content type of script and PNG requests, but only when a suite context existed at init time.
 * `init` sets `isSuiteServer` once and `doFilter` reads it on each request. The chain is always
 * continued afterwards.
 */
package com.galrotor.manager.security.filter;

import com.galrotor.manager.web.SuiteContext;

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

/**
 * If Suite server, sets the X-Content-Type-Options header and the content type of JavaScript and PNG files.
 */
public class XContentTypeResponseHeaderFilter implements Filter{
	private final static String X_CONTENT_TYPE_OPTIONS = "X-Content-Type-Options";
	private final static String NOSNIFF = "nosniff";
	private static Logger logger = Logger.getLogger(XContentTypeResponseHeaderFilter.class);

	/**
	 * Defaults to true, so headers are still applied if the container calls `doFilter` before
	 * `init` has run.
	 */
	boolean isSuiteServer = true;

	@Override
	public void destroy() {
		if (logger.isDebugEnabled()) {
			logger.debug("XContentTypeResponseHeaderFilter filter destroyed");
		}	
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,	FilterChain chain) throws IOException, ServletException {
		if(isSuiteServer) { 
			HttpServletRequest httpRequest = (HttpServletRequest)request;

			HttpServletResponse httpResponse = (HttpServletResponse)response;
			httpResponse.setHeader(X_CONTENT_TYPE_OPTIONS, NOSNIFF);
			// Substring match on the path, so "/lib/app.js" gets the script type while
			// "/jsp/home.jsp" is excluded even though it also contains ".js".
			if(httpRequest.getRequestURI().contains(".js") && !httpRequest.getRequestURI().contains(".jsp")) {
				httpResponse.setContentType("application/javascript");
			}
			// Checked after the script rule, so a path matching both, such as "/a.js/b.png", ends
			// up as "image/png".
			if(httpRequest.getRequestURI().endsWith(".png")) {
				httpResponse.setContentType("image/png");
			}

		}
		// Runs after the headers are set, so downstream resources write with these values; on
		// non-suite servers the request passes through untouched.
		chain.doFilter(request, response);
	}

	@Override
	public void init(FilterConfig config) throws ServletException {
		// Evaluated only once, so a suite context created later does not enable the headers.
		isSuiteServer = (SuiteContext.getInstance() != null);

		if (logger.isDebugEnabled()) {
			logger.debug("XContentTypeResponseHeaderFilter filter init done");
		}
	}
}
