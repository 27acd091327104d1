/*
 * Guards each request to the web controllers. On the first request it reads the admin-view switch
 * from the environment, loads a static url-to-permission map from a properties file, notes whether
 * the login mode needs this filter's own idle-timeout tracking, and builds the list of unprotected
 * paths. doFilter then runs a fixed sequence: referrer check, session replacement on the
 * login-check url, idle-timeout check, url and user_id permission checks for users who are not
 * platform admins, and either a failed-tries reset or change-password handling. At the first
 * failing step it redirects or forwards and returns; otherwise it passes the request down the
 * chain. The url map and switch are static and shared by all instances, while the timeout minutes,
 * mode flag and unprotected list belong to each instance.
 */
package com.galrotor.manager.security.filter;

import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.exceptions.DatamodelException;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.exceptions.SuiteSecurityException;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.SuiteSecurityManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.security.utils.UIUtil;
import com.galrotor.manager.web.auth.data.USMUser;
import com.galrotor.manager.web.auth.forms.RegisterPageHelper;
import com.galrotor.manager.web.auth.server.PWValidater;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.session.HttpSessionDestroyedEvent;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.filter.GenericFilterBean;

/**
 * <p>
 * Simple authentication filter for the Web Controllers.
 * </p>
 */
public class PlatformAuthenticationFilter extends GenericFilterBean implements FrameworkFilterConstants,FrameworkFilterMessages {

	/** Class logger. */
	private static Logger logger = Logger.getLogger(PlatformAuthenticationFilter.class);
	
	/**
	 * Idle timeout in minutes, taken once from the first session's max inactive interval. -1 means
	 * not yet set, and while it stays -1 sessionTimeOutCheck never expires a session.
	 */
	private int sessionTimeoutValue = -1;

	/** Map of key and array of permissions to check if permission exists before displaying url access under admin menu */
	private static Map<String, List<Long>> adminViewUrls;
	
	
	/**Global flag to check the configuration enabled for admin view url or not */
	private static String platformViewAdminJspPriv = null;
	
	/**
	 * Kept so that sessionTimeOutCheck can look up the Spring web application context and publish
	 * the session destroyed event to it.
	 */
	private ServletContext servletContext = null;

	/**
	 * True only when the login mode read in initFilter is one of the four listed there. When
	 * false, sessionTimeOutCheck skips its own idle tracking entirely.
	 */
	private boolean isLdapOrDatabaseAuthenticationMode = false;

	/**
	 * Servlet paths exempt from the idle-timeout check, filled by initUnprotectedUrls and compared
	 * by exact match against getServletPath.
	 */
	private ArrayList<String> unprotectedUrls = new ArrayList<String>();
	
	/**
	 * Tells doFilter whether initFilter still has to run on this request.
	 */
	boolean initdone = false;
	
	//********************************************************
	/**
	 * Lazily initializes the filter on the first request.
	 * @exception ServletException
	 */
	protected void initFilter() throws ServletException {
		// The flag is set before any work, so if a later step throws, initialization is not
		// attempted again on the next request.
		initdone = true;
		if (logger.isDebugEnabled())
			logger.debug("Entering PlatformAuthenticationFilter.init(config)...");
		
		//Reading configuration for getting the value of UNICA_PLATFORM_ADMIN_VIEW_PRIV
		try{
			// Only a case-insensitive "true" enables the admin-view checks. An unset variable
			// defaults to enabled just below, and any other value, for example "false", disables
			// them.
			platformViewAdminJspPriv = System.getenv("UNICA_PLATFORM_ADMIN_VIEW_PRIV");
			if (logger.isDebugEnabled())
				logger.debug("System getenv platformViewAdminJspPriv:" + platformViewAdminJspPriv);
			if(platformViewAdminJspPriv == null){
				platformViewAdminJspPriv = "true";
				if (logger.isDebugEnabled())
					logger.debug("platformViewAdminJspPriv set to true");
			}
		} catch (SecurityException se){
			// If reading the environment is denied, the switch stays null, and the later checks
			// treat null as disabled.
			logger.warn("Security exception while reading the environment variable - UNICA_PLATFORM_ADMIN_VIEW_PRIV", se);
		}
		//Check again whether to initialize the map only if config. enabled
		if(platformViewAdminJspPriv != null && platformViewAdminJspPriv.equalsIgnoreCase("true")){
			// initializeUrlMap only loads when the static map is still null, so later instances
			// reuse the first load.
			initializeUrlMap();
			logger.warn("Administration jsp url permission view map initialized successfully.");
		}

		if (logger.isDebugEnabled())
			logger.debug("Entering PlatformAuthenticationFilter.init(config)... Ends");

		// The login mode is read only once, here, so the flag reflects the mode that was in effect
		// at the first request.
		SuiteSecurityManager instance = BaseSecurityManager.getInstance();
		if(instance!= null){
			String currentLoginMode = instance.getCurrentLoginMode();	
			logger.warn("PlatformAuthenticationFilter.init() currentLoginMode login mode is :" + currentLoginMode );
			if(currentLoginMode.equals("LDAPPartitionLogin") || currentLoginMode.equals("asmPartitionLogin") ||
					currentLoginMode.equals("SAMLLogin") || 
					currentLoginMode.equals("OpenIdConnect"))
				isLdapOrDatabaseAuthenticationMode = true;
		}	
		servletContext = getServletContext();
		//Reading unprotected URls
		initUnprotectedUrls(getServletContext());
	}
	
	//********************************************************

	/**
	 * <p>
	 * Validates the referrer and the session timeout, checks the admin url and user id
	 * permissions of the authenticated user and handles the change password mode.
	 * </p>
	 *
	 * @param req   the request.
	 * @param resp  the response.
	 * @param chain the filter chain.
	 *
	 * @exception IOException
	 * @exception ServletException
	 */
    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain)
			throws IOException, ServletException {
		// Initialization is deferred to the first request, when getServletContext from
		// GenericFilterBean can supply the context.
		if(!initdone){
			initFilter();
		}

		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse)resp;
		String requestURI = request.getRequestURI();

        if (logger.isDebugEnabled())
            logger.debug("Entering PlatformAuthenticationFilter.doFilter(req, resp, chain)...");
		// getSession() creates a session if none exists, so every later step has a session to read
		// and write.
		HttpSession session = request.getSession();

		//Set session timeout value
		sessionTimeoutValue(session);
		
		//<!-- Validate valid referrer- start -->
		if(StringUtils.isNotEmpty(request.getHeader("Referer"))){
			// The referrer is checked only when the header is present and non-empty; requests
			// without one skip this check.
			if (logger.isDebugEnabled()) {
				logger.debug("Validating that request is coming from the valid referrer...");
			}
			// UIUtil decides validity. On failure the user is redirected to the manager's
			// no-permissions url, and the chain is not called.
			if (!UIUtil.isValidReferer(request)) {
				logger.error("Valid referrer not found in the request. Hence forwarding the request to access denied page...");
				response.sendRedirect(ConfigurationManager.getInstance().getProductBaseURL(IConfigurationManager.MANAGER_NAME) + URL_NO_PERMISSIONS);
				return;
			}
		}
		//<!-- Validate valid referrer- end -->

		session = httpSessionRecreateAtLogin(request, session, requestURI);
		
		//Session Timeout
		if (sessionTimeOutCheck(request, session)){
			// sessionTimeOutCheck has already invalidated a timed-out session; only the redirect
			// target is chosen here.
			if (logger.isDebugEnabled()) 
				logger.debug("PlatformAuthenticationFilter.doFilter() : Session Invalidated. Sending to login page.");

			String urlToForward=null;
			// SAML and OpenID Connect modes go to the standard logout page, and every other mode
			// goes to the login page.
			if ("SAMLLogin".equals(BaseSecurityManager.getInstance().getCurrentLoginMode()) || "OpenIdConnect".equals(BaseSecurityManager.getInstance().getCurrentLoginMode())){
				logger.debug("PlatformAuthenticationFilter.doFilter() : Session Invalidated FOR SAML/OPENID LOGIN MODE. Sending to standard log out Page.");	
				String mangerUrl = ConfigurationManager.getInstance().getProductBaseURL(ApplicationEnum.Manager.getAppName());			
				urlToForward =mangerUrl+ "/jsp/frameworklogout.jsp";//If Invalidated session, send to standard logout page
			}
			else{
				urlToForward=ConfigurationManager.getInstance().getProductBaseURL(IConfigurationManager.MANAGER_NAME) + "/jsp/frameworklogin.jsp";
			}

			if (logger.isDebugEnabled()) {
				logger.debug("PlatformAuthenticationFilter.doFilter() : Redirecting to URL : " + urlToForward);
			}
			response.sendRedirect(urlToForward);
			return;
		}
		// The remaining checks use the Spring Security principal. Requests with no authentication,
		// or with a principal that is not an AffiniumUser, go straight to the chain.
		SecurityContext context = SecurityContextHolder.getContext();
		Authentication authentication = context.getAuthentication();
		if (authentication != null && authentication.getPrincipal() != null) {
			Object principal = authentication.getPrincipal();
			if (principal instanceof AffiniumUser) {
				AffiniumUser affiniumUser = (AffiniumUser) authentication
						.getPrincipal();
				// Platform admins skip both the url permission check and the user_id check, and so
				// does everyone when the admin-view switch is not "true".
				if(!affiniumUser.isPlatformAdmin() && platformViewAdminJspPriv != null && platformViewAdminJspPriv.equalsIgnoreCase("true")){
					
					//Verify here whether the url is a admin url view/jsp
					
					if(FilterUtils.getFullRequestURI(request) != null){
						// The full request uri is looked up in the admin view map, and a refusal
						// redirects to the no-permissions page.
						if(!validUrlPermission(request, FilterUtils.getFullRequestURI(request), principal)){
							//redirect to invalid authorization page//then return 
							response.sendRedirect(ConfigurationManager.getInstance().getProductBaseURL(IConfigurationManager.MANAGER_NAME) + URL_NO_PERMISSIONS);
							return;
						}
					}
					// This runs even when the url check passed, so a request naming another user
					// by id is checked on its own.
					if(!verifyUserIdRequest(request, response, affiniumUser)){
						response.sendRedirect(ConfigurationManager.getInstance().getProductBaseURL(IConfigurationManager.MANAGER_NAME) + URL_NO_PERMISSIONS);
						return;
					}
				}
				//For LDAP users, only reset the failed tries
				if(affiniumUser.getUserSystemDefined() == User.SYNCHED){
					// Synched users only get their failed-tries counter reset; all of the
					// change-password handling in the else branch is skipped for them.
					updatePasswordFaileTries(affiniumUser, request, requestURI);
				}else{
					// Clear any previous error message
					if(affiniumUser.isPasswordReset()){
						// Any stale error message is cleared before the change-password page may
						// be shown again.
						request.setAttribute("errorMessage", "");
					}
					
					// If user changes password then redirect the user back to the page.
					String pwdMode = request.getParameter("passwordMode");
					
					// A change-password submission carries the current password in parameter
					// password and the new one in j_password.
					if(pwdMode != null && pwdMode.equalsIgnoreCase("changePassword")){
						String curPassword = request.getParameter("password");
						String newPassword = request.getParameter("j_password");
						
						User user = null;
						
						try {
							// The user is reloaded by name, so the disabled status checked below
							// is the stored one.
							user = UserManager.getInstance().getUserByName(affiniumUser.getUser().getName());
							
							if (user != null) {
								int userStatus = user.getStatus();
								
								// 2 means the user is disabled
								if (userStatus == USMUser.STATUS_DISABLED) {
									// A disabled user is forwarded back to the change-password
									// page with an error, and the chain is not called.
									logger.error("User :" + user.getName() + " is DISABLED at the time of change password mode.");
									
									request.setAttribute("errorMessage", "User is DISABLED.");
									request.getRequestDispatcher("/jsp/frameworkchangepwd.jsp").forward(request, response);
									return;
								}
							}
						} catch (DbAccessException e) {
							// A lookup failure is only logged, and processing continues to the
							// current-password check.
							logger.error("DbAccessException while Fetching the user from database", e);
						}
						
						// Validate the current password
						boolean validateUserNamePassword = UserManager.getInstance().validateUserNamePassword(affiniumUser.getUser(), curPassword);
						// A wrong current password records a failed attempt using the stored tries
						// count, then shows the change-password page again with an error.
						if(!validateUserNamePassword){
							try {
								PWValidater.getInstance().addFailedAttempt(user.getName(), user.getFailedTries());
							} catch (DbAccessException e) {
								logger.error("DbAccessException while adding the failed password attempt.", e);
							}
							
							logger.error("Current password entered is not valid for change password mode for user:-" + affiniumUser.getUserName());
							request.setAttribute("errorMessage", "Current password entered is not valid for change password mode");
							request.getRequestDispatcher("/jsp/frameworkchangepwd.jsp").forward(request, response);
							return;
						}
						
						// The password rules are checked before the change is made, so a rejected
						// new password leaves the old one in place. The message of any exception
						// becomes the page's error text.
						try {
							// Apply change password rules
							PWValidater.getInstance().check("PlatformAuthenticationFilter", affiniumUser.getUserName(), newPassword);
							// update the password
							UserManager.getInstance().changeUserPassword(curPassword, newPassword);
							
						} catch (Exception e) {
							logger.error("Error in validating or change password for user :" + affiniumUser.getUserName(), e);
							request.setAttribute("errorMessage", e.getMessage());
							request.getRequestDispatcher("/jsp/frameworkchangepwd.jsp").forward(request, response);
							return;
						}
					
						// After a successful change the session marker is removed and the reset
						// flag is cleared, so the redirect below no longer fires and the request
						// goes on down the chain.
						request.getSession().removeAttribute("ASM_User");
						affiniumUser.setPasswordReset(false);
					}else{
						if (logger.isDebugEnabled()) 
							logger.debug("Skipping change password for user :" + affiniumUser.getUsername());
					}
					
					// While a reset is pending, every request except KillSession.jsp is redirected
					// to the change-password page. The session keeps index.jsp as the target url
					// and the user name as ASM_User for use after the change.
					if(affiniumUser.isPasswordReset() && requestURI.indexOf("/jsp/KillSession.jsp")  < 0){
						// Ok, we need to set it in the session so that the terminating servlet can
						// Reroute back to the targeted url page.
						String redirectUrl = RegisterPageHelper.getInstance().getBaseURL() + "/jsp/index.jsp";
						request.getSession().setAttribute("targeturl", redirectUrl);
						request.getSession().setAttribute("ASM_User", affiniumUser.getUserName());
						response.sendRedirect(ConfigurationManager.getInstance().getProductBaseURL(IConfigurationManager.MANAGER_NAME) +  "/jsp/frameworkchangepwd.jsp");
						return;
					}
				
				}
			}
		}
		// Reached only when no earlier step redirected, forwarded or threw.
		chain.doFilter(request, response);
	}



	/**
	 * Computes the timeout once. For example, a max inactive interval of 1800 seconds gives 30
	 * minutes and 90 seconds gives 1 (integer division), while zero or a negative value falls back
	 * to 30.
	 */
	private void sessionTimeoutValue(HttpSession session) {
		if(session != null && sessionTimeoutValue == -1) {//Set session time out value
			if (session.getMaxInactiveInterval() > 0) {
				sessionTimeoutValue = session.getMaxInactiveInterval()/60;
			}else
				sessionTimeoutValue = 30;

			logger.warn("PlatformAuthenticationFilter.doFilter() : Setting max Inactive Time Interval to be : "+sessionTimeoutValue);
		}
	}



	/**
	 * Replaces the session with a new one at login, carrying over its attributes.
	 * @param request
	 * @param session
	 * @param requestURI
	 * @return the session to use for the rest of the request
	 */
	private HttpSession httpSessionRecreateAtLogin(HttpServletRequest request,	HttpSession session, String requestURI) {
		// The swap happens only when the uri contains j_spring_security_check after its first
		// character. For example, /app/j_spring_security_check gives a positive index, while a
		// miss gives -1 and is excluded.
		if (requestURI.indexOf("j_spring_security_check") > 0) { 
			// The marker is set before the snapshot is taken, so it is carried into the new
			// session as well.
			session.setAttribute("ManualDestroy", "YES");
			// The attributes must be read before invalidate, because an invalidated session can no
			// longer be read.
			Map<String, Object> sessionAttributeCarry = sessionAttributeCarry(session);
			session.invalidate();
			// With the old session invalidated, getSession(true) returns a fresh session with a
			// new id, which replaces the caller's reference.
			HttpSession newSession = request.getSession(true);//Again get new session
			sessionAttributeCopy(newSession, sessionAttributeCarry);

			session = newSession;
		}
		return session;
	}



	/**
	 * Session Timeout Check
	 * @param request
	 * @param session
	 * @return
	 */
	private boolean sessionTimeOutCheck(HttpServletRequest request, HttpSession session) {
		if (logger.isDebugEnabled()) 
			logger.debug("PlatformAuthenticationFilter.sessionTimeOutCheck() : Current isLdapOrDatabaseAuthenticationMode : " + isLdapOrDatabaseAuthenticationMode );

		// Only the four login modes noted in initFilter are tracked here; under any other mode
		// this method always returns false.
		if(isLdapOrDatabaseAuthenticationMode){

			// This is an exact servlet-path match, so unprotected pages neither expire the session
			// nor refresh its last access time.
			if(!unprotectedUrls.contains(request.getServletPath())){//do not check for unprotected urls
				
				//Check for Session Timeout
				Long lastAccessTime = (Long)session.getAttribute("LAST_ACCESS_TIME");
				if (logger.isDebugEnabled()) 
					logger.debug("PlatformAuthenticationFilter.sessionTimeOutCheck() : Found LastAccessTime to be : "+lastAccessTime);

				// The first protected request of a session only records the time and never expires
				// it.
				if(lastAccessTime == null){
					lastAccessTime = new Long(new Date().getTime());
					session.setAttribute("LAST_ACCESS_TIME", lastAccessTime);
				}else {
					Calendar cal_lastAccessTime = java.util.Calendar.getInstance();
					Calendar cal_now = java.util.Calendar.getInstance();

					cal_lastAccessTime.setTime(new Date(lastAccessTime));
					cal_now.setTime(new Date());

					long last_millis = cal_lastAccessTime.getTimeInMillis();
					long now_millis = cal_now.getTimeInMillis();

					// Worked example: a last access of 1,000,000 ms and a current time of
					// 2,890,000 ms give 1,890,000 ms, which divides to 31 whole minutes. With a
					// 30-minute timeout that expires the session, while 30 minutes 59 seconds
					// divides to 30 and does not.
					long diff = now_millis - last_millis;
					long diff_in_minutes = diff / (1000 * 60);

					if (logger.isDebugEnabled()) 
						logger.debug("Diff in minutes calculated as : " + diff_in_minutes );

					// The comparison is strictly greater, so a session idle for exactly the
					// timeout in whole minutes survives.
					if((sessionTimeoutValue != -1)  && diff_in_minutes > sessionTimeoutValue){

						if (logger.isDebugEnabled()) 
							logger.debug("PlatformAuthenticationFilter.sessionTimeOutCheck() : Session timeout value exceed. Invalidating session. ");
						// Both branches invalidate the session; only modes other than SAML and
						// OpenID Connect also publish a session destroyed event to the Spring
						// application context.
						if ("SAMLLogin".equals(BaseSecurityManager.getInstance().getCurrentLoginMode()) || "OpenIdConnect".equals(BaseSecurityManager.getInstance().getCurrentLoginMode())){
							session.invalidate();
						}
						else{
							session.invalidate();
							WebApplicationContext webApplicationContext =WebApplicationContextUtils.getWebApplicationContext(servletContext);
							//If Invalidated session, send to login page 
							HttpSessionDestroyedEvent event = new HttpSessionDestroyedEvent(session);
							webApplicationContext.publishEvent(event);
						}
						// Returning true tells doFilter to redirect and stop.
						return true;

					}
					
					// Each protected request within the limit moves the last access time forward,
					// so the timeout is measured from the latest request.
					session.setAttribute("LAST_ACCESS_TIME", new Long(new Date().getTime()));
					if (logger.isDebugEnabled()) 
						logger.debug("PlatformAuthenticationFilter.sessionTimeOutCheck() : setting last accesstime as : "+new Long(new Date().getTime()));

				}
			}
		}
		return false;
	}



	/**
	 * Update Password Failed Tries
	 * @param affiniumUser
	 * @param request
	 * @throws ServletException
	 */
	private void updatePasswordFaileTries(AffiniumUser affiniumUser, HttpServletRequest request, String requestURI) throws ServletException {

		// This session marker limits the reset to one attempt per session.
		Object attribute = request.getSession().getAttribute("FailedTriesUpdated");

		// Runs only on a request whose uri contains main_std.jsp. The marker is set before the
		// work, so a failure is not retried in the same session.
		if(attribute == null && requestURI.contains("main_std.jsp")){

			try {
				request.getSession().setAttribute("FailedTriesUpdated", Boolean.TRUE);
				User user = affiniumUser.getUser();
				if(logger.isDebugEnabled()){
					logger.debug("PlatformAuthenticationFilter.updatePasswordFaileTries: " +
							"Check password failed tries count are >= 0 after successful login for LDAP user: "+user.getName());
				}
				// Writes only when the count is non-zero, so logins with a clean counter cause no
				// update.
				if(user.getFailedTries().intValue() != 0 && user.getSystemDefined()==User.SYNCHED){
					user.setFailedTries(0);
					try {
						if(logger.isDebugEnabled())
							logger.debug("PlatformAuthenticationFilter.updatePasswordFaileTries: " +
									"Reset the password failed tries count to 0 after successful login for LDAP user: "+user.getName());
						UserManager.getInstance().editUser(user);
					} catch (DbAccessException dbAccEx) {
						logger.error("PlatformAuthenticationFilter.updatePasswordFaileTries: " +
								"DBAccess exception in PlatformAuthenticationFilter.doFilter():" +dbAccEx,dbAccEx);
						// Database errors are wrapped here, then caught by the outer catch and
						// wrapped a second time.
						throw new ServletException(dbAccEx);
					} catch (DatamodelException dataModelEx) {
						logger.error("PlatformAuthenticationFilter.updatePasswordFaileTries: " +
								"DataModel exception in PlatformAuthenticationFilter :"+dataModelEx,dataModelEx);
						throw new ServletException(dataModelEx);
					}
				}
			} catch (Exception e) {
				logger.error("Error in PlatformAuthenticationFilter.updatePasswordFaileTries():"+e.getMessage(), e);
				throw new ServletException(e);
			}
		}
	}


	/**
	 * Verify whether the incoming user can perform the operation( which is based on Parameter userId in request )
	 * @param request
	 * @param response
	 * @param affiniumUser
	 * @return false if the user is not allowed to access the requested user
	 * @throws ServletException if validate the user request failed
	 */
	private boolean verifyUserIdRequest(HttpServletRequest request, HttpServletResponse response, AffiniumUser affiniumUser) throws ServletException{
		if (logger.isDebugEnabled()) 
			logger.debug("PlatformAuthenticationFilter.verifyUserIdRequest In the method verifyUserIdRequest()");
		try {
			boolean authorized = true;
			SuiteSecurityManager instance = BaseSecurityManager.getInstance();
			// A user counts as an admin here either as a platform admin or by holding global
			// permission 100.
			Boolean isPlatformAdmin = instance.isPlatformAdmin(affiniumUser);
			Boolean isManagerAdmin = instance.hasGlobalPermission(affiniumUser, 100L);
			Boolean samePartition = Boolean.TRUE;
			User reqUser = null;
			
			// user_id takes precedence; userId is read only when user_id is missing or empty.
			String userId = request.getParameter("user_id");
			if (StringUtils.isEmpty(userId)) {
				logger.debug("PlatformAuthenticationFilter.verifyUserIdRequest user_id parameter not found...");
				userId = request.getParameter("userId");
			}

			// Admins may target any user in their own partition, and a target in another partition
			// is refused.
			if(isPlatformAdmin || isManagerAdmin ) {

				if (logger.isDebugEnabled()) 
					logger.debug("PlatformAuthenticationFilter.verifyUserIdRequest Validating that requesting user belong to the current logged in user partition id...");
				// An empty or non-numeric id loads no user, so the request passes.
				if(StringUtils.isNotEmpty(userId) && StringUtils.isNumeric(userId))
					reqUser = UserManager.getInstance().getUser(Long.valueOf(userId));
				if (reqUser != null && 
						affiniumUser.getUser().getPartitionId().longValue() != reqUser.getPartitionId().longValue()){
					logger.error("PlatformAuthenticationFilter.verifyUserIdRequest Requested user id: " + userId + " is either NULL or does not belong to the user partition id: " + affiniumUser.getUserPartitionId());
					samePartition =  Boolean.FALSE;
				}
			}else {
				if (StringUtils.isNotEmpty(userId) && StringUtils.isNumeric(userId))
					reqUser = UserManager.getInstance().getUser(Long.valueOf(userId));

				// Non-admins pass only with global permission 101 and only for their own id. For
				// example, user 42 requesting user_id=42 passes, while user_id=43 is refused.
				if (reqUser != null) {
					if (logger.isDebugEnabled()) 
						logger.debug("PlatformAuthenticationFilter.verifyUserId RequestParameter userId found in the request. Value is: " + userId);
					//If user is not platform admin, then he can add, edit or delete only himself
					authorized = instance.hasGlobalPermission(affiniumUser, 101L);
					//If the user is trying to access some other user other than himself
					if(authorized && !userId.equals(affiniumUser.getUser().getIdAsString())){
						authorized = false;
					}

					if (logger.isDebugEnabled()) 
						logger.debug("PlatformAuthenticationFilter.verifyUserIdRequest authorized to access the user Id : " + userId + "==>" + authorized);
				}
			}

			// Both flags start true, so a request naming no loadable user is allowed.
			if (!authorized || !samePartition)
				return false;
		} catch (Exception excp) {
			// Any error, including a failed lookup, surfaces as a ServletException rather than a
			// refusal.
			logger.error("PlatformAuthenticationFilter.verifyUserIdRequest Error while validating the user id request", excp);
			//Do not use session invalidate here.
			throw new ServletException(excp.getMessage());
		}
		return true;
	}
	
	/**
	 * Validate with the permission assigned with the urls
	 * @param request
	 * @param url 
	 * @param affiniumUser
	 * @return boolean
	 */
	private boolean validUrlPermission(HttpServletRequest request, String url, Object affiniumUser){
		boolean valid = false;
		
		// A null result (no matching key) or an empty list makes the url unrestricted.
		Collection<Long> validPermissions = getPermissionsFromMap(url);
		try {
			if(logger.isDebugEnabled()){
				logger.debug("string url:" + url);
				logger.debug("affiniumUser:" + affiniumUser);
			}
			
			if(validPermissions != null && validPermissions.size() > 0){
				
				Iterator<Long> itr = validPermissions.iterator();
				// Positive entries are global permissions, and holding any one of them is enough;
				// the loop stops at the first grant. Entries that are zero or negative are skipped
				// in this pass.
				while(itr.hasNext() && !valid){
					
					long perm = itr.next().longValue();
					
					if(perm > 0){
						if(logger.isDebugEnabled()){
							logger.debug("perm:" + perm);
							logger.debug("before eval valid:" + valid);
						}				
						valid = valid || BaseSecurityManager.getInstance().hasGlobalPermission((AffiniumUser)affiniumUser, perm);
						if(logger.isDebugEnabled()){
							logger.debug("after eval valid:" + valid);
						}
					}
				}
			}else{
				valid = true;
			}
		} catch (SuiteSecurityException e) {
			// A permission lookup error is only logged; valid stays false, so the session fallback
			// below decides.
			logger.error("Error in PlatformAuthenticationFilter.validUrlPermission():"+e.getMessage(), e);
		}
		// Fallback: negative entries are compared with the Long stored in session attribute
		// AssignedPermission. For example, a list of [-5, 200] with AssignedPermission -5 grants
		// access. This branch is reached only with a non-empty list, because a null or empty list
		// already set valid.
		if(!valid){
			//Check applicable permissions in session 
			Object attribute = request.getSession().getAttribute("AssignedPermission");
			if(attribute != null){
				long assignedPermission = ((Long)attribute).longValue();
				
				for(Long l : validPermissions){
					long perm = l.longValue();
					
					// An entry of 0 never grants access in either pass.
					if(perm < 0){
						if(perm == assignedPermission){
							valid = true;
						}
					}
				}
				
			}
		}
		return valid;
	}
	
	/**
	 * Finds the map entry for a url by substring. URLs containing suiteSignOn first have %3A and
	 * %2F decoded so that unencoded keys still match. The first key found inside the url wins, and
	 * HashMap iteration order leaves the choice among several matching keys unspecified.
	 */
	private Collection<Long> getPermissionsFromMap(String url){
		if(null != url){
			String matchedKey = url;
			if(matchedKey.contains("suiteSignOn")){
				matchedKey = matchedKey.replaceAll("%3A", ":");
				matchedKey = matchedKey.replaceAll("%2F", "/");
			}
			
			for(String key: adminViewUrls.keySet()){
				if (matchedKey.contains(key)) {
					matchedKey = key;
					break;
				}
			}
			// When no key matched, the lookup uses the url itself, which cannot be a key at that
			// point, so the result is null.
			return adminViewUrls.get(matchedKey);
		}
		return null;
	}



    /**
     * Nothing is released; the static url map stays loaded.
     */
    public void destroy() {
        if (logger.isDebugEnabled())
            logger.debug("Entering destroy()...");
    }

    /**
     * Takes a snapshot of every attribute, because the caller invalidates the session right after.
     */
    private Map<String, Object> sessionAttributeCarry(HttpSession session) {

        Map<String, Object> map = new HashMap<String, Object>();
        
        Enumeration attributeNames = session.getAttributeNames();
        while (attributeNames.hasMoreElements()) {
            String key = (String) attributeNames.nextElement();
            Object value = session.getAttribute(key);
            map.put(key, value);
        }

        return map;
    }

    /**
     * Writes each snapshot entry into the new session under its original name.
     */
    private void sessionAttributeCopy(HttpSession session, Map<String, Object> map) {

        Iterator iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            Object object = map.get(key);
            session.setAttribute(key, object);
        }
    }

    /**
     * Loads the admin view url permissions from Platform_Admin_View_Priv.properties,
     * one "url##permission,permission" entry per line.
     */
    private void initializeUrlMap(){

        // The map is assigned before the file is read, so a missing or unreadable file leaves an
        // empty map, and validUrlPermission then treats every url as unrestricted.
        if(adminViewUrls == null){
        	
        	adminViewUrls = new HashMap<String, List<Long>>();
        	
            String strUrl = null;
            BufferedReader br = null;
            String filePath = null;
            
            try {
            	
            	// The file is conf/Platform_Admin_View_Priv.properties under the platform home.
            	filePath = ConfigurationManager.getInstance().getPlatformHome()+ File.separator + "conf" + File.separator +"Platform_Admin_View_Priv.properties";
            	
                br = new BufferedReader(new FileReader(filePath));
                
                if(logger.isDebugEnabled()) {
                	logger.debug("filePath:" + filePath);
                	logger.debug("adminViewUrls:" + adminViewUrls);
                }
                
                while ((strUrl = br.readLine()) != null) {

                    // Lines that start with # and empty lines are skipped; lines without ## are
                    // skipped just below.
                    if(strUrl.startsWith("#") || strUrl.length() <= 0) {
                        continue;
                    }
                    
                    // Example: "/jsp/admin/users.jsp## 100, -5" gives key /jsp/admin/users.jsp and
                    // permissions [100, -5] after trimming. Any text after a second ## is ignored,
                    // and a later line with the same key replaces the earlier one.
                    String[] urlArray = strUrl.split("##");
                    if(urlArray.length < 2) {
                        continue;
                    }
                    String keyUrl = urlArray[0].trim();
                    String[] urlPermissions = urlArray[1].split(",");
                    if(logger.isDebugEnabled()) {
                        logger.debug("urlArray:" + urlArray);
                        logger.debug("keyUrl:" + keyUrl);
                        logger.debug("urlPermissions:" + urlPermissions);
                    }
                    List<Long> valuePermissions = new ArrayList<Long>();
                    for(int i=0; i < urlPermissions.length; i++){
                    	// A non-numeric permission throws; the generic catch stops loading at that
                    	// line, and only the entries read before it are kept.
                    	valuePermissions.add(Long.valueOf(urlPermissions[i].trim()));
                    }
                    adminViewUrls.put(keyUrl, valuePermissions);
                    if(logger.isDebugEnabled()) {
                        logger.debug("valuePermissions:" + valuePermissions);
                        logger.debug("adminViewUrls:" + adminViewUrls);
                    }
                }

            } catch (FileNotFoundException e) {

                logger.error("FileNotFoundException occured for UNICA_PLATFORM_ADMIN_VIEW_PRIV flag: "+filePath,e);

            } catch (Exception e) {
                logger.error("Exception occured for UNICA_PLATFORM_ADMIN_VIEW_PRIV flag: "+filePath,e);
            } finally {
                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (IOException e) {
                }
                // The reader is always closed, and a failure on close is ignored.
                br = null;
            }
        }
    }
	
	
	/**
	 * Builds the unprotected list from a fixed set of framework pages, plus the comma-separated
	 * unprotectedUrls context parameter when it is set and non-empty.
	 */
	protected void initUnprotectedUrls(ServletContext sc) throws ServletException {
		String appUnprotectedUrls = sc.getInitParameter("unprotectedUrls");
		String completeList;
		// Several defaults follow a comma and a space, so whether they match a servlet path
		// depends on FilterUtils.getStringArrayList trimming its entries.
		if (appUnprotectedUrls == null || appUnprotectedUrls.equals(""))
			completeList = "/jsp/frameworklogin.jsp,/jsp/frameworklogout.jsp,/jsp/frameworkchangepwd.jsp,/jsp/frameworkerror.jsp" +
				",/jsp/licenseErrorPage.jsp,/jsp/invalidauthorization.jsp,/jsp/ntlmloginerror.jsp, /jsp/blank.jsp"+
				", /jsp/errorPage.jsp, /jsp/ssoErrorPage.jsp, /jsp/help/help.jsp,/jsp/layouts/ACHelpPage.jsp, " +
				"/jsp/helpLink.jsp";
		else
			completeList = "/jsp/frameworklogin.jsp,/jsp/frameworklogout.jsp,/jsp/frameworkchangepwd.jsp,/jsp/frameworkerror.jsp" +
				",/jsp/licenseErrorPage.jsp,/jsp/invalidauthorization.jsp,/jsp/ntlmloginerror.jsp, /jsp/blank.jsp"+
				", /jsp/errorPage.jsp, /jsp/ssoErrorPage.jsp, /jsp/help/help.jsp,/jsp/layouts/ACHelpPage.jsp, " +
				"/jsp/helpLink.jsp"+"," +appUnprotectedUrls;

		// Replaces the list each time this is called rather than adding to it.
		unprotectedUrls  = FilterUtils.getStringArrayList(completeList, ',');
		
        if (logger.isDebugEnabled())
            logger.debug("unprotected URLs: " + unprotectedUrls);
	}
}
