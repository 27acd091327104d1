/*
 * Builds ConfigurationClient instances by reflection. A static initializer asks ImplFactory once
 * for the implementation class and caches its (File, String, LocalConfiguration) constructor, or
 * the exception that stopped the lookup. Each create call reads the local bootstrap configuration
 * from the suite home directory, then calls the cached constructor with the home directory,
 * application name and that configuration. Any failure is rethrown as a ConfigurationException.
 */
package com.galrotor.management.config.client;

import com.galrotor.afc.utils.i18n.I18nUtility;
import com.galrotor.management.common.util.ImplFactory;
import com.galrotor.management.config.ConfigMsgKeys;
import com.galrotor.management.config.ConfigurationException;
import com.galrotor.management.config.client.impl.BootstrapLoader;
import com.galrotor.management.config.client.impl.LocalConfiguration;
import com.galrotor.management.config.util.HomeUtil;

import java.io.File;
import java.lang.reflect.Constructor;

import org.apache.log4j.Logger;

public class ConfigurationClientFactory {
	private final static Logger logger = Logger.getLogger(ConfigurationClientFactory.class);
	
	
	// constructor signature of the impl class
	private final static Class[] CONSTRUCTOR_SIGNATURE = new Class[]{ 
		File.class,
		String.class,
		LocalConfiguration.class
	};
	
	// constructor of the impl object
	private final static Constructor CONSTRUCTOR;
	
	// possible exception throwing during the constructor instantiation
	private final static Exception EXCEPTION;

	
	static {
		// get impl class via ImplFactory  
		Class cls = null;
		// Temporaries let each static final field below be assigned exactly once, after both
		// lookups, whichever of them fails.
		Constructor tmpConstructor = null;
		Exception tmpException = null;
		try {
			cls = ImplFactory.getImplClass(com.galrotor.management.config.client.ConfigurationClient.class);
		} catch(Exception e) {
			logger.error("Cannot get the implementation class, cause: " + e.getMessage());
			tmpException = e;
		}
		
		// get constructor
		if(cls != null) {
			try {
				if (logger.isDebugEnabled())
					logger.debug("Instantiating ConfigurationClient impl class '" + cls.getName() + "'");
				// Only a public constructor whose parameter types match the signature exactly is
				// found; otherwise NoSuchMethodException is recorded.
				tmpConstructor = cls.getConstructor(CONSTRUCTOR_SIGNATURE);
				logger.debug("ConfigurationClient instantiated");
			} catch (SecurityException se) {
				logger.error("Cannot instantiate, cause: " + se.getMessage());
				tmpException = se;
			} catch (NoSuchMethodException nsme) {
				logger.error("Cannot instantiate, cause: " + nsme.getMessage());
				tmpException = nsme;
			}
		}
		
		CONSTRUCTOR = tmpConstructor;
		EXCEPTION = tmpException;
		
	}

	/**
	 * Create an instance of configuration client.
	 */	
	public static ConfigurationClient createConfigurationClient(String applicationName) {
		// determine Suite home directory
		File suiteHomeDir = HomeUtil.getDefaultSuiteHomeDir();
		
		// bootstrap from local configuration
		BootstrapLoader bootstrapLoader = new BootstrapLoader(suiteHomeDir);
		LocalConfiguration localConfiguration = bootstrapLoader.getLocalConfiguration(); 
		// Used here only to build the error message if creation fails.
		final String clientType = localConfiguration.getClientType();
		
		
		// configuration client instance creation
		Constructor constructor = CONSTRUCTOR;
		// Null when the class or constructor lookup failed at class load; the recorded cause, if
		// any, is attached to the exception.
		if(constructor == null) {
			throw new ConfigurationException(I18nUtility.createMsg(ConfigMsgKeys.bootstrapUnknownClientType, clientType).toString(), EXCEPTION);
		}
		try {
			// instantiate configuration client
			Object[] args = new Object[] {
					suiteHomeDir,
					applicationName,
					localConfiguration,
			};
			// An exception thrown inside the implementation's constructor arrives wrapped in
			// InvocationTargetException and is caught below.
			return (ConfigurationClient) constructor.newInstance(args);
		} catch(Exception e) {
			logger.error("Cannot create configuration client, cause: " + e.getMessage());
			throw new ConfigurationException(I18nUtility.createMsg(ConfigMsgKeys.bootstrapUnknownClientType, clientType).toString(), e);
		}
	}
	
	/**
	 * Delegates without passing the username on.
	 */
	public static ConfigurationClient createConfigurationClient(String applicationName, String username) {
		// the username is ignored
		return createConfigurationClient(applicationName);
	}
	
	



}
