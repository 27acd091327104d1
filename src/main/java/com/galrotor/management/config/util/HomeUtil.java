package com.galrotor.management.config.util;

import com.galrotor.afc.configuration.BootstrapConfiguration;
import com.galrotor.afc.configuration.NamingException;
import com.galrotor.manager.utils.EnvUtil;
import com.galrotor.manager.utils.StringUtil;
import com.galrotor.afc.utils.i18n.I18nUtility;
import com.galrotor.management.config.ConfigMsgKeys;
import com.galrotor.management.config.ConfigurationException;
import com.galrotor.management.config.client.impl.LocalConfiguration;
import com.galrotor.manager.utils.FileUtil;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * HomeUtil is a utility class that provides common home-related functionality
 * for configuration-enabled Affinium applications.
 *
 */
public class HomeUtil {
	// Logging
	private static Logger logger = Logger.getLogger(HomeUtil.class.getName());
	
	
    /**
     * Name of the default environment variable suite home directory
     */
	public static final String DEFAULT_SUITE_HOME_ENVVAR = "AFFINIUM_HOME";
	
	/**
	 * Finds the suite home directory from the bootstrap configuration.
	 *
	 * @return	non-null suite home dir
	 */
	public static File getDefaultSuiteHomeDir() {
        String homePath = null;
        try {
        	// A lookup failure is only logged; homePath stays null and the method falls through to
        	// the final throw.
        	homePath = BootstrapConfiguration.getInstance().lookupAffiniumHome();
        } catch (NamingException nException) {
			logger.error("Couldn't find AFFINIUM_HOME bootstrap config property: " + nException);
		}
        if(!StringUtil.isEmpty(homePath)) {
        	// The system property is set even when the path turns out not to be a directory and
        	// the method then throws.
        	System.setProperty(DEFAULT_SUITE_HOME_ENVVAR, homePath);
        	File homeDir = new File(homePath);
        	if(homeDir.isDirectory())
        	    return homeDir; 
			
            // The bad path is appended to the message, e.g. "... (/opt/home)", so the log shows
            // what was tried.
            String msg = I18nUtility.createMsg(ConfigMsgKeys.incorrectEnvVar, new Object[] {DEFAULT_SUITE_HOME_ENVVAR}).toString() + "  " + "(" + homePath + ")";
            logger.error(I18nUtility.createMsg(ConfigMsgKeys.fatalConfigurationError, new Object[] {msg}));
		    throw new ConfigurationException(msg);
        }
        
        // Reached only when the bootstrap value is empty or missing; this method never returns
        // null.
        String msg = I18nUtility.createMsg(ConfigMsgKeys.incorrectEnvVar, new Object[] {DEFAULT_SUITE_HOME_ENVVAR}).toString();
        logger.error(I18nUtility.createMsg(ConfigMsgKeys.fatalConfigurationError, new Object[] {msg}));
        throw new ConfigurationException(msg);
        
	} // getDefaultSuiteHomeDir
	
	/**
	 * Finds the a variable directory, either from 
	 * environment variable, or system property.
	 *
	 * @param homeEnvVar	non-null environment variable for home
	 * @return	non-null home dir
	 */
	public static File getHomeDir(String homeEnvVar) {
		// Try system property
		String homePath = System.getProperty(homeEnvVar);
		
		// Try environment var
		if (StringUtil.isEmpty(homePath)) {
			// The environment is consulted only when the system property is empty, so a set system
			// property always wins.
			homePath = EnvUtil.getEnvVar(homeEnvVar);
		}
		
		if (!StringUtil.isEmpty(homePath)) {
			// Written back so later getProperty calls see the value even when it came from the
			// environment.
			System.setProperty(homeEnvVar, homePath);
			// Only the File is built from the sanitized name; the raw path is what was stored in
			// the system property.
			File homeDir = new File(FileUtil.sanitizeFileName(homePath));
			if(homeDir.isDirectory()){
				return homeDir; 				
			}
		} 
	
		// A value that is not a directory falls through to the same error as a missing value.
		String msg = I18nUtility.createMsg(ConfigMsgKeys.incorrectEnvVar, new Object[] {homeEnvVar}).toString();
		logger.error(I18nUtility.createMsg(ConfigMsgKeys.fatalConfigurationError, new Object[] {msg}));
		throw new ConfigurationException(msg);		
	} // getHomeDir
    
	/**
	 * Resolves the home directory of a registered application.  The value can be
	 * either an absolute or a relative path. If we need to resolve a relative path
	 * we do so against the suite home directory.
	 *
	 * @param suiteHomeDir    the suite home directory - should be non-null and valid
	 * @param applicationName the name of the application we need to locate - non-null
	 * @param localConfiguration
	 * @return	the system-independent non-null application home dir if
	 *          it could be resolved, null if the application name is empty.
	 */
	public static File resolveApplicationHomeDir(File suiteHomeDir, String applicationName, LocalConfiguration localConfiguration) {
		// Stays null only when applicationName is empty; every other path either returns a
		// directory or throws.
		File applicationHomeDir		= null;
		
		if (!StringUtil.isEmpty(applicationName)) {
	     	String homePath = null;
	     	try{
	     		// A naming failure is ignored on purpose so the local configuration is tried next.
	     		homePath = BootstrapConfiguration.getInstance().lookupApplicationHome(applicationName);
	     	} catch (NamingException nException) {
				// Ignore and try next configuration source
			}
	        if(!StringUtil.isEmpty(homePath)) {
	        	File homeDir = new File(homePath);
	        	if(homeDir.isDirectory()){
	            	// The property key is the lowercased name plus "Home", e.g. "Campaign" gives
	            	// "campaignHome".
	            	System.setProperty(applicationName.toLowerCase() + "Home", homePath);
	        	    return homeDir; 				        	    
	        	}
	        }			
			
		    // The path could be unavailable, relative or absolute
			applicationHomeDir = localConfiguration.getApplicationHome(applicationName, false);
		    
		    // If home not found, an exception is thrown, we can't proceed
		    if (applicationHomeDir == null) {
		    	throw new ConfigurationException(I18nUtility.createMsg(ConfigMsgKeys.appHomeSettingNotFound, applicationName).toString());
		    }

		    if (!applicationHomeDir.isAbsolute()) {
		    	// A relative value is resolved against the suite home, e.g. "campaign" becomes
		    	// suiteHome/campaign.
		    	applicationHomeDir = new File(suiteHomeDir, applicationHomeDir.getPath());
		    }
		    
		    // has the value that we recieved from the application and appended to the
		    // suite points to anything? if not, we will raise an error
		    if(!applicationHomeDir.isDirectory()) {
		    	String msg = I18nUtility.createMsg(ConfigMsgKeys.appHomeDirMissing, applicationName, getCleanPath(applicationHomeDir)).toString();
		    	logger.error(I18nUtility.createMsg(ConfigMsgKeys.fatalConfigurationError, new Object[] {msg}));
		    	throw new ConfigurationException(msg);
		    }

            // Stores the canonical path when it can be resolved, unlike the bootstrap branch,
            // which stores the raw value.
            System.setProperty(applicationName.toLowerCase() + "Home", getCleanPath(applicationHomeDir));
		}
		return applicationHomeDir;
	} // resolveApplicationHomeDir()

    /**
     * Get file path in absolute form
     *
     * @param filePath
     * @return String
     */
    public static String getCleanPath(File filePath) {
        // Canonical form resolves "..", and links where the file system has them; on I/O failure
        // the absolute path is returned instead.
        try {
            return filePath.getCanonicalPath();
        } catch (IOException ioe) {
            return filePath.getAbsolutePath();
        }
    }
}
