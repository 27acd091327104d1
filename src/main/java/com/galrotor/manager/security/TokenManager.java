package com.galrotor.manager.security;

import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.dao.TokenDao;
import com.galrotor.manager.security.dao.UserDao;
import com.galrotor.manager.security.datamodel.Application;
import com.galrotor.manager.security.datamodel.Token;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.security.datamodel.impl.TokenImpl;
import com.galrotor.manager.web.auth.util.TokenGenerator;

import java.util.Date;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.Assert;

/**
 * Manages SessionTokens. 
 */
public class TokenManager implements InitializingBean,ApplicationContextAware {
	/** The id for the token manager bean */
	public static final String TOKEN_MANAGER = "TokenManager";
	private static final Object singletonLock = new Object();
	private static Logger logger = Logger.getLogger(TokenManager.class);
	private static TokenManager tokenManager = null;
	private TokenDao tokenDao;
	private UserDao userDao;
	/** Default length of the token */
	public static final int DEFAULT_TOKEN_LENGTH = 16;

    private static ApplicationContext appContext;
	
	/**
	 * Default constructor.
	 */
	protected TokenManager() {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering TokenManager()...");
		}
	}
	
	/**
	 * Set the TokenDAO object, using Dependency Injection.
	 * @param tokenDao the TokenDAO object to set.
	 */
	public void setTokenDao(TokenDao tokenDao) {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering TokenManager.setTokenDao(" + tokenDao + ")...");
		}
		this.tokenDao = tokenDao;
		if (logger.isDebugEnabled()) {
			logger.debug("this.tokenDao: " + this.tokenDao);
		}
	}



	/**
	 * Returns the TokenDAO associated with the TokenManager
	 */
	protected TokenDao getTokenDao() {
		return tokenDao;
	}

    /**
     * Set the UserDAO
     * @param userDao
     */
    public void setUserDao(UserDao userDao) {
        this.userDao = userDao;
    }


    /**
     * Implements ApplicationContextAware so the instance of TokenManager can be looked up
     */
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering TokenManager.afterPropertiesSet()...");
		}
        // The context is kept in a static field so the static getInstance can reach the bean.
        appContext = applicationContext;
    }
    
	/**
	 * Implements InitializingBean. Used to initialize the instance of TokenManager.
	 */
	public void afterPropertiesSet() throws Exception {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering TokenManager.afterPropertiesSet()...");
		}
        // Spring calls this after all setters have run, so a missing collaborator fails at startup
        // rather than on first use.
        Assert.notNull(appContext,"TokenManager.afterPropertiesSet(): appContext cannot be null");
		Assert.notNull(tokenDao,"TokenManager.afterPropertiesSet(): tokenDao cannot be null");
		Assert.notNull(userDao,"TokenManager.afterPropertiesSet(): userDao cannot be null");
	}

	public static TokenManager getInstance() {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering TokenManager.getInstance()...");
		}
		// On lookup failure this returns null and stays null. Every later call retries the lookup.
		if (tokenManager == null) {
			try {
                // This relies on setApplicationContext having run first. Until then appContext is
                // null, and the lookup fails into the catch.
                tokenManager = (TokenManager)appContext.getBean(TOKEN_MANAGER);
			} catch (Exception e) {
				logger.error("Cannot get the instance of TokenManager, cause: " + e.getMessage()
						+ "\n\tSolution: Verify that it is defined in the manager-service.xml file");
				tokenManager = null;
			}			
		}
		return tokenManager;
	}
	
	/**
	 * 
	 * Overloaded function of generateToken(...) that takes one additional parameter, iNativeCall.
	 * The value will be 1 if the token was requested by a native call.
	 * 
	 * @param userId
	 * @param pw
	 * @param destAppId
	 * @param iNativeCall
	 * @throws DbAccessException
	 */
	public Token generateToken(long userId, String pw, long destAppId, int iNativeCall) throws DbAccessException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering TokenManager.generateToken(" + userId + "," + destAppId + ", " + iNativeCall + ")...");
		}
		// The token is built in memory only. It is not stored until addToken is called.
		Token gToken = getGeneratedToken(userId, pw, destAppId);
		// Only the value 1 is stored. Any other value leaves the token's native flag as TokenImpl
		// sets it by default.
		if (iNativeCall == 1) {
			gToken.setINative(iNativeCall);
		}
		if (logger.isTraceEnabled()) {
			logger.trace("Exiting f TokenManager.generateToken(" + userId + ", " + destAppId + ", " + iNativeCall + ")...");
		}
		return gToken;
	}
	
	/**
	 * Generate a Token for the user id; the password is not used.
	 * 
	 * @param userId
	 * @param pw
	 * @param destAppId
	 */
	private Token getGeneratedToken(long userId, String pw, long destAppId) {
		String userIdAsString = Long.toString(userId);
		// The token id is produced from the user id string. The password parameter takes no part
		// in it.
		String tokenId = TokenGenerator.getToken(userIdAsString);	
		Date createDate = new Date();
		return makeToken(tokenId, userId, createDate, destAppId);
	}
	
	/**
	 * Overloaded function of generateToken(...).
	 * 
	 * @param userId
	 * @param pw
	 * @param destAppId
	 */
	public Token generateToken(long userId, String pw, long destAppId) throws DbAccessException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering TokenManager.generateToken(" + userId + ", " + destAppId + ")...");
		}
   		return getGeneratedToken(userId, pw, destAppId);
	}

	/**
	 * Validates whether the given sessionToken is a 'valid' token. It is considered to be valid if 
	 * <IL>
	 *   <LI>it matches the id of the persisted token
	 *   <LI>it has not expired yet
	 * </IL>
	 */
	public boolean validateToken(String token, Token pToken, String userName, String destApp) throws DbAccessException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering TokenManager.validateToken(" + userName + ", " + destApp + ")...");
		}
		
		// A null token or userName is treated as a caller error and throws. A missing persisted
		// token is an ordinary rejection and returns false.
		if (token == null) {
			throw new IllegalArgumentException("token shouldn't be null");
		}

		if (userName == null) {
			throw new IllegalArgumentException("userName shouldn't be null");
		}
		
		if (pToken == null) {
            return false;
        }
        
		// exact, case-sensitive string comparison.
        if (!pToken.getTokenId().equals(token)) {
            return false;
        }
        
		long now = (new Date()).getTime();
		long createTime = pToken.getCreateDate().getTime();
		// getTokenLifetime returns in seconds, now variable is in ms
		int maxLifeTime = 1000 * AMConfigDB.getInstance().getTokenLifetime();
		
		// if the token is expired
		if (now - createTime > maxLifeTime) {
			if (logger.isDebugEnabled()) {
				logger.debug("Token expired");
			}
			return false;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("userName: " + userName);
			logger.debug("maxLifeTime: " + maxLifeTime);
		}
		
		return true;
	}	
	
	/**
	 * 
	 * @param token
	 * @return always null
	 */
	public Application getAppByToken(String token) throws Exception {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering getAppByToken()...");
		}
		// There is no lookup, so this always returns null for any token.
		return null;
	}

	/**
	 * Makes a Token instance.
	 * @param tokenId
	 * @param userId
	 * @param createDate
	 * @param destAppId
	 */
    public Token makeToken(String tokenId, long userId, Date createDate, long destAppId) {
    	if (logger.isTraceEnabled()) {
			logger.trace("Entering TokenManager.makeToken(" + userId + ", " + createDate + ", " + destAppId + ")...");
		}
        TokenImpl tokenImpl = null;
        // An id that is null or only whitespace is rejected before anything is built, so the catch
        // below never sees that case.
        if((tokenId == null) || (tokenId.trim().length() == 0)) {
            throw new IllegalArgumentException("tokenId parameter must be specified");
        }

        try {
            tokenImpl = new TokenImpl();
            // Ids longer than 128 characters are cut to their first 127 characters. An id of
            // exactly 128 characters is kept whole.
            if (tokenId.length() > 128) {
            	tokenId = tokenId.substring(0, 127);
            }
            tokenImpl.setTokenId(tokenId);
            tokenImpl.setUserId(userId);
            tokenImpl.setCreateDate(createDate);
            tokenImpl.setDestApp(destAppId);
            if (logger.isDebugEnabled()) {
    			logger.debug("TokenManager.makeToken(): tokenImpl: " + tokenImpl);
    		}
        } catch (Exception e) {
            logger.error("error in TokenManager.makeToken():", e);
        }

        return tokenImpl;
    }
	
	/**
	 * Adds a new token entry in the database.
	 * @param token
	 * @throws DbAccessException
	 */
	public void addToken(Token token) throws DbAccessException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering TokenManager.addToken(" + token + ")...");
		}
		tokenDao.addToken(token);
	}

    /*
     * Update an existing token based on the primary key(token_id).
     */
	public void updateToken(String tokenId, String userName, Date createDate, String destApp) throws DbAccessException {
    	if (logger.isTraceEnabled()) {
			logger.trace("Entering TokenManager.updateToken(" + userName + ", " + createDate + ", " + destApp + ")...");
		}
        Token token = new TokenImpl();
        token.setTokenId(tokenId);
        // The user must exist. The result is dereferenced without a check.
        User user = userDao.getUserByName(userName);
        token.setUserId(user.getId());
        token.setCreateDate(createDate);
        // The destApp argument is ignored, and every updated token gets the application id 101.
        long destAppId = 101; // destApp is not looked up; a fixed application id is used
        token.setDestApp(destAppId);
        // The row is matched by tokenId, which is the primary key. The other fields are
        // overwritten.
        tokenDao.editToken(token);
	}

	/**
	 * Deletes a token from the token entry in the database.
	 * @param tokenId
	 * @throws DbAccessException
	 */
	public void deleteToken(String tokenId) throws DbAccessException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering TokenManager.deleteToken()...");
		}
		tokenDao.deleteToken(tokenId);
	}

	/**
	 * Deletes a token from the database based on PK.
	 * @param token
	 * @throws DbAccessException
	 */
	public void deleteToken(Token token) throws DbAccessException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering TokenManager.deleteToken(" + token + ")...");
		}
		tokenDao.deleteToken(token);
	}

	/**
	 * Gets the tokenId's token from the database.
	 * @param tokenId
	 * @throws DbAccessException
	 */
	public Token getToken(String tokenId) throws DbAccessException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering TokenManager.getToken()...");
		}
		Token token = tokenDao.getToken(tokenId);
		if (logger.isDebugEnabled()) {
			logger.debug("token: " + token);
		}
		return token;
	}
}
