package com.galrotor.afc.security;

import com.galrotor.management.common.ASMAccessFactory;
import com.galrotor.management.common.IASMAccess;
import com.pridaria.auth.forms.ProcessUsers;
import com.pridaria.auth.server.CodeTranslator;
import com.pridaria.auth.server.RequestInterface;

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

/*
   This class implements the javax.security.auth.spi.LoginModule interface
   which requires 5 methods

	 1) initialize(Subject subject, CallbackHandler callbackHandler,
				Map sharedState, Map options)
			initialize gets the configuration options for the ASM
			information.
			Currently it gets the asm url for this module

	 2) login()
	     The login method does the authentication mechanism.
	     It invokes ASMAccess.authenticate(userid,password) or, for a
	     token login, ASMAccess.validateToken(token,userid,application).
	     			If this fails it throws a FailedLoginException
	            	 indicating authentication failure
	   3) commit()
	   	Once the authentication is successful an AffiniumUserPrincipal object is
	   	created with all the user information, this is added to the subject and
	   	the method returns true
	   4) abort()
	   	This method is called if the authentication fails.It cleans up the
	   	information stored for this user and for this LoginModule.
	   5) logout()
	   	This method is called for logging an user out.That is it removes
	   	the AffiniumUserPrincipal object from the Subject.
*/

/**
 * ASMUserAuthenticationLoginModule - An implementation of javax.security.auth.spi.LoginModule for the
 *                        	              affinium environment.
 *
 * </p>
 */

public class ASMUserAuthenticationLoginModule implements LoginModule, AffiniumUserConstants
{
   private Subject                _subject;
   private CallbackHandler        _callbackHandler;

   private boolean               _succeeded = false;
   private boolean               _commitSucceeded = false;
   private boolean               _passwordExpire=false;

   private String                _username;
   private String                _password;
   private String                _application;
   private String                _action;
   private String                _url;
   
   
   private IASMAccess            _asm;
   
   private Logger _logger=Logger.getLogger(ASMUserAuthenticationLoginModule.class);
   
   private AffiniumUserPrincipal _userPrincipal;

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
								Map sharedState, Map options)

	{
		_subject = subject;
		_callbackHandler = callbackHandler;
		_url = (String)options.get("url");
		_logger.debug("module inititalized");
	} // end method

	/**
	 * Method to authenticate a Subject (phase 1).
	 *
	 * <p> It gets the user name, password, application and action and
	 * authenticates either the password or a token.
	 * <p>
	 * @exception FailedLoginException if the authentication fails.
	 *
	 * @exception LoginException if this LoginModule
	 *                  is unable to perform the authentication.
	 *
	 * @return true if the authentication succeeded, or false if this
	 *                  LoginModule should be ignored.
	 */

	public boolean login() throws LoginException {

		if (_callbackHandler == null)
		{
			throw new LoginException("Error: no CallbackHandler available " +
			"to garner authentication information from the user");
		}

		TextInputCallback[] callbacks = new TextInputCallback[4];
		callbacks[0] = new  TextInputCallback("user");
		callbacks[1] = new  TextInputCallback("pwd");
		callbacks[2] = new  TextInputCallback("application");
		callbacks[3] = new  TextInputCallback("action");
		try {
			_callbackHandler.handle(callbacks);
			_username = callbacks[0].getText();
		    _password = callbacks[1].getText();
		    _application =  callbacks[2].getText();
		    _action =  callbacks[3].getText();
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

		_logger.debug("\t\t[ASMUserAuthenticationLoginModule] user entered user name: " + _username);
		_logger.debug("\t\t[ASMUserAuthenticationLoginModule] user entered password: " + "***");
		_logger.debug("\t\t[ASMUserAuthenticationModule] for application: " + _application);

	// perform authentication
		try
		{

			if (_action.equals("tokenLogin"))
			{
		    	authenticateToken(_username,_password,_application);
			}
			else
			{
		    	authenticateUser(_username,_password,_application);
			}

			_logger.debug("\t\t[ASMUserAuthenticationLoginModule] authentication succeeded");
			_succeeded = true;

			return true;
		}
		catch (Exception e)
		{
		// authentication failed -- clean out state
			_logger.debug("\t\t[ASMUserAuthenticationLoginModule] authentication failed");
			_succeeded = false;
			_username = null;
			_password = null;
			throw new FailedLoginException(e.getMessage());
		}
	}

	/**
	 * Method to commit the authentication process (phase 2).
	 *
	 * <p> This method is called if the LoginContext
	 * successfully authenticated the Subject (phase 1).
	 * This method creates the AffiniumUserPrincipal and populates its user and datasource properties.
	 * <p>
	 * @exception LoginException if the commit fails
	 *
	 * @return true if this LoginModule's own login and
	 *                  commit attempts succeeded, or false otherwise.
	 */

	public boolean commit() throws LoginException
	{

	    if (_succeeded == false) return false;


	    try
	    {
			    _userPrincipal = new AffiniumUserPrincipal(_username);

			// populate information about this user
	    	    _userPrincipal.populateUserProperties(_asm);

    	   	// get the datasource properties
        	    _userPrincipal.populateDataSourceProperties(_asm);

        	    // get the ASMURL
    		    	    _userPrincipal.addProperty("ASMURL",_url, true);

				// find if we have password expiry
				if (_passwordExpire)
				{
					_userPrincipal.addProperty("passwordExpire", "true", true);
				}
				else
				{
						_userPrincipal.addProperty("passwordExpire", "false", true);
				}

				// Now add the password rules
				String pwdRules = ProcessUsers.getPasswordRulesToDisplay();
				_userPrincipal.addProperty("passwordRules", pwdRules, true);

			}
			catch (Exception e)
			{
				throw new LoginException(e.getMessage());
			}

			if (_subject.getPrincipals().contains(_userPrincipal) == false)
	       	_subject.getPrincipals().add(_userPrincipal);
	        _logger.debug("\t\t[ASMUserAuthenticationLoginModule] added AffiniumUserPrincipal to Subject");
			_username = null;
			_password = null;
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
			    _password = null;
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
		    _password = null;
		    _application = null;
			_userPrincipal = null;
		    
		    return true;
	}

	/*
	 * private method
	 *
	 * authenticate the user
	 *
	 * @throw Exception is thrown when the authentication
	 * method fails
	 */
	private void authenticateUser(String usr, String pwd, String app)
		throws Exception
	{
		/**
		 * Create a asm object with the asm admin url and
		 * application for which authentication is to done.
		 */
		_asm = ASMAccessFactory.newInstance(_url, app);

	    /**
	     * Call Access.authenticate to do contextless user name passwd
	     * checking
	     */

        int asmRetCode = _asm.authenticate(usr,pwd);

       	// Translate a USMMessage code to a locale-dependent code
       	   String convertedMessage = CodeTranslator.getText(asmRetCode);

	    switch(asmRetCode)
	    {
        	case RequestInterface.CODE_SUCCESS:

				break;

        	case RequestInterface.CODE_PASSWORD_EXPIRED:

        	  // password expired: just keep going, but set this property
				_passwordExpire = true;

	      		break;

        	default:

            	throw new Exception(convertedMessage);
	    }
	}

	/**
	* private method.
	*
	* authenticate the token
	*
	* @throw Exception is thrown when the authentication
	* method fails
	*/
	private void authenticateToken(String usr, String tok, String app)
		throws Exception
	{
	    /**
	     * Create a ASM object with the asm admin url and
	     * application for which authentication is to done.
	     */
    	_asm = ASMAccessFactory.newInstance(_url, app);

    	// validate the token sent over
    	_asm.validateToken(tok, usr, app);
	}

}// end class
