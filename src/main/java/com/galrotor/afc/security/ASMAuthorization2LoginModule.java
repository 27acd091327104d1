package com.galrotor.afc.security;

import com.galrotor.manager.security.filter.FilterUtils;
import com.galrotor.afc.security.filter.securelogin.AffiniumLoginContext;
import com.galrotor.management.common.ASMAccessFactory;
import com.galrotor.management.common.IASMAccess;

import java.io.IOException;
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

/**
 * The ASMAuthorization2LoginModule is responsible for fetching user authorization 
 * details from ASM.
 * 
 */
public class ASMAuthorization2LoginModule implements LoginModule {

    private Subject subject_;
    private CallbackHandler callbackHandler_;
    private Map sharedState_;
    private boolean succeeded_ = false;
    private boolean commitSucceeded_ = false;
    private Logger logger_ = Logger.getLogger(ASMAuthorization2LoginModule.class.getName());
    private AffiniumUserPrincipal usrPrincipal_ = null;
    private HttpServletRequest request_ = null;
    private AffiniumLoginContext loginCtx_;

    /**
     * Initialize this <code>LoginModule</code>.
     *
     * @param subject the <code>Subject</code> to be instance to be
     * authenticated.
     *
     * @param cbh a <code>CallbackHandler</code> for obtaining the request
     * and the login context.
     *
     * @param sharedState state shared with other configured
     * <code>LoginModule</code>s.
     *
     * @param options options specified in the login <code>Configuration</code>
     * for this particular <code>LoginModule</code>.
     */
    public void initialize(Subject subject, CallbackHandler cbh, Map sharedState, Map options) {
        subject_ = subject;
        callbackHandler_ = cbh;
        sharedState_ = sharedState;
    }

    /**
     * Authorize the user.
     *
     * @return true if the authorization succeeded.
     *
     * @exception LoginException if the authorization fails.
     */
    public boolean login() throws LoginException {

        AffiniumServletCallback servletCallback = new AffiniumServletCallback();
        Callback[] callbacks = new Callback[1];
        callbacks[0] = servletCallback;

        if (callbackHandler_ != null) {
            try {
                // get the servlet request and login context via callbackHandler_
                callbackHandler_.handle(callbacks);
                request_ = servletCallback.getRequest(); 
                loginCtx_ = servletCallback.getLoginContext();
            } catch (IOException ioe) {
                logger_.error("callback handling error");
                logger_.debug("Stack Trace\n", ioe);
                throw new LoginException("login failed");
            } catch (UnsupportedCallbackException uce) {
                logger_.error("callback handling error");
                logger_.debug("Stack Trace\n", uce);
                throw new LoginException("login failed");
            }
        }

        if (loginCtx_.getCurrentState().getStateName().equals("filter.state.redirectToHttpsUrl")) {
            throw new LoginException("");
        }
        
        String usrLogin = (String) sharedState_.get("userLogin");
        String lmState = (String) sharedState_.get("authN_status");
        String lmMessage = (String) sharedState_.get("authN_message");

        // If state is unauthenticated, fail authorization
        if (lmState.equals("state_unauthenticated")) {
            throw new FailedLoginException(lmMessage);
        }

        try {
            // authorize user
            usrPrincipal_ = authorize(request_);
            sharedState_.put("authorized","true");
            usrLogin = usrPrincipal_.getProperty("userLogin");
            logger_.debug("User: " + usrLogin + " authorized");
            succeeded_ = true;
            return true;
        } catch (LoginException e) {
            succeeded_ = false;
            usrPrincipal_ = null;
            throw e;
        } catch (Exception e) {
            succeeded_ = false;
            usrPrincipal_ = null;
            logger_.error("authorization failed");
            logger_.debug("Stack Trace\n", e);
            throw new LoginException(e.getMessage());
        }

    }

    /**
     * Authorize the user.
     * 
     * @param request the HTTP request
     */
    private AffiniumUserPrincipal authorize(HttpServletRequest request) throws LoginException {
        String usrLogin = null;
        AffiniumUserPrincipal principal = null;
        
        usrLogin = (String)sharedState_.get("userLogin");
        String appSeed = (String) request.getAttribute("hostApplication");
        String checkAuthorization = (String) request.getAttribute("checkUserAuthorization");
        
        try {
            //create a new ASM access 
            //using the ASM API url
            String asmUrl = FilterUtils.getAsmApiURL();

            logger_.debug("ASM URL: " + asmUrl);
            logger_.debug("app seed: " + appSeed);

            IASMAccess asm = ASMAccessFactory.newInstance(asmUrl, appSeed);

            //authorize using the asm url, appSeed and the user object
            principal = new AffiniumUserPrincipal(usrLogin);
            principal.populateUserProperties(asm);
            principal.populateDataSourceProperties(asm);

            // Set the asm URL of the principal
            principal.addProperty("ASMURL", asmUrl, false);

            // Deny authorization if the user status is missing or 2
            boolean authorized = true;
            String status = principal.getProperty("userStatus");
            if ((status==null) || (status.equals(AffiniumUserConstants.STATUS_DISABLED))) {
                authorized = false;
            }
            
            if ((checkAuthorization != null) && (checkAuthorization.trim().equalsIgnoreCase("true"))) {
                principal.populateApplicationProperties(asm, appSeed);
                boolean hasAccess = principal.hasApplicationAccess();
                
                if (!hasAccess) authorized = false;
            }

            if (!authorized) {
                throw new FailedLoginException("user not authorized");
            }

        } catch (FailedLoginException e) {
            logger_.error("authorization failed");
            logger_.debug("Stack Trace\n", e);
            request_.setAttribute("loginaction", "loginAction_forward");
	    request_.setAttribute("loginpage", "/jsp/invalidauthorization.jsp");
	    // throw a failed authentication Exception
	    throw e;
        } catch (Exception e) {
            logger_.error("authorization failed");
            logger_.debug("Stack Trace\n", e);
            request_.setAttribute("loginaction", "loginAction_forward");
	    request_.setAttribute("loginpage", "/jsp/invalidauthorization.jsp");
	    // throw a failed authentication Exception
	    throw new LoginException("authorization failed");
        }
        

      return principal;
    }

    /**
     * This method is called only if both the <i>login</i> and the <i>commit</i>
     * of the <code>LoginContext</code> succeeded. This method adds the
     * <code>AffiniumUserPrincipal</code> to the
     * <code>Subject</code>.
     * </p>
     */
    public boolean commit() throws LoginException {

        if (!succeeded_) // fail immediately
        {
            return false;
        } else {
            // add a Principal (authenticated identity)
            // to the Subject
       
            Set principals = subject_.getPrincipals(AffiniumUserPrincipal.class);
            AffiniumUser affUsr = principals.isEmpty() ? null : (AffiniumUser) principals.iterator().next();
            if (affUsr == null) {
                logger_.debug("adding new principal to subject");
                affUsr = usrPrincipal_;
                if (!subject_.getPrincipals(AffiniumUserPrincipal.class).contains(usrPrincipal_)) {
                    subject_.getPrincipals().add(usrPrincipal_);
                }

            } else {
                logger_.debug("adding authorizations to existing principal");
            }
            try {
                affUsr.getProperty("userLogin");
            }catch (Exception e) {
                throw new LoginException("The user name is not in the request.");
            }
            affUsr.setApplicationFunctions(usrPrincipal_.getApplicationFunctions());
	   
            affUsr.setAllDataSourceCredentials(usrPrincipal_.getAllDataSourceCredentials());

            commitSucceeded_ = true;
            return true;
        }
    }

    /**
     * This method is called if the <i>login</i> method failed.
     */
    public boolean abort() throws LoginException {
        if (!succeeded_) {
            return false;
        } else if (succeeded_ && !commitSucceeded_) {
            // login succeeded but overall authentication failed
            succeeded_ = false;
            usrPrincipal_ = null;

            return false;
        } else {
            // overall authentication succeeded and commit succeeded, but someone else's commit failed
            logout();
            return true;
        }
    }

    /**
     * Logout the user by removing
     * <code>AffiniumUserPrincipal</code> from the
     * <code>Subject</code>.
     */
    public boolean logout() throws LoginException {
        subject_.getPrincipals().remove(usrPrincipal_);
        succeeded_ = false;
        commitSucceeded_ = false;
        usrPrincipal_ = null;
        return true;
    }
}
