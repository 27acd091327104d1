/*
 * Checks one LDAP-reference-to-AM-group entry being saved in the configuration against the
 * existing entries under the ldapReferenceToAmGroupMap path. It reports a duplicateValue error
 * when their ldapReference strings match. The validator reads the candidate's ldapReference
 * property from its child map, then walks the existing categories in order and stops at the first
 * match, so the returned list holds at most one error. An empty candidate value is never reported
 * as a duplicate.
 */
package com.pridaria.auth.ldap;

import com.galrotor.management.configuration.Category;
import com.galrotor.management.configuration.ConfigurationElement;
import com.galrotor.management.configuration.IConfigMaster;
import com.galrotor.management.configuration.IConfigurationElementValidator;
import com.galrotor.management.configuration.StringProperty;
import com.galrotor.management.exceptions.ConfigurationElementException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Validator class for LDAP Reference To Am Group validation.
 *
 */
public class LDAPReferenceToAmGroupMapValidator 
                implements IConfigurationElementValidator{
    
    /**
     * Logger
     */
   private static final Logger logger = 
           Logger.getLogger(LDAPReferenceToAmGroupMapValidator.class); 
   
    /**
     * Validate configuration structure.
     * 
     * @param configMaster config master reference
     * @param element to validate
     * @param arguments of any given configuration element
     * @return field exception list
     */
    @SuppressWarnings({ "unchecked", "unchecked" })
	public List validate(IConfigMaster configMaster,
                         ConfigurationElement element, Map arguments) {
        logger.trace("Entering LDAPReferenceToAmGroupMapValidator.validate(configMaster, element, arguments)...");
        List exceptionList = new ArrayList();
        Map ldapAMReferenceMap = null;
        StringProperty ldapReferenceProp;
        
        try {

            // If the element is not a Category, this cast throws ClassCastException, which the
            // catch below turns into an empty result.
            Category categoryToValidate = (Category) element;
            ldapAMReferenceMap =
                            (Map) categoryToValidate.getChildMap();
            // A missing ldapReference child gives null here, and the getInternal_name call below
            // then throws, again ending in an empty result.
            ldapReferenceProp = (StringProperty)
                            ldapAMReferenceMap.get("ldapReference");

            logger.debug("Validating LDAP Reference property ["
                    + ldapReferenceProp.getInternal_name() + "]...");
            String ldapReferenceToValidate = ldapReferenceProp.getValue();

            // get the current list of Reference To AM Group
            ConfigurationElement ldapReferencesElement
            = configMaster.getElementByPath(
            		"suite|security|ldapSynchronization|ldapReferenceToAmGroupMap");
            // The existing entries are the children of the map category, and each is cast to a
            // Category holding its own ldapReference property.
            List <ConfigurationElement> elements = ldapReferencesElement.getChildElements();
            Iterator iterator = elements.iterator();
            
            // report the first existing entry that already uses the same LDAP reference
            while (iterator.hasNext()) {
                Category category = (Category) iterator.next();
                ldapAMReferenceMap =
                                (Map) category.getChildMap();
                ldapReferenceProp = (StringProperty)
                                ldapAMReferenceMap.get("ldapReference");
                String ldapReferenceValue = ldapReferenceProp.getValue();
                // This tests the candidate value, not the current entry, so an empty candidate
                // skips every entry and the result stays empty.
                if (ldapReferenceToValidate.equals("")) {
                    logger.info("Skipping LDAP Reference property ["
                                  + ldapReferenceProp.getInternal_name()
                                  + "] because value empty!");
                } else {
                    logger.info("Validating LDAP Reference property ["
                                  + ldapReferenceProp.getInternal_name()
                                  + "]...");
                    // Exact, case-sensitive String.equals, so for example cn=Admins and CN=Admins
                    // are not treated as duplicates.
                    if (ldapReferenceToValidate.equals(ldapReferenceValue)) {

                        ConfigurationElementException exception =
                                        ConfigurationElementException.duplicateValue(
                                                        (ConfigurationElement)categoryToValidate,
                                                        ldapReferenceValue, (ConfigurationElement)category);

                        exceptionList.add(exception);
                        break;
                    }                    
                }
            }
        } catch (Exception e) {
            // Any failure yields an empty list, because nothing is added until a match is found
            // and the loop leaves right after adding.
            logger.error("Exception");
        }
        return exceptionList;
    }
}
