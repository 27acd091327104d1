/*
 * Checks an LDAP synchronization settings category and reports problems without stopping at the
 * first one. The element is cast to a Category, and its "ldapProperties" and "userAttributesMap"
 * sections are read property by property. Every value read is appended to one buffer, which is
 * logged at debug level at the end. Only three values are checked: the sync interval, the provider
 * URL prefix and the user reference attribute name. Each failed check adds a
 * ConfigurationElementException to the returned list, so an empty list means the category passed.
 */
package com.pridaria.auth.ldap;

import com.galrotor.management.configuration.Category;
import com.galrotor.management.configuration.ConfigurationElement;
import com.galrotor.management.configuration.IConfigMaster;
import com.galrotor.management.configuration.IConfigurationElementValidator;
import com.galrotor.management.configuration.IntegerProperty;
import com.galrotor.management.configuration.RadioProperty;
import com.galrotor.management.configuration.Section;
import com.galrotor.management.configuration.StringProperty;
import com.galrotor.management.configuration.URLProperty;
import com.galrotor.management.exceptions.ConfigurationElementException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class LDAPSynchronizationValidator implements IConfigurationElementValidator {

	private static final Logger logger = Logger.getLogger(LDAPSynchronizationValidator.class);
    
	/**
	 * A fixed LF is used rather than the platform separator, so the debug dump has the same line
	 * breaks on every OS.
	 */
	private static final String LINE_SEPARATOR = "\n";

    /**
     * configMaster and arguments are not read. The element must be a Category whose child map
     * holds both sections under the exact keys used below, and each property must be of the cast
     * type. A missing key yields null, and the next method call on it throws NullPointerException
     * instead of adding an entry to the list.
     */
    public List validate(IConfigMaster configMaster, ConfigurationElement element, Map arguments) {
        logger.trace("Entering LDAPSynchronizationValidator.validate(configMaster, element, arguments)...");
        // 100 is only the starting capacity; the buffer grows as the roughly twenty values are
        // appended.
        StringBuffer valuesSb = new StringBuffer(100);
        valuesSb.append("Values read from the UI: ").append(LINE_SEPARATOR);
        Category ldapSynchronizationCategory = (Category) element;
        Map ldapSynchronizationMap = ldapSynchronizationCategory.getChildMap();
        List exceptionList = new ArrayList();
        
        //ldapSynchronizationProperties
        Section ldapPropertiesSection = (Section) ldapSynchronizationMap.get("ldapProperties");
        Map ldapPropertiesMap = ldapPropertiesSection.getChildMap();
        valuesSb.append("LDAP properties:").append(LINE_SEPARATOR);
        
        RadioProperty ldapSyncEnabledProp = (RadioProperty) ldapPropertiesMap.get("ldapSyncEnabled");
		valuesSb.append("\tLDAP sync enabled:      ").append(ldapSyncEnabledProp.getSelectedValue()).append(LINE_SEPARATOR);
		
		//ldapSyncInterval
        IntegerProperty ldapSyncIntervalProp = (IntegerProperty) ldapPropertiesMap.get("ldapSyncInterval");
        // The numeric value arrives as a Double and is truncated by intValue() both for logging
        // and for the check. For example, -0.5 truncates toward zero to 0, so it passes, while
        // -1.0 stays -1 and is rejected.
        Double ldapSyncInterval = ldapSyncIntervalProp.getNumeric_value();
        valuesSb.append("\tLDAP sync interval:     ").append(ldapSyncInterval.intValue()).append(LINE_SEPARATOR);
        // The negated test is equivalent to intValue() < 0.
        if (!(ldapSyncInterval.intValue()>=0)) {
        	//an invalid interval value is reported as a validation error
        	Serializable[] errorMessage = new Serializable[]{"should be greater or equal to 0"};
        	// The untruncated Double is the value reported in the exception, so the UI sees what
        	// was entered rather than the truncated int.
        	Serializable invalidValue = ldapSyncInterval;
        	ConfigurationElementException exception = ConfigurationElementException.notValidated(ldapSyncIntervalProp, invalidValue, errorMessage);
        	exceptionList.add(exception);
        	logger.error("Invalid LDAP sync interval: " + ldapSyncInterval);
        }
        
        RadioProperty ldapSyncScopeProp = (RadioProperty) ldapPropertiesMap.get("ldapSyncScope");
		valuesSb.append("\tLDAP sync scope:        ").append(ldapSyncScopeProp.getSelectedValue()).append(LINE_SEPARATOR);
		
		RadioProperty ldapSyncDetailScopeProp = (RadioProperty) ldapPropertiesMap.get("ldapSyncDetailScope");
		valuesSb.append("\tLDAP sync detail scope: ").append(ldapSyncDetailScopeProp.getSelectedValue()).append(LINE_SEPARATOR);
        
		//ldapProviderUrl
        URLProperty ldapProviderUrlProp = (URLProperty) ldapPropertiesMap.get("ldapProviderUrl");
        String ldapProviderUrl = ldapProviderUrlProp.getString_value();
    	final String VALID_PREFIX = "LDAP://";
        if (!ldapProviderUrl.toUpperCase().startsWith(VALID_PREFIX)) {//invalid ldap url
            Serializable[] errorMessage = new Serializable[]{"should start with LDAP://"};
            Serializable invalidValue = ldapProviderUrl;
            ConfigurationElementException exception = ConfigurationElementException.notValidated(ldapProviderUrlProp, invalidValue, errorMessage);
        	exceptionList.add(exception);
        	logger.error("Invalid LDAP URL [" + ldapProviderUrl);
        }
        // The URL is appended after the check whatever its result, so rejected values still appear
        // in the debug dump.
        valuesSb.append("\tLDAP Provider URL:      ").append(ldapProviderUrl).append(LINE_SEPARATOR);
        
        RadioProperty ldapSslEnabledProp = (RadioProperty) ldapPropertiesMap.get("ldapSslEnabled");
        boolean sslEnabled;
        // The match is case-insensitive: "TRUE" and "True" give true, and any other text, such as
        // "yes", gives false. The flag only feeds the log line below.
        if (ldapSslEnabledProp.getSelectedValue().toLowerCase().equals("true")) {
        	sslEnabled = true;
	    } else {
	    	sslEnabled = false;
	    }
        valuesSb.append("\tLDAP SSL enabled:       ").append(sslEnabled).append(LINE_SEPARATOR);
        
        //ldapConfigAmGroupDelimiter
        StringProperty ldapConfigurationAmGroupDelimiterProp = (StringProperty) ldapPropertiesMap.get("ldapConfigAmGroupDelimiter");
        // Concatenation inside append produces the same text as chained appends.
        valuesSb.append("\tLDAP configuration AM group delimiter:  " + ldapConfigurationAmGroupDelimiterProp.getString_value()).append(LINE_SEPARATOR);
        
        //ldapReferenceConfigDelimiter
        StringProperty ldapReferenceConfigurationDelimiterProp = (StringProperty) ldapPropertiesMap.get("ldapReferenceConfigDelimiter");
        valuesSb.append("\tLDAP reference configuration delimiter: ").append(ldapReferenceConfigurationDelimiterProp.getString_value()).append(LINE_SEPARATOR);
        
        //AMLdapUser
        StringProperty amLdapUserProp = (StringProperty) ldapPropertiesMap.get("AMLdapUser");
        String ldapUser = amLdapUserProp.getString_value();
        valuesSb.append("\tAM LDAP user:           ").append(ldapUser).append(LINE_SEPARATOR);
        
        StringProperty ldapDatasourceInAmProp = (StringProperty) ldapPropertiesMap.get("ldapDatasourceInAm");
        String ldapDatasource = ldapDatasourceInAmProp.getString_value();
        valuesSb.append("\tLDAP Datasource in AM:  ").append(ldapDatasource).append(LINE_SEPARATOR);
        
        RadioProperty ldapUseAnonymousBindingProp = (RadioProperty) ldapPropertiesMap.get("ldapUseAnonymousBind");
        boolean anonymousBinding;
        // Same case-insensitive "true" rule as the SSL flag, also used only for the log line.
        if (ldapUseAnonymousBindingProp.getSelectedValue().toLowerCase().equals("true")) {
        	anonymousBinding = true;
        } else {
        	anonymousBinding = false;
        }
        valuesSb.append("\tLDAP anonymous binding: ").append(anonymousBinding).append(LINE_SEPARATOR);
        
        StringProperty ldapUserReferenceAttributeProp = (StringProperty) ldapPropertiesMap.get("ldapUserRefAttrName");
        String userReference = ldapUserReferenceAttributeProp.getString_value();
        // Calling equals on the literal means a null value does not throw; it falls to the error
        // branch instead. The comparison is case-sensitive, so "uniqueMember" with a capital M is
        // rejected.
        if (("member").equals(userReference) || ("uniquemember").equals(userReference)) {
        	//valid value, nothing to report
        } else {
        	Serializable[] errorMessage = new Serializable[]{"should be member or uniquemember"};
            Serializable invalidValue = userReference;
            ConfigurationElementException exception = ConfigurationElementException.notValidated(ldapUserReferenceAttributeProp, invalidValue, errorMessage);
        	exceptionList.add(exception);
        	logger.error("Invalid user reference [" + userReference);
        }
        // Appended after the check, like the URL, so a rejected attribute name is still logged.
        valuesSb.append("\tLDAP User reference attribute name: ").append(userReference).append(LINE_SEPARATOR);
        
        //usersAttributesMap
        Section userAttributesMapSection = (Section) ldapSynchronizationMap.get("userAttributesMap");
        // Nothing in this section is validated; each attribute mapping is only read and added to
        // the dump.
        Map userAttributesMapMap = userAttributesMapSection.getChildMap();
        valuesSb.append("User attributes map:").append(LINE_SEPARATOR);
        
        StringProperty userLoginProp = (StringProperty) userAttributesMapMap.get("userLogin");
        valuesSb.append("\tUser login:   ").append(userLoginProp.getString_value()).append(LINE_SEPARATOR);
        
        StringProperty firstNameProp = (StringProperty) userAttributesMapMap.get("firstName");
        valuesSb.append("\tFirst name:   ").append(firstNameProp.getString_value()).append(LINE_SEPARATOR);
        
        StringProperty lastNameProp = (StringProperty) userAttributesMapMap.get("lastName");
        valuesSb.append("\tLast name:    ").append(lastNameProp.getString_value()).append(LINE_SEPARATOR);
        
        StringProperty userTitleProp = (StringProperty) userAttributesMapMap.get("userTitle");
        valuesSb.append("\tUser title:   ").append(userTitleProp.getString_value()).append(LINE_SEPARATOR);
        
        StringProperty departmentProp = (StringProperty) userAttributesMapMap.get("department");
        valuesSb.append("\tDepartment: ").append(departmentProp.getString_value()).append(LINE_SEPARATOR);
        
        StringProperty organizationProp = (StringProperty) userAttributesMapMap.get("organization");
        valuesSb.append("\tOrganization: ").append(organizationProp.getString_value()).append(LINE_SEPARATOR);
        
        StringProperty countryProp = (StringProperty) userAttributesMapMap.get("country");
        valuesSb.append("\tCountry:      ").append(countryProp.getString_value()).append(LINE_SEPARATOR);
        
        StringProperty userEmailProp = (StringProperty) userAttributesMapMap.get("userEmail");
        valuesSb.append("\tUser email:   ").append(userEmailProp.getString_value()).append(LINE_SEPARATOR);
        
        StringProperty address1Prop = (StringProperty) userAttributesMapMap.get("address1");
        valuesSb.append("\tAddress1:     ").append(address1Prop.getString_value()).append(LINE_SEPARATOR);
        
        StringProperty address2Prop = (StringProperty) userAttributesMapMap.get("address2");
        valuesSb.append("\tAddress2:     ").append(address2Prop.getString_value()).append(LINE_SEPARATOR);
        
        StringProperty phone1Prop = (StringProperty) userAttributesMapMap.get("phone1");
        valuesSb.append("\tPhone1:       ").append(phone1Prop.getString_value()).append(LINE_SEPARATOR);
        
        StringProperty phone2Prop = (StringProperty) userAttributesMapMap.get("phone2");
        valuesSb.append("\tPhone2:     ").append(phone2Prop.getString_value()).append(LINE_SEPARATOR);
        
        // One debug entry carries every value read, including those that failed a check, which
        // were also logged separately at error level above.
        logger.debug(valuesSb);
        // The list holds zero to three exceptions, one per failed check, in the order the checks
        // ran.
        return exceptionList;
    }

}
