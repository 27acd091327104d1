package com.galrotor.manager.security;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.InstalledApplication;
import com.galrotor.manager.configuration.datamodel.ICategory;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.AfcSecurityException;
import com.galrotor.manager.exceptions.FrameworkErrorCodeEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/** This class maintains information about the current configuration of an Affinium Suite.
 */
public class SuiteSignOnConfiguration {
   /** The installed applications in this suite */
   private Collection<InstalledApplication>  apps_ = null;
   /** The globally unique id corresponding to this Suite */
   private String guid_;
   /** Reference to the global bootstrap category */
   private ICategory bootStrap_;
   /** The one global instance of this SuiteSignOnConfiguration */
   private static SuiteSignOnConfiguration instance_ = null;
   /** Per-thread flag so that a thread skips the lock once it has seen the instance */
   private static final ThreadLocal instance_initialized = new ThreadLocal();
   private static final Object instance_lock = new Object();

   /** Create the uninitialized configuration object. init() must be called once and only
    *  once.
    *
    * @param guid a globally unique id that identifies this suite
    */
   private SuiteSignOnConfiguration(String guid) {
      guid_ = guid;
   }

   private void init() throws com.galrotor.manager.exceptions.AMSCheckedException, 
                              AfcSecurityException {
      try {
        IConfigurationManager cf = ConfigurationManager.getInstance();
        List<ICategory> installedAppCats = cf.getInstalledApplications();
        apps_ = InstalledApplication.createInstalledApplications(installedAppCats);
        for(ICategory appCategory : installedAppCats) {
            // A category with no "seed" property causes an exception here. The catch below wraps
            // it into a SECURITY_CONFIG_ERROR. The comparison ignores case.
            if(appCategory.getStringProperty("seed").equalsIgnoreCase("Manager")) {
                // Only the first category whose seed is "Manager" is kept. If none matches,
                // bootStrap_ stays null and getBootstrapCategory returns null.
                bootStrap_ =appCategory;
                break;
            }
        }
      }catch(Exception e) {
         // Any failure while reading configuration is reported with the suite guid attached, so
         // the cause stays reachable through the wrapped exception.
         throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_CONFIG_ERROR, new Object[] {guid_}, e);     
      }
   }

   /** Returns a Singleton SuiteSignOnConfiguration object. Can be called more than
    *  once.
    *
    * @param guid a globally unique id that identifies this suite
    */
   public static SuiteSignOnConfiguration getInstance(String guid) throws AfcSecurityException,
                                                                         com.galrotor.manager.exceptions.AMSCheckedException {
      // The fast path is per thread. A thread that has already passed through the lock once never
      // synchronises again, and each new thread takes the lock exactly once.
      if(instance_initialized.get() != Boolean.TRUE) {
         synchronized(instance_lock) {
            // The guid only takes effect on the very first call. Later calls with a different guid
            // still receive the instance built from the first guid.
            if(instance_ == null) {
               SuiteSignOnConfiguration config = new SuiteSignOnConfiguration(guid);
               // If init throws, instance_ stays null, so the next caller retries
               // initialisation.
               config.init();
               instance_ = config;
            }
            // This is set even when another thread created the instance. Seeing a non-null
            // instance_ under the lock is enough for this thread to skip the lock from then on.
            instance_initialized.set(Boolean.TRUE);
         }
      }

      return instance_;
   }

   /** Return the Collection of InstalledApplication objects
    * 
    * @return the installed applications
    */ 
   public Collection getInstalledApplications() {
      // Holds null until init has run, and also if init failed before this field was assigned.
      return apps_;
   }

   public ICategory getBootstrapCategory() {
    return bootStrap_;
  }
}
