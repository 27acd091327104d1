/*
 * Enforces an idle timeout for windows integrated login by keeping the time of the last request in
 * a browser cookie, and manages an NTLM handshake state stored as a session attribute.
 * doFilterHttp reads the cookie through getLastAccessTime and compares its age with a timeout
 * taken from the session. It then either redirects to the logout page or refreshes the cookie
 * through setLastAccessTime, and afterwards decides how to treat the session state. A timed-out
 * request gets a marker cookie from setLogoutCookie, so later requests are redirected at once. In
 * any other login mode the session state is set to DELAYED and the request passes down the chain.
 */
package com.galrotor.manager.security.filter;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.BaseSecurityManager;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Tracks the NTLM login state in the session and enforces the session
 * timeout for the windows integrated login mode using a last access time
 * cookie.
 */

public class SuiteNtlmProcessingFilter {

	/**
	 * Marker written into the last access cookie on timeout; doFilterHttp recognises it by
	 * comparing the parsed cookie value with -100.
	 */
	private static final String LOGOUTVALUE = "-100";
	private static final String LAST_ACCESS_TIME = "LAST_ACCESS_TIME";

	private static Logger logger = Logger.getLogger(SuiteNtlmProcessingFilter.class);

	/**
	 * Session attribute key that holds the NTLM state, one of the Integer constants below.
	 */
	private static final String STATE_ATTR = "SpringSecurityNtlm";

	// Enumeration for the states
	private static final Integer BEGIN = new Integer(0);
	private static final Integer COMPLETE = new Integer(2);
	private static final Integer DELAYED = new Integer(3);

	/**
	 * Timeout in minutes, shared by every request through this instance; it stays -1 until a
	 * session with a positive max inactive interval is seen, and while it is -1 no idle check
	 * runs.
	 */
	private int sessionTimeoutValue = -1;
	String urlToForward = null;

	public void doFilterHttp(HttpServletRequest request,
			HttpServletResponse response, FilterChain filterChain)
			throws IOException, ServletException {

		Integer ntlmState = null;

		final HttpSession session = request.getSession(false);
		final String currentLoginMode = BaseSecurityManager.getInstance()
				.getCurrentLoginMode();
		/*
		 * NTLM Login is triggerred only if the currentLoginmode is
		 * "windowsIntegratedPartitionLogin"
		 */
		if (currentLoginMode != null
				&& currentLoginMode.equals("windowsIntegratedPartitionLogin")) {

			// Computed only once. For example, a max inactive interval of 1800 seconds gives 30
			// minutes, and later sessions with other intervals do not change it.
			if (session != null && sessionTimeoutValue == -1) {
				if (session.getMaxInactiveInterval() > 0) {
					sessionTimeoutValue = session.getMaxInactiveInterval() / 60;
					if (logger.isDebugEnabled()) {
						logger
								.debug("SuiteNtlmProcessingFilter.doFilterHttp() : Setting max Inactive Time Interval to be : "
										+ sessionTimeoutValue);
					}
				}
			}

			// Built lazily and cached on the instance, with timeout=1 appended to the logout page
			// URL.
			if (this.urlToForward == null || urlToForward.length() == 0) {
				urlToForward = ConfigurationManager.getInstance()
						.getProductBaseURL(IConfigurationManager.MANAGER_NAME)
						+ "/jsp/frameworklogout.jsp";
				urlToForward = urlToForward + "?timeout=1";
			}
			Long lastAccessTime = getLastAccessTime(request);
			if (logger.isDebugEnabled()) {
				logger
						.debug("SuiteNtlmProcessingFilter.doFilterHttp() : Found LastAccessTime is : "
								+ lastAccessTime);
			}

			// A value of -1 means no cookie was found, so this request starts the timer.
			if (lastAccessTime == null || lastAccessTime.longValue() == -1) {
				setLastAccessTime(response);

			} else if (lastAccessTime.longValue() == -100) {
				if (logger.isDebugEnabled()) {
					logger
							.debug("SuiteNtlmProcessingFilter.doFilterHttp() : The user is already logged out. sending logout page");
					logger
							.debug("SuiteNtlmProcessingFilter.doFilterHttp() : Redirecting to URL : "
									+ urlToForward);
				}
				response.sendRedirect(urlToForward);
				return;
			} else {
				Calendar cal_lastAccessTime = Calendar.getInstance();
				Calendar cal_now = Calendar.getInstance();

				cal_lastAccessTime.setTime(new Date(lastAccessTime.longValue()));
				cal_now.setTime(new Date());
				long last_millis = cal_lastAccessTime.getTimeInMillis();
				long now_millis = cal_now.getTimeInMillis();
				long diff = now_millis - last_millis;
				// Integer division truncates. A cookie set at 10:00:00 and read at 10:29:59 gives
				// 29 minutes, which passes a 30 minute timeout; read at 10:30:00 it gives 30 and
				// triggers it.
				long diff_in_minutes = diff / 60000;
				if (logger.isDebugEnabled()) {
					logger
							.debug("SuiteNtlmProcessingFilter.doFilterHttp() : Diff in minutes calculated as : "
									+ diff_in_minutes);
				}

				if (sessionTimeoutValue != -1) {
					if (diff_in_minutes >= sessionTimeoutValue) {
						if (session != null) {
							if (logger.isDebugEnabled()) {
								logger
										.debug("SuiteNtlmProcessingFilter.doFilterHttp() : Session timeout value exceed. Invalidating session. ");
							}
							session.invalidate();
						}

						if (logger.isDebugEnabled()) {
							logger
									.debug("SuiteNtlmProcessingFilter.doFilterHttp() : Session Invalidated. Sending to logout page.");
							logger
									.debug("SuiteNtlmProcessingFilter.doFilterHttp() : Redirecting to URL : "
											+ urlToForward);
						}

						// Replaces the time cookie with the marker, so the next request takes the
						// -100 branch even though the session is gone.
						setLogoutCookie(response);

						response.sendRedirect(urlToForward);
						return;
					}
				}

				if (logger.isDebugEnabled()) {
					logger
							.debug("SuiteNtlmProcessingFilter.doFilterHttp() : Setting the last access time.");
				}
				// Refreshing the cookie on every allowed request makes the timeout measure idle
				// time rather than time since login.
				setLastAccessTime(response);

			}

			if (session != null) {
				ntlmState = (Integer) session.getAttribute(STATE_ATTR);
			}

			Authentication authentication = SecurityContextHolder.getContext()
					.getAuthentication();

			// Only a principal of type AffiniumUser counts as authenticated here; any other
			// authentication object falls to the else branch.
			if (authentication != null
					&& (authentication == null || authentication
							.getPrincipal() instanceof AffiniumUser)) {

				// authenticated

				if (session != null && ntlmState == null) {
					// DELAYED matches neither reset condition below, so it stays in the session.
					session.setAttribute(STATE_ATTR, DELAYED);
				}

				filterChain.doFilter(request, response);
			} else { // not authenticated as an AffiniumUser

				// reset the ntlm state if the handshake is not in progress
				final String authMessage = request.getHeader("Authorization");

				if (session != null && ntlmState != null) {
					// A BEGIN state on a request without an NTLM Authorization header is dropped
					// from the session.
					if (ntlmState.intValue() == BEGIN.intValue()
							&& (authMessage == null || (authMessage != null && !authMessage
									.startsWith("NTLM ")))) {
						session.removeAttribute(STATE_ATTR);
					}

					// A COMPLETE state is also dropped when the context holds no authentication at
					// all.
					if (ntlmState.intValue() == COMPLETE.intValue() && authentication == null) {
						session.removeAttribute(STATE_ATTR);
					}
				}

				filterChain.doFilter(request, response);
			}

		} else {

			if (session != null) {
				session.setAttribute(STATE_ATTR, DELAYED);
			}

			filterChain.doFilter(request, response);

		}
	}

	private void setLogoutCookie(HttpServletResponse response) {

		Cookie cookie = new Cookie(LAST_ACCESS_TIME, LOGOUTVALUE);
		cookie.setPath("/");
		// A negative max age makes this a browser session cookie, and path / sends it with every
		// request to the host.
		cookie.setMaxAge(-1);
		response.addCookie(cookie);
	}

	private void setLastAccessTime(HttpServletResponse response) {

		Long lastAccessTime = new Long(new Date().getTime());
		Cookie cookie = new Cookie(LAST_ACCESS_TIME, lastAccessTime.toString());
		cookie.setPath("/");
		cookie.setMaxAge(-1);
		response.addCookie(cookie);
	}

	/**
	 * Returns the value of the first cookie whose name matches LAST_ACCESS_TIME ignoring case, or
	 * -1 when there is no such cookie or no cookies at all. A non-numeric value throws
	 * NumberFormatException. The caller boxes the long result, so its Long is never null.
	 */
	private long getLastAccessTime(HttpServletRequest request) {

		Cookie[] cookies = request.getCookies();

		if (cookies != null) {
			Cookie cookie = null;
			Cookie lasttime = null;
			for (int i = 0; i < cookies.length; i++) {
				cookie = cookies[i];
				if (cookie != null) {
					String name = cookie.getName();

					if (name != null && name.equalsIgnoreCase(LAST_ACCESS_TIME)) {
						lasttime = cookie;
						break;
					}
				}
			}
			if (lasttime != null) {
				String value = lasttime.getValue();
				if (value != null) {
					return new Long(value).longValue();
				}
			}
			return -1;

		} else {
			return -1;
		}

	}
}
