package com.galrotor.afc.security;

import com.galrotor.afc.exceptions.ChangePasswordFailedLoginException;
import com.galrotor.management.config.ConfigurationException;
import com.galrotor.manager.security.filter.FilterUtils;
import com.galrotor.afc.security.filter.securelogin.AffiniumLoginContext;
import com.galrotor.afc.security.filter.securelogin.AffiniumLoginStateException;
import com.galrotor.afc.security.filter.securelogin.AffiniumRequestException;
import com.galrotor.management.common.ASMAccessFactory;
import com.galrotor.management.common.IASMAccess;
import com.pridaria.auth.server.CodeTranslator;
import com.pridaria.auth.server.RequestInterface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/*  Login module that authenticates the user against ASM, using the request and login context
 *  obtained through an AffiniumServletCallback.
 */
public class ASMAuthentication2LoginModule implements LoginModule {
	private Subject _subject;
	private CallbackHandler _callbackHandler;
	private Map _sharedState;
	private HashMap _configOptions;
	private boolean _succeeded = false;
	private boolean _commitSucceeded = false;
	private static Logger logger = Logger.getLogger(ASMAuthentication2LoginModule.class.getName());
	private AffiniumUserPrincipal _usrPrincipal = null;
	private HttpServletRequest _request = null;
        private AffiniumLoginContext _loginCtx;
	private boolean _changePwd = false;
		
   /**
     * Initialize this <code>LoginModule</code>.
     * 
     * @param subject
     *            the <code>Subject</code> to be instance to be authenticated.
     * 
     * @param cbh
     *            a <code>CallbackHandler</code> for obtaining the request
     *            and the login context.
     * 
     * @param sharedState
     *            state shared with other configured <code>LoginModule</code>s.
     * 
     * @param options
     *            options specified in the login <code>Configuration</code> for
     *            this particular <code>LoginModule</code>.
     */
	public void initialize(Subject subject, CallbackHandler cbh, Map sharedState, Map options)
	{
		logger.trace("Entering ASMAuthentication2LoginModule.initialize()...");
		_subject = subject;
		_callbackHandler = cbh;
		_sharedState = sharedState;
	}   

	/**
	 * Authenticate the user.
	 * 
	 * @return true if the authentication succeeded or the user was already
	 *         authenticated.
	 * 
	 * @exception LoginException
	 *                if the authentication fails.
	 */
	public boolean login() throws LoginException
	{
		logger.trace("Entering ASMAuthentication2LoginModule.login()...");     	
		if (userAlreadyAuthenticated())	{
			return true;
		}
                AffiniumServletCallback servletCallback = new AffiniumServletCallback();
                Callback[] callbacks = new Callback[1];
                callbacks[0] = servletCallback;
		
		if (_callbackHandler != null)
		{
			try
			{
				// get the request and the login context via _callbackHandler
				_callbackHandler.handle(callbacks);
                                _request = servletCallback.getRequest(); 
                                _loginCtx = servletCallback.getLoginContext();
				// read request parameters as UTF-8
				_request.setCharacterEncoding("UTF-8");
			}
			catch (IOException ioe)
			{
				logger.error("callback handling error");
				logger.debug("Stack Trace\n", ioe);
				throw new LoginException("login failed");
			}
			catch (UnsupportedCallbackException uce) 
			{
				logger.error("callback handling error");
				logger.debug("Stack Trace\n", uce);
				throw new LoginException("login failed");
			}
		}
                
                if (_loginCtx.getCurrentState().getStateName().equals("filter.state.redirectToHttpsUrl")) {
                    throw new LoginException("");
                }
                
        try {
            _loginCtx.updateState();
            String status = (String) _loginCtx.getContextParam("unica.afc.security.ctx.updStatus");
            if (status.equals("unica.afc.security.ctx.status.return")) {
                throw new LoginException("");
            }
        } catch (AffiniumLoginStateException alse) {
            logger.error("update login context failed");
            logger.debug("Stack Trace\n", alse);
            throw new LoginException(alse.getMessage());
        } catch (ConfigurationException ce) {
            logger.error("update login context failed");
            logger.debug("Stack Trace\n", ce);
            throw new LoginException(ce.getMessage());
        } catch (AffiniumRequestException are) {
            logger.error("update login context failed");
            logger.debug("Stack Trace\n", are);
            throw new LoginException(are.getMessage());
            }
   
        _configOptions = new HashMap(_loginCtx.getAllContextParams());               
		String usrLogin = _request.getParameter("j_username");
		String usrId = null;
		try
                {
		    _usrPrincipal = authenticate(_request, _configOptions);
		    usrLogin = _usrPrincipal.getProperty("userLogin");
		    usrId = _usrPrincipal.getProperty("userId");
		    logger.debug("User: " + usrLogin + " authenticated");
		    _succeeded = true;
		    _sharedState.put("authN_status", "state_authenticated");
		    _sharedState.put("userLogin", usrLogin);
		    _sharedState.put("userId", usrId);
		    return true;
		} 
		catch (LoginException le)
		{
		    _succeeded = false;
		    _usrPrincipal = null;
		    throw le;
		}	
		catch (Exception e) 
		{
		    _succeeded = false;
		    _usrPrincipal = null;
		    logger.error("authentication failed");
		    logger.debug("Stack Trace\n", e);
		    throw new LoginException(e.getMessage());
		}
	}

	private AffiniumUserPrincipal authenticate(HttpServletRequest request, HashMap options) throws LoginException 
	{
		if (logger.isTraceEnabled())
			logger.trace("Entering ASMAuthentication2LoginModule.authenticate(request, " + options + ")...");
		String usrLogin = null;
		String pwd = null;
		AffiniumUserPrincipal principal = null;
		
		// Get query string to add to state
		String targetUrl = FilterUtils.getResourceQueryString(request);
		
		// Fix the HTTPS port of the target url when SSL login is forced
		String httpsPort = (String) _configOptions.get("unica.ldap.webappSSLPort");
		String secureOption = (String) _configOptions.get("unica.ldap.forceSSLLogin");
		if (secureOption!=null && secureOption.equals("true"))
    		{
    			targetUrl = FilterUtils.fixHttpsPortBug(_request, targetUrl, httpsPort);
    		}
		
		// get the token and username from the request
		String ssoTok = request.getParameter("token");
    		String ssoUsr = request.getParameter("username");
    		
    		// get the username and password from the request
    		usrLogin = request.getParameter("j_username");
		pwd = request.getParameter("j_password");
		
		// Get user and old password kept in the session for a pending password change
		String sessionUsr = (String) request.getSession().getAttribute("ASM_User");
		String sessionPwd = (String) request.getSession().getAttribute("ASMxxx");
		
		try
		{
		    // if a token is present
		    if (ssoTok!=null && !ssoTok.equals(""))
		    {
			    // validate the token
			    String appSeed = (String) request.getAttribute("hostApplication");
			    
			    // create a new ASM access 
			    // using the ASM API url
			    String asmUrl = FilterUtils.getAsmApiURL();
			    
			    logger.debug("ASM URL: " + asmUrl);
			    logger.debug("app seed: " + appSeed);
			    
			    IASMAccess asm = ASMAccessFactory.newInstance(asmUrl, appSeed);
				
			    // Validate the token. 
			    // If validation fails, then an exception is thrown
			    asm.validateToken(ssoTok, ssoUsr, appSeed);
				
			    principal = new AffiniumUserPrincipal(ssoUsr);
			    principal.populateUserProperties(asm);
			    principal.addProperty("ASMURL", asmUrl, false);
					    
		    }
		    else if (usrLogin!=null && !usrLogin.equals("") )
		    {
		    	// if username is not null authenticate the user
			    // get the application seed
			    String appSeed = (String) request.getAttribute("hostApplication");
			    
			    // create a new ASM access 
			    // using the ASM API url
			    String asmUrl = FilterUtils.getAsmApiURL();
			    
			    logger.debug("ASM URL: " + asmUrl);
			    logger.debug("app seed: " + appSeed);
			    
			    IASMAccess asm = ASMAccessFactory.newInstance(asmUrl, appSeed);
			    
			    // authenticate using the asm url, appSeed, username and password
			    int asmRetCode = asm.authenticate(usrLogin, pwd);
			    
			    // Convert the error code
			    String convertedMessage = CodeTranslator.getText(asmRetCode);
			    
			    // Handle the return code
			    switch (asmRetCode) // check errcode
			    {
			    	case RequestInterface.CODE_SUCCESS: break; // authentication succeeded
				case RequestInterface.CODE_PASSWORD_EXPIRED:
				case RequestInterface.CODE_PASSWORD_RESET:
					// password change required
					_changePwd = true;
					break;
				case RequestInterface.CODE_AUTHENTICATION_CONFIGURED_FOR_LDAP_ONLY:
					// prefer a message already in the shared state
					String msg = (String) _sharedState.get("authN_message");
					if(msg == null){
						msg = convertedMessage;
					}
					throw new FailedLoginException(msg);
				default: // fail
					throw new FailedLoginException(convertedMessage);
			    }
			    
				    if (_changePwd)
					    {
					    	// keep the credentials in the session for the change password page
	                        _loginCtx.setCurrentState("filter.state.credsExpired");
	                        _loginCtx.setContextParam("unica.afc.security.ctx.errorMsg", "");
	                        request.setAttribute("errorMessage", "");
	                        request.getSession().setAttribute("ASM_User", usrLogin);
	                        request.getSession().setAttribute("ASMxxx", pwd);
					    	throw new ChangePasswordFailedLoginException("");
					    }
				    
					principal = new AffiniumUserPrincipal(usrLogin);
					principal.populateUserProperties(asm);
					principal.addProperty("ASMURL", asmUrl, false);
                                        
                                        try {
                                            _loginCtx.setCurrentState("filter.state.authenticationPassed");
                                            _loginCtx.setContextParam("unica.afc.security.ctx.principal", usrLogin);
                                            _loginCtx.updateState();
                                            String status = (String) _loginCtx.getContextParam("unica.afc.security.ctx.updStatus");
                                            if (status.equals("unica.afc.security.ctx.status.return")) {
                                                throw new LoginException("");
                                            }
                                        } catch (AffiniumLoginStateException alse) {
                                            logger.error("update login context failed");
                                            logger.debug("Stack Trace\n", alse);
                                            throw new LoginException(alse.getMessage());
                                        } catch (ConfigurationException cee) {
                                            logger.error("update login context failed");
                                            logger.debug("Stack Trace\n", cee);
                                            throw new LoginException(cee.getMessage());
                                        } catch (AffiniumRequestException are) {
                                            logger.error("update login context failed");
                                            logger.debug("Stack Trace\n", are);
                                            throw new LoginException(are.getMessage());
                                        }
		    
		    } else { // Change password
			    // If no pending password change is stored in the session
			    if (sessionUsr==null || sessionUsr.equals("") || sessionPwd==null)
			    {
				// ignore this module and set the shared state value to no credentials
				_sharedState.put("authN_status", "state_nocreds");					
				// set up the target url
				request.getSession().setAttribute("targeturl", targetUrl);
				// throw a failed login Exception
				throw new FailedLoginException("");
			    }
			    else
			    {
				// use the user name from session
				// set new password from request
				
			    // create a new ASM access
				String asmUrl = FilterUtils.getAsmApiURL();
				String appSeed = (String) request.getAttribute("hostApplication");
				IASMAccess asm = ASMAccessFactory.newInstance(asmUrl, appSeed);
			    
				// construct a principal object
				String newPwd = request.getParameter("j_password");
				if (newPwd==null)
					throw new ChangePasswordFailedLoginException("");
				
				principal = new AffiniumUserPrincipal(sessionUsr);
				
				try {
                    _loginCtx.setCurrentState("filter.state.credsExpired");
                    _loginCtx.setContextParam("unica.afc.security.ctx.errorMsg", "");
					principal.populateUserProperties(asm);
					principal.addProperty("ASMURL", asmUrl, false);
					principal.changePassword(sessionPwd,newPwd);
					request.getSession().removeAttribute("ASM_User");
					request.getSession().removeAttribute("ASMxxx");
				} catch (Exception e) {
				    	_loginCtx.setContextParam("unica.afc.security.ctx.errorMsg", e.getMessage());
				    	throw new ChangePasswordFailedLoginException(e.getMessage());
				}
			}
		    }     	    
		}
		catch (ChangePasswordFailedLoginException cpfle)
		{
			_request.setAttribute("loginaction", "loginAction_forward");
			_request.setAttribute("loginpage", "/jsp/frameworkchangepwd.jsp");
			throw cpfle;
		}
		catch (FailedLoginException fle)
		{
			// otherwise, set the shared state value to unauthenticated
			_sharedState.put("authN_status", "state_unauthenticated");
			_sharedState.put("authN_message",fle.getMessage());
			// set up credentials page and message
			request.getSession().setAttribute("targeturl", targetUrl);
    			_request.setAttribute("loginaction", "loginAction_forward");
			_request.setAttribute("loginpage", "/jsp/frameworklogin.jsp");
			// throw a failed login Exception
			throw fle;
		}
		catch (Exception e) //catch all other exceptions and handle them. 
		{
			logger.error("authentication failed");
			logger.debug("Stack Trace\n", e);
			
			// otherwise, set the shared state value to error
			_sharedState.put("authN_status", "state_error");
			_sharedState.put("authN_message",e.getMessage());
			// set up credentials page and message
			request.getSession().setAttribute("targeturl", targetUrl);
    			_request.setAttribute("loginaction", "loginAction_forward");
			_request.setAttribute("loginpage", "/jsp/frameworklogin.jsp");
			// throw a failed login Exception
			throw new FailedLoginException("authentication failed");	
		}
		
		return principal;
	}
	
	
	
	/**
	 * This method is called only if both the <i>login</i> and the <i>commit</i>
	 * of the <code>LoginContext</code> succeeded. This method adds the
	 * <code>AffiniumUserPrincipal</code> to the <code>Subject</code>.
	 * </p>
	 */
	public boolean commit() throws LoginException 
	{
		logger.trace("Entering ASMAuthentication2LoginModule.commit()...");
		
		if (!_succeeded) // fail immediately
		{
			return false;
		} 
		else 
		{
			// add a Principal (authenticated identity)
			// to the Subject
			if (!_subject.getPrincipals(AffiniumUserPrincipal.class).contains(_usrPrincipal))
			{
				_subject.getPrincipals().add(_usrPrincipal);
			}
			
			logger.debug("user: added to subject");
			_commitSucceeded = true;
			return true;
		}
	}

	/**
	 * This method is called if the <i>login</i> method failed.
	 */
	public boolean abort() throws LoginException 
	{
		logger.trace("Entering ASMAuthentication2LoginModule.abort()...");
		
		if (!_succeeded) 
		{
			return false;
		} 
		else if (_succeeded && !_commitSucceeded) 
		{
			// login succeeded but overall authentication failed
			_succeeded = false;
			_usrPrincipal = null;
			_changePwd = false;
			return false;
		}
		else 
		{
			// overall authentication succeeded and commit succeeded, but someone else's commit failed
			logout();
			return true;
		} 
	}

	/**
	 * Logout the user by removing <code>AffiniumUserPrincipal</code> from the
	 * <code>Subject</code>.
	 */
	public boolean logout() throws LoginException 
	{
		logger.trace("Entering ASMAuthentication2LoginModule.logout()...");
		
		_subject.getPrincipals().remove(_usrPrincipal);
		_succeeded = false;
		_commitSucceeded = false;
		_usrPrincipal = null;
		return true;
	}
	
	/**
	 * Check the state of the login module.
	 *
	 * @return true if the user has already been authenticated, false otherwise.
	 */
	private boolean userAlreadyAuthenticated()
	{
		logger.trace("Entering ASMAuthentication2LoginModule.userAlreadyAuthenticated()...");
		
		boolean status = false;
		
		// get the current state of the login module
		String authStatus = (String)_sharedState.get("authN_status");
		
		if (authStatus!=null && authStatus.equalsIgnoreCase("state_authenticated"))
		{
			status = true;
		}
		
		return status;
	}
}
