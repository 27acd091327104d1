/*
 * Lets a request to a protected servlet path through only once the session is marked authorized. A
 * session that already carries "auth-n" = "true" and an AffiniumUser gets a JAAS login for that
 * user's login name, using the configured authorization module. The data source credentials and
 * application functions from that login are then copied onto the session's user, and "auth-r" is
 * set so later requests skip the login. Any failure forwards to the authorization error page
 * instead of continuing the chain. init must run before doFilter, because it builds the parameter
 * map and the unprotected list.
 */
package com.galrotor.afc.security.filter;

import com.galrotor.manager.security.filter.FilterUtils;
import com.galrotor.manager.security.filter.FrameworkFilterMessages;
import com.galrotor.manager.security.filter.FrameworkFilterConstants;
import com.galrotor.afc.security.AffiniumUser;
import com.galrotor.afc.security.AffiniumUserConstants;
import com.galrotor.afc.security.AffiniumUserPrincipal;
import com.galrotor.afc.security.FrameworkCallbackHandler;
import com.galrotor.manager.security.AffiniumConstants;
import com.galrotor.manager.security.utils.AffiniumHelper;
import com.galrotor.manager.security.AffiniumMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.security.auth.login.LoginContext;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class ASMAuthorizationFilter implements Filter, FrameworkFilterConstants, FrameworkFilterMessages, AffiniumConstants, AffiniumUserConstants, AffiniumMessages {
	
	private static final Logger logger = Logger.getLogger(ASMAuthorizationFilter.class);
	
	/** Filter properties  */
	private HashMap<String, String> _initParams;
	
	/** The filter configuration object**/
	private FilterConfig _filterConfig;

	/** List of unprotected Uris **/
	private ArrayList<String> _unprotectedUrls;
	
	/** The logger **/
	private Logger _logger = Logger.getLogger(ASMAuthorizationFilter.class);
	
	/**
	 * This method is called to initialize the filter
	 * 
	 * @param config
	 * 			FilterConfig -  configuration object
	 * @throws ServletException
	 */
	public void init(FilterConfig config) throws ServletException {

		logger.trace("Entering init(config)...");
		
		_filterConfig = config;
		// Defaults are written first and then overlaid by putAll, so a filter init parameter with
		// the same key wins; for example, encoding=ISO-8859-1 replaces UTF-8.
		_initParams = new HashMap<String, String> ();
	    
		// Must follow the map creation, since getParameterDefaults does nothing when _initParams
		// is null.
		getParameterDefaults();

		_initParams.putAll(FilterUtils.getInitParamMap(config));
		
		// The comma-separated value becomes a list of exact paths; isProtectedUrl uses contains,
		// so there is no prefix or wildcard matching.
		_unprotectedUrls = FilterUtils.getStringArrayList(_initParams.get("unprotectedUrls"), ',');
	}
	
	
	/**
	 * This method is the main method of the service class.
	 * 
	 * @param req
	 * 			ServletRequest - servlet request object.
	 * @param resp
	 * 			ServletResponse - servlet response object
	 * @param chain
	 * 			FilterChain - servlet filter chain
	 * @throws ServletException
	 * @throws IOException
	 */
	@Override
	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain)  throws ServletException, IOException {

		logger.trace("Entering doFilter(req, resp, chain)...");
		
        HttpServletRequest request = (HttpServletRequest)req;
        
        boolean isProtected = true;
        
        AffiniumUser asmUser = null;
        
	 	_logger.debug("Filtering request" + request);
	 	
         	// set character encoding
    	 	if(request.getCharacterEncoding()==null){
    	 		// The encoding is only applied when the client declared none, and it must be set
    	 		// before any request parameter is read.
    	 		request.setCharacterEncoding(_initParams.get("encoding"));
    	 	}
        	        
         	// getServletPath excludes the context path; for example, "/jsp/frameworklogin.jsp"
         	// matches a default entry and passes straight to the chain.
         	isProtected = isProtectedUrl(request.getServletPath());
            
    		if (isProtected) 
    		{
                // first check if the user is already authorized in the session
                String authR_tok = (String)request.getSession().getAttribute("auth-r");
                
                // An already-authorized session skips the JAAS login entirely; this filter only
                // removes "auth-r" when an authorization attempt fails.
                if (authR_tok != null && authR_tok.equals("true")) {
                	
                	_logger.debug("Filter pass through(authorized)" + request);
                	
                } else {

                	AffiniumUser authenticatedUser = null;
                	
                	boolean userAuthorized = false;

                	
                	// Auth-r is not set, meaning that user is not authorized yet.
                	String usr = null;
                	
                	// check if the user is authenticated
                	String authN_tok = (String)request.getSession().getAttribute("auth-n");
                	
	            	// Any exception here, such as a failed cast of the session attribute, leaves
	            	// usr null and so leads to the error page.
	            	try {
		            	if (authN_tok != null && authN_tok.equals("true")) {

		            		authenticatedUser = (AffiniumUser)request.getSession().getAttribute("AffiniumUser");
		            		
		            		if ( authenticatedUser != null )
			            		usr = authenticatedUser.getProperty("userLogin");
			            		
		            	}
	            	}
	            	catch (Exception e)
	            	{
	            		// there is no authenticated user
	            	}
	        
		            // usr stays null when the session is not authenticated or the user has no
		            // "userLogin" property, and then no authorization is attempted.
		            if ( usr != null ) {
		            	try {

		            		_logger.info("Authorizing user");
		            		
		            		asmUser = authorizeUser(usr, _initParams.get("applicationSeedName"));
		            		
		            		userAuthorized = true;	
		            		
		            		// The marker is set before the copies below; if either copy throws,
		            		// the catch removes it again and the user is sent to the error page.
		            		request.getSession().setAttribute("auth-r", "true");
		            		
		            		// Only these two values move across, so the session's user keeps its
		            		// authentication properties and gains the authorization data.
		            		authenticatedUser.setAllDataSourceCredentials(asmUser.getAllDataSourceCredentials());
		            		authenticatedUser.setApplicationFunctions(asmUser.getApplicationFunctions());
		            		
		            	}
		            	catch(Exception e) {
		            		_logger.info("Authorization failed");
		            		request.setAttribute("errorMessage", e.getMessage());
		            		request.getSession().removeAttribute("auth-r");
		            	}
		            }
		            
		            if (!userAuthorized) {
		            	
		            	_logger.debug("Forwarding to invalid authorization page");
		        		// The stored value is what getRequestURL returns, which has no query
		        		// string.
		        		request.getSession().setAttribute("targeturl", request.getRequestURL());
		        		_filterConfig.getServletContext().getRequestDispatcher(_initParams.get("authorizationErrorPage")).forward(req, resp);
		        		// The forward produces the response, so returning here keeps the protected
		        		// resource from being served.
		        		return;
		            }
                }
            } else {
            	_logger.debug("Filter pass through" + request);
            }
            
            // Reached for unprotected paths, for sessions already authorized and after a
            // successful authorization.
            chain.doFilter(req, resp);

	}

	
	public void destroy() {

		logger.trace("Entering destroy()...");
	}

	
    /**
     * Sets default values for various property strings. Can be overridden in the
     * properties file if necessary.
     */
    private void getParameterDefaults() {

    	logger.trace("Entering getParameterDefaults()...");
    	
    	if ( _initParams == null )
    		return;
    	
    	_initParams.put("loginPage", "/jsp/frameworklogin.jsp");
    	_initParams.put("errorPage", "/jsp/frameworkerror.jsp");
    	_initParams.put("authorizationErrorPage", "/jsp/invalidauthorization.jsp");
    	// The error pages are listed so that a direct request for them is not itself blocked.
    	_initParams.put("unprotectedUrls", "/jsp/frameworklogin.jsp,/jsp/frameworklogout.jsp,/jsp/frameworkchangepwd.jsp,/jsp/frameworkerror.jsp,/jsp/invalidauthorization.jsp,/jsp/ntlmloginerror.jsp,/jsp/jaasError.jsp");
		_initParams.put("authorizationLoginModule", "ASMAuthorization");
		_initParams.put("applicationSeedName", "Campaign");
    	_initParams.put("encoding", "UTF-8");    
    	
	}
    
	/**
	 * @param url String 
	 * @return boolean
	 */
	private boolean isProtectedUrl(String url)
	{
		logger.trace("Entering isProtectedUrl(" + url + ")...");
		
		if (_unprotectedUrls.contains(url))
			return false;
		else
			return true;
		
	}
	
	
	/**
	 * The callback properties carry the user name and the configured application seed name but no
	 * password. The LoginContext is named by the "authorizationLoginModule" parameter, which
	 * defaults to ASMAuthorization.
	 */
	private AffiniumUser authorizeUser(String usr, String app) throws Exception {
		
		logger.trace("Entering authorizeUser(" + usr + ", " + app + ")...");
		
    	if (AffiniumHelper.equalToNullOrEmpty(usr))
    		throw new Exception("affinium.asm.authenticationFailure");
    	
    	HashMap<String, String> authProps = new HashMap<String, String>();
    	
    	authProps.put("user", usr);
    	authProps.put("application", _initParams.get("applicationSeedName"));
    	
    	//Setting callback. Callbacks enable the underlying authentication service provider to interact with the application to retrieve specific
    	//authentication data, such as usernames and passwords, or to display certain information, such as error and warning messages.
    	FrameworkCallbackHandler cbh = new FrameworkCallbackHandler(authProps);
    	LoginContext lc = null;

    	// Try to authorize
			try {
				// A LoginContext that cannot be created, for example because the configuration has
				// no entry of that name, is reported only by the message key.
				lc = new LoginContext(_initParams.get("authorizationLoginModule"), cbh);
			} catch (Exception e) {
				_logger.error("affinium.filter.signon.initFailure");
				_logger.debug("Stack Trace\n", e);
				throw new Exception("affinium.filter.signon.initFailure");
			}

		try {
			lc.login(); 		
			
			// The first principal of the subject is taken as the user. A failed login, an empty
			// principal set and a failed cast all raise the same message key, which doFilter
			// places in the "errorMessage" request attribute.
			AffiniumUserPrincipal principal = (AffiniumUserPrincipal)lc.getSubject().getPrincipals().iterator().next();
			
			return principal.getAffiniumUser();
		} catch (Exception e) {
			_logger.error("affinium.asm.authenticationFailure");
			_logger.debug("Stack Trace\n", e);
			throw new Exception("affinium.asm.authenticationFailure");
		}
		
	}
	
}
