package com.galrotor.afc.configuration;

import com.galrotor.afc.exceptions.FrameworkErrorCodeEnum;
import com.galrotor.manager.utils.EnvUtil;
import com.galrotor.afc.utils.JNDICache;

/**
 * This class provides the interface to the configuration information used to
 * bootstrap the Unica environment. Values are retrieved by looking in java
 * system properties, environment variables, and then JNDI in that order.
 * 
 */
public class BootstrapConfiguration {
	private static final String JNDI_ENV_ENTRY_PREFIX = "java:comp/env/";

	private static final String AFFINIUM_HOME_NAME = "AFFINIUM_HOME";
	
	private static final String JNDI_NAMESPACE_BINDING_ENTRY = "cell/persistent/";
	
	//Constant for enable namespaces bindings, for use as System property.
	public static final String ENABLE_NAMESPACE_BINDINGS_CONFIG = "ENABLE_NAMESPACE_BINDINGS_CONFIG";

	/**
	 * Get singleton interface.
	 */
	public static BootstrapConfiguration getInstance() {
		return _instance;
	}
	
	// lookup strategy array.
	private iLookup[] _lookupObjects = null;
	
	// singleton enforcement.
	private static final BootstrapConfiguration _instance = new BootstrapConfiguration();
	
	/**
	 * Constructor sets up lookup strategies.
	 */
	private BootstrapConfiguration() {		
		// Array order is lookup precedence: system property, then environment variable, then JNDI.
		_lookupObjects = new iLookup[3];
		
		// iLookup implementation that uses java system properties as the lookup
		// mechanism.
		_lookupObjects[0] = new iLookup() {
			public String lookup(String name) throws NamingException {
				try {
					return System.getProperty(name);
				} catch (Exception exception) {
					throw new NamingException(
							FrameworkErrorCodeEnum.CONFIGURATION_NAMING_ERROR,
							new String[] { name }, exception);
				}
			}
		};
		// iLookup implementation that uses environment properties as the lookup
		// mechanism.
		_lookupObjects[1] = new iLookup() {
			public String lookup(String name) throws NamingException {
				try {
					return EnvUtil.getEnvVar(name);
				} catch (Exception exception) {
					throw new NamingException(
							FrameworkErrorCodeEnum.CONFIGURATION_NAMING_ERROR,
							new String[] { name }, exception);
				}
			}
		};
		// iLookup implementation that uses a JNDI initial context as the lookup
		// mechanism.
		_lookupObjects[2] = new iLookup() {
			public String lookup(String name) throws NamingException {
				try {
					// Only the JNDI strategy adds the java:comp/env/ prefix; a non-String bound
					// value fails the cast and becomes a NamingException.
					return (String) JNDICache.getInstance().lookup(JNDI_ENV_ENTRY_PREFIX + name);
				} catch (Exception exception) {
					throw new NamingException(
							FrameworkErrorCodeEnum.CONFIGURATION_NAMING_ERROR,
							new String[] { name }, exception);
				}
			}
		};
	}

	/**
	 * Finds the specified name in the set of configuration settings defined
	 * within the entire application server environment.
	 * 
	 * @param name
	 *            Name of the configuration setting to lookup.
	 * @return String value of the configuration setting.
	 * @throws NamingException
	 *             Thrown if no such configuration setting can be found for the
	 *             specified name.
	 */
	public String lookup(String name) throws NamingException {
		String value = null;
		
		// A strategy that throws stops the loop at once, so later strategies and the
		// namespace-binding fallback are never tried.
		for (int lup = 0; lup < _lookupObjects.length; lup++) {
			// use each of the previously added lookup strategy objects until
			// one returns a value.
			value = _lookupObjects[lup].lookup(name);			
			if (null != value) {
				// value was found, stop looking.
				break;
			}
		}
		
		// Starting point for searching values under NameSpace Bindings.
		String nameSpaceBindingEnabled = System.getProperty(ENABLE_NAMESPACE_BINDINGS_CONFIG);
		
		// The namespace-binding fallback runs only when every strategy returned null and the
		// system property equals "true", ignoring case.
		if(value == null && (name != null) && (nameSpaceBindingEnabled != null) && "true".equalsIgnoreCase(nameSpaceBindingEnabled)){
			try{
				System.out.println("Default lookUp policy returned null for " + name + ". Starting lookUp under nameSpaceBindings... ");
				
				//Prepend the "cell/persistent/" string to the name.
				value = (String) JNDICache.getInstance().lookup(JNDI_NAMESPACE_BINDING_ENTRY + name);
				
				System.out.println("NameSpaceBinding under cell/persistent/" + name + " :" + value);
				
				if(value != null){
					return value;
				}
			}catch(Exception exception){
				System.out.println("BootStrapConfiguration: lookUp() : Under NameSpaceBindings, please define " + JNDI_NAMESPACE_BINDING_ENTRY + name);
			}
		}

		// Reached with null either because nothing was found or because the namespace lookup
		// returned null or failed.
		if (value == null) {
			// value was never located.
			throw new NamingException(
					FrameworkErrorCodeEnum.CONFIGURATION_NAMING_ERROR, new String[] { name });
		}
		
		return value;
	}

	/**
	 * Finds the value of the AFFINIUM_HOME configuration setting.
	 * 
	 * @return AFFINIUM_HOME configuration value (typically, a root directory of
	 *         a Unica environment)
	 * @throws NamingException
	 *             Thrown if AFFINIUM_HOME value can not be found in the
	 *             application server environment.
	 */
	public String lookupAffiniumHome() throws NamingException {
		return lookup(AFFINIUM_HOME_NAME);
	}

	/**
	 * Finds the value of the XXX_HOME configuration setting for a given Unica
	 * application (where XXX is provided dynamically at runtime to this method).
	 * 
	 * @param unicaApp
	 *            String containing ID of Unica app
	 * @return XXX_HOME configuration value (typically, a root directory of the
	 *         specified Unica application)
	 * @throws NamingException
	 *             Thrown if XXX_HOME value can not be found in the application
	 *             server environment.
	 */
	public String lookupApplicationHome(String unicaApp) throws NamingException {
		return lookup(makeApplicationHomePropertyName(unicaApp));
	}

	/**
	 * Finds the value of the XXX_CONFIG_GUID configuration setting for a given Unica
	 * application (where XXX is provided dynamically at runtime to this method).
	 * 
	 * @param unicaApp
	 *            String containing ID of Unica app
	 * @return XXX_CONFIG_GUID configuration value (the GUID of the specified
	 *         Unica application)
	 * @throws NamingException
	 *             Thrown if XXX_CONFIG_GUID value can not be found in the
	 *             application server environment.
	 */
	public String lookupApplicationGUID(String unicaApp) throws NamingException {
		return lookup(makeApplicationGUIDPropertyName(unicaApp));
	}
	
	/**
	 * This method is responsible to load JNDI variables at server startup for 
	 * caching. 
	 * 
	 * @param unicaApp
	 *            String containing ID of Unica app
	 */
	public void initJNDI(String unicaApp) throws NamingException{
		// Only the JNDI cache is primed; the property and environment strategies are not
		// consulted.
		JNDICache lookup = JNDICache.getInstance();
		// Holds the name being cached so the thrown exception reports the entry that failed.
		String currName = "";
		
		try{			
			// AFFINIUM_HOME is manditory settings, no need
			// to do check here, it will throw exception if not set
			currName = JNDI_ENV_ENTRY_PREFIX + AFFINIUM_HOME_NAME;
			lookup.cacheObject(currName);
			
			// For unicaApp "cam" this caches java:comp/env/CAM_CONFIG_GUID.
			currName = JNDI_ENV_ENTRY_PREFIX + makeApplicationGUIDPropertyName(unicaApp);
			lookup.cacheObject(currName);
			
			currName = JNDI_ENV_ENTRY_PREFIX + makeApplicationHomePropertyName(unicaApp);
			lookup.cacheObject(currName);			
		}catch(javax.naming.NamingException ne){
			throw new NamingException(FrameworkErrorCodeEnum.CONFIGURATION_NAMING_ERROR, new String[] { currName }, ne);
		}
	}

	/**
	 * Helper method that turns an application ID into a valid property name.
	 * 
	 * @param unicaApp
	 *            String containing ID of Unica application for which the
	 *            XXX_CONFIG_GUID string is needed.
	 * @return Name of the configuration setting keyed on the specified ID.
	 */
	private String makeApplicationGUIDPropertyName(String unicaApp) {
		// Upper-cases with the default locale; a null unicaApp throws NullPointerException.
		return (unicaApp.toUpperCase() + "_CONFIG_GUID");
	}

	/**
	 * Helper method that turns an application ID into a valid property name.
	 * 
	 * @param unicaApp
	 *            String containing ID of Unica application for which the
	 *            XXX_HOME string is needed.
	 * @return Name of the configuration setting keyed on the specified ID.
	 */
	private String makeApplicationHomePropertyName(String unicaApp) {
		// For unicaApp "plan" this yields "PLAN_HOME".
		return (unicaApp.toUpperCase() + "_HOME");
	}
}
