/*
 * Static helpers for the web UI that escape user and role names into HTML, restrict partition data
 * to the signed-in user, judge whether a request's Referer header is allowed, mint tokens, set
 * no-cache headers and serve a cached list of timezone names. Partition and referer checks read
 * the authenticated user, login mode and configuration elements through the manager singletons on
 * every call. The timezone list is loaded lazily into one static Vector that later callers share
 * and that the filtering method edits in place.
 */
package com.galrotor.manager.security.utils;

import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.datamodel.CheckboxProperty;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.StringProperty;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.ConfigurationElementException;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.exceptions.SuiteSecurityException;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.TokenManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.Token;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.web.auth.forms.RegisterPageHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class UIUtil {

	private static final Logger logger = Logger.getLogger(UIUtil.class);
	private static final String HEADER_REFERER = "Referer";
	/**
	 * Classpath resource read line by line by getTimeZones, each line being one timezone id.
	 */
	private static String TIMEZONES_RESOURCE  = "/com/galrotor/suite/scheduler/supportedTimezones.txt";

	/**
	 * Lazily filled cache shared by all callers; null means not loaded yet, or a load failed and
	 * will be retried.
	 */
	private static Vector<String> timeZones = null;

	/**
	 * Read once when the class loads; when null, isValidReferer skips both domain checks and falls
	 * through to accepting the request.
	 */
	private static final String domainName = RegisterPageHelper.getInstance().getDomainName();

	/**
	 * Returns the HTML-escaped login name of the user with the given id.
	 *
	 */
	public static String getUserLoginName(long userid) throws DbAccessException {

		User user = UserManager.getInstance().getUser(userid);
		String loginName = user.getName();
		// Escaped here, unlike the User overload below, which returns the raw name.
		return StringEscapeUtils.escapeHtml(loginName);

	}

	/**
	 * Returns the login name of the given user, or null if there is no user.
	 *
	 */
	public static String getUserLoginName(User user) throws DbAccessException {
		String loginName = null;
		if (user != null) {
			loginName = user.getName();
		}
		return loginName;
	}

	/**
	 * Generates the HTML display string for roles: the escaped display name in bold,
	 * followed by the node path in parentheses (if any), with spaces replaced by &amp;nbsp;.
	 *
	 */
	public static String getRoleDisplayNameWithPartition(Role role) throws DbAccessException {

		String displayString = "<b>" + StringEscapeUtils.escapeHtml(role.getDisplayName()) + "</b>";

		String nodePath = role.getNodePath();

		if (!StringUtils.isEmpty(nodePath)) {
			displayString += " (" + StringEscapeUtils.escapeHtml(nodePath) + ")";
		}

		// Runs after escaping and applies to the whole string, so a name "Sales Admin" with path
		// "A/B" becomes <b>Sales&nbsp;Admin</b>&nbsp;(A/B) and stays on one line when rendered.
		return displayString.replace(" ", "&nbsp;");

	}

	/**
	 * Generates the display name string for roles, followed by the node path in parentheses (if any).
	 */
	public static String getRoleDisplayNameWithNodePath(Role role) throws DbAccessException {

		String displayName = role.getDisplayName();
		String nodePath = role.getNodePath();
		if (!StringUtils.isEmpty(nodePath)) {
			// Nothing is escaped here, so callers that write this into HTML must escape it
			// themselves.
			displayName += " (" + nodePath + ")";
		}
		return displayName;

	}

	/**
	 * Filter out the specific partitions which a user is not allowed to see.
	 * Incase a Platform Admin is in use, populate the list with all the partitions
	 */
	public static void filterVisiblePartitions(List<Role> partitionsList) throws SuiteSecurityException {

		// Both lookups happen before the loop, so the user and admin status are fixed for the
		// whole filtering pass.
		boolean isPlatFormAdmin = BaseSecurityManager.getInstance().isPlatformAdmin(BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser());
		long userPartitionId = BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser().getUserPartitionId();

		Iterator<Role> roleIterator = partitionsList.iterator();
		while (roleIterator.hasNext()) {
			Role role = roleIterator.next();
			// The list is edited in place through the iterator; a platform admin keeps every
			// entry, anyone else keeps only roles whose partition id equals their own.
			if (userPartitionId != role.getPartitionId() && !isPlatFormAdmin) {
				roleIterator.remove();
			}
		}
	}

	/**
	 * Fetch the Partition Id
	 * Incase a Platform Admin is in use, fetch the default Partition Id
	 */
	public static long getPartitionId() {
		try {
			boolean isPlatFormAdmin = BaseSecurityManager.getInstance().isPlatformAdmin(BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser());
			long userPartitionId = BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser().getUserPartitionId();
			if (!isPlatFormAdmin) {
				return userPartitionId;
			}
			// A platform admin is not bound to the partition in their user record and gets the
			// default partition instead.
			return RoleManager.getInstance().getDefaultPartitionId();
		} catch (Exception e) {
			// Any checked failure from the security or role lookup is wrapped, so callers need no
			// throws clause.
			throw new RuntimeException(e);
		}
	}

	/*
	 *
	 * Get the host name from Url. (excluding www)
	 */
	public static String getHostName(String url) {
		URI uri = null;
		try {
			// A malformed URL leaves uri null, so the method returns null rather than throwing.
			uri = new URI(url);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		String hostname = null;
		if (uri != null) {
			hostname = uri.getHost();
		}
		// to provide faultproof result, check if not null then return only
		// hostname, without www.
		if (hostname != null) {
			return hostname.startsWith("www.") ? hostname.substring(4) : hostname;
		}
		return hostname;
	}

/*
 * Checks whether the referer of request is valid for marketing platform domain or configured cognos server domain.
 */
	public static boolean isValidReferer(HttpServletRequest request) {

		// in SAML login mode the referer is not checked
		String loginMode = AMConfigDB.getInstance().getCurrentLoginMode();
		// Checks run in order and the first accepting one returns; SAML mode accepts any referer
		// without reading the header.
		if ("SAMLLogin".equalsIgnoreCase(loginMode)) {
			return true;
		}

		// Stays false when the configuration lookup or cast fails, so a config error only disables
		// the token shortcut.
		Boolean JWTAuthenticationEnabled = false;
		try{
		ConfigurationElement JWTAuthenticationProperty = ConfigurationManager.getInstance().getElementByPath("Affinium|suite|security|JWTAuthentication|JWTAuthenticationEnabled");
		JWTAuthenticationEnabled = AMConfigDB.getInstance().isCheckboxEnabled((CheckboxProperty)JWTAuthenticationProperty);
		}catch(Exception e){
			logger.error("APISecurityFilter.doFilter: Error while getting the JWTAuthenticationProperty:  "+e.getMessage(),e);
		}
		if(JWTAuthenticationEnabled){
		// With JWT enabled, the mere presence of a jwttoken parameter accepts the request; the
		// token is not checked here.
		if (request.getParameter("jwttoken") != null)
			return true;
		}
		String cognosCallback = System.getProperty("ALLOW_COGNOS_CROSSDOMAIN");

		// The cross-domain branch needs both the system property set to true and a known domain;
		// it only ever returns true, and otherwise control falls through to the domain check
		// below.
		if (cognosCallback != null && cognosCallback.equalsIgnoreCase("true")) {
			String headerValue=request.getHeader(HEADER_REFERER);
			if(logger.isTraceEnabled()) {
				logger.trace("Referer is : ("+headerValue+")....");
			}
			if(domainName!=null && headerValue!=null)
			{
				// Only applies to report-callback referers coming from outside the platform
				// domain; a referer inside the domain is handled by the general check below.
				if( headerValue.contains("/cognos.cgi") && !(headerValue.contains(domainName))){

					StringProperty portalURLProperty=null;
					StringProperty dispatcherURLProperty=null;

					try {
						portalURLProperty=(StringProperty) ConfigurationManager.getInstance().getElementByPath("Affinium|Report|integrations|cognos11|portalURL");
						dispatcherURLProperty=(StringProperty) ConfigurationManager.getInstance().getElementByPath("Affinium|Report|integrations|cognos11|dispatchURL");
					} catch (ConfigurationElementException e) {
						logger.error("ConfigurationElementException in validating referrer : ");
						e.printStackTrace();
					} catch (AMSCheckedException e) {
						logger.error("AMSCheckedException in validating referrer : ");
						e.printStackTrace();
					}

					// Empty defaults let a missing property simply fail its isNotEmpty test
					// instead of causing a null dereference.
					String portalURL="";
					String dispatcherURL="";

					if(portalURLProperty!=null){
						 portalURL=portalURLProperty.getString_value();
					}
					if(dispatcherURLProperty!=null){
						dispatcherURL=dispatcherURLProperty.getString_value();
					}

					String hostname=getHostName(headerValue);// to remove www


					if(StringUtils.isNotEmpty(headerValue) && hostname != null && ((StringUtils.isNotEmpty(portalURL) &&
							(hostname.equalsIgnoreCase(getHostName(portalURL)))) || ((StringUtils.isNotEmpty(dispatcherURL) && hostname.equalsIgnoreCase(getHostName(dispatcherURL))))))
					{
						return true;
					}
				}
			}
		}
		if (domainName != null) {
			String headerVal = request.getHeader(HEADER_REFERER);
			if(logger.isTraceEnabled()) {
				logger.trace("In header refere Val("+headerVal+")....");
			}
			// A missing or empty Referer leaves refererHost null, which rejects the request while
			// a domain is configured.
			String refererHost = StringUtils.isNotEmpty(headerVal) ? getHostName(headerVal) : null;
			// With the leading dot removed from a domain d, host d or x.d matches while xd does
			// not, because the suffix test keeps the dot.
			String domain = StringUtils.removeStart(domainName, ".");
			if (refererHost != null && (refererHost.equalsIgnoreCase(domain)
					|| refererHost.toUpperCase().endsWith("." + domain.toUpperCase())))
			{
				return true;
			}
			else {
				if(logger.isTraceEnabled()) {
					logger.trace("Refere not valid..");
				}
				return false;
			}
		}

		// Without a configured domain there is nothing to compare against, so the request is
		// accepted.
		return true;

	}

	public static String getTokenId(String userId, long appId)
			throws DbAccessException, NumberFormatException {
		// An empty user id falls back to "1"; a non-numeric id throws NumberFormatException from
		// Long.valueOf below.
		if (StringUtils.isEmpty(userId))
			userId = "1";
		if (StringUtils.isEmpty(String.valueOf(appId)))
			appId = 100L;
		logger.trace("In getTokenId(" + userId + " , " + appId + ")....");

		// The empty string is passed as the second argument of generateToken.
		Token token = TokenManager.getInstance().generateToken(
				Long.valueOf(userId), "", appId);

		logger.debug("Generated token: " + token);

		return token.getTokenId();
	}

	public static void setNoCacheHeader(HttpServletResponse response) {
		if (response != null) {
			response.setHeader("Cache-Control",
					"no-store, no-cache, must-revalidate, private");
			response.setHeader("Pragma", "no-cache");
			// A date header of 0 is the epoch, so the response counts as already expired.
			response.setDateHeader("Expires", 0);
		}
	}

	/**
	 * Method to read the list of timezone names from a text file.
	 */
	public static Vector<String> getTimeZones() {
		if (timeZones == null) {
			BufferedReader bufferedReader = null;
			InputStream inStream = UIUtil.class.getResourceAsStream(TIMEZONES_RESOURCE);
			if (inStream == null) {
				// A missing resource throws before the cache is touched, so every later call
				// throws the same way.
				throw new RuntimeException("Could not get resource : " + TIMEZONES_RESOURCE);
			}

			try {
				bufferedReader = new BufferedReader(new InputStreamReader(inStream , "UTF-8"));
				String timeZoneId = "";
				// The cache is assigned before reading finishes, so a reader failure partway
				// leaves a partial list until the catch below clears it.
				timeZones = new Vector<String>();

				while ((timeZoneId=bufferedReader.readLine())!=null) {
					timeZones.add(timeZoneId);
				}
			} catch (IOException excp) {
				// Cleared so the next call retries the load instead of returning a partial list.
				timeZones = null;
				logger.error("Error while loading timezones. Cause: " + excp.getMessage(), excp);
				throw new RuntimeException("Could not read resources from file : " + TIMEZONES_RESOURCE, excp);
			} finally {
				// Closing both is harmless: closeQuietly ignores nulls and errors, and the reader
				// also closes the stream it wraps.
				IOUtils.closeQuietly(bufferedReader);
				IOUtils.closeQuietly(inStream);
			}
		}
		return timeZones;
	}

	/**
	 * Returns the supported timezones without a fixed set of excluded ones.
	 * The excluded timezones are removed from the cached list itself.
	 */
	public static Vector<String> getFilteredPreferenceTimeZones() {

		String[] filteredTZ = new String[]{"Asia/Katmandu","Australia/Eucla","Pacific/Chatham"};
		Vector<String> selectedTZ = getTimeZones();
		for (int i = 0; i < filteredTZ.length; i++) {
			// Vector.remove deletes only the first matching entry and does nothing when the name
			// is absent, so repeated calls are harmless.
			selectedTZ.remove(filteredTZ[i]);
		}

		return selectedTZ;
	}


}
