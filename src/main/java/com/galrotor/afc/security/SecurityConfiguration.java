/*
 * Loads the suite's security settings from the configuration server once per JVM and keeps them
 * for reuse. Building the instance gets the configuration master and then points the standard JAAS
 * login-config system property at the suite's conf/jaas.config file, but only when the property is
 * unset and that file exists and can be read. It then reads the base URL from the local bootstrap
 * settings and looks up the current login mode. It copies that mode's child properties into a map.
 * getInstance builds the single shared instance under a lock, and the getters return the cached
 * values.
 */
package com.galrotor.afc.security;

import com.galrotor.afc.exceptions.AfcSecurityException;
import com.galrotor.afc.exceptions.FrameworkErrorCodeEnum;
import com.galrotor.manager.utils.StringUtil;
import com.galrotor.management.common.util.ImplFactory;
import com.galrotor.management.config.client.impl.BootstrapLoader;
import com.galrotor.management.config.client.impl.LocalConfiguration;
import com.galrotor.management.config.util.HomeUtil;
import com.galrotor.management.configuration.Category;
import com.galrotor.management.configuration.ConfigurationElement;
import com.galrotor.management.configuration.IConfigMaster;
import com.galrotor.management.configuration.Property;
import com.galrotor.management.configuration.remote.URLFactory;
import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.management.exceptions.AMSIOException;
import com.galrotor.management.exceptions.ConfigurationElementException;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * 
 * Provides utility access to Affinium Suite security configuration info in managed system.
 */
public class SecurityConfiguration {
    public static final String ELEMENT_SECURITY = "suite|security";
    
    public static final String ELEMENT_LOGINMODES = "loginModes";

    public static final String PROP_JAASENTRY = "jaasLoginEntry";

    public static final String PROP_CURRENTLOGINMODE = "currentLoginMode";

    public static final String PROP_BASEURL = "configurationServerBaseURL";

    public static final String PROP_APPSERVERHTTPPORT = "httpPort";

    public static final String PROP_APPSERVERHTTPSPORT = "httpsPort";

    /**
     * Standard Java JAAS property name - the location of the jaas config file
     */
    public static final String STANDARD_LOGIN_CONFIG_PROPNAME = "java.security.auth.login.config";

    private static final String SUITE_NAME = "Affinium";
    
    /**
     * Shared instance, built at most once while holding instance_lock and kept only when the
     * constructor completes.
     */
    private static SecurityConfiguration instance_ = null;

    /**
     * Per-thread flag, set once the thread has passed through the lock, so each thread takes the
     * lock at most once on success.
     */
    private static final ThreadLocal<Boolean> instance_initialized = new ThreadLocal<Boolean>();

    private static final Object instance_lock = new Object();
    
    private static Logger logger_ = Logger.getLogger(SecurityConfiguration.class.getName());

    /**
     * Maps each property's internal name to its value for the current login mode.
     */
    private HashMap<String, String> config_ = null;
    private String currentMode_ = null;

    private String bootstrapUrl_ = null;

    private SecurityConfiguration() throws AfcSecurityException {
        initConfiguration();
    }
    
    public static SecurityConfiguration getInstance() throws AfcSecurityException {
        
        // If the constructor throws, instance_ stays null and this thread's flag stays unset, so a
        // later call tries again.
        if (instance_initialized.get() != Boolean.TRUE) {
            synchronized(instance_lock) {
                if (instance_ == null) {
                    instance_ = new SecurityConfiguration();
                }
                
                instance_initialized.set(Boolean.TRUE);
            }
        }
        
        return instance_;
    }
    
    private void initConfiguration() throws AfcSecurityException {
            
        IConfigMaster master = null;
        
        // Get the configuration server
        try {
            // A communication failure or a missing implementation class is rethrown as
            // SECURITY_CONFIG_ERROR, with the cause attached.
            master = (IConfigMaster) ImplFactory.getImplInstance(IConfigMaster.class, URLFactory.getConfigurationURL());
        } catch (AMSIOException e) {
            logger_.error("Error communicating with Manager");
            throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_CONFIG_ERROR, e);
        } catch (ClassNotFoundException e) {
            throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_CONFIG_ERROR, e);
        }
        
        if (master == null) { 
            logger_.error("Affinium suite configuration is not initialized.");
            // The suite name is passed as the error's argument.
            throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_CONFIG_ERROR, new Object[] {SUITE_NAME});
        }
        
        File suiteHomeDir =  HomeUtil.getDefaultSuiteHomeDir();      
        BootstrapLoader bootstrapLoader = new BootstrapLoader(suiteHomeDir);
        LocalConfiguration localConfiguration = bootstrapLoader.getLocalConfiguration();

        // Try to be a good citizen according to the jaas spec. First try to load an existing system property
        String loginConfigProperty = System.getProperty(STANDARD_LOGIN_CONFIG_PROPNAME);
        // A value already set, for example on the JVM command line, is left untouched.
        if ( StringUtil.isEmpty(loginConfigProperty)) {
            // There's no JAAS config so try to set it up to point to the jaas.config
            try {
                File confDir = new File(suiteHomeDir, "conf");
                
                // If the conf directory or a readable jaas.config is missing, the property stays
                // unset and no error is raised.
                if (confDir.exists()) {
                    File jaasConfigFile = new File(confDir, "jaas.config");
                    
                    if ( jaasConfigFile.exists() && jaasConfigFile.canRead()) {
                        logger_.info("Setting java.security.auth.login.config property = "+jaasConfigFile);
                        System.setProperty(STANDARD_LOGIN_CONFIG_PROPNAME, jaasConfigFile.getAbsolutePath());
                    }
                }
            } catch (Exception e) {
                logger_.error("Problems setting java.security.auth.login.config: "+e);
                // Only an exception thrown while checking or setting the property gets here; it is
                // wrapped with the property name as the argument.
                throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_CONFIG_ERROR, new Object[] { STANDARD_LOGIN_CONFIG_PROPNAME }, e);
            }
        }    
        
        
        config_ = new HashMap<String, String>();

        // The mode's category is found under the path "loginModes|" + mode, so a mode value of X
        // is looked up as "loginModes|X" inside the suite|security category.
        try {
            // Grab the configuration server base URL from the local bootstrap config
            bootstrapUrl_ = localConfiguration.getBootstrapCategory().getStringProperty(PROP_BASEURL);
            // A missing base URL fails with the bootstrap error code rather than the general
            // configuration error.
            if (bootstrapUrl_ == null) {
                throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_BOOTSTRAP_ERROR);
            }
    
            // Lets go grab the security configuration.
            Category secureCat = (Category) master
                .getElementByPath(SecurityConfiguration.ELEMENT_SECURITY);
    
            // Get the current mode
            Property prop = (Property) secureCat.getElementByPath(PROP_CURRENTLOGINMODE);
    
            // figure out what mode is currently being used
            String mode = prop.getValue();
            
            // retrieve that category from the configuration
            Category modeCat = (Category) secureCat
                .getElementByPath(SecurityConfiguration.ELEMENT_LOGINMODES + "|" + mode);
            
            // copy the properties from the category into the locally saved map.
            // These will be reused later by all the components in this JVM.
            Iterator<ConfigurationElement> scan = (modeCat).getChildProperties().iterator();
            while (scan.hasNext()) {
                prop = (Property) scan.next();
                // Every child is cast to Property. If two children share an internal name, the
                // later value replaces the earlier one.
                config_.put(prop.getInternal_name(), prop.getValue());
            }
            
            // The mode is recorded only after every property has been copied.
            currentMode_ = mode;
            
        } catch (AMSCheckedException e) {
            // The caught exception is not attached as a cause here, and the same holds in the next
            // handler.
            throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_CONFIG_ERROR);
        } catch (ConfigurationElementException e) {
            throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_CONFIG_ERROR);
        } catch(NullPointerException e) {
            // Any NullPointerException raised along the chain of lookups and casts above is
            // reported as a missing security category.
            throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_MISSING_SECURITY_CAT);
        }
    }
    
    public String getBootstrapUrl() {
        return bootstrapUrl_;
    }
    
    /**
     * Returns the currentLoginMode value read during construction.
     */
    public String getCurrentLoginModule() {
        return currentMode_;
    }

    
    public String getCurrentLoginJaasEntry() {
        // Returns null if the current mode defines no jaasLoginEntry property.
        return config_.get(PROP_JAASENTRY);
    }

    /**
     * Returns the instance's own map, so any change a caller makes is seen by every user of the
     * shared instance.
     */
    public HashMap<String,String> getCurrentModuleProperties() {
        return config_;
    }
}
