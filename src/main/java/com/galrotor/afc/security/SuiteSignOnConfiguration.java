/*
 * Caches, once per JVM, the installed-application navigation info and the bootstrap category, both
 * read through a configuration client created for a guid. getInstance creates and initializes the
 * single instance under a lock. Only the guid given to the first call that succeeds is used.
 */
package com.galrotor.afc.security;

import com.galrotor.afc.exceptions.AfcSecurityException;
import com.galrotor.afc.exceptions.FrameworkErrorCodeEnum;
import com.galrotor.management.config.Category;
import com.galrotor.management.config.ConfigurationException;
import com.galrotor.management.config.client.ConfigurationClient;
import com.galrotor.management.config.client.ConfigurationClientFactory;

import java.util.Collection;

/**
 * 
 * Provides utility access to the list of installed components when SuiteSignOn id
 * is enabled.
 */
public class SuiteSignOnConfiguration {
    
    private static SuiteSignOnConfiguration instance_ = null;

    /**
     * Raw per-thread flag that holds Boolean.TRUE once the thread has passed through the lock in
     * getInstance.
     */
    private static final ThreadLocal instance_initialized = new ThreadLocal();

    private static final Object instance_lock = new Object();
    
    private Collection apps_ = null;
  
    private String guid_;
    
    private Category bootStrap_;
    
    private SuiteSignOnConfiguration(String guid) {
        guid_ = guid;
    }

    private void init() throws AfcSecurityException {
        
        try {
            ConfigurationClient confClient = ConfigurationClientFactory.createConfigurationClient(guid_);
            apps_ = confClient.getInstanceNavigationInfo();
            bootStrap_ = confClient.getBootstrapCategory();            
        }  catch (ConfigurationException e) { 
            // The failure is wrapped with the guid as its argument and the original exception as
            // its cause.
            throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_CONFIG_ERROR, new Object[] {guid_}, e);
        }
    }


    public static SuiteSignOnConfiguration getInstance(String guid) throws AfcSecurityException {
        // The per-thread flag skips the lock after a thread's first call. If init throws, no
        // instance is kept and a later call tries again.
        if (instance_initialized.get() != Boolean.TRUE) {
            synchronized(instance_lock) {
                // Once an instance exists, the guid passed here is ignored.
                if (instance_ == null) {
                    SuiteSignOnConfiguration config = new SuiteSignOnConfiguration(guid);
                    // init runs while the lock is held, so concurrent first callers wait rather
                    // than each creating a client.
                    config.init();
                    instance_ = config;
                }
                
                instance_initialized.set(Boolean.TRUE);
            }
        }
        
        return instance_;
    }
    
    public Collection getInstalledApplications() {
        return apps_;
    }
    
    public Category getBootstrapCategory() {
        return bootStrap_;
    }
}
