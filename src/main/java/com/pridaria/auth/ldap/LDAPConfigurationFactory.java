package com.pridaria.auth.ldap;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * LDAPConfigurationFactory is the default Factory implementation;
 * It only can be used by  1) the LDAP configuration file or 2) the LDAP config manager
 *
 */
public class LDAPConfigurationFactory {

  public static final int LDAP_CONF_TYPE = 1;    
  public static final int LDAP_CONFIG_MANAGER_TYPE = 2;    

   private static final Logger logger = 
           Logger.getLogger(LDAPConfigurationFactory.class);    
   
  private static LDAPConfigurationFactory _iLdapConfigurationFactory = 
      new LDAPConfigurationFactory();  
  private ILDAPConfiguration _ldapConfiguration;

   /**
    * Don't allow to instantiate this class outside of this class
    */
   private LDAPConfigurationFactory()
    {        
    }
    
    /**
    * @return singleton instance
    */
    public static LDAPConfigurationFactory getInstance()
    {
        logger.trace("Entering getInstance()...");
        logger.debug("Factory Instance: " + _iLdapConfigurationFactory);
        return _iLdapConfigurationFactory;
    }

    /**
     * @param ldapType type of ILDAPConfiguration implementation
     * @return instance of ILDAPConfiguration interface 
     */
    public ILDAPConfiguration create(int ldapType) throws Exception{
        logger.trace("Entering create(" + ldapType + ")...");
        if (ldapType == LDAP_CONF_TYPE) {
            _ldapConfiguration = LDAPConf.getInstance();
        } else if (ldapType == LDAP_CONFIG_MANAGER_TYPE) {
            _ldapConfiguration = LDAPConfigurationMaster.getInstance();
        }
        return _ldapConfiguration;
    }
    
    public ILDAPConfiguration create(int ldapType, File configFile) throws Exception{
        logger.trace("Entering create(" + ldapType + ", " + configFile + ")...");
        if (ldapType == LDAP_CONF_TYPE) {
            _ldapConfiguration = LDAPConf.getInstance(configFile);
        } else if (ldapType == LDAP_CONFIG_MANAGER_TYPE) {
            _ldapConfiguration = LDAPConfigurationMaster.getInstance();
        }
        return _ldapConfiguration;
    }
}
