/*
 * Checks the LDAP synchronization category submitted from the configuration UI and reports invalid
 * values without throwing. It reads the "ldapProperties" and "userAttributesMap" sections and
 * appends every value to a text buffer, which is logged at debug level once at the end. For the
 * sync interval, the provider URL and the user reference attribute, it adds a
 * ConfigurationElementException to the returned list when the value breaks its rule. An empty list
 * means the category passed; every other value is only logged.
 */
package com.galrotor.manager.ldap;

import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.Category;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.IConfigurationElementValidator;
import com.galrotor.manager.configuration.datamodel.IntegerProperty;
import com.galrotor.manager.configuration.datamodel.RadioProperty;
import com.galrotor.manager.configuration.datamodel.Section;
import com.galrotor.manager.configuration.datamodel.StringProperty;
import com.galrotor.manager.configuration.datamodel.URLProperty;
import com.galrotor.manager.exceptions.ConfigurationElementException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class LDAPSynchronizationValidator implements IConfigurationElementValidator
{
	private static final Logger logger = Logger.getLogger(LDAPSynchronizationValidator.class);
	private static final String LINE_SEPARATOR = "\n";
	
	/**
	 * Assumes element is a Category holding both sections with all the keys read below. The casts
	 * throw ClassCastException on another element type, and a key absent from its map yields null,
	 * so the following call throws NullPointerException. The arguments map is not read.
	 */
	@Override
	public List validate(IConfigurationManager configurationManager,
			ConfigurationElement element, Map arguments)
	{
		logger.trace("Entering LDAPSynchronizationValidator.validate(configMaster, element, arguments)...");
		// 100 is only the initial capacity; the StringBuffer grows as the many lines are appended.
		StringBuffer valuesSb = new StringBuffer(100);
		valuesSb.append("Values read from the UI: ").append(LINE_SEPARATOR);
		
		// LDAP properties map
		Category ldapSynchronizationCategory = (Category) element;
		Map ldapSynchronizationMap = ldapSynchronizationCategory.getChildMap();
		
		// Collects one exception per failed rule, so every check runs even after an earlier one
		// fails; at most three entries are added.
		List exceptionList = new ArrayList();
		
		//
		// LDAP sync properties section
		//
		Section ldapPropertiesSection = (Section) ldapSynchronizationMap.get("ldapProperties");
		Map ldapPropertiesMap = ldapPropertiesSection.getChildMap();

		valuesSb.append("LDAP properties:").append(LINE_SEPARATOR);
	
		//
		// LDAP sync enabled
		//
		RadioProperty ldapSyncEnabledProp = (RadioProperty) ldapPropertiesMap.get("ldapSyncEnabled");
		valuesSb.append("\tLDAP sync enabled:      ").append(ldapSyncEnabledProp.getSelectedValue()).append(LINE_SEPARATOR);
		
		//
		// LDAP sync interval
		//
		IntegerProperty ldapSyncIntervalProp = (IntegerProperty) ldapPropertiesMap.get("ldapSyncInterval");
        // The numeric value is a Double. It is truncated with intValue for both logging and the
        // range check, so 10.7 is logged as 10.
        Double ldapSyncInterval = ldapSyncIntervalProp.getNumeric_value();
		valuesSb.append("\tLDAP sync interval:     ").append(ldapSyncInterval.intValue()).append(LINE_SEPARATOR);
		
		//valid interval should be greater or equal to 0
		if (ldapSyncInterval.intValue() < 0)
		{
			// notValidated takes the failing property, the rejected value and a one-element
			// message array; the URL and user reference checks repeat this pattern.
			Serializable[] errorMessage = new Serializable[1];
			errorMessage[0] = "should be greater or equal to 0";
			Serializable invalidValue = ldapSyncInterval;
			ConfigurationElementException exception = ConfigurationElementException.notValidated(ldapSyncIntervalProp, invalidValue, errorMessage);
			exceptionList.add(exception);
			logger.error("Invalid LDAP sync interval: " + ldapSyncInterval);
		}
		
		//
		// LDAP sync scope
		//
		RadioProperty ldapSyncScopeProp = (RadioProperty)ldapPropertiesMap.get("ldapSyncScope");
		valuesSb.append("\tLDAP sync scope:        ").append(ldapSyncScopeProp.getSelectedValue()).append(LINE_SEPARATOR);
		
		//
		// LDAP sync detail scope
		//
		RadioProperty ldapSyncDetailScopeProp = (RadioProperty)ldapPropertiesMap.get("ldapSyncDetailScope");
		valuesSb.append("\tLDAP sync detail scope: ").append(ldapSyncDetailScopeProp.getSelectedValue()).append(LINE_SEPARATOR);
		
		//
		// LDAP provideUrl
		//
		URLProperty ldapProviderUrlProp = (URLProperty) ldapPropertiesMap.get("ldapProviderUrl");
		String ldapProviderUrl = ldapProviderUrlProp.getString_value();
		final String VALID_PREFIX = "LDAP://";
		if (!ldapProviderUrl.toUpperCase().startsWith(VALID_PREFIX))
		{
			Serializable[] errorMessage = new Serializable[1];
			errorMessage[0] = "should start with LDAP://";
			Serializable invalidValue = ldapProviderUrl;
			ConfigurationElementException exception = ConfigurationElementException.notValidated(ldapProviderUrlProp, invalidValue, errorMessage);
			exceptionList.add(exception);
			logger.error("Invalid LDAP URL [" + ldapProviderUrl);
		}
		// The URL is appended after the check, so it is logged whether or not it passed.
		valuesSb.append("\tLDAP Provider URL:      ").append(ldapProviderUrl).append(LINE_SEPARATOR);
		
		//
		// LDAP ssl enabled
		//
		RadioProperty ldapSslEnabledProp = (RadioProperty) ldapPropertiesMap.get("ldapSslEnabled");
		
		boolean sslEnabled;
		// Only a selection equal to "true", ignoring case, counts as enabled: "TRUE" gives true,
		// while "yes" or any other value gives false. The flag is used only in the log text, and a
		// null selection would throw here.
		if(ldapSslEnabledProp.getSelectedValue().toLowerCase().equals("true")){
			sslEnabled = true;
		}else{
			sslEnabled = false;
		}
		
		valuesSb.append("\tLDAP SSL enabled:       ").append(sslEnabled).append(LINE_SEPARATOR);
		
		//
		// LDAP Configuration AM group delimiter
		//
		StringProperty ldapConfigurationAmGroupDelimiterProp = (StringProperty) ldapPropertiesMap.get("ldapConfigAmGroupDelimiter");
		// Unlike the other lines, this one joins label and value with + before appending; the text
		// produced is the same.
		valuesSb.append("\tLDAP configuration AM group delimiter:  " + ldapConfigurationAmGroupDelimiterProp.getString_value()).append(LINE_SEPARATOR);

		//
		// LDAP Reference configuration delimiter
		//
		StringProperty ldapReferenceConfigurationDelimiterProp = (StringProperty) ldapPropertiesMap.get("ldapReferenceConfigDelimiter");
		valuesSb.append("\tLDAP reference configuration delimiter: ").append(ldapReferenceConfigurationDelimiterProp.getString_value()).append(LINE_SEPARATOR);
		
		//
		// AM LDAP user
		//
		StringProperty amLdapUserProp = (StringProperty) ldapPropertiesMap.get("AMLdapUser");
		// The AM LDAP user and the datasource below are only logged; no rule is applied to them.
		String ldapUser = amLdapUserProp.getString_value();
		valuesSb.append("\tAM LDAP user:           ").append(ldapUser).append(LINE_SEPARATOR);
		
		//
		// LDAP datasource in AM
		//
		StringProperty ldapDatasourceInAmProp = (StringProperty) ldapPropertiesMap.get("ldapDatasourceInAm");
		String ldapDatasource = ldapDatasourceInAmProp.getString_value();
		valuesSb.append("\tLDAP Datasource in AM:  ").append(ldapDatasource).append(LINE_SEPARATOR);
		
		//
		// LDAP Use Anonymous Binding
		//
		RadioProperty ldapUseAnonymousBindingProp = (RadioProperty) ldapPropertiesMap.get("ldapUseAnonymousBind");
		boolean anonymousBinding;
		// Uses the same case-insensitive "true" rule as the SSL flag, and the result is only
		// logged.
		if(ldapUseAnonymousBindingProp.getSelectedValue().toLowerCase().equals("true")){
			anonymousBinding = true;
		}else{
			anonymousBinding = false;
		}
		
		valuesSb.append("\tLDAP anonymous binding: ").append(anonymousBinding).append(LINE_SEPARATOR);
		
		//
		// LDAP user reference attribute name
		//
		StringProperty ldapUserReferenceAttributeProp = (StringProperty) ldapPropertiesMap.get("ldapUserRefAttrName");
		String userReference = ldapUserReferenceAttributeProp.getString_value();
		// The comparison is case-sensitive, with the constants on the left, so a null value fails
		// the rule instead of throwing. "Member" or "uniqueMember" are also rejected.
		if (!"member".equals(userReference) && !"uniquemember".equals(userReference))
		{
			Serializable[] errorMessage = new Serializable[1];
			errorMessage[0] = "should be member or uniquemember";
			Serializable invalidValue = userReference;
			ConfigurationElementException exception = ConfigurationElementException.notValidated(ldapUserReferenceAttributeProp, invalidValue, errorMessage);
			exceptionList.add(exception);
			logger.error("Invalid user reference [" + userReference);
		}
		valuesSb.append("\tLDAP User reference attribute name: ").append(userReference).append(LINE_SEPARATOR);
		
		//
		// user attributes map
		//
		Section userAttributesMapSection = (Section) ldapSynchronizationMap.get("userAttributesMap");
		Map userAttributesMapMap = userAttributesMapSection.getChildMap();

		// The attribute-mapping entries below are only read and logged; none of them is checked.
		valuesSb.append("User attributes map:").append(LINE_SEPARATOR);

        //
        // userLogin
        //
		StringProperty userLoginProp = (StringProperty) userAttributesMapMap.get("userLogin");
		valuesSb.append("\tUser login:   ").append(userLoginProp.getString_value()).append(LINE_SEPARATOR);

        //
        // first name
        //
		StringProperty firstNameProp = (StringProperty) userAttributesMapMap.get("firstName");
		valuesSb.append("\tFirst name:   ").append(firstNameProp.getString_value()).append(LINE_SEPARATOR);

        //
        // last name
        //
		StringProperty lastNameProp = (StringProperty) userAttributesMapMap.get("lastName");
		valuesSb.append("\tLast name:    ").append(lastNameProp.getString_value()).append(LINE_SEPARATOR);

        //
        // user title
        //
		StringProperty userTitleProp = (StringProperty) userAttributesMapMap.get("userTitle");
		valuesSb.append("\tUser title:   ").append(userTitleProp.getString_value()).append(LINE_SEPARATOR);

        //
        // department
        //
		StringProperty departmentProp = (StringProperty) userAttributesMapMap.get("department");
		valuesSb.append("\tDepartment: ").append(departmentProp.getString_value()).append(LINE_SEPARATOR);

        //
        // organization
        //
		StringProperty organizationProp = (StringProperty) userAttributesMapMap.get("organization");
		valuesSb.append("\tOrganization: ").append(organizationProp.getString_value()).append(LINE_SEPARATOR);

        //
        // country
        //
		StringProperty countryProp = (StringProperty) userAttributesMapMap.get("country");
		valuesSb.append("\tCountry:      ").append(countryProp.getString_value()).append(LINE_SEPARATOR);
		
        //
        // useremail
        //
		StringProperty userEmailProp = (StringProperty) userAttributesMapMap.get("userEmail");
		valuesSb.append("\tUser email:   ").append(userEmailProp.getString_value()).append(LINE_SEPARATOR);
		
        //
        // Address 1
        //
		StringProperty address1Prop = (StringProperty) userAttributesMapMap.get("address1");
		valuesSb.append("\tAddress1:     ").append(address1Prop.getString_value()).append(LINE_SEPARATOR);

        //
        // Address 2
        //
		StringProperty address2Prop = (StringProperty) userAttributesMapMap.get("address2");
		valuesSb.append("\tAddress2:     ").append(address2Prop.getString_value()).append(LINE_SEPARATOR);

        //
        // phone 1
        //
		StringProperty phone1Prop = (StringProperty) userAttributesMapMap.get("phone1");
		valuesSb.append("\tPhone1:       ").append(phone1Prop.getString_value()).append(LINE_SEPARATOR);

        
        //
        // phone 2
        //
		StringProperty phone2Prop = (StringProperty) userAttributesMapMap.get("phone2");
		valuesSb.append("\tPhone2:     ").append(phone2Prop.getString_value()).append(LINE_SEPARATOR);

		// The buffer is built on every call but is written only when debug is enabled for this
		// logger.
		logger.debug(valuesSb);


		// The list is returned raw, holding ConfigurationElementException objects, and is empty
		// when all three checks pass.
		return exceptionList;
	}
}
