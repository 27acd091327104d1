/*
 * Builds one process-wide map of filter settings by copying the common security-module properties
 * and then overlaying properties for one application type. The application properties are the HTTP
 * and HTTPS ports of the installed application whose name equals the GUID looked up for that type.
 * getInstance creates the single instance on the first call and returns that same instance for
 * every later call, whatever appType is passed. Each thread takes the lock only on its first call;
 * a thread-local flag lets its later calls skip synchronization.
 */
package com.galrotor.afc.security.filter;

import com.galrotor.afc.configuration.BootstrapConfiguration;
import com.galrotor.afc.configuration.NamingException;
import com.galrotor.afc.exceptions.AfcSecurityException;
import com.galrotor.afc.exceptions.FrameworkErrorCodeEnum;
import com.galrotor.afc.security.SecurityConfiguration;
import com.galrotor.management.config.ConfigurationException;
import com.galrotor.management.config.InstalledApplication;
import com.galrotor.management.config.client.ConfigurationClient;
import com.galrotor.management.config.client.ConfigurationClientFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class FilterConfiguration {

    private static Logger logger = Logger.getLogger(FilterConfiguration.class);

    private String appType_;
    private Map<String, String> config_;

    private static final Object singletonLock = new Object();
    /**
     * Marks that the current thread has already passed through the synchronized block of
     * getInstance, so its later calls read instance_ without locking.
     */
    private static final ThreadLocal<Boolean> singletonFlag = new ThreadLocal<>();

    private static FilterConfiguration instance_ = null;
    /**
     * Static guard, so the merge in init runs at most once for the class even if init is reached
     * again.
     */
    private static boolean isInit_ = false;

    private FilterConfiguration(final String appType) throws AfcSecurityException {
        appType_ = appType;
        init();
    }

    private void init() throws AfcSecurityException {
        if (!isInit_) {
            Map<String, String> common = getCommonProperties();
            Map<String, String> app = getAppProperties(appType_);

            config_ = new HashMap<String, String>(common);
            // Application values are put after the common copy, so on a shared key the application
            // value wins; e.g. a common unica.ldap.webappPort of 80 is replaced by an installed
            // port of 9080.
            config_.putAll(app);

            isInit_ = true;
        }
    }

    public static FilterConfiguration getInstance(final String appType) throws AfcSecurityException {
        if (singletonFlag.get() != Boolean.TRUE) {
            synchronized (singletonLock) {
                if (instance_ == null) {
                    // Only the first caller's appType decides the configuration; later callers get
                    // this instance even with a different appType.
                    instance_ = new FilterConfiguration(appType);
                }

                singletonFlag.set(Boolean.TRUE);
            }
        }

        return instance_;
    }

    public Map<String, String> getAllProperties() {
        return config_;
    }

    private Map<String, String> getCommonProperties() throws AfcSecurityException {
        logger.trace("Entering getCommonProperties()...");
        return SecurityConfiguration.getInstance().getCurrentModuleProperties();
    }

    private Map<String, String> getAppProperties(final String appType) throws AfcSecurityException {
        logger.trace("Entering getAppProperties(" + appType + ")...");
        Map<String, String> p = new HashMap<String, String>();
        try {
            // Get the guid
            String guid = BootstrapConfiguration.getInstance().lookupApplicationGUID(appType);

            ConfigurationClient confClient = ConfigurationClientFactory.createConfigurationClient(appType);
            Collection<InstalledApplication> installedApps = confClient.getInstanceNavigationInfo();

            Iterator<InstalledApplication> appIt = installedApps.iterator();
            while (appIt.hasNext()) {
                InstalledApplication installedApp = appIt.next();
                // With no match the map stays empty and only common properties apply; with several
                // matches the last match's ports are kept.
                if (installedApp.getApplicationName().equals(guid)) {
                    String httpPort = Integer.toString(installedApp.getHttpPort());
                    String httpsPort = Integer.toString(installedApp.getHttpsPort());

                    p.put("unica.ldap.webappPort", httpPort);
                    p.put("unica.ldap.webappSSLPort", httpsPort);
                }
            }

            logger.debug(p);

            return p;
        } catch (NamingException ne) {
            logger.error("Cannot get application properties, cause: " + ne.getMessage());
            throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_CONFIG_ERROR, new Object[] { ne.getMessage() }, ne);
        } catch (ConfigurationException ce) {
            logger.error("Cannot get application properties, cause: " + ce.getMessage());
            throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_CONFIG_ERROR, new Object[] { ce.getMessage() }, ce);
        }
    }

}
