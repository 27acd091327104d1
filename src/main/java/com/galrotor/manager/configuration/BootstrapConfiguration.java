/*
 * Resolves named bootstrap settings, such as the suite home, the platform home and each
 * application's home and GUID, by asking three sources in a fixed order: JVM system properties,
 * then EnvUtil environment variables, then JNDI entries under java:comp/env/. A singleton built at
 * class load holds the ordered sources, and every public lookup goes through lookup(String), which
 * keeps the first non-null answer. When all three give null and the system property
 * ENABLE_NAMESPACE_BINDINGS_CONFIG is "true", it also tries the cell/persistent/ namespace. A name
 * that is still unresolved raises NamingException. initJNDI pre-caches an application's JNDI
 * entries through JNDICache.
 */
package com.galrotor.manager.configuration;

import com.galrotor.manager.exceptions.FrameworkErrorCodeEnum;
import com.galrotor.manager.utils.EnvUtil;
import com.galrotor.afc.utils.JNDICache;

/**
 * This class is used to obtain paths to Affinium related directories in
 * the JVM for WebSphere and WebLogic Application servers.
 *
 * This class can be used either in the webapp of a WebSphere or WebLogic application server or in the local JVM (
 * typically for supporting JUnit tests)  
 */
public class BootstrapConfiguration 
{
  /**
   * Both the third source and initJNDI prepend this, so "UNICA_PLATFORM_HOME" is looked up as
   * "java:comp/env/UNICA_PLATFORM_HOME".
   */
  private static final String JNDI_ENV_ENTRY_PREFIX = "java:comp/env/";
  private static final String AFFINIUM_HOME_NAME = "AFFINIUM_HOME";
  /**
   * Tried only in the namespace-binding fallback inside lookup, after the three ordered sources
   * have all returned null.
   */
  private static final String JNDI_NAMESPACE_BINDING_ENTRY = "cell/persistent/"; 
  /**
   * Read with System.getProperty on every lookup call rather than once, and only a
   * case-insensitive "true" turns the fallback on.
   */
  public static final String ENABLE_NAMESPACE_BINDINGS_CONFIG = "ENABLE_NAMESPACE_BINDINGS_CONFIG";
  private static final String PLATFORM_HOME = "UNICA_PLATFORM_HOME";
  

  // get me my instance of the delegation object.
  private static final BootstrapConfiguration _instance = new BootstrapConfiguration();
  
  public static BootstrapConfiguration getInstance()
  {
    return _instance;
  }

  private iLookup [] _lookupObjects = null;
  
  private BootstrapConfiguration()
  {
    // Slot order is search priority, because lookup stops at the first non-null value: a system
    // property overrides an environment variable of the same name, which in turn overrides JNDI.
    _lookupObjects = new iLookup[3];
    
    int pos = 0;
    
    // Order of lookup is : System properties, EnvUtil properties, then JNDI.
    
    _lookupObjects[pos++] = new iLookup()
    {
      // Each source wraps any exception in NamingException with the requested name as its
      // substitution argument.
      @Override
      public String lookup(String name) throws NamingException
      {
        try
        {
          return System.getProperty(name);
        }
        catch (Exception exception)
        {
          throw new NamingException( FrameworkErrorCodeEnum.CONFIGURATION_NAMING_ERROR,
                                          new String[]{name},
                                          exception);
        }
      }
    };
    
    _lookupObjects[pos++] = new iLookup()
    {
      @Override
      public String lookup(String name) throws NamingException
      {
        try
        {
          return EnvUtil.getEnvVar(name);
        }
        catch (Exception exception)
        {
          throw new NamingException( FrameworkErrorCodeEnum.CONFIGURATION_NAMING_ERROR,
                                          new String[]{name},
                                          exception);
        }
      }
    };
    
    _lookupObjects[pos++] = new iLookup()
    {
      @Override
      public String lookup(String name) throws NamingException
      {
        try
        {
          return (String) JNDICache.getInstance().lookup(JNDI_ENV_ENTRY_PREFIX+name);
        }
        catch (Exception exception)
        {
          throw new NamingException( FrameworkErrorCodeEnum.CONFIGURATION_NAMING_ERROR,
                                          new String[]{name},
                                          exception);
        }
      }
      
    };
  }
  
  public String lookup(String name) throws NamingException
  {
    String value = null;

    for (int i = 0; i < _lookupObjects.length; ++i )
    {
      // Exceptions from a source are not caught here, so one ends the search and propagates
      // instead of falling through to later sources or to the namespace fallback.
      value = _lookupObjects[i].lookup(name);
      
      if (value != null )
        break;
    }
    
    // Code to handle web sphere nameSpaceBindings.
    // This is also understood as environmental entries.
    String nameSpaceBindingEnabled = System.getProperty(BootstrapConfiguration.ENABLE_NAMESPACE_BINDINGS_CONFIG);
    // Runs only when every ordered source gave null; a null name skips this step and ends in the
    // NamingException below.
    if(value == null && (name != null) && (nameSpaceBindingEnabled != null) && "true".equalsIgnoreCase(nameSpaceBindingEnabled)) {
    	try {
    		System.out.println("Default lookUp policy returned null for "+name+". Starting lookUp under nameSpaceBindings... ");
    		value = (String)JNDICache.getInstance().lookup(JNDI_NAMESPACE_BINDING_ENTRY + name);
    		System.out.println("Name Space Bindings under "+JNDI_NAMESPACE_BINDING_ENTRY+name+" :"+value);
    		if(value != null){
    			return value;
    		}
    	}catch (Exception exception){
    		// Failures are printed and swallowed so that control reaches the NamingException
    		// thrown below.
    		System.out.println("BootStrapConfiguration: lookUp() : Under NameSpaceBindings, please define "+JNDI_NAMESPACE_BINDING_ENTRY+name);
    	}
    }
    
    if ( value == null )
        throw new NamingException( FrameworkErrorCodeEnum.CONFIGURATION_NAMING_ERROR,
                                   new String[]{name});
    return value;
  }

  public String lookupAffiniumHome() throws NamingException
  {
    return lookup(AFFINIUM_HOME_NAME);
  }
  
  /**
   * @return the value of the UNICA_PLATFORM_HOME environment variable, or Java property
   * 
   * @throws NamingException
   */
  public String getPlatformHome() throws NamingException
  {
    return lookup(PLATFORM_HOME);
  }  
  
  public String lookupApplicationHome( String applicationName ) throws NamingException
  {
    return lookup(makeApplicationHomePropertyName(applicationName));
  }  

  public String lookupApplicationGUID( String applicationName ) throws NamingException
  {
    return lookup(makeApplicationGUIDPropertyName(applicationName));
  }

  public void initJNDI(String applicationName) throws NamingException
  {
    JNDICache cache = JNDICache.getInstance();
    // currName tracks the entry being cached, so the wrapped exception names the one that failed;
    // the order is platform home, then application GUID, then application home.
    String currName = "";
    try
    {
      currName = JNDI_ENV_ENTRY_PREFIX + PLATFORM_HOME;
      cache.cacheObject(currName);
      currName = JNDI_ENV_ENTRY_PREFIX+makeApplicationGUIDPropertyName(applicationName);
      cache.cacheObject(currName);
      currName = JNDI_ENV_ENTRY_PREFIX+makeApplicationHomePropertyName(applicationName);
      cache.cacheObject(currName);
    }
    catch (javax.naming.NamingException ne)
    {
      throw new NamingException( FrameworkErrorCodeEnum.CONFIGURATION_NAMING_ERROR,
                                 new String[]{currName}, ne);
    }
  }

  private String makeApplicationGUIDPropertyName( String applicationName )
  {
    // "reports" gives "REPORTS_CONFIG_GUID". toUpperCase uses the default locale, and a null name
    // throws NullPointerException.
    return applicationName.toUpperCase() + "_CONFIG_GUID";
  }
  
  public static String makeApplicationHomePropertyName( String applicationName )
  {
    // Public and static, unlike the GUID variant; "reports" gives "REPORTS_HOME".
    return applicationName.toUpperCase() + "_HOME";
  }
}
