package com.galrotor.afc.security;

import com.galrotor.management.common.ASMAccessFactory;
import com.galrotor.management.common.IASMAccess;

import java.io.IOException;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.apache.log4j.Logger;

public class ASMAuthorizationLoginModule implements LoginModule, AffiniumUserConstants
{
	private Subject               _subject;
	private CallbackHandler       _callbackHandler;

	private boolean               	_succeeded = false;
	private boolean               	_commitSucceeded = false;

	private String                	_username;
	private String                	_application;
	private String                	_url;
	
	
	private IASMAccess            	_asm;
	
	private Logger 					_logger= Logger.getLogger(ASMAuthorizationLoginModule.class);
	
	
	private AffiniumUserPrincipal 	_userPrincipal;

	/**
	 * Initialize this LoginModule.
	 *
	 * <p>
	 * @param subject the Subject to be authenticated.
	 * @param callbackHandler a CallbackHandler for communicating
	 *                  with the end user (prompting for user names and
	 *                  passwords, for example).
	 * @param sharedState shared LoginModule state.
	 * @param options options specified in the login
	 *                  Configuration for this particular
	 *                  LoginModule.
	 *
	 */

	public void initialize(Subject subject, CallbackHandler callbackHandler,
								Map<String,?> sharedState, Map<String,?> options)
	{
		_subject = subject;
		_callbackHandler = callbackHandler;
		_url = (String)options.get("url");
		_logger.debug("module inititalized");

	} // end method

	/**
	 * Method to authenticate a Subject (phase 1).
	 *
	 * <p> It gets the username, application and does authorization.
	 * <p>
	 * @exception FailedLoginException if the authorization fails.
	 *
	 * @exception LoginException if this LoginModule
	 *                  is unable to perform the authorization.
	 *
	 * @return true if the authorization succeeded, or false if this
	 *                  LoginModule should be ignored.
	 */

	public boolean login() throws LoginException {

		if (_callbackHandler == null)
		{
			throw new LoginException("Error: no CallbackHandler available " +
			"to garner authentication information from the user");
		}
		TextInputCallback[] callbacks = new TextInputCallback[2];
		callbacks[0] = new  TextInputCallback("user");
		callbacks[1] = new  TextInputCallback("application");

		try {
			_callbackHandler.handle(callbacks);
			_username = callbacks[0].getText();
		   	_application =  callbacks[1].getText();
		} catch (IOException ioe) {
		 	_logger.error("error handling callbacks");
		 	_logger.debug("Stack Trace\n",ioe);
			throw new LoginException("error handling callbacks");
		} catch (UnsupportedCallbackException uce) {
			_logger.error("unsupported callback");
			_logger.debug("Stack Trace\n",uce);
			throw new LoginException("unsupported callback" +
										uce.getCallback().toString());
		}

		_logger.debug("user entered user name: " + _username);
		_logger.debug("for application: " + _application);

	// perform authorization
		try
		{
			authorize(_username,_application);
			_logger.debug("\t\t[ASMAuthorizationLoginModule] authorization succeeded");
			_succeeded = true;
			return true;
		}
		catch (Exception e)
		{
		// authorization failed -- clean out state
			_logger.debug("\t\t[ASMAuthorizationLoginModule] authorization failed");
			_succeeded = false;
			_username = null;
			_application = null;
			throw new FailedLoginException(e.getMessage());
		}
	}

	/**
	 * Method to commit the authentication process (phase 2).
	 *
	 * <p> This method is called if the LoginContext
	 * successfully authenticated the Subject (phase 1).
	 * <p>
	 * @exception LoginException if the commit fails
	 *
	 * @return true if this LoginModule's own login and
	 *                  commit attempts succeeded, or false otherwise.
	 */

	public boolean commit() throws LoginException
	{
	    if (_succeeded == false) return false;
	    
		    if (_subject.getPrincipals().contains(_userPrincipal) == false)
		            _subject.getPrincipals().add(_userPrincipal);
		   // add the user principal which holds whatever is obtained from the ASM
		    
		    _logger.debug("\t\t[ASMAuthorizationLoginModule] added AffiniumUserPrincipal to Subject");
			_username = null;
			_application=null;
			_commitSucceeded = true;
			return true;
        
	}

	/**
	 * Method to abort the authentication process (phase 2).
	 *
	 * <p> This method is called if the LoginContext
	 * failed (phase 1).
	 * <p>
	 * @exception LoginException if abort fails
	 *
	 * @return true if this LoginModule's own login and commit attempts
	 *                  succeeded, or false otherwise.
	 */
	public boolean abort() throws LoginException
	{
	    if (_succeeded == false) return false;

		    if (_succeeded == true && _commitSucceeded == false)
		    {
		    // login succeeded but commit did not happen
		        _succeeded = false;
				_username = null;
			    _application = null;
				_userPrincipal = null;
		    }
		    else
		    {
		    // commit succeeded but overall authentication failed...
		        logout();
		    }
		    return true;
	}

	/**
	 * Method to logout a Subject.
	 *
	 * <p>
	 * @exception LoginException if the logout fails
	 *
	 * @return true in all cases (this LoginModule
	 *                  should not be ignored).
	 */
	public boolean logout() throws LoginException
	{
		 _subject.getPrincipals().remove(_userPrincipal);

			_succeeded = false;
		    _succeeded = _commitSucceeded;
		    _username = null;
		    _application = null;
		    _userPrincipal = null;
		    return true;
	}

	private void authorize(String usr, String app)
			throws Exception
	{
		_asm = ASMAccessFactory.newInstance(_url, app);
		
		_userPrincipal = new AffiniumUserPrincipal(usr);

	// populate information about this user
	   _userPrincipal.populateUserProperties(_asm);

       // get the datasource properties
       _userPrincipal.populateDataSourceProperties(_asm);

		// get functions for this application
		_userPrincipal.populateApplicationProperties(_asm, app);

		_userPrincipal.addProperty("ASMURL",_url, true);

		//check user status
		String status = _userPrincipal.getProperty("userStatus");
        if (_userPrincipal.hasApplicationAccess() == false ||
            status.equals(STATUS_DISABLED))
        {
            throw new Exception("user " + usr + "not authorized for application");
        }
	}
}
