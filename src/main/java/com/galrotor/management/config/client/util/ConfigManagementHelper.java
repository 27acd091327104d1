/*
 * Static helpers that edit application entries held by a configuration server. Each obtains an
 * IConfigMaster from ImplFactory for a URL and then looks elements up by path.
 * changeConfigProperty builds that URL from the local bootstrap configuration, while the
 * application methods use URLFactory.getConfigurationURL. Registering parses an application
 * definition from an XML file and either inserts it or, when forced, replaces an existing entry;
 * unregistering deletes the entry after checking its type; the query only tests whether the path
 * resolves. The methods share no state beyond the logger, so they can be called in any order.
 */
package com.galrotor.management.config.client.util;

import com.galrotor.management.config.ConfigurationException;
import com.galrotor.management.common.util.ImplFactory;
import com.galrotor.management.config.client.impl.BootstrapLoader;
import com.galrotor.management.config.util.HomeUtil;
import com.galrotor.management.configuration.Application;
import com.galrotor.management.configuration.ConfigurationElement;
import com.galrotor.management.configuration.IConfigMaster;
import com.galrotor.management.configuration.StringProperty;
import com.galrotor.management.configuration.jdom.XMLLink;
import com.galrotor.management.configuration.remote.URLFactory;
import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.management.exceptions.ConfigurationElementException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;

public class ConfigManagementHelper {
    
    private static final Logger logger = Logger.getLogger(ConfigManagementHelper.class);

	public static final String CONFIGSERVER_SERVLET_PATH = "/servlet/ConfigServer";
	public static final String CONFIGSERVER_BASE_URL = "configurationServerBaseURL";

	/**
	 * Sets one string property on the element at path and writes the whole element back to the
	 * server. A missing element and a missing property both raise
	 * ConfigurationElementException.notFound with the element path, not the property name.
	 */
	public static void changeConfigProperty( String path, String propertyName, String propertyValue ) throws ConfigurationElementException, AMSCheckedException, MalformedURLException, ClassNotFoundException {
		logger.trace("Entering changeConfigProperty(" + path +  ", " + propertyName + ", " + propertyValue + ")...");

		File suiteHomeDir = HomeUtil.getDefaultSuiteHomeDir();
		BootstrapLoader    bootstrapLoader = new BootstrapLoader( suiteHomeDir );
		 
		// The server URL is the bootstrap property configurationServerBaseURL with the servlet
		// path appended, so a base value B yields B + /servlet/ConfigServer. A malformed result
		// fails in the URL constructor with MalformedURLException.
		String urlString = bootstrapLoader.getLocalConfiguration().getBootstrapCategory().getStringProperty( CONFIGSERVER_BASE_URL ) + CONFIGSERVER_SERVLET_PATH;
		URL url = new URL( urlString );
		 
		IConfigMaster configServer = (IConfigMaster)ImplFactory.getImplInstance( IConfigMaster.class, url );
		ConfigurationElement element = configServer.getElementByPath( path );
		 
		if ( element != null ) {
			// The child map is keyed by property name; a child under that name that is not a
			// StringProperty fails the cast with ClassCastException.
			StringProperty strProp = (StringProperty)(element.getChildMap()).get( propertyName );
			
			if ( strProp == null ) {
				throw ConfigurationElementException.notFound( "ConfigPath", path );
			}
			
			strProp.setString_value( propertyValue );
			// Replacing at the element's own parent id and order puts the modified element back in
			// the slot it was read from.
			configServer.replace( element.getParent_id(), element.getParent_order(), element );
		} else {
			
		  throw ConfigurationElementException.notFound( "ConfigPath", path );
		}
	}

	/**
	 * A non-empty newApplicationName overrides the internal name read from the XML; otherwise the
	 * file's own name is used for the lookup. An existing entry causes a failure unless force is
	 * true, in which case it is replaced.
	 */
	public static void registerApplication(String newApplicationName, String pathToApplicationXmlFile, boolean force) throws ConfigurationException, ConfigurationElementException, FileNotFoundException, AMSCheckedException {
	    logger.trace("Entering registerApplication(" + newApplicationName +  ", " + pathToApplicationXmlFile + ", " + force + ")...");
		// Read new application from xml as application
	    File configFile = new File(pathToApplicationXmlFile);
	    BufferedInputStream fis = new BufferedInputStream(new FileInputStream(configFile));
		XMLLink xmlLink = new XMLLink();
		// Parsing and the Application type check run before the try block, so their exceptions
		// propagate unwrapped, whereas every failure after that point is reported as
		// ConfigurationException.
		ConfigurationElement appElement = xmlLink.fromXML(fis);
		ConfigurationElement existingAppElement = null;
		String applicationName = "";
		
		if(!(appElement instanceof Application)){
			logger.error("Application tag is not found");
		    throw ConfigurationElementException.notFound("TYPE", "Application");
		}
		
		IConfigMaster configMaster = null;
		try {
			configMaster = (IConfigMaster)ImplFactory.getImplInstance( IConfigMaster.class, URLFactory.getConfigurationURL() );
		if(newApplicationName != null && !newApplicationName.equals("")){
			appElement.setInternal_name(newApplicationName);
			applicationName = newApplicationName;
			existingAppElement = configMaster.getElementByPath(newApplicationName);
		}else{
			applicationName = appElement.getInternal_name();
			existingAppElement = configMaster.getElementByPath(applicationName);
		}
		
		// A replacement uses the existing entry's parent id and order, so the new definition takes
		// the old one's position. A new application is inserted with parent id "" and order
		// Integer.MAX_VALUE.
		if(existingAppElement != null){
			if(!force)  {
				logger.error("Application " + applicationName + " is already registered.");
				throw new ConfigurationException("Application " + applicationName + " is already registered.");
			} else {
				// if force replace
				configMaster.replace(existingAppElement.getParent_id(), existingAppElement.getParent_order(), appElement);
			}
		} else {
			//insert
			configMaster.insert("", new Integer(Integer.MAX_VALUE), appElement);
		}
		
		} catch (Exception e) {
			logger.error("Couldn't register the application, cause: " + e.getMessage());
		    // This catch also wraps the already-registered exception thrown above, so callers see
		    // one exception type whose message embeds the cause's message.
		    throw new ConfigurationException("Couldn't register the application, cause: " + e.getMessage());
		}
	}
	
	/**
	 * Deletes the named element only if it exists and is an Application. A null or empty name, a
	 * missing element or a non-Application element each raise ConfigurationException, and the
	 * inner cases are wrapped again by the catch.
	 */
	public static void unregisterApplication(String applicationName) throws ConfigurationException {
	    logger.trace("Entering unregisterApplication(" + applicationName + ")...");
		// check if name is null or empty
		if(applicationName != null && !applicationName.equals("")) {
			IConfigMaster configMaster = null;
			try {
				URL configurationURL = URLFactory.getConfigurationURL();
				configMaster = (IConfigMaster)ImplFactory.getImplInstance( IConfigMaster.class, configurationURL );
				ConfigurationElement existingAppElement = configMaster.getElementByPath(applicationName);
				// if exists
				if(existingAppElement != null){
					if(existingAppElement instanceof Application){
						// delete
						configMaster.delete(existingAppElement);
					} else {
						logger.error("Specified application name " + applicationName + " does not correspond to Application configuration element");
						throw new ConfigurationException("Specified application name " + applicationName + " does not correspond to Application configuration element");
					}
				} else {
					logger.error("Application " + applicationName + " does not exist.");
					throw new ConfigurationException("Application " + applicationName + " does not exist.");
				}
			} catch (Exception e) {
				logger.error("Couldn't unregister the application, cause: " + e.getMessage());
				throw new ConfigurationException("Couldn't unregister the application, cause: " + e.getMessage());
			}
		}
		else {
			logger.error("Application name is empty or null");
			throw new ConfigurationException("Application name is empty or null");
		}
	}

	/**
	 * Any element found at the path counts as registered, whatever its type, unlike the
	 * Application check in unregisterApplication. A null or empty name throws instead of returning
	 * false.
	 */
	public static boolean isApplicationRegistered(String applicationName) throws ConfigurationException, ConfigurationElementException, AMSCheckedException, ClassNotFoundException {
	    logger.trace("Entering isApplicationRegistered(" + applicationName + ")...");
		boolean applicationRegistered = false;
		if(applicationName != null && !applicationName.equals("")) {
			IConfigMaster configMaster = (IConfigMaster)ImplFactory.getImplInstance( IConfigMaster.class, URLFactory.getConfigurationURL() );
			ConfigurationElement existingAppElement = configMaster.getElementByPath(applicationName);
			// if exists
			if(existingAppElement == null){
				applicationRegistered = false;
			} else {
				applicationRegistered = true;
			}
		}	
		else {
			throw new ConfigurationException("Application name is empty or null");
		}
		
		return applicationRegistered;
	}
}
