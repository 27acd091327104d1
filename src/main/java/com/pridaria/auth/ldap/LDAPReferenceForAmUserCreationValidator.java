package com.pridaria.auth.ldap;

import com.galrotor.management.configuration.ConfigurationElement;
import com.galrotor.management.configuration.IConfigMaster;
import com.galrotor.management.configuration.IConfigurationElementValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class LDAPReferenceForAmUserCreationValidator 
                implements IConfigurationElementValidator{
    /**
     * Logger
     */
   private static final Logger logger = 
           Logger.getLogger(LDAPReferenceForAmUserCreationValidator.class);  
   
    /**
     * Validate configuration structure. Always returns an empty list.
     *
     * @param configMaster config master reference
     * @param element configuration object 
     * @param arguments of any given configuration element
     * @return formatted list
     */   
    @SuppressWarnings("unchecked")
	public List validate(IConfigMaster configMaster,
                         ConfigurationElement element, Map arguments) {
    
        logger.trace("Entering " + 
        		"LDAPReferenceForAmUserCreationValidator.validate(configMaster, element, arguments)...");
        return new ArrayList();
    }
}
