package com.galrotor.afc.security;

import com.galrotor.afc.security.filter.securelogin.AffiniumLoginContext;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Legacy NTLM login module. The authentication steps are no longer performed here; the legacy
 * helpers only log that they are not expected to be called.
 */
public class NtlmAuthenticationLoginModule implements LoginModule {

	protected static final String BASIC_SPACE = "Basic ";
	protected static final String NTLM_SPACE = "NTLM ";

	// constants for property keys
    protected static final String JCIFS_SMB_LM_COMPATIBILITY_KEY   = "jcifs.smb.lmCompatibility";
    protected static final String JCIFS_UTIL_LOGLEVEL_KEY          = "jcifs.util.loglevel";
    protected static final String JCIFS_HTTP_BASIC_REALM_KEY       = "jcifs.http.basicRealm";
    protected static final String JCIFS_HTTP_INSECURE_BASIC_KEY    = "jcifs.http.insecureBasic";
    protected static final String JCIFS_HTTP_ENABLE_BASIC_KEY      = "jcifs.http.enableBasic";
    protected static final String JCIFS_HTTP_LOAD_BALANCE_KEY      = "jcifs.http.loadBalance";
    protected static final String JCIFS_HTTP_DOMAIN_CONTROLLER_KEY = "jcifs.http.domainController";
    protected static final String JCIFS_SMB_CLIENT_DOMAIN_KEY      = "jcifs.smb.client.domain";
    protected static final String JCIFS_NETBIOS_CACHE_POLICY_KEY   = "jcifs.netbios.cachePolicy";
    protected static final String JCIFS_SMB_CLIENT_SO_TIMEOUT_KEY  = "jcifs.smb.client.soTimeout";
    protected static final String JCIFS_NETBIOS_WINS_KEY           = "jcifs.netbios.wins";
    protected static final String LINE_SEPARATOR = "\n";
	
	
    // instance variables
    private Subject subject_;
    private CallbackHandler callbackHandler_;
    /**
     * Written in initialize but never read back here; login() stores its results in this map for
     * later modules in the stack.
     */
    private Map sharedState_;
    private HashMap configOptions_;
    private boolean succeeded_ = false;
    private boolean commitSucceeded_ = false;
    private static Logger logger = Logger.getLogger(NtlmAuthenticationLoginModule.class.getName());
    private AffiniumUserPrincipal usrPrincipal_ = null;
    private HttpServletRequest request_ = null;
    private HttpServletResponse response_ = null;
    private AffiniumLoginContext loginCtx_;
    private static boolean jcifsConfigured_ = false;
    private static String defaultDomain_;
    private static String domainController_;
    private static boolean loadBalance_;
    private static boolean enableBasic = false;
    private static boolean insecureBasic_;
    private static String realm_;

    /**
     * initialize method for the Login Module.
     * @param subject a <code>javax.security.auth.Subject</code> to be authenticated.
     * @param cbh a <code>javax.security.auth.callback.CallbackHandler</code> for communicating with the end user.
     * @param sharedState a <code>java.util.Map</code> shared between modules.
     * @param options a <code>java.util.Map</code> that holds the configuration parameters
     *        for the module; it is not used by this module.
     */
    @Override
    public void initialize(Subject subject, CallbackHandler cbh, Map sharedState, Map options) {
        logger.trace("Entering initialize(" + subject + ", cbh, " + sharedState + ", " + options + ")...");
        subject_ = subject;
        callbackHandler_ = cbh;
        sharedState_ = sharedState;
    }

    /**
     * login performs the authentication for the given login request.
     * @return boolean status of the operation.
     * @throws LoginException if the callback handling or the authentication fails.
     */
    @Override
    public boolean login() throws LoginException {
        logger.trace("Entering NtlmAuthenticationLoginModule.login()...");

        AffiniumServletCallback servletCallback=new AffiniumServletCallback();
        Callback[] callbacks = new Callback[1];
        callbacks[0]=servletCallback;

        if(callbackHandler_!=null){
            try{
                callbackHandler_.handle(callbacks);
                request_ = servletCallback.getRequest();
                response_= servletCallback.getResponse();
                loginCtx_ = servletCallback.getLoginContext();
                // Must run before any request parameter is read, since the encoding applies only
                // to parameters parsed after it is set.
                request_.setCharacterEncoding("UTF-8");
            }catch(IOException ioe){
                logger.error("callback handling error");
                logger.debug("Stack Trace\n", ioe);
                throw new LoginException("login failed");
            }catch(UnsupportedCallbackException uce){
                logger.error("callback handling error");
                logger.debug("Stack Trace\n", uce);
                throw new LoginException("login failed");
            }
        }
        
        // Runs even when the callback handler is null, in which case loginCtx_ was never set and
        // this throws a NullPointerException before the try block, outside the LoginException
        // wrapping below.
        configOptions_ = new HashMap<>(loginCtx_.getAllContextParams());
        setModuleConfigOptions(configOptions_);

        // get the user from the request.
        String usrLogin = request_.getParameter("j_username");
        try{
            usrPrincipal_ = authenticate(request_, response_, configOptions_);
            if (usrPrincipal_ != null) {
            	usrLogin = usrPrincipal_.getProperty("userLogin");
            	String usrId = usrPrincipal_.getProperty("userId");
            	logger.debug("User: " + usrLogin + " authenticated");
                succeeded_=true;
                // Later modules in the same login context read "userLogin" from this shared map;
                // RbacLoginModule fails its login when that key is absent.
                sharedState_.put("authN_status", "state_authenticated");
                sharedState_.put("userLogin",usrLogin);
                sharedState_.put("userId", usrId);
            }
    	    // Returns true even when authenticate yields null, so the module counts as passed
    	    // while succeeded_ stays false and commit() later adds nothing.
    	    return true;
        }catch(LoginException e){
            succeeded_=false;
            usrPrincipal_ = null;
            throw e;
        }catch(Exception e){
            succeeded_=false;
            usrPrincipal_ = null;
            logger.error("authentication failed");
            logger.debug("Stack Trace\n", e);
            throw new LoginException(e.getMessage()); 
        }
    }

    /**
     * commit method adds the AffiniumUserPrincipal to the subject.
     * @return boolean success or failure of commit.
     * @throws LoginException declared by the LoginModule interface.
     */
    @Override
    public boolean commit() throws LoginException {
        logger.trace("Entering commit()...");
        // Only a login that produced a principal adds anything to the subject.
        if(!succeeded_) return false;
        // Add AffiniumUserPriciple to the subject for type resolver
        if(!subject_.getPrincipals().contains(usrPrincipal_)){
            subject_.getPrincipals().add(usrPrincipal_);
        }
        logger.debug("user: added to subject");
        commitSucceeded_ = true;
        return true;
    }

    /**
     * If the this module's authentication did not succeed or cannot perform abort operations successfully then the
     * abort method will be ignored by the Auth Stack.
     * @return boolean succed or failed to abort.
     * @throws LoginException if the logout fails.
     */
    @Override
    public boolean abort() throws LoginException {
        logger.trace("Entering abort()...");
        // Returning false without touching state tells the login context this module has nothing
        // to undo.
        if(!succeeded_){
            // If abort fails, we return false (abort is ignored) and the shared state
            // is not cleared.
            return false;
        }
        // The commit failed somewhere, so the principal never reached the subject; dropping the
        // local reference is enough.
        if (succeeded_ == true && commitSucceeded_ == false){
            // login (overall) succeded but commit (overall) failed
            // hence we need to remove our private state, then return false
            succeeded_ = false;
            usrPrincipal_=null;
            return false;
        }else{
            // regular cleanup after overall abort
            // call logout since it has same code
            logout();
            return true;
        }
    }

    /**
     * logout method removes the AffiniumUserPrincipal from the subject.
     * @return will return true.
     * @throws LoginException declared by the LoginModule interface.
     */
    @Override
    public boolean logout() throws LoginException {
        logger.trace("Entering logout()...");
        // When usrPrincipal_ is null the principal set is left unchanged; all flags are reset
        // either way.
        subject_.getPrincipals().remove(usrPrincipal_);
        succeeded_ = false;
        commitSucceeded_ = false;
        usrPrincipal_=null;
        return true;
    }

    /**
     * Legacy method; only logs that it is not expected to be called.
     */
    private static void logJcifConfiguration() {
        logger.trace("Entering getJcifConfiguration()...");
        logger.error("This legacy method is not expected to be called in Platform 8.0 and above");
    }

    /**
     * Legacy method; only logs that it is not expected to be called.
     * @param options module configuration options indexed by config names.
     */
    private static void setModuleConfigOptions(HashMap options) {
        logger.trace("Entering setModuleConfigOptions(" + options + ")...");
        logger.error("This legacy method is not expected to be called in Platform 8.0 and above");
    }
    
    /**
     * Legacy method; only logs that it is not expected to be called.
     * @param request a <code>HttpServletRequest</code> instance.
     * @param response a <code>HttpServletResponse</code> instance.
     * @param options configuration parameter map.
     * @return always null.
     * @throws LoginException declared for callers. 
     */
    private AffiniumUserPrincipal authenticate(HttpServletRequest request, HttpServletResponse response, HashMap options)
                throws LoginException  {

        logger.trace("Entering NtlmAuthenticationLoginModule.authenticate()...");
        logger.error("This legacy method is not expected to be called in Platform 8.0 and above");
        return null;
    }

    /**
     * Sets the "loginaction" attribute that the calling login code reads to decide what to do
     * next.
     */
    private void doReturn(HttpServletRequest request, HttpServletResponse response) {
        logger.trace("Entering doReturn()...");
        request.setAttribute("loginaction", "loginAction_return");
    }

    private void doFilterChain(HttpServletRequest request, HttpServletResponse response) {
        logger.trace("Entering doFilterChain()...");
        request.setAttribute("loginaction", "loginAction_passthru");
    }

    /**
     * Any failure while redirecting is swallowed, so the caller cannot tell whether the redirect
     * was sent.
     */
    private void redirectToErrorPage(HttpServletRequest req,HttpServletResponse resp, Exception e){
        logger.error("forwarding to error page");
        logger.debug("Stack Trace\n", e);
        try {
            String errorPage = req.getContextPath() + "/jsp/ntlmloginerror.jsp";
            req.getSession().setAttribute("errorMessage", e.getMessage());
            resp.sendRedirect(errorPage);
        }catch(Exception e1){
        }
    }
}
