package com.galrotor.afc.security;

import com.galrotor.afc.exceptions.NoPartitionFailedLoginException;
import com.galrotor.manager.security.filter.FilterUtils;
import com.galrotor.afc.security.filter.securelogin.AffiniumLoginContext;
import com.galrotor.management.common.ASMAccessFactory;
import com.galrotor.management.common.IASMAccess;

import java.io.IOException;
import java.util.HashSet;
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
 * 
 * Class implements a login module which is
 * responsible for partitioning a user. This module
 * is assumed to run post plugin-login module specified
 * by the authentication plugin. Its function is to
 * load all partition information from ASM for a user
 * and place the user principal into the subject.
 * 
 */
public class UserPartitionLoginModule implements LoginModule {

    // initial parameters
    private Subject _subject;
    
    private CallbackHandler _callbackHandler;

    private Map _sharedState;
    
    // authentication result state
    private boolean _succeeded = false;
    
    private boolean _commitSucceeded = false;

    private static Logger logger;
    
    private AffiniumUserPrincipal _usrPrincipal = null;

    private HttpServletRequest _request = null;
    
    private AffiniumLoginContext _loginCtx;
    
	static {
		logger = Logger.getLogger(UserPartitionLoginModule.class.getName());
	}
	
	
	/**
	 * Initiaize the login parameters.
	 * 
	 * @param subject
	 * @param cbh
	 * @param sharedState
	 * @param options
	 */
	public void initialize(Subject subject, 
			               CallbackHandler cbh,
			               Map sharedState, 
			               Map options) {
		
		logger.trace("Entering initialize(" + subject + ", " +
				           "cbh, " +
				           "sharedState ," +
				           options + ")...");
		
		// store information
		_subject = subject;
		_callbackHandler = cbh;
		_sharedState = sharedState;
	}


	/**
	 * Execute login evaluation. This will retrieve the
	 * user information populated by the returning LoginModule
	 * in order to partition the user using ASM. If this procedure
	 * fails, a LoginException is thrown, otherwise return true.
	 * 
	 * @return boolean
	 * @throws LoginException
	 */
	public boolean login() throws LoginException {
		
		logger.trace("Entering login()...");
		// retrieve the request and login context through the callback handler
		AffiniumServletCallback servletCallback = new AffiniumServletCallback();
		Callback[] callbacks = new Callback[1];
		callbacks[0] = servletCallback;
		if (_callbackHandler != null) {
			try {
				_callbackHandler.handle(callbacks);
				_request = servletCallback.getRequest();
				_loginCtx = servletCallback.getLoginContext();
			} catch (IOException ioe) {
				logger.error("callback handling error");
				logger.debug("Stack Trace\n", ioe);
				throw new LoginException("login failed");
			} catch (UnsupportedCallbackException uce) {
				logger.error("callback handling error");
				logger.debug("Stack Trace\n", uce);
				throw new LoginException("login failed");
			}
		}
		
		// check for filter redirect login state
		if (_loginCtx.getCurrentState().getStateName().equals("filter.state.redirectToHttpsUrl")) {
			// return silent error so that login module fails but redirect continues
			throw new LoginException("");
		}

		
		// get user name from login module
		String usrLogin = (String)_sharedState.get("userLogin");
		// Both userLogin and authorized must have been put into the shared state by an earlier
		// module. If either is missing, login fails quietly.
		String authorized = (String)_sharedState.get("authorized");

		// if no result, then fail
		if (usrLogin == null || authorized == null) {
			// return silent error so that login module fails but redirect continues
			throw new LoginException("");
		}
		
		// Login exceptions, including the no-partition failure, pass through unchanged. Any other
		// error becomes a generic LoginException and the principal is cleared.
		try {
			// partition
			_usrPrincipal = getUserPartitions(_request);
			
			// login success
			usrLogin = _usrPrincipal.getProperty("userLogin");
			logger.debug("User: " + usrLogin + " paritioned");
			_succeeded = true;
			
			return true;
		} catch (LoginException le) {
			// handle login exceptions
			_succeeded = false;
			_usrPrincipal = null;
			throw le;
		} catch (Exception e) {
			// log error
			_succeeded = false;
			_usrPrincipal = null;
			logger.error("user partition lookup failed"); 
			logger.debug("Stack Trace\n", e);
			// throw exception for failure
			throw new LoginException(e.getMessage());
		}
	}
	
	
	/**
	 * Get user partition information from ASM.
	 * 
	 * @param request
	 * @return AffiniumUserPrincipal
	 */
	private AffiniumUserPrincipal getUserPartitions(HttpServletRequest request) 
		throws LoginException {
		
		logger.trace("Entering getUserPartitions(request)...");
		
		String usrLogin = null;
		String usrId = null;
		boolean hasPartition = true;
		AffiniumUserPrincipal principal = null;
		
		// retrieve login parameter from shared state
		usrLogin = (String)_sharedState.get("userLogin");
		usrId = (String) _sharedState.get("userId");
		
		// retrieve app seed
		String appSeed = (String)request.getAttribute("hostApplication");
		
		try {
			// create principal
			principal = new AffiniumUserPrincipal(usrLogin);
			principal.addProperty("userLogin", usrLogin, false);
			principal.addProperty("userId", usrId, false);
			
			// retrieve ASM API URL
			String asmUrl = FilterUtils.getAsmApiURL();
			logger.debug("ASM URL: " + asmUrl);
			logger.debug("app seed: " + appSeed);
			// process partition lookup
			IASMAccess asm = ASMAccessFactory.newInstance(asmUrl, appSeed);
			principal.addProperty("ASMURL", asmUrl, false);
			principal.populatePartitions(asm, null);
			
			// throw no partition error if necessary
			HashSet userPartitions = principal.getUserPartitions();
			// A user with no partitions (a null or empty set) is refused with
			// NoPartitionFailedLoginException.
			if (userPartitions == null || userPartitions.isEmpty()) {
				hasPartition = false;
			}
			// throw failed login exception if there are no partitions
			if (!hasPartition) {
				throw new NoPartitionFailedLoginException("no partitions for user");
			}
			
			return principal;
		} catch (FailedLoginException fle) {
			logger.debug("user partitioning failed", fle);
			throw fle;
		} catch (Exception e) {
            logger.error("user partitioning failed");
            logger.debug("Stack Trace\n", e);
            throw new LoginException("user partitioning failed");
		}
	}
	

	/**
	 * Commit the current login. This login module
	 * will place the newly partitioned user principal into
	 * the subject, or update the existing principal.
	 * 
	 * @return boolean
	 * @throws LoginException
	 */
	public boolean commit() throws LoginException {
		
		logger.trace("Entering commit()...");
		
		// exit if login failed
		if (!_succeeded) {
			return false;
		}
		else {
			// lookup the user's subject
			Set principals = _subject.getPrincipals(AffiniumUserPrincipal.class);
			// Only the first AffiniumUserPrincipal already on the subject is reused, and it
			// receives the new partition sets. Otherwise the new principal is added once.
			AffiniumUser affUsr = principals.isEmpty() ? null : (AffiniumUser)principals.iterator().next();
			
			// if there is no principal existing, add the current user's principal
			// to the subject.
			if (affUsr == null) {
				logger.debug("adding new principal to subject");
				affUsr = _usrPrincipal;
				if (!_subject.getPrincipals().contains(_usrPrincipal)) {
					_subject.getPrincipals().add(_usrPrincipal);
				}
			}
			else {
				// otherwise, only add the current user's authorization information
				// to the subject's user principal and reuse it
				logger.debug("adding authorizations to existing principal");
				affUsr.setUserPartitions(_usrPrincipal.getUserPartitions());
				affUsr.setAvailablePartitions(_usrPrincipal.getAvailablePartitions());
			}
			
			_commitSucceeded = true;
			return true;
		}
	}

	
	/**
	 * Abort this login module and clear 
	 * all transient data.
	 * 
	 * @return boolean
	 * @throws LoginException
	 */
	public boolean abort() throws LoginException {
		
		logger.trace("Entering abort()...");
		
		// exit if login failed
		if (!_succeeded) {
			return false;
		}
		
		// if authentication not committed then set user to null
		else if (_succeeded && !_commitSucceeded) {
			// update failure status and set the
			// principal to null
			_succeeded = false;
			_usrPrincipal = null;
			return false;
		}
		else {
			logout();
		}
		return true;
	}


	/**
	 * Logout the current user principal and
	 * clear all temporary variables.
	 * 
	 * @return boolean
	 * @throws LoginException
	 */
	public boolean logout() throws LoginException {
		
		logger.trace("Entering logout()...");
		// Removes only the principal this module created. A reused existing principal keeps the
		// partition sets copied into it.
		_subject.getPrincipals().remove(_usrPrincipal);
		_succeeded = false;
		_commitSucceeded = false;
		_usrPrincipal = null;
		return true;
	}

}
