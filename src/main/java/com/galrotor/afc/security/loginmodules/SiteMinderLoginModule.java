package com.galrotor.afc.security.loginmodules;

import com.galrotor.management.config.ConfigurationException;
import com.galrotor.afc.security.AffiniumServletCallback;
import com.galrotor.afc.security.AffiniumUserPrincipal;
import com.galrotor.manager.security.filter.FilterUtils;
import com.galrotor.afc.security.filter.securelogin.AffiniumLoginContext;
import com.galrotor.afc.security.filter.securelogin.AffiniumLoginStateException;
import com.galrotor.afc.security.filter.securelogin.AffiniumRequestException;
import com.galrotor.management.common.ASMAccessFactory;
import com.galrotor.management.common.IASMAccess;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class SiteMinderLoginModule implements LoginModule {

    private static Logger logger = Logger.getLogger(SiteMinderLoginModule.class.getName());

    private Subject _subject;
    private CallbackHandler _cbh;
    private Map _sharedState;
    private Map _moduleOptions;
    private HttpServletRequest _request;
    // this instance has the request attribute bag and
    // context parameter value stash.
    private AffiniumLoginContext _loginCtx;

    private com.galrotor.afc.security.AffiniumUserPrincipal _principal;
    private Map _options;

    /**
     * flag indicating whether or not the login() succeeded. no distinction
     * made between login success/failure -> if it's false, then it's false.
     */
    boolean _loginSucceeded = false;
    boolean _commitSucceeded = false; // indicates is commit operation was ok

    /**
     * initialize the LoginModule: store the subject, the callback handler,
     * the shared state map and the module options for later use.
     */
    public void initialize(Subject subject,
            CallbackHandler cbh,
            Map sharedState,
            Map options) {
        logger.trace("Entering SiteMinderLoginModule.initialize(" + subject + "cbh, " + sharedState + ", " + options.keySet() + ")...");
        this._subject = subject;
        this._cbh = cbh;
        this._sharedState = sharedState;
        this._moduleOptions = options;
        logger.debug("m:initialize");
        logger.debug("module options: "+ _moduleOptions.keySet());
    } // initialize

    /**
     * attempt to login.
     * this particular login module checks for the authenticated user present
     * in an HTTP header variable as specified in the  configuration options.
     *
     * @return boolean if true, the login was ok, false, NOT ok.
     * @exception LoginException thrown when the login module encounters any error
     * (login-specific or otherwise), attempting to authenticate.
     */
    public boolean login() throws LoginException {
        logger.trace("Entering SiteMinderLoginModule.login()...");

        // use the container's callback handler to get at the request
        // and the login context.

        AffiniumServletCallback servletCallback = new AffiniumServletCallback();
        Callback[] callbacks = new Callback[1];
        callbacks[0] = servletCallback;

        // retrieve the request object
        String targetUrl = "";
        if (_cbh != null) {
            try {
                // retrieve the HTTP request object from the callback/container.
                this._cbh.handle(callbacks);
                this._request = servletCallback.getRequest();
                this._loginCtx = servletCallback.getLoginContext();

                // grab options that came back in the callback.
                this._options = new HashMap();
                _options.putAll(_loginCtx.getAllContextParams());
                _options.putAll(_moduleOptions);
                _loginCtx.putContextParams(_moduleOptions);
                
                logger.debug("options: " + this._options.keySet());

                // update the state machine.  if this call succeeded,
                // it means that we're good so far.
                try {
                    _loginCtx.updateState();
                    String status = (String) _loginCtx.getContextParam("unica.afc.security.ctx.updStatus");
                    if (status.equals("unica.afc.security.ctx.status.return")){
                        // force the login method to return false and forward
                        // the user to some page.
                        throw new LoginException("");
                    }
                } catch (AffiniumLoginStateException alse) {
                    logger.error("update login context failed");
                    logger.debug("Stack Trace\n", alse);
                    throw new LoginException(alse.getMessage());
                } catch (ConfigurationException ce){
                    logger.error("update login context failed");
                    logger.debug("Stack Trace\n", ce);
                    throw new LoginException(ce.getMessage());
                } catch (AffiniumRequestException are){
                    logger.error("update login context failed");
                    logger.debug("Stack Trace\n", are);
                    throw new LoginException(are.getMessage());
                }
                
                this._request.setCharacterEncoding("UTF-8");
                
                // get the user's name from the selected request header
                String headerName = (String) _options.get(SiteMinderConstants.KEY_SM_HEADERVAR);
                String headerValue = this._request.getHeader(headerName);

                // a missing or empty header fails the login.

                String userName = "";
                
                if (headerValue == null || headerValue.equals("")) {
                    logger.debug("m:login failed");
                    logger.debug("header name = " + headerName 
                            + ", header value = " + headerValue);
                    _sharedState.put("authN_status", "state_nocreds");
                    _request.getSession().setAttribute("targeturl", targetUrl);
                    _request.setAttribute("loginaction", "loginAction_forward");
                    _request.setAttribute("loginpage", "/jsp/frameworklogin.jsp");
                    throw new FailedLoginException("");
                } else {
                    // start populating user properties.
                    this._principal = getSiteMinderUser(headerValue);
                    _loginSucceeded = true;
                    
                    // at this point, we can conclude that we have valid credentials.
                    userName = _principal.getName();
                    logger.debug("m:login succeeded for user: " + userName);
                    
                    // retrieve the userid and login
                    _sharedState.put("authN_status", "state_authenticated");
                    _sharedState.put("userLogin", userName);
                    try {
                        _sharedState.put("userId", _principal.getProperty("userId"));
                    } catch (Exception e){
                        logger.error("error getting user id");
                        logger.debug("Stack Trace\n", e);
                    }
                }
                try {
                    _loginCtx.setCurrentState("filter.state.authenticationPassed");
                    _loginCtx.setContextParam("unica.afc.security.ctx.principal", userName);
                    _loginCtx.updateState();
                    String status = (String) _loginCtx.getContextParam("unica.afc.security.ctx.updStatus");
                    if (status.equals("unica.afc.security.ctx.status.return")){
                        // force the login method to return false and forward
                        // the user to some page.
                        throw new LoginException("");
                    }
                    return true;
                } catch (AffiniumLoginStateException alse) {
                    logger.error("update login context failed");
                    logger.debug("Stack Trace\n", alse);
                    throw new LoginException(alse.getMessage());
                } catch (ConfigurationException ce){
                    logger.error("update login context failed");
                    logger.debug("Stack Trace\n", ce);
                    throw new LoginException(ce.getMessage());
                } catch (AffiniumRequestException are){
                    logger.error("update login context failed");
                    logger.debug("Stack Trace\n", are);
                    throw new LoginException(are.getMessage());
                }
                
            } catch (UnsupportedCallbackException uce) {
                logger.debug("m:login failed");
                logger.error("callback handling error");
                logger.debug("Stack Trace\n", uce);
                throw new LoginException("login failed");
            } catch (IOException ioe) {
                logger.debug("m:login failed");
                logger.error("callback handling error");
                logger.debug("Stack Trace\n", ioe);
                throw new LoginException("login failed");
            } catch (FailedLoginException fle) {
                logger.debug("m:login failed");
                // create the objects to store the status code
                // and message.
                _sharedState.put("authN_status", "state_unauthenticated");
                _sharedState.put("authN_message", fle.getMessage());
    
                // forward to the login page that failed authn.
                _request.getSession().setAttribute("targeturl", targetUrl);
                _request.setAttribute("loginaction", "loginAction_forward");
                _request.setAttribute("loginpage", "/jsp/frameworklogin.jsp");
                // forward to login page: rethrow the exception here.
                throw fle;
            } 
        }
        return false;

    } // login


    /**
     * commits the authentication process
     * @return boolean if true, everything is ok, false otherwise.
     * @exception LoginException exception thrown when login module encounters
     * a severe error with the subject/auth'd user.  this is definitely not
     * a login failure thing this is some environment problem preventing the
     * module from setting the subject properly.
     */

    public boolean commit() throws LoginException {
        logger.trace("Entering SiteMinderLoginModule.commit()...");

        if (_loginSucceeded == false) {
            logger.debug("m:commit failed");
            return false;
        } else {
            // this is where stuff gets set in the subject.
            Set principals = _subject.getPrincipals(com.galrotor.afc.security.AffiniumUserPrincipal.class);
            if (principals.contains(_principal)) {
                // we already have the user set in the principal set.
                logger.debug("Don't do anything for now...");
            } else {
                _subject.getPrincipals().add(_principal);
            }

            _commitSucceeded = true;
            logger.debug("m:commit succeeded");
            // returning true here just means that the authc process was ok.
            // however, the thing that determines if the user is in auth'd
            // state or not is if we have the proper principal in the bag of
            // principals associated with the subject.
            return true;
        }
    } // commit

    /**
     * basically rollback authentication
     * @return boolean false if the login() method failed
     * @exception LoginException thrown when a severe LoginModule failure occurs
     */
    public boolean abort() throws LoginException {
        logger.trace("Entering SiteMinderLoginModule.abort()...");
        if (_loginSucceeded == false) {
            logger.debug("m:abort failed");
            return false;
        } else if (_loginSucceeded == true && _commitSucceeded == false) {
            _request = null;
            _principal = null;
            _loginSucceeded = false;
            logger.debug("m:abort failed");
            return false;
        } else {
            // assume that logout will not fail.
            logout();
            logger.debug("m:abort succeeded");
            // the same thing as above: we're depending on the
            // JAAS/container implementation to do the right thing later.
            return true;
        }
    } // abort

    /**
     * log out the user from the JAAS subject.
     * @return boolean it it was ok to log out...
     * @exception LoginException exception to be thrown when a severe error
     * occurs and the auth'd Subject can/should not be retrieved / logged out.
     */
    public boolean logout() throws LoginException {
        logger.trace("Entering SiteMinderLoginModule.logout()...");
        _subject.getPrincipals().remove(_principal);
        _loginSucceeded = false;
        _commitSucceeded = false;
        // set the AffiniumUserPrincipal object to null
        _request = null;
        _principal = null;
        logger.debug("m:logout succeeded");
        return true;
    } // \\logout
    

    /**
     * handles retrieving a siteminder user
     * @param headerVal String with value of header var returned
     * @return AffiniumUserPrincipal instance of a user principal 
     * @throws LoginException thrown when authentication fails / bad config info
     */
    private com.galrotor.afc.security.AffiniumUserPrincipal getSiteMinderUser(String headerVal) throws LoginException{
        logger.trace("Entering SiteMinderLoginModule.getSiteMinderUser(" + headerVal + ")...");

        // this is it, this is the holder of the user principal.
        com.galrotor.afc.security.AffiniumUserPrincipal up = null;
        
        // first, check the username thru a regular expression matcher
        // and get an error if the string isnt' there.
        logger.debug("matching user name in header variable");
        String patStr = (String) _options.get(SiteMinderConstants.KEY_SM_USERNAMESTRING);
        String userName = SiteMinderUtils.matchPattern(patStr, headerVal);
        if (userName != null && !userName.equals("")) {
            // set up the call to the manager
            // get the properties for the user and stash in the user instance.
            logger.debug("retreiving user properties from Manager");
            String asmApiUrl = null;
            String appSeed = (String)_request.getAttribute("hostApplication");
            up = new com.galrotor.afc.security.AffiniumUserPrincipal(userName);
            // populate with user properties here 
            logger.debug("using (ASM API URL,app seed) = (" + asmApiUrl + "," + appSeed + ")");

            try {
                // load the user properties from the Manager.

                asmApiUrl = FilterUtils.getAsmApiURL(); 
                IASMAccess asm = ASMAccessFactory.newInstance(asmApiUrl, appSeed);
                up.populateUserProperties(asm);
                return up;
            } catch (Exception e) {
                logger.error("could not get user properties for user:" + userName);
                logger.debug("Stack Trace\n", e);
                throw new FailedLoginException("ASM Error:" + e.getMessage());
            }                   
        } else {
            throw new FailedLoginException("Did not find authenticated user in request headers");
        }
    } // getSiteminderUser

} // class
