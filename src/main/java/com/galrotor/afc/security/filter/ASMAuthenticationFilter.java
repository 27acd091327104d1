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

public class ASMAuthenticationFilter implements Filter, FrameworkFilterConstants, FrameworkFilterMessages, AffiniumConstants, AffiniumUserConstants, AffiniumMessages {
	
	
	/** Filter properties  */
	private HashMap<String, String> _initParams;
	
	/** The filter configuration object**/
	private FilterConfig _filterConfig;

	/** List of unprotected Uris **/
	private ArrayList<String> _unprotectedUrls;
	
	/** The logger **/
	private Logger _logger = Logger.getLogger(ASMAuthenticationFilter.class);
	
	/**
	 * This method is called to initialize the filter
	 * 
	 * @param config
	 * 			FilterConfig -  configuration object
	 * @throws ServletException
	 */
	public void init(FilterConfig config) throws ServletException {

		_filterConfig = config;
		_initParams = new HashMap<String, String> ();
	    
		getParameterDefaults();
		
		_initParams.putAll(FilterUtils.getInitParamMap(config));
		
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
    	
    	
        HttpServletRequest request = (HttpServletRequest)req;
        
        boolean isProtected = true;
        
        AffiniumUser asmUser = null;
        
        _logger.debug("Filtering request" + request);
        
        isProtected = isProtectedUrl(request.getServletPath());
        
	 	// set character encoding
	 	if(request.getCharacterEncoding()==null){
	 		request.setCharacterEncoding(_initParams.get("encoding"));
	 	}
            
	 	if (isProtected) {
	 		
    		// first check if there is a principal in the session
            String authN_tok = (String)request.getSession().getAttribute("auth-n");
            
            if (authN_tok != null && authN_tok.equals("true")) {
            	
            	_logger.debug("Filter pass through(authenticated)" + request);
            	
    		} else {
    			
    			boolean userAuthenticated = false;
    			
    			//check if we have a token
    			
	            String asmTok = request.getParameter("token");
	            String asmUsr = request.getParameter("username");
	            
	            if(AffiniumHelper.notEqualToNullNorEmpty(asmTok)){
        			try {
        				_logger.info("Authenticating token");
        				asmUser = authenticateUser(asmUsr, asmTok, true);
        				FilterUtils.renewSession(request);
        				userAuthenticated = true;
        				request.getSession().setAttribute("auth-n", "true");
        				request.getSession().setAttribute("AffiniumUser", asmUser);
        			}
        			catch(Exception e) {
        				_logger.info("Authentication failed");
            			request.getSession().removeAttribute("auth-n");
            			request.getSession().removeAttribute("AffiniumUser");
        				request.setAttribute("errorMessage", e.getMessage());
        			}
	            }

	            // lookup authentication credentials in request
	            String usr = request.getParameter("j_username");
	            String pwd = request.getParameter("j_password");
	        
	            if ( usr != null ) {
	            	try {
	            		_logger.info("Authenticating user");
	            		asmUser = authenticateUser(usr, pwd, false);
	            		FilterUtils.renewSession(request);
	            		userAuthenticated = true;	
	            		request.getSession().setAttribute("auth-n", "true");
	            		request.getSession().setAttribute("AffiniumUser", asmUser);
	            		
            			// check for expired passwords
            			String passwordExpired = asmUser.getProperty("passwordExpire");
                    
            			if (passwordExpired != null && passwordExpired.equals("true"))
            			{
            				_logger.debug("Forwarding to change password page");
            				request.getSession().removeAttribute("auth-n");
                        
            				String redirecturl = new String (request.getRequestURL());
            				request.getSession().setAttribute("targeturl", redirecturl);
                         	request.getSession().setAttribute("ASMxxx", pwd);
                         	_filterConfig.getServletContext().getRequestDispatcher(_initParams.get("resetPasswordPage")).forward(req, resp);
                         	return;
            			}
	            	}
	            	catch(Exception e) {
	            		_logger.info("Authentication failed");
	        			request.getSession().removeAttribute("auth-n");
	        			request.getSession().removeAttribute("AffiniumUser");
	            		request.setAttribute("errorMessage", e.getMessage());
	            	}
	            }
	            
	            if (!userAuthenticated) {
	            	_logger.debug("Forwarding to login page");
	        		String targetUrl = FilterUtils.getFullRequestURL(request);
	        		request.getSession().setAttribute("targeturl", targetUrl);
	        		_filterConfig.getServletContext().getRequestDispatcher(_initParams.get("loginPage")).forward(req, resp);
	        		return;
	            }
    		}
        } else {
        	_logger.debug("Filter pass through" + request);
        }
        
        chain.doFilter(req, resp);
	}

	
	public void destroy() {
	}

	
    /**
     * Sets default values for various property strings. Can be overridden in the
     * properties file if necessary.
     */
    private void getParameterDefaults() {
    	
    	if ( _initParams == null )
    		return;
    	
    	_initParams.put("loginPage", "/jsp/frameworklogin.jsp");
    	_initParams.put("errorPage", "/jsp/frameworkerror.jsp");
    	_initParams.put("resetPasswordPage", "/jsp/frameworkchangepwd.jsp");
		_initParams.put("authenticationLoginModule", "ASMAuthentication");
		_initParams.put("unprotectedUrls", "/jsp/frameworklogin.jsp,/jsp/frameworklogout.jsp,/jsp/frameworkchangepwd.jsp,/jsp/frameworkerror.jsp,/jsp/invalidauthorization.jsp,/jsp/ntlmloginerror.jsp,/jsp/jaasError.jsp");
		_initParams.put("applicationSeedName", "Campaign");
    	_initParams.put("resetPasswordPage", "/jsp/frameworkchangepwd.jsp");
    	_initParams.put("encoding", "UTF-8");    	
	}

    
    /**
     * authenticates the user and returns an AffiniumUser object containing the user attributes
     * 
     * @param usr
     * 			String - username to authenticate
     * @param pwd
     * 			String - password of the user
     * @param useToken
     * 			boolean - flag to indicate if this is a token authentication.
     * @return AffiniumUser - affinium user object if authentication is successful.
     * @throws Exception
     */
    private AffiniumUser authenticateUser(String usr, String pwd, boolean useToken) throws Exception {
    	
    	if (AffiniumHelper.equalToNullOrEmpty(usr))
    		throw new Exception("affinium.asm.authenticationFailure");
    	
    	HashMap<String, String> authProps = new HashMap<String, String>();
    	authProps.put("user", usr);
    	authProps.put("pwd", pwd);
    	authProps.put("application", _initParams.get("applicationSeedName"));
    	
    	String jaasAction = null;
    	
    	if (useToken) {
    		jaasAction = "tokenLogin";
    	} else {
    		jaasAction = "userLogin";    	
    	}
    	
    	authProps.put("action", jaasAction);
    	
    	//Setting callback. Callbacks enable the underlying authentication service provider to interact with the application to retrieve specific
    	//authentication data, such as usernames and passwords, or to display certain information, such as error and warning messages.
    	FrameworkCallbackHandler cbh = new FrameworkCallbackHandler(authProps);
    	LoginContext lc = null;
    	
    	// Try to authenticate
			try {
				lc = new LoginContext("ASMAuthentication", cbh);
			} catch (Exception e) {
				_logger.error("affinium.filter.signon.initFailure");
				_logger.debug("Stack Trace\n", e);
				throw new Exception("affinium.filter.signon.initFailure");
			}

		try {
			lc.login();		
			
			AffiniumUserPrincipal principal = (AffiniumUserPrincipal)lc.getSubject().getPrincipals().iterator().next();
			
			return principal.getAffiniumUser();
		} catch (Exception e) {
			_logger.error("affinium.asm.authenticationFailure");
			_logger.debug("Stack Trace\n", e);
			throw new Exception("affinium.asm.authenticationFailure");
		}
    }

    
	/**
	 * @param url String 
	 * @return boolean
	 */
	private boolean isProtectedUrl(String url)
	{
		
		if (_unprotectedUrls.contains(url))
			return false;
		else
			return true;
		
	}
}
