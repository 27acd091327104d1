/*
 * Issues an authentication token for a user: it reads the user's password through UserManager, has
 * TokenManager generate a token with it, and stores the token with the TokenDao. A lazily created
 * singleton holds no state besides itself. The two token methods differ only in the application id
 * and the DAO method used to store the token. Any exception is logged and whatever token was
 * obtained so far, possibly null, is returned.
 */
package com.galrotor.manager.security;

import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.security.dao.TokenDao;
import com.galrotor.manager.security.datamodel.Token;

import org.apache.log4j.Logger;

public class PlatformUserTokenProvider {
	private static PlatformUserTokenProvider platformUserTokenProvider = null;
	private static Logger logger = Logger.getLogger(PlatformUserTokenProvider.class);


	private PlatformUserTokenProvider() {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering PlatformUserTokenProvider()...");
		}
	}
	
	/**
	 * Creation is lazy and unsynchronized; the catch resets the field to null, so a later call
	 * tries again.
	 */
	public static PlatformUserTokenProvider getInstance() {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering PlatformUserTokenProvider.getInstance()...");
		}

		if (platformUserTokenProvider == null) { 
			try {
				platformUserTokenProvider = new PlatformUserTokenProvider();
			} catch (Exception e) {
				// can't do anything else			
				logger.error("Cannot get the instance of platformUserTokenProvider, cause: " + e.getMessage());
				platformUserTokenProvider = null;
			}
		}
		return platformUserTokenProvider;
	}//getInstance
	
	public Token getUserToken(long userId)    
	{
		Token authToken = null;
			long applicationId = 102;
			String password = null;
			try{ 
				// The user lookup runs before the userId check, so a userId of 0 still queries the
				// user; the check then skips generation and null is returned.
				password = UserManager.getInstance().getUser(userId).getPassword();
				if(userId != 0 && applicationId != 0){
					if (logger.isTraceEnabled()) {
						logger.trace("Generating token for user: " + userId + " application Id: " + applicationId );
					}
					TokenDao tokenDao = TokenManager.getInstance().getTokenDao();
					authToken = TokenManager.getInstance().generateToken(userId,password,applicationId,1);
					if (logger.isTraceEnabled()) {
						logger.trace("Generated token for user: " + userId);
					}
					// The token is stored only after it is generated; if storing throws, the catch
					// still returns the generated but unstored token.
					tokenDao.addToken(authToken);
				}
			}catch(Exception e){
				logger.error("Error while generating authentication token for user id " + userId + ", Cause : "+e.getMessage());
				e.printStackTrace();
			}
		return authToken;
	}
	
	// Generates a token for the asset picker and stores it for the offer app.
	public Token getAssetPickerUserTokenForOfferApp(long userId)    {
		Token authToken = null;
			// Same steps as getUserToken, but with the ContentIntegration application id instead
			// of the fixed 102.
			long applicationId = ApplicationEnum.ContentIntegration.getAppId();// content integration application id
			String password = null;
			try{ 
				password = UserManager.getInstance().getUser(userId).getPassword();
				if(userId != 0 && applicationId != 0){
					if (logger.isTraceEnabled()) {
						logger.trace("Generating token for user: " + userId + " application Id: " + applicationId );
					}
					TokenDao tokenDao = TokenManager.getInstance().getTokenDao();
					authToken = TokenManager.getInstance().generateToken(userId,password,applicationId,1);
					if (logger.isTraceEnabled()) {
						logger.trace("Generated token for user: " + userId);
					}
					// Storage goes through the offer-app DAO method rather than addToken.
					tokenDao.addTokenForOfferApp(authToken);
				}
			}catch(Exception e){
				logger.error("Error while generating authentication token for user id " + userId + ", Cause : "+e.getMessage());
				e.printStackTrace();
			}
		return authToken;
	}
}
