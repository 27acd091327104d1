/*
 * Issues and stores client ID and secret pairs keyed by application name, handing all persistence
 * to a ClientSecretDao injected through its setter. A shared instance is fetched lazily from the
 * Spring application context. That context reaches setApplicationContext and is held in a static
 * field, so getInstance works only after that callback has run. getClientDetails mints a fresh
 * pair on each call and returns the plain secret, while getClientDetailsForSlavePlatform reuses an
 * existing row and mints one only when none exists.
 */
package com.galrotor.manager.security;

import com.galrotor.manager.exceptions.DatamodelException;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.dao.ClientSecretDao;
import com.galrotor.manager.security.datamodel.impl.ClientSecret;
import com.galrotor.manager.tomcat.utils.PasswordUtil;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.security.core.SpringSecurityMessageSource;

/**
 * This class maintains clientName and clientSecret entries in the database.
 */

public class ClientSecretManager implements InitializingBean, ApplicationContextAware {

	private static Logger logger = Logger.getLogger(ClientSecretManager.class);
	private static ClientSecretManager clientSecretManager = null;
	/**
	 * Static, so the context stored through any instance's setApplicationContext is the one
	 * getInstance reads.
	 */
	private static ApplicationContext appContext;
	protected MessageSourceAccessor messages = SpringSecurityMessageSource
			.getAccessor();
	
	private ClientSecretDao clientSecretDao;

	public ClientSecretDao getClientSecretDao() {
		return clientSecretDao;
	}

	public void setClientSecretDao(ClientSecretDao clientSecretDao) {
		this.clientSecretDao = clientSecretDao;
	}

	protected ClientSecretManager() {
		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager()...");
	}

	public void afterPropertiesSet() throws Exception {
		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.afterPropertiesSet()...");
	}

	/**
	 * Looks the bean up by the name ClientSecretManager on first use and caches it. If the context
	 * has not been set yet or the lookup fails, the error is logged and null is returned, and the
	 * next call tries again.
	 */
	public static ClientSecretManager getInstance() {

		if (logger.isTraceEnabled())
			logger.trace("Entering UserManager.getInstance()...");
		if (clientSecretManager == null) {
			try {
				clientSecretManager = (ClientSecretManager) appContext.getBean("ClientSecretManager");

			} catch (Exception e) {
				logger.error("Cannot get the instance of UserManager, cause: "
						+ e.getMessage()
						+ "\n\tSolution: Verify that it is defined in the manager-service.xml file");
				clientSecretManager = null;
			}
		}
		if (logger.isDebugEnabled())
			logger.debug("userManager: " + clientSecretManager);

		return clientSecretManager;
	}

	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		if (logger.isTraceEnabled())
			logger.info("Entering ClientSecret.setApplicationContext("
					+ applicationContext + ")...");
		appContext = applicationContext;
	}

	public void addClientSecret(ClientSecret clientSecretDb)throws DbAccessException, DatamodelException {
		 clientSecretDao.addclientSecret(clientSecretDb);	
	}
	
	public ClientSecret getClientSecret(String appName) throws DbAccessException, DatamodelException {
		return clientSecretDao.getClientSecret(appName);
	}
	/**
	 * @param clientSecretDb
	 * @throws DatamodelException 
	 */
	public void updateClientSecret(ClientSecret clientSecretDb) throws DbAccessException, DatamodelException {
		clientSecretDao.updateClientSecret(clientSecretDb);
		
	}

	/**
	 * @param clientId
	 * @throws DatamodelException 
	 * @throws DbAccessException 
	 */
	public ClientSecret getClientSecretByClientId(long clientId) throws DbAccessException, DatamodelException {
		return clientSecretDao.getClientSecretByClientId(clientId);
		
	}
	
	
	/**
	 * Creates a new six-digit client ID and a 15-character secret, encrypts the secret with
	 * PasswordUtil, and then updates the existing row for appName or adds a new one. The returned
	 * map carries clientId, the unencrypted secret and appName. If generation, encryption or any
	 * database call throws, the exception is logged and an empty map is returned, since the
	 * entries are put only after the database step.
	 */
	public Map<String, String> getClientDetails(String appName){
		logger.debug("Generating client details for application: "+appName);
		Map<String, String> attributes = new HashMap<String, String>();
		try{
			long clientID = this.generateClientID();
			String clientSecret = this.generateClientSecret();
			String encryptedClientSecret = PasswordUtil.getInstance().encrypt(clientSecret);
			ClientSecret secretObject = new ClientSecret(encryptedClientSecret, clientID, appName);
			ClientSecret dBSecretObject = this.getClientSecret(appName);
			if( null !=dBSecretObject){
				this.updateClientSecret(secretObject);
			}else {
				this.addClientSecret(secretObject);

			}
			
			attributes.put("clientId", String.valueOf(clientID));
			attributes.put("clientSecret", clientSecret);
			attributes.put("appName", appName);
			logger.debug("Successfully generated client details for application: "+appName);
		}catch(Exception e){
			logger.debug("Error while generating client details for application:"+appName);
			logger.debug(e);
			logger.error(e.getCause());
		}
		return attributes;
		}
	
	
	/**
	 * Returns the stored pair for appName when one exists, and otherwise creates and adds a new
	 * one. In both branches the clientSecret entry is the value as stored, encrypted by
	 * PasswordUtil when created here, unlike getClientDetails, which returns the plain secret. An
	 * exception leaves the map empty.
	 */
	public Map<String, String> getClientDetailsForSlavePlatform(String appName){
		logger.debug("Generating client details for application: "+appName);
		Map<String, String> attributes = new HashMap<String, String>();
		try{

			ClientSecret storedSecret = this.getClientSecret(appName);
			if (storedSecret != null) {
				attributes.put("clientId", String.valueOf(storedSecret.getClientId()));
				attributes.put("clientSecret", storedSecret.getClientSecret());
				attributes.put("appName", appName);
			} else {
				long clientID = this.generateClientID();
				String clientSecret = this.generateClientSecret();
				String encryptedClientSecret = PasswordUtil.getInstance().encrypt(clientSecret);
				ClientSecret secretObject = new ClientSecret(encryptedClientSecret, clientID, appName);
				this.addClientSecret(secretObject);

				attributes.put("clientId", String.valueOf(clientID));
				attributes.put("clientSecret", encryptedClientSecret);
				attributes.put("appName", appName);
			}
				logger.debug("Successfully generated client details for application: "+appName);
		}catch(Exception e){
			logger.debug("Error while generating client details for application:"+appName);
			logger.debug(e);
			logger.error(e.getCause());
		}
		return attributes;
		}
	
	/**
	 * Math.random() is below 1 and the cast truncates, so the result spans 100000 to 999998. For
	 * example, 0.5 gives 100000 + (long) 449999.5 = 549999.
	 */
	private long generateClientID(){
		long leftLimit = 100000L;
	    long rightLimit = 999999L;
	    return leftLimit + (long) (Math.random() * (rightLimit - leftLimit));
		}
	
	/**
	 * Draws 15 characters uniformly from a 65-character alphabet of letters, digits and the
	 * symbols '-', '_' and '.', using SecureRandom for each pick.
	 */
	private String generateClientSecret(){
		  Random RANDOM = new SecureRandom();
		  String CHARS = "-abcdefghijklmnopqrstuvwxyz_ABCDEFGHIJKLMNOPQRSTUVWXYZ.1234567890";
		  int length = 15;
		    StringBuilder token = new StringBuilder(length);
		    for (int i = 0; i < length; i++) {
		      token.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		    }
		    return token.toString();
		}
	
	
}
