package com.galrotor.manager.security;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.web.auth.data.USMUser;
import com.galrotor.manager.web.auth.server.CodeTranslator;
import com.galrotor.manager.web.auth.server.PWValidater;
import com.galrotor.manager.web.auth.server.RequestInterface;

import org.apache.log4j.Logger;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * Spring DAO provider that adds failed-try accounting for external users before rethrowing a
 * failed password check, and rejects external users who reach the database check at all.
 */
public class UnicaDaoAuthenticationProvider extends DaoAuthenticationProvider 
{    
    private static Logger logger = Logger.getLogger(UnicaDaoAuthenticationProvider.class);       
	/**
	 * LDAP method to authenticate users to the application
	 * 
	 * @param userDetails
	 *            - user information
	 * @param authentication
	 *            - provider for UsernamePasswordAuthenticationToken
	 * 
	 * @throws AuthenticationException
	 *             - If username or password are incorrect
	 */
	@Override
	protected void additionalAuthenticationChecks( UserDetails userDetails,
		    UsernamePasswordAuthenticationToken authentication) throws AuthenticationException
	{	
		try
		{
			// The inherited password check runs first; everything below it runs only when that
			// check passed.
			super.additionalAuthenticationChecks(userDetails, authentication );
		}
		catch(AuthenticationException excp)
		{
			// Every failure path in this block ends by rethrowing an exception, so a failed
			// inherited check never falls through to the checks below.
			logger.debug("UnicaDaoAuthenticationProvider.additionalAuthenticationChecks: Authentication exception while authenticating LDAP user: " + userDetails.getUsername());					

			// Case when user is fetched from ldap via group mappings and is also defined in Affinium User realm, in that case
			// userDetails is of type AffiniumUser. 
			
			if(userDetails instanceof AffiniumUser)
			{
				// Only a failure that is, or is caused by, a BadCredentialsException counts as a
				// failed try; any other failure is rethrown untouched.
				if(excp instanceof BadCredentialsException || excp.getCause() instanceof BadCredentialsException)
				{				
					// The user here is the one held by the AffiniumUser, so the status read below
					// is whatever that object carries after the failed attempt is recorded.
					User user =((AffiniumUser)userDetails).getUser();

					// 2 marks an external (LDAP) user
					if(user.getSystemDefined() == User.SYNCHED)
					{
						logger.debug("UnicaDaoAuthenticationProvider.additionalAuthenticationChecks: Check password failed tries status for LDAP user: " + userDetails.getUsername());
						PWValidater pwValidater = PWValidater.getInstance();
						try
						{
							logger.debug("UnicaDaoAuthenticationProvider.additionalAuthenticationChecks : Increment the failed tries count by one for user: " + userDetails.getUsername());
							// The current failed-try count is passed in, and the new count is
							// recorded by the validator; this provider never writes the count
							// itself.
							pwValidater.addFailedAttempt(user.getName(), user.getFailedTries());
							// Status 2 ends in the disabled message and status 3 in the
							// deleted-from-directory message; any other status falls through to
							// rethrow the original failure.
							int updatedStatus = user.getStatus(); 
							if (updatedStatus == USMUser.STATUS_DISABLED)
							{
								logger.debug("UnicaDaoAuthenticationProvider.additionalAuthenticationChecks: Disabling LDAP user: " + userDetails.getUsername() + " after maximum failed tries");					
								logger.error("User :" + user.getName() + " is DISABLED.");
								throw new BadCredentialsException( CodeTranslator.getText( RequestInterface.CODE_USER_DISABLED ) );	
							}
							else  if (updatedStatus == USMUser.STATUS_DELETED_FROM_LDAP)
		                    {
		                        logger.debug("UnicaDaoAuthenticationProvider.additionalAuthenticationChecks: LDAP user is deleted from ldap : " + userDetails.getUsername());                  
		                        logger.error("User :" + user.getName() + " is STATUS_DELETED_FROM_LDAP.");
		                        throw new BadCredentialsException( CodeTranslator.getText( RequestInterface.CODE_INVALID_LOGIN ) );
		                    }
						}
						catch(DbAccessException e)
						{
							logger.error("UnicaDaoAuthenticationProvider.additionalAuthenticationChecks: DBAccessException while attempting to increment failied tries count ",e);
							// the cause is already set, so attach the database error as suppressed
							excp.addSuppressed(e);	
							// Rethrowing the original exception keeps the caller's error the same
							// whether or not the count could be stored.
							throw excp; 
						}
					}
				}
			}
			logger.debug("UnicaDaoAuthenticationProvider.additionalAuthenticationChecks: throw BadCredentialsException for LDAP user: " + userDetails.getUsername());					
			
			// Reached for non-AffiniumUser details, for causes other than bad credentials, and for
			// any status not handled above.
			throw excp;
		}

		// From here the password matched, yet external users are still refused.
		if (logger.isTraceEnabled()) 
		{
			logger.trace("Entering UnicaDaoAuthenticationProvider()...");
		}		
		
		User user;

		// A plain UserDetails carries no datamodel User, so it is looked up by name instead.
		if(userDetails instanceof AffiniumUser){
			user = ((AffiniumUser) userDetails).getUser();
		}else{

			try {
				// Case when user is Db user needs to be authenticated against LDAP. The UserDetails
				// object here is of type User and is not AffiniumUser.
				user = UserManager.getInstance().getUserByName(
						userDetails.getUsername());

			} catch (DbAccessException e) {
				logger
						.error("UnicaDaoAuthenticationProvider.additionalAuthenticationChecks(): Exception getting the username");
				// A failed lookup is reported as bad credentials, so the login fails and the
				// database error goes only to the log.
				throw new BadCredentialsException(messages
						.getMessage(
								"dummy",
								"Exception getting the username "
										+ userDetails.getUsername()));
			}
		}
		// An external user whose password matched the stored one is still refused and charged one
		// failed try.
		if (user.getSystemDefined() == User.SYNCHED)
		{			
		  	logger.error("Note: External user cannot authenticate against database, make sure the user is internal");
		  	logger.error("Or the password for the external user is blank.. failed to authenticate on ldap server");
		  	logger.debug("UnicaDaoAuthenticationProvider.additionalAuthenticationChecks : Increment the failed tries count by one for user: " + userDetails.getUsername());
		  	// Here a failed count update is only logged, and the refusal below is thrown
		  	// regardless.
		  	try
			{
				PWValidater pwValidater = PWValidater.getInstance();
				pwValidater.addFailedAttempt(user.getName(), user.getFailedTries());
			}
			catch(DbAccessException e)
			{
				logger.error("UnicaDaoAuthenticationProvider.additionalAuthenticationChecks: DBAccessException while attempting to increment failied tries count ",e);						
				}
			
			throw new BadCredentialsException(messages.getMessage(
					"dummy", "External user " + userDetails.getUsername()
							+ " cannot authenticate against Platform authentication"));
		}
	}
	
}
