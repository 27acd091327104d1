/*
 * Authenticates a user name and password against ASM using the two-phase JAAS protocol. login
 * prompts through the handler and calls validate. On a success code, validate stages an
 * AffiniumCredential holding the user id and function names, plus an AffiniumPrincipal, in the two
 * temporary vectors. commit copies the staged objects into the Subject. abort and logout empty the
 * staging and strip every AffiniumPrincipal and AffiniumCredential from the Subject. initialize
 * must run before login because it supplies the handler, the Subject, and the url and group
 * options.
 */
package com.galrotor.afc.security;

import com.galrotor.management.common.ASMAccessFactory;
import com.galrotor.management.common.IASMAccess;
import com.pridaria.auth.data.USMFunction;
import com.pridaria.auth.data.USMUser;
import com.pridaria.auth.server.CodeTranslator;
import com.pridaria.auth.server.RequestInterface;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.apache.log4j.Logger;

/**
 * ASMLoginModule - An implementation of LoginModule that authenticates
 *                  users against ASM.
 *
 * </p>
 */
public class ASMLoginModule implements LoginModule
{
  //--------------------------- Static Constants(Messages) ---------------------------
    public final static String INITIALIZING = "Initializing...";
	public final static String BEGIN_LOGIN = "Begin Login -authentication ...";
	public final static String END_LOGIN = "END Login -successfully authenticated...";
	public final static String URL = "URL=";
	public final static String GROUP = "Group=";
	public final static String POPULATING_AUTHORIZATION_INFO = "Populating Authorization Info";
	public final static String USERNAME = "Username=";
	public final static String ASMFUNCTIONNAMES = "Asm Function Names";
	public final static String NOCREDENTIALSFOUNDINASM = "NO Credentials found in ASM for the Above User";
	
	public final static String COMMIT_SUCCESSFULL = "Commit SuccessFull";
	public final static String COMMIT_FAILURE = "Commit Failure";
	public final static String ADDING_PRINCIPALS = "Adding Principals to the subject =";
	public final static String ABORTING = "Aborting Module..";
	public final static String LOGOUT = "Logging out and Removing Principals From Subject";
	
	/**
	 * Key prefix for function entries; the function's array index is appended to it, giving
	 * application_function0, application_function1 and so on.
	 */
	public final static String APPLICATION_FUNCTION = "application_function";

  //--------------------------- Member Variables -------------------------------------
  private static Logger logger = Logger.getLogger( ASMLoginModule.class );
  private CallbackHandler _callbackHandler;
  private Subject _subject;

    /**
     * Staging area filled by validate and read by commit; commit, abort and logout each clear both
     * vectors.
     */
    private Vector _tempCredentials;
    private Vector _tempPrincipals;
    private boolean _success;
    /**
     * Overwritten on every validate call with the translated ASM return code; login uses it as the
     * failure message.
     */
    private String _convertedMessage = null;
   	private String _url;
   	private String _group;

  //--------------------------- Public Interface ------------------------------------
  public ASMLoginModule()
  {
    _tempCredentials = new Vector();
    _tempPrincipals = new Vector();
    _success = false;
  }

  /**
  * Initialization of the LoginModule by LoginContext.
  */
  public void initialize( Subject subject, CallbackHandler callbackHandler,
                                Map sharedState, Map options )
  {
    logger.trace( "Entering initialize()..." );
    _callbackHandler = callbackHandler;
    _subject = subject;

    /**
    * Options are an optional method of passing certain options to the custom
    * LoginModule.
    *
    *   USAGE:
    *          url="host=localhost&port=80"
    *          group="testasmcontext" | GROUP
    */
    _url = ( String )options.get( "url" );
    // The group goes to ASMAccessFactory and to the three-argument authenticate call that returns
    // the user's functions.
    _group = ( String )options.get( "group" );

    logger.debug( INITIALIZING );
    logger.debug( URL + _url );
    logger.debug( GROUP + _group );
  }

  /**
  * Authenticate the Subject(phase 1).
  * @exception LoginException this method failed
  */
  public boolean login() throws LoginException
  {
    logger.trace( "Entering login()..." );
    logger.debug( BEGIN_LOGIN ); // AFC message
    // Without a handler there is no way to prompt, so login fails before any ASM call.
    if( _callbackHandler == null ) {
      throw new LoginException(
      "Error: no CallbackHandler available to garner authentication information from the user" );
    }
    try {
        /*--------------- Obtain the Username and Password ---------------*/
      Callback[] callbacks = new Callback[] {
          new NameCallback( "Username: " ), new PasswordCallback( "Password: ", false )
          };

          // prompt for a user name and password
        _callbackHandler.handle( callbacks );
        String username = ( ( NameCallback ) callbacks[ 0 ] ).getName();
        // The password is copied into a String before clearPassword wipes the callback's copy. If
        // the handler never set a password, getPassword returns null, new String throws
        // NullPointerException, and that surfaces as the generic resource error below.
        String password = new String( ( ( PasswordCallback ) callbacks[ 1 ] ).getPassword() );
        ( ( PasswordCallback ) callbacks[ 1 ] ).clearPassword(); // clear the password

        // Validate the account, retrieve functions.
        _success = validate( username, password, _url, _group );

         // Nullify all references to this password, username
        callbacks[ 0 ] = null;
        callbacks[ 1 ] = null;

      	// A false result means ASM returned a non-success code, so the translated ASM text is
      	// reported instead of a generic message.
      	if( !_success ) {
	        throw new LoginException( _convertedMessage ); // ASM-generated message
        }

        logger.debug( END_LOGIN );
        return true;
    }
    catch( LoginException ex ) {
      // Rethrown as is, so the ASM message is not replaced by the generic catch that follows.
      throw ex;
    }
    catch( Exception ex ) {
      // Any other failure, such as an ASM access error or a null from the callbacks, is reported
      // only by the fixed resource-error key.
      _success = false;
	    logger.fatal( "affinium.authentication.resource.error", ex );// AFC message
	    throw new LoginException( "affinium.authentication.resource.error" );
    }
  }

  /**
  * Commit the authentication (phase 2).
  * @exception LoginException this method failed
  */
  public boolean commit() throws LoginException
  {
    logger.trace( "Entering commit()..." );
    if( _success ) {
      // A read-only Subject would reject the additions, so this is checked before anything is
      // copied.
      if( _subject.isReadOnly() ) {
        throw new LoginException( "Subject is Readonly" );
      }
      try {
        // add our temporary Principal
          for( Iterator it = _tempPrincipals.iterator(); it.hasNext(); ) {
            logger.info( ADDING_PRINCIPALS + it.next().toString() );
          }
        // Principals are added before credentials. The staging is cleared only after both
        // additions succeed, so an exception leaves the staging filled for abort to clear.
        _subject.getPrincipals().addAll( _tempPrincipals );
        // Add the credentials
        _subject.getPublicCredentials().addAll( _tempCredentials );
        // Clean up
        _tempPrincipals.clear();
        _tempCredentials.clear();
        // The Affinium handler keeps its own copy of the password, which is wiped once the Subject
        // is populated.
        if( _callbackHandler instanceof AffiniumCallbackHandler ) {
            ( ( AffiniumCallbackHandler ) _callbackHandler ).clearPassword();
        }
        logger.debug( COMMIT_SUCCESSFULL );
    	  return true;
      }
      catch( Exception e ) {
      // Log error
        logger.fatal( COMMIT_FAILURE, e );
        throw new LoginException( e.getMessage() );
      }
    }
    else {
      // Just clean up
      _tempPrincipals.clear();
      _tempCredentials.clear();
      // When login failed, commit still returns true after discarding any staged data.
      return true;
    }
  }



  /**
  * Abort the authentication (phase 2) process.
  * @exception LoginException this method failed
  */
  public boolean abort() throws LoginException
  {
    logger.trace( "Entering abort()..." );
    logger.warn( ABORTING );

    // Resets the success flag and staging, then calls logout so that anything commit already
    // placed in the Subject is removed as well.
    _success = false;
    _tempPrincipals.clear();
    _tempCredentials.clear();
    if( _callbackHandler instanceof AffiniumCallbackHandler ) {
            ( ( AffiniumCallbackHandler ) _callbackHandler ).clearPassword();
    }

    // Logout!
    logout();
    return true;
  }

    /**
     * Logout the Subject.
     * @exception LoginException this method failed
     */
    public boolean logout() throws LoginException
    {
      logger.trace( "Entering logout()..." );
      logger.info( LOGOUT );
      _tempPrincipals.clear();
      _tempCredentials.clear();
      if( _callbackHandler instanceof AffiniumCallbackHandler ) {
            ( ( AffiniumCallbackHandler ) _callbackHandler ).clearPassword();
      }

      //  Remove our Credentials & Principals from the Subject
      for( Iterator it = _subject.getPrincipals( AffiniumPrincipal.class ).iterator(); it.hasNext(); ) {
        AffiniumPrincipal p = ( AffiniumPrincipal )it.next();
        _subject.getPrincipals().remove( p );
      }
      for( Iterator it = _subject.getPublicCredentials( AffiniumCredential.class ).iterator(); it.hasNext(); ) {
        AffiniumCredential c = ( AffiniumCredential )it.next();
        _subject.getPublicCredentials().remove( c );
      }
      return true;
    }


    // Authenticate against ASM and populate an AffiniumCredential with the user's functions
    private boolean validate( String userName, String password, String asmURL, String asmGroup ) throws Exception{
		  logger.trace( "Entering validate(" + userName + ", [***], " + asmURL + ", " + asmGroup + ")..." );
	    AffiniumCredential c = null;
		  logger.info( USERNAME + userName );
		  logger.info( GROUP + asmGroup );
      IASMAccess auth = ASMAccessFactory.newInstance( asmURL, asmGroup );


      // Two ASM calls are made. This one only yields a return code, and the three-argument
      // overload below returns the functions for the group.
      int asmRetCode = auth.authenticate( userName, password );
      _convertedMessage = CodeTranslator.getText( asmRetCode ); // Translate a USMMessage code to a locale-dependent code
      if( asmRetCode == RequestInterface.CODE_SUCCESS ) { // no error message
      USMUser user = auth.getUserObject( userName );
        // Get userid
	    c = new AffiniumCredential();
		// The credential is created only after a success code, and user_id is always its first
		// property.
		c.setProperty( "user_id", user.getUserId() );
        // Get asm functions
        USMFunction[] usmf = auth.authenticate(
                                            userName, password, asmGroup );
        // With a null function array nothing is staged, yet validate still returns true, so login
        // succeeds and commit adds nothing to the Subject.
        if( usmf != null ) {
  		    logger.info( POPULATING_AUTHORIZATION_INFO );
          for( int ii = 0; ii < usmf.length; ii++ ) {
        		  // For example, functions A and B become application_function0=A and
        		  // application_function1=B.
        		  c.setProperty( APPLICATION_FUNCTION + ii, new String( usmf[ ii ].getFuncName() ) );
              logger.info( ASMFUNCTIONNAMES + "=" + usmf[ ii ].getFuncName() );
          }
      _tempCredentials.add( c );
      _tempPrincipals.add( new AffiniumPrincipal( userName ) );
        }
	    else {
        logger.warn( NOCREDENTIALSFOUNDINASM );
      	}
      	return true;
   	}
    // Reached for any non-success return code; the credential is discarded and _convertedMessage
    // holds the reason.
    return false;
	}
}
