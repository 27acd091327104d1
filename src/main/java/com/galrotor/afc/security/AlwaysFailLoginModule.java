package com.galrotor.afc.security;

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

/**
 * A dummy login module that always returns a failed login indicator
 * and points the request to the NTLM login error page.
 * 
 */
public class AlwaysFailLoginModule implements LoginModule {
    
	/** Logger */
   private static Logger logger = Logger.getLogger(AlwaysFailLoginModule.class.getName());
   
   private CallbackHandler _callbackHandler;
   private HashMap _options;
   private HttpServletRequest _request = null;


   // ---------- Implementation of LoginModule interface -----------------------

   public void initialize(Subject subject,
                          CallbackHandler cbh,
                          Map sharedState,
                          Map options) {
       logger.trace("Entering initialize(" + subject + ", cbh, sharedState, " + options + ")...");

       // Prepare all the class variables
       _callbackHandler = cbh;
       // Copied so the anonymous default put during login does not change the caller's options
       // map.
       _options = new HashMap(options);
       
       return;
   }

   /**
    * Method to authenticate a Subject (phase 1).
    * Obtains the servlet request through the callback handler, marks it
    * for the login error page and fails.
    * 
    * @return never returns normally
    * @throws LoginException always        
    */
   public boolean login() throws LoginException {
       logger.trace("Entering login()...");

       // Plough on regardless...
       String usrLogin = (String)_options.get(AffiniumUserConstants.JAASACTION_USERLOGIN);

       if (usrLogin == null || usrLogin.equals(""))
       {
    	   logger.debug("using anonymous login");
           // A missing login is logged as "anonymous" only; authentication fails in every case.
           usrLogin = "anonymous";
           _options.put(AffiniumUserConstants.JAASACTION_USERLOGIN, usrLogin);
       }
       AffiniumServletCallback servletCallback = new AffiniumServletCallback();
       Callback[] callbacks = new Callback[1];
       callbacks[0] = servletCallback;

       // Without a handler there is no request to mark, and the failure is thrown without
       // forwarding.
       if (_callbackHandler != null) 
       {
           try { 
               // Trying to obtain a handle to the servlet request. This handle will
               // be used by the callback handlers
    	       _callbackHandler.handle(callbacks); 
               _request = servletCallback.getRequest();
           } 
           catch (IOException ioe) 
           { 
               logger.error("callback error");
               logger.debug("Stack Trace\n", ioe);
               throw new LoginException("login failed");
           } 
           catch (UnsupportedCallbackException ue) 
           { 
               logger.error("callback error");
               logger.debug("Stack Trace\n", ue);
               throw new LoginException("login failed");
           } 
       }
       
       logger.debug("User: " + usrLogin + " failed login");
       if (_request != null) {
           // These attributes tell the request handler to forward to the NTLM login error page.
           _request.setAttribute("loginaction","loginAction_forward");
           _request.setAttribute("loginpage","/jsp/ntlmloginerror.jsp");
       }
       // Thrown on every path, so the module never authenticates anyone.
       throw new FailedLoginException("login failed");
   }

   /**
    * Method to commit the authentication (phase 2).
    *
    * @return boolean
    *         returns false always
    */
   public boolean commit() throws LoginException {
	   logger.trace("Entering commit()...");
       // Login never succeeds, so there is nothing to commit.
       return false;
   }

   /**
    * Method to abort the authentication process (phase 2).
    *
    * @return boolean
    *         returns false always
    */
   public boolean abort() throws LoginException {
       logger.trace("Entering abort()...");
       logout();
       return false; //It always fails 
   }

   /**
    * Logout the user.
    *
    * Releases the reference to the servlet request.
    *
    * @return boolean
    *         returns true always
    */
   public boolean logout() throws LoginException {
       logger.trace("Entering logout()...");
       // Drops the request reference so the module does not keep it after the request ends.
       _request = null;
       return true;
   }
}
