/*
 * Builds the configuration-tree fragment that holds the LDAP synchronization settings and writes
 * it into, or adjusts it inside, a configuration store. One shared instance is made in a static
 * initializer. Every builder method reads from one static ILDAPConfiguration field, so each
 * getLdapSynchronizationCategory overload first sets that field and then calls the four builders.
 * The builders return two sections (general properties and user attribute mapping) and two
 * categories (references for user creation and reference-to-group mappings). migrateLdapConfigFile
 * inserts the assembled category under the security path, and the other migration methods either
 * look up the stored element or mark the existing reference entries removable.
 */
package com.pridaria.auth.install;

import com.galrotor.management.configuration.Category;
import com.galrotor.management.configuration.ConfigurationElement;
import com.galrotor.management.configuration.ConfigurationValue;
import com.galrotor.management.configuration.IConfigMaster;
import com.galrotor.management.configuration.IntegerProperty;
import com.galrotor.management.configuration.Property;
import com.galrotor.management.configuration.RadioProperty;
import com.galrotor.management.configuration.Section;
import com.galrotor.management.configuration.StringProperty;
import com.galrotor.management.configuration.Suite;
import com.galrotor.management.configuration.TimeProperty;
import com.galrotor.management.configuration.URLProperty;
import com.galrotor.management.configuration.local.ConfigMaster;
import com.galrotor.management.configuration.local.ConfigMasterLoader;
import com.pridaria.auth.ldap.ILDAPConfiguration;
import com.pridaria.auth.ldap.LDAPConfigurationFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Holds no instance state; everything the builders read comes from the static configuration field,
 * so all instances and callers share it.
 */
public class LdapMigrator {
	/**
	 * The string values of the two choices in every true/false radio property; the selected flag,
	 * not the string, carries the configured setting.
	 */
	protected static final String TRUE_STRING= "true";
	protected static final String FALSE_STRING= "false";
	protected static final String EMPTY_DEFAULT_VALUE = "";
	/**
	 * Parent path, with segments separated by the pipe character, under which
	 * migrateLdapConfigFile inserts the built category.
	 */
	protected static final String LDAP_INSERTION_PATH = "suite|security";
	/**
	 * Full path of the inserted category: the insertion path plus the category's internal name,
	 * which getLdapSynchronizationCategory sets to the same word.
	 */
	protected static final String LDAP_SYNCHRONIZATION_ROOT_PATH = LDAP_INSERTION_PATH + "|ldapSynchronization";

	private static final Logger logger = Logger.getLogger(LdapMigrator.class);

	/**
	 * Shared source for every builder below; it must be non-null before getLdapProperties or any
	 * other builder runs, or the first getter call on it fails.
	 */
	protected static ILDAPConfiguration _configuration= null;

	/**
	 * Set once by the static block; if construction throws, the error is only logged and
	 * getInstance returns null from then on.
	 */
	private static LdapMigrator _ldapMigrator;

	static {
		try {
			_ldapMigrator = new LdapMigrator();
		} catch (Exception e) {
			logger.error("Couldn't instantiate the LdapMigrator!"+e.getMessage());
		}
	}

	/**
	 * Protected so that subclasses can extend it; the body does nothing, so the declared exception
	 * is never raised by this class itself.
	 */
	protected LdapMigrator() throws Exception{
	}

	/**
	 * Returns the instance made at class load rather than creating one, so every caller shares the
	 * same object.
	 */
	public static LdapMigrator getInstance() {
		logger.trace("Entering getInstance()...");
		return _ldapMigrator;
	}


	/**
	 * Used by migrateLdapConfigFile as the parent path for insertion.
	 */
	public String getInsertionPath() {
		return LDAP_INSERTION_PATH;
	}

	/**
	 * Used by migrate7_2_2_to_7_2_3 to look up the category once it has been stored.
	 */
	public String getPath() {
		return LDAP_SYNCHRONIZATION_ROOT_PATH;
	}

	/**
	 * Replaces the shared configuration with one built by the factory, then assembles the category
	 * in a fixed order: properties section, user-creation references, attribute-map section,
	 * group-map category. Because the static field is overwritten, any later builder call sees
	 * this configuration.
	 */
	public Category getLdapSynchronizationCategory() throws Exception {

		// The builders that follow read from _configuration, so this assignment must come first.
		setConfiguration(LDAPConfigurationFactory.getInstance().create(1));

		Section ldapProperties = getLdapProperties();	

		Section ldapUserAttributesMap = getUserAttributesMap();	

		Category ldapRefForAmUser = getLdapReferencesForAmUserCreation();

		Category ldapReferenceToAmGroup = getLdapReferenceToAmGroupMap();


		// The internal name must stay the last segment of LDAP_SYNCHRONIZATION_ROOT_PATH, or the
		// lookup in migrate7_2_2_to_7_2_3 will not find the category.
		Category ldapCategory = new Category();

		ldapCategory.setInternal_name("ldapSynchronization");
		ldapCategory.setDisplay_name_key("ldapSync.ldapSynchronization");
		ldapCategory.addSection(ldapProperties);
		ldapCategory.addCategory(ldapRefForAmUser);
		ldapCategory.addSection(ldapUserAttributesMap);
		ldapCategory.addCategory(ldapReferenceToAmGroup);	

		return ldapCategory;
	}

	/**
	 * Same as the no-argument overload, except the configuration is read from the given file. This
	 * overload adds both sections before both categories, so the child order differs from the
	 * other overload.
	 */
	public Category getLdapSynchronizationCategory(File ldapConfigFile) throws Exception {

		// The file is passed through to the factory; whether it must exist is up to the factory.
		setConfiguration(LDAPConfigurationFactory.getInstance().create(1, ldapConfigFile));

		Section ldapProperties = getLdapProperties();	

		Section ldapUserAttributesMap = getUserAttributesMap();	

		Category ldapRefForAmUser = getLdapReferencesForAmUserCreation();

		Category ldapReferenceToAsmGroup = getLdapReferenceToAmGroupMap();


		Category ldapSynchronization = new Category();

		ldapSynchronization.setInternal_name("ldapSynchronization");
		ldapSynchronization.setDisplay_name_key("ldapSync.ldapSynchronization");
		ldapSynchronization.addSection(ldapProperties);
		ldapSynchronization.addSection(ldapUserAttributesMap);
		ldapSynchronization.addCategory(ldapRefForAmUser);
		ldapSynchronization.addCategory(ldapReferenceToAsmGroup);	

		return ldapSynchronization;
	}

	/**
	 * Builds the general-settings section from the shared configuration. Each property gets a
	 * name, a display key and a description key, plus one child value per choice or current
	 * setting. The properties are added in a fixed order at the end.
	 */
	protected Section getLdapProperties() throws Exception {

		ConfigurationValue value = null;	

		// Radio properties carry one child value per choice; the selected flag on each child marks
		// the current setting.
		Property ldapSyncEnabled = new RadioProperty();
		ldapSyncEnabled.setInternal_name("ldapSyncEnabled");
		ldapSyncEnabled.setHidden(false);
		ldapSyncEnabled.setRead_only(false);
		ldapSyncEnabled.setAllow_blank(true);
		ldapSyncEnabled.setDisplay_name_key("ldapSync.ldapSyncEnabled");
		ldapSyncEnabled.setDescription_key("a--2925747e-11328450057--7de0");
		value = new ConfigurationValue();
		// The two selected flags are computed as complements, so exactly one of true and false is
		// marked.
		value.setSelected(_configuration.isSyncEnabled());
		value.setString_value(TRUE_STRING);
		ldapSyncEnabled.addChildValue(value);
		value = new ConfigurationValue();
		value.setSelected(!_configuration.isSyncEnabled());
		value.setString_value(FALSE_STRING);
		ldapSyncEnabled.addChildValue(value);


		Property ldapSyncInterval = new IntegerProperty();
		ldapSyncInterval.setInternal_name("ldapSyncInterval");
		ldapSyncInterval.setHidden(false);
		ldapSyncInterval.setRead_only(false);
		ldapSyncInterval.setAllow_blank(true);
		ldapSyncInterval.setDisplay_name_key("ldapSync.ldapSyncInterval");
		ldapSyncInterval.setDescription_key("a--2925747e-11328450057--7ddf");
		// Integer division by 1000 truncates, so 600000 becomes 600 and 1999 becomes 1; this value
		// then goes into a Double for the numeric slot.
		long syncInterval = _configuration.getSyncInterval() / 1000;
		logger.debug("LDAP Sync interval: "+syncInterval);
		value = new ConfigurationValue();
		value.setNumeric_value(new Double(syncInterval));
		ldapSyncInterval.addChildValue(value);
		// The default is given as a string, while the current value is stored as a number.
		ldapSyncInterval.setDefault_value("600");

		Property ldapSyncScope = new RadioProperty();
		ldapSyncScope.setInternal_name("ldapSyncScope");
		ldapSyncScope.setHidden(false);
		ldapSyncScope.setRead_only(false);
		ldapSyncScope.setAllow_blank(true);
		ldapSyncScope.setDisplay_name_key("ldapSync.ldapSyncScope");
		ldapSyncScope.setDescription_key("a--2925747e-11328450057--7dde");
		// Exactly one of the three scope choices is selected when the returned string matches
		// OBJECT, ONE_LEVEL or SUBTREE exactly. Any other string, including a different letter
		// case, leaves all three unselected.
		String syncScope = _configuration.getSyncScope("SUBTREE");
		logger.debug("LDAP Sync scope: "+syncScope);
		value = new ConfigurationValue();
		value.setSelected("OBJECT".equals(syncScope));
		value.setString_value("OBJECT");
		ldapSyncScope.addChildValue(value);
		value = new ConfigurationValue();
		value.setSelected("ONE_LEVEL".equals(syncScope));
		value.setString_value("ONE_LEVEL");
		ldapSyncScope.addChildValue(value);
		value = new ConfigurationValue();
		value.setSelected("SUBTREE".equals(syncScope));
		value.setString_value("SUBTREE");
		ldapSyncScope.addChildValue(value);

		Property ldapSyncDetailScope = new RadioProperty();
		ldapSyncDetailScope.setInternal_name("ldapSyncDetailScope");
		ldapSyncDetailScope.setHidden(false);
		ldapSyncDetailScope.setRead_only(false);
		ldapSyncDetailScope.setAllow_blank(true);
		ldapSyncDetailScope.setDisplay_name_key("ldapSync.ldapSyncDetailScope");
		ldapSyncDetailScope.setDescription_key("a--2925747e-11328450057--7ddd");
		// Offers the same three choices as the sync scope and uses the same rule for matching the
		// selection.
		String syncDetailScope = _configuration.getSyncDetailScope("OBJECT");
		logger.debug("LDAP Sync Detail scope: "+syncDetailScope);
		value = new ConfigurationValue();
		value.setSelected("OBJECT".equals(syncDetailScope));
		value.setString_value("OBJECT");
		ldapSyncDetailScope.addChildValue(value);
		value = new ConfigurationValue();
		value.setSelected("ONE_LEVEL".equals(syncDetailScope));
		value.setString_value("ONE_LEVEL");
		ldapSyncDetailScope.addChildValue(value);
		value = new ConfigurationValue();
		value.setSelected("SUBTREE".equals(syncDetailScope));
		value.setString_value("SUBTREE");
		ldapSyncDetailScope.addChildValue(value);

		// Used both as the default key and as the fallback value below.
		String LDAP_URL_PREFIX = "ldap://";
		Property ldapProviderUrl = new URLProperty();
		ldapProviderUrl.setInternal_name("ldapProviderUrl");
		ldapProviderUrl.setHidden(false);
		ldapProviderUrl.setRead_only(false);
		ldapProviderUrl.setAllow_blank(true);
		ldapProviderUrl.setDisplay_name_key("ldapSync.ldapProviderUrl");
		ldapProviderUrl.setDescription_key("a--2925747e-11328450057--7ddc");
		ldapProviderUrl.setDefault_key(LDAP_URL_PREFIX);
		String ldapUrl = _configuration.getLdapProviderUrl();
		// fall back to the bare prefix when the configured URL is not an ldap:// URL
		if (!ldapUrl.toLowerCase().startsWith(LDAP_URL_PREFIX)){
			ldapUrl = LDAP_URL_PREFIX;
		}
		value = new ConfigurationValue();
		value.setSelected(false);
		// A URL property holds its value as a string, with selected left false.
		value.setString_value(ldapUrl);
		ldapProviderUrl.addChildValue(value);


		Property ldapSslEnabled = new RadioProperty();
		ldapSslEnabled.setInternal_name("ldapSslEnabled");
		ldapSslEnabled.setHidden(false);
		ldapSslEnabled.setRead_only(false);
		ldapSslEnabled.setAllow_blank(true);
		ldapSslEnabled.setDisplay_name_key("ldapSync.ldapSslEnabled");
		ldapSslEnabled.setDescription_key("a--39f9a1ad-10e0ea68a04--7ef8");
		value = new ConfigurationValue();
		value.setSelected(_configuration.isSSLEnabled());
		value.setString_value(TRUE_STRING);
		ldapSslEnabled.addChildValue(value);
		value = new ConfigurationValue();
		value.setSelected(!_configuration.isSSLEnabled());
		value.setString_value(FALSE_STRING);
		ldapSslEnabled.addChildValue(value);


		// The delimiter values are copied from the configuration unchanged; the semicolon is only
		// the default key.
		Property ldapConfigAsmGroupDelimiter = new StringProperty();
		ldapConfigAsmGroupDelimiter.setInternal_name("ldapConfigAmGroupDelimiter");
		ldapConfigAsmGroupDelimiter.setHidden(false);
		ldapConfigAsmGroupDelimiter.setRead_only(false);
		ldapConfigAsmGroupDelimiter.setAllow_blank(true);
		ldapConfigAsmGroupDelimiter.setDisplay_name_key("ldapSync.ldapConfigAmGroupDelimiter");
		ldapConfigAsmGroupDelimiter.setDescription_key("a--2925747e-11328450057--7dda");
		ldapConfigAsmGroupDelimiter.setDefault_key(";");
		value = new ConfigurationValue();
		value.setString_value(_configuration.getLdapConfigAmGroupDelimiter());
		ldapConfigAsmGroupDelimiter.addChildValue(value);

		Property ldapReferenceConfigDelimiter = new StringProperty();
		ldapReferenceConfigDelimiter.setInternal_name("ldapReferenceConfigDelimiter");
		ldapReferenceConfigDelimiter.setHidden(false);
		ldapReferenceConfigDelimiter.setRead_only(false);
		ldapReferenceConfigDelimiter.setAllow_blank(true);
		ldapReferenceConfigDelimiter.setDisplay_name_key("ldapSync.ldapReferenceConfigDelimiter");
		ldapReferenceConfigDelimiter.setDescription_key("a--2925747e-11328450057--7dd9");	
		ldapReferenceConfigDelimiter.setDefault_key(";");
		value = new ConfigurationValue();
		value.setString_value(_configuration.getLdapReferenceConfigDelimiter());
		ldapReferenceConfigDelimiter.addChildValue(value);

		// The internal name differs from the display key; saved data is looked up by the internal
		// name.
		Property ldapIdInAsm = new StringProperty();
		ldapIdInAsm.setInternal_name("AMLdapUser");
		ldapIdInAsm.setHidden(false);
		ldapIdInAsm.setRead_only(false);
		ldapIdInAsm.setAllow_blank(true);
		ldapIdInAsm.setDisplay_name_key("ldapSync.ldapIdInAm");
		ldapIdInAsm.setDescription_key("a--1e14e242-10adbf51ad2--7fde");
		ldapIdInAsm.setDefault_key("asm_admin");
		value = new ConfigurationValue();
		value.setString_value(_configuration.getLdapIdInAm()); 
		ldapIdInAsm.addChildValue(value);

		Property ldapDatasourceInAm = new StringProperty();
		ldapDatasourceInAm.setInternal_name("ldapDatasourceInAm");
		ldapDatasourceInAm.setHidden(false);
		ldapDatasourceInAm.setRead_only(false);
		ldapDatasourceInAm.setAllow_blank(true);
		ldapDatasourceInAm.setDisplay_name_key("ldapSync.ldapDatasourceInAm");
		ldapDatasourceInAm.setDescription_key("a--1e14e242-10adbf51ad2--7fe0");
		ldapDatasourceInAm.setDefault_key("LDAPServer");
		value = new ConfigurationValue();
		value.setString_value(_configuration.getLdapDatasourceInAm());
		ldapDatasourceInAm.addChildValue(value);


		Property ldapUseAnonymousBind = new RadioProperty();
		ldapUseAnonymousBind.setInternal_name("ldapUseAnonymousBind");
		ldapUseAnonymousBind.setHidden(false);
		ldapUseAnonymousBind.setRead_only(false);
		ldapUseAnonymousBind.setAllow_blank(true);
		ldapUseAnonymousBind.setDisplay_name_key("ldapSync.ldapUseAnonymousBind");
		ldapUseAnonymousBind.setDescription_key("a--59757704-1146eba3244--7c2b");
		value = new ConfigurationValue();
		value.setSelected(_configuration.isLdapUseAnonymousBind());
		value.setString_value(TRUE_STRING);
		ldapUseAnonymousBind.addChildValue(value);
		value = new ConfigurationValue();
		value.setSelected(!_configuration.isLdapUseAnonymousBind());
		value.setString_value(FALSE_STRING);
		ldapUseAnonymousBind.addChildValue(value);


		// Hidden from display but still writable; the default key names the standard JDK LDAP
		// context factory class.
		Property ldapLibrary = new StringProperty();
		ldapLibrary.setInternal_name("ldapLibrary");
		ldapLibrary.setHidden(true);
		ldapLibrary.setRead_only(false);
		ldapLibrary.setAllow_blank(true);
		ldapLibrary.setDisplay_name_key("ldapSync.ldapLibrary");
		ldapLibrary.setDescription_key("a--2925747e-11328450057--7dd7");
		ldapLibrary.setDefault_key("com.sun.jndi.ldap.LdapCtxFactory");
		value = new ConfigurationValue();
		value.setString_value(_configuration.getLdapLibrary());
		ldapLibrary.addChildValue(value);


		// Fallback used both as the default key and when the configuration returns null or an
		// empty string.
		String DEFAULT_ATTRIBUTE = "member";
		Property ldapUserRefAttrName= new StringProperty();
		ldapUserRefAttrName.setInternal_name("ldapUserRefAttrName");
		ldapUserRefAttrName.setHidden(false);
		ldapUserRefAttrName.setRead_only(false);
		ldapUserRefAttrName.setAllow_blank(true);
		ldapUserRefAttrName.setDisplay_name_key("ldapSync.ldapUserRefAttrName");
		ldapUserRefAttrName.setDescription_key("a--2925747e-11328450057--7dd8");
		ldapUserRefAttrName.setDefault_key(DEFAULT_ATTRIBUTE);
		String userAttribute = _configuration.getLdapUserReferenceAttributeName();
		if (userAttribute == null || userAttribute.length() == 0){
			userAttribute = DEFAULT_ATTRIBUTE;
		}
		value = new ConfigurationValue();
		value.setString_value(userAttribute);
		ldapUserRefAttrName.addChildValue(value);


		// Hidden, read-only and not blank, and it has no description key unlike the other
		// properties; the stored value is a fixed date, not one taken from the configuration.
		Property lastSyncDate = new TimeProperty();
		lastSyncDate.setInternal_name("ldapLastSync");
		lastSyncDate.setHidden(true);
		lastSyncDate.setRead_only(true);
		lastSyncDate.setAllow_blank(false);
		lastSyncDate.setDisplay_name_key("ldapSync.ldapLastSync");
		value = new ConfigurationValue();
		Calendar lastSyncCalendar = Calendar.getInstance();
		// Calendar.set with six fields leaves the milliseconds from the current time unchanged.
		lastSyncCalendar.set( 2007, 0, 1, 0, 0, 0); 
		value.setDate_value(lastSyncCalendar.getTime());	
		lastSyncDate.addChildValue(value);


		// The order of the addProperty calls sets the order of properties in the section.
		Section ldapPropertiesSection = new Section();
		ldapPropertiesSection.setInternal_name("ldapProperties");
		ldapPropertiesSection.setDisplay_name_key("ldapSync.ldapProperties");
		ldapPropertiesSection.addProperty(ldapSyncEnabled);
		ldapPropertiesSection.addProperty(ldapSyncInterval);
		ldapPropertiesSection.addProperty(ldapSyncScope);
		ldapPropertiesSection.addProperty(ldapSyncDetailScope);
		ldapPropertiesSection.addProperty(ldapProviderUrl);
		ldapPropertiesSection.addProperty(ldapSslEnabled);
		ldapPropertiesSection.addProperty(ldapConfigAsmGroupDelimiter);
		ldapPropertiesSection.addProperty(ldapReferenceConfigDelimiter);
		ldapPropertiesSection.addProperty(ldapIdInAsm);
		ldapPropertiesSection.addProperty(ldapDatasourceInAm);
		ldapPropertiesSection.addProperty(ldapUseAnonymousBind);
		ldapPropertiesSection.addProperty(ldapUserRefAttrName);
		ldapPropertiesSection.addProperty(ldapLibrary);
		ldapPropertiesSection.addProperty(lastSyncDate);
		return ldapPropertiesSection;		
	}

	/**
	 * Builds the section that maps each user field to an LDAP attribute name. Each field is a
	 * string property whose value comes from the matching configuration getter, and the order of
	 * the addProperty calls at the end sets the section's order.
	 */
	protected Section getUserAttributesMap() throws Exception {

		ConfigurationValue value = null;

		// Unlike the other fields, the login getter takes no argument.
		Property userLogin = new StringProperty();
		userLogin.setInternal_name("userLogin");
		userLogin.setHidden(false);
		userLogin.setRead_only(false);
		userLogin.setAllow_blank(true);
		userLogin.setDisplay_name_key("ldapSync.userLogin");
		userLogin.setDescription_key("a--2925747e-11328450057--7dd6");
		userLogin.setDefault_key("uid");
		value = new ConfigurationValue();
		value.setString_value(_configuration.getUserLogin());
		userLogin.addChildValue(value);		


		Property firstName = new StringProperty();
		firstName.setInternal_name("firstName");
		firstName.setHidden(false);
		firstName.setRead_only(false);
		firstName.setAllow_blank(true);
		firstName.setDisplay_name_key("ldapSync.firstName");
		firstName.setDescription_key("a--2925747e-11328450057--7dd5");
		firstName.setDefault_key("givenname");
		value = new ConfigurationValue();
		// EMPTY_DEFAULT_VALUE is passed to each getter in this section except the login getter.
		value.setString_value(_configuration.getFirstName(EMPTY_DEFAULT_VALUE));
		firstName.addChildValue(value);	


		Property lastName = new StringProperty();
		lastName.setInternal_name("lastName");
		lastName.setHidden(false);
		lastName.setRead_only(false);
		lastName.setAllow_blank(true);
		lastName.setDisplay_name_key("ldapSync.lastName");
		lastName.setDescription_key("a--2925747e-11328450057--7dd4");
		lastName.setDefault_key("surname");
		value = new ConfigurationValue();
		value.setString_value(_configuration.getLastName(EMPTY_DEFAULT_VALUE));
		lastName.addChildValue(value);	


		Property userTitle = new StringProperty();
		userTitle.setInternal_name("userTitle");
		userTitle.setHidden(false);
		userTitle.setRead_only(false);
		userTitle.setAllow_blank(true);
		userTitle.setDisplay_name_key("ldapSync.userTitle");
		userTitle.setDescription_key("a--2925747e-11328450057--7dd3");
		// For fields with no obvious attribute name, the default key is the empty constant.
		userTitle.setDefault_key(EMPTY_DEFAULT_VALUE);
		value = new ConfigurationValue();
		value.setString_value(_configuration.getUserTitle(EMPTY_DEFAULT_VALUE));
		userTitle.addChildValue(value);			


		Property department = new StringProperty();
		department.setInternal_name("department");
		department.setHidden(false);
		department.setRead_only(false);
		department.setAllow_blank(true);
		department.setDisplay_name_key("ldapSync.department");
		department.setDescription_key("a--2925747e-11328450057--7dd2");
		department.setDefault_key(EMPTY_DEFAULT_VALUE);
		value = new ConfigurationValue();
		value.setString_value(_configuration.getDepartment(EMPTY_DEFAULT_VALUE));
		department.addChildValue(value);		


		Property organization = new StringProperty();
		organization.setInternal_name("organization");
		organization.setHidden(false);
		organization.setRead_only(false);
		organization.setAllow_blank(true);
		organization.setDisplay_name_key("ldapSync.organization");
		organization.setDescription_key("a--2925747e-11328450057--7dd1");
		organization.setDefault_key(EMPTY_DEFAULT_VALUE);
		value = new ConfigurationValue();
		value.setString_value(_configuration.getOrganization(EMPTY_DEFAULT_VALUE));
		organization.addChildValue(value);		


		Property country = new StringProperty();
		country.setInternal_name("country");
		country.setHidden(false);
		country.setRead_only(false);
		country.setAllow_blank(true);
		country.setDisplay_name_key("ldapSync.country");
		country.setDescription_key("a--2925747e-11328450057--7dd0");
		country.setDefault_key(EMPTY_DEFAULT_VALUE);
		value = new ConfigurationValue();
		value.setString_value(_configuration.getCountry(EMPTY_DEFAULT_VALUE));
		country.addChildValue(value);								


		Property userEmail = new StringProperty();
		userEmail.setInternal_name("userEmail");
		userEmail.setHidden(false);
		userEmail.setRead_only(false);
		userEmail.setAllow_blank(true);
		userEmail.setDisplay_name_key("ldapSync.userEmail");
		userEmail.setDescription_key("a--2925747e-11328450057--7dcf");
		userEmail.setDefault_key("mail");
		value = new ConfigurationValue();
		value.setString_value(_configuration.getUserEmail(EMPTY_DEFAULT_VALUE));
		userEmail.addChildValue(value);											

		Property address1 = new StringProperty();
		address1.setInternal_name("address1");
		address1.setHidden(false);
		address1.setRead_only(false);
		address1.setAllow_blank(true);
		address1.setDisplay_name_key("ldapSync.address1");
		address1.setDescription_key("a--2925747e-11328450057--7dce");
		address1.setDefault_key(EMPTY_DEFAULT_VALUE);
		value = new ConfigurationValue();
		value.setString_value(_configuration.getAddress1(EMPTY_DEFAULT_VALUE));
		address1.addChildValue(value);		

		Property address2 = new StringProperty();
		address2.setInternal_name("address2");
		address2.setHidden(false);
		address2.setRead_only(false);
		address2.setAllow_blank(true);
		address2.setDisplay_name_key("ldapSync.address2");
		address2.setDescription_key("a--2925747e-11328450057--7dce");
		address2.setDefault_key(EMPTY_DEFAULT_VALUE);
		value = new ConfigurationValue();
		value.setString_value(_configuration.getAddress2(EMPTY_DEFAULT_VALUE));
		address2.addChildValue(value);		


		Property phone1 = new StringProperty();
		phone1.setInternal_name("phone1");
		phone1.setHidden(false);
		phone1.setRead_only(false);
		phone1.setAllow_blank(true);
		phone1.setDisplay_name_key("ldapSync.phone1");
		phone1.setDescription_key("a--2925747e-11328450057--7dcd");
		phone1.setDefault_key(EMPTY_DEFAULT_VALUE);
		value = new ConfigurationValue();
		value.setString_value(_configuration.getPhone1(EMPTY_DEFAULT_VALUE));
		phone1.addChildValue(value);		


		Property phone2 = new StringProperty();
		phone2.setInternal_name("phone2");
		phone2.setHidden(false);
		phone2.setRead_only(false);
		phone2.setAllow_blank(true);
		phone2.setDisplay_name_key("ldapSync.phone2");
		phone2.setDescription_key("a--2925747e-11328450057--7dcc");
		phone2.setDefault_key(EMPTY_DEFAULT_VALUE);
		value = new ConfigurationValue();
		value.setString_value(_configuration.getPhone2(EMPTY_DEFAULT_VALUE));
		phone2.addChildValue(value);		

		Property phone3 = new StringProperty();
		phone3.setInternal_name("phone3");
		phone3.setHidden(false);
		phone3.setRead_only(false);
		phone3.setAllow_blank(true);
		phone3.setDisplay_name_key("ldapSync.phone3");
		phone3.setDescription_key("a--2925747e-11328450057--7dcb");
		phone3.setDefault_key(EMPTY_DEFAULT_VALUE);
		value = new ConfigurationValue();
		value.setString_value(_configuration.getPhone3(EMPTY_DEFAULT_VALUE));
		phone3.addChildValue(value);	


		Property alternateLogin = new StringProperty();
		alternateLogin.setInternal_name("alternateLogin");
		alternateLogin.setHidden(false);
		alternateLogin.setRead_only(false);
		alternateLogin.setAllow_blank(true);
		alternateLogin.setDisplay_name_key("ldapSync.alternateLogin");
		alternateLogin.setDescription_key("a--2925747e-11328450057--7dca");
		alternateLogin.setDefault_key(EMPTY_DEFAULT_VALUE);
		value = new ConfigurationValue();
		value.setString_value(_configuration.getAlternateLogin(EMPTY_DEFAULT_VALUE));
		alternateLogin.addChildValue(value);		




		// Fourteen properties are added, in the order they were built.
		Section ldapUserAttributesMapSection = new Section();
		ldapUserAttributesMapSection.setInternal_name("userAttributesMap");
		ldapUserAttributesMapSection.setDisplay_name_key("ldapSync.userAttributesMap");
		ldapUserAttributesMapSection.addProperty(userLogin);
		ldapUserAttributesMapSection.addProperty(firstName);
		ldapUserAttributesMapSection.addProperty(lastName);
		ldapUserAttributesMapSection.addProperty(userTitle);
		ldapUserAttributesMapSection.addProperty(department);
		ldapUserAttributesMapSection.addProperty(organization);
		ldapUserAttributesMapSection.addProperty(country);
		ldapUserAttributesMapSection.addProperty(userEmail);
		ldapUserAttributesMapSection.addProperty(address1);
		ldapUserAttributesMapSection.addProperty(address2);
		ldapUserAttributesMapSection.addProperty(phone1);
		ldapUserAttributesMapSection.addProperty(phone2);
		ldapUserAttributesMapSection.addProperty(phone3);
		ldapUserAttributesMapSection.addProperty(alternateLogin);
		return ldapUserAttributesMapSection;		
	}

	/**
	 * Builds a category with one non-removable template entry followed by one removable entry for
	 * each reference string in the configuration. The validator class named on the category is
	 * given as a string only.
	 */
	protected Category getLdapReferencesForAmUserCreation() throws Exception {

		ConfigurationValue value = null;


		// A raw list; each element is cast to String below, so a non-String element raises
		// ClassCastException. An empty list yields a category that holds only the template.
		ArrayList ldapReferences = _configuration.getLdapReferencesForAmUserCreation();

		Category ldapRefForAmUser = new Category();
		ldapRefForAmUser.setValidation_class("com.pridaria.auth.ldap.LDAPReferenceForAmUserCreationValidator");
		ldapRefForAmUser.setInternal_name("ldapReferencesForAmUserCreation");
		ldapRefForAmUser.setDisplay_name_key("ldapSync.ldapReferencesForAmUserCreation");

		// add the template for future reference entries
		Property templateProperty = new StringProperty();
		templateProperty.setInternal_name("ldapReference");
		templateProperty.setHidden(false);
		templateProperty.setRead_only(false);
		templateProperty.setAllow_blank(true);
		templateProperty.setDisplay_name_key("ldapSync.ldapReference");
		templateProperty.setDescription_key("a--2925747e-11328450057--7dd7");

		// The template has the same property as real entries but no child value; because it is
		// marked template and not removable, it stays present even when the list is empty.
		Category templateCategory = new Category();
		templateCategory.setInternal_name("template");
		templateCategory.setTemplate(true);
		templateCategory.setRemovable(false);
		templateCategory.addProperty(templateProperty);	

		ldapRefForAmUser.addCategory(templateCategory);
		// End template reference entries

		// add entries
		for (int i=0; i<ldapReferences.size(); i++){


			// Each entry gets a fresh property with the same internal name as the template, so
			// entries differ only by their category name and value.
			Property ldapReference1Property= new StringProperty(); 
			ldapReference1Property.setInternal_name("ldapReference"); 
			ldapReference1Property.setHidden(false); 
			ldapReference1Property.setRead_only(false); 
			ldapReference1Property.setAllow_blank(true); 
			ldapReference1Property.setDisplay_name_key("ldapSync.ldapReference"); 
			ldapReference1Property.setDescription_key("a--2925747e-11328450057--7dd7"); 
			value = new ConfigurationValue(); 
			value.setString_value((String)ldapReferences.get(i)); 
			ldapReference1Property.addChildValue(value); 

			Category ldapReference1Category = new Category();
			// Names are numbered from 1, so three references give LDAPReference1, LDAPReference2
			// and LDAPReference3 after the template.
			ldapReference1Category.setInternal_name("LDAPReference"+(i+1));
			ldapReference1Category.setRemovable(true);
			ldapReference1Category.addProperty(ldapReference1Property);

			ldapRefForAmUser.addCategory(ldapReference1Category);

		} // end of for loop

		return ldapRefForAmUser;
	}

	/**
	 * Builds the reference-to-group category. It holds a template with an empty reference property
	 * and an empty group property, then one removable entry per configured reference, whose group
	 * value is that reference's mapped group names joined with semicolons.
	 */
	protected Category getLdapReferenceToAmGroupMap() throws Exception {

		ConfigurationValue value = null;
		String ldapReference = null;
		Property ldapReferenceMap= null;
		Property asmGroup = null;


		Category ldapReferenceToAsmGroup = new Category();

		ldapReferenceToAsmGroup.setInternal_name("ldapReferenceToAmGroupMap");
		ldapReferenceToAsmGroup.setDisplay_name_key("ldapSync.ldapReferenceToAmGroupMap");

		// add the template for future reference entries
		ldapReferenceMap = new StringProperty();
		ldapReferenceMap.setInternal_name("ldapReference");
		ldapReferenceMap.setHidden(false);
		ldapReferenceMap.setRead_only(false);
		ldapReferenceMap.setAllow_blank(true);
		ldapReferenceMap.setDisplay_name_key("ldapSync.ldapReferenceMap");
		ldapReferenceMap.setDescription_key("a--2925747e-11328450057--7dc9");

		asmGroup = new StringProperty();
		asmGroup.setInternal_name("amGroup");
		asmGroup.setHidden(false);
		asmGroup.setRead_only(false);
		asmGroup.setAllow_blank(true);
		asmGroup.setDisplay_name_key("ldapSync.amGroup");
		asmGroup.setDescription_key("a--2925747e-11328450057--7dc8");	


		// The validator string is attached to the template category itself, along with the two
		// empty properties.
		Category templateCategory = new Category();
		templateCategory.setValidation_class("com.galrotor.management.common.configuration.validation.UniqueValueValidator?path=ldapReference&amp;ignoreCase=true");
		templateCategory.setInternal_name("template");
		templateCategory.setTemplate(true);
		templateCategory.setRemovable(false);
		templateCategory.addProperty(ldapReferenceMap);		
		templateCategory.addProperty(asmGroup);

		ldapReferenceToAsmGroup.addCategory(templateCategory);
		// End template reference entries

		// add the reference entries that already exist
		ArrayList ldapReferences = _configuration.getLdapReferenceToAmGroupMap();

		// One entry is created per reference; for each reference, getMappedGroupName is called
		// once.
		for (int i=0; i<ldapReferences.size(); i++){


			// add the entry for this reference
			ldapReferenceMap = new StringProperty();
			ldapReferenceMap.setInternal_name("ldapReference");
			ldapReferenceMap.setHidden(false);
			ldapReferenceMap.setRead_only(false);
			ldapReferenceMap.setAllow_blank(true);
			ldapReferenceMap.setDisplay_name_key("ldapSync.ldapReferenceMap");
			ldapReferenceMap.setDescription_key("a--2925747e-11328450057--7dc9");
			value = new ConfigurationValue();
			// The same reference string serves both as the stored value and as the lookup key for
			// the mapped groups.
			ldapReference = (String)ldapReferences.get(i);
			logger.debug("LDAP Reference: "+ldapReference);
			value.setString_value(ldapReference);
			ldapReferenceMap.addChildValue(value);


			asmGroup = new StringProperty();
			asmGroup.setInternal_name("amGroup");
			asmGroup.setHidden(false);
			asmGroup.setRead_only(false);
			asmGroup.setAllow_blank(true);
			asmGroup.setDisplay_name_key("ldapSync.amGroup");
			asmGroup.setDescription_key("a--2925747e-11328450057--7dc8");	
			value = new ConfigurationValue();

			ArrayList asmGroups = _configuration.getMappedGroupName(ldapReference);
			// The initial capacity of 50 is only a sizing hint; the buffer grows as needed.
			StringBuffer asmGroupsSb = new StringBuffer(50);
			// A semicolon is added after every element except the last. For example,
			// ["admins","users"] becomes "admins;users", ["x"] becomes "x", and an empty list
			// gives an empty string.
			for (int j=0; j<asmGroups.size(); j++){
				asmGroupsSb.append((String)asmGroups.get(j));
				if (j != asmGroups.size()-1){
					asmGroupsSb.append(";");
				}
			}
			logger.debug("ASM Mapped Group: "+asmGroupsSb);
			value.setString_value(asmGroupsSb.toString());
			asmGroup.addChildValue(value);


			Category category = new Category();
			// Numbered from 1, like the user-creation entries, but with a different name prefix.
			category.setInternal_name("LDAP_reference_to_am_group"+(i+1));
			category.addProperty(ldapReferenceMap);
			category.addProperty(asmGroup);
			category.setRemovable(true);

			ldapReferenceToAsmGroup.addCategory(category);

		}	

		return ldapReferenceToAsmGroup;		
	}

	/**
	 * Sets the shared field the same way the no-argument getLdapSynchronizationCategory does,
	 * without building anything.
	 */
	protected void loadConfigurationFile() throws Exception {
		_configuration =  LDAPConfigurationFactory.getInstance().create(1);
	}

	protected ILDAPConfiguration getConfiguration() {
		return _configuration;
	}

	/**
	 * Overwrites the one static field that every instance reads, so changes are visible to all
	 * callers.
	 */
	protected void setConfiguration(ILDAPConfiguration configuration) {
		_configuration = configuration;
	}

	/**
	 * Loads the config master from the home folder, builds the category from the given LDAP file
	 * and inserts it under the insertion path. Any failure from loading, building or inserting is
	 * thrown to the caller.
	 */
	public void migrateLdapConfigFile(String managerHomeDir, String ldapConfig) throws Exception{
		logger.trace("Entering migrateLdapConfigFile("+managerHomeDir+", "+ldapConfig+")...");
		File managerFolderFile = new File(managerHomeDir);
		File ldapConfigFile = new File(ldapConfig);
		// The config master is loaded before the category is built, so a bad home folder fails
		// before the LDAP file is read.
		IConfigMaster commander = ConfigMasterLoader.loadConfigMaster(managerFolderFile);
		logger.debug("Inserting the LdapSynchronization category in the database, insertion path: "+LdapMigrator.getInstance().getInsertionPath()+"...");
		String parentPath = LdapMigrator.getInstance().getInsertionPath();
		// A null order is passed to insert; how it places the category is up to the config master.
		Integer parentOrder = null;
		// Goes through the shared instance rather than this, and in doing so overwrites the static
		// configuration field.
		Category ldapSynchronizationCategory = LdapMigrator.getInstance().getLdapSynchronizationCategory(ldapConfigFile);
		commander.insert(parentPath, parentOrder, ldapSynchronizationCategory);
	}

	/**
	 * Only looks up the stored LDAP synchronization element by its full path and returns it;
	 * nothing is changed.
	 */
	public ConfigurationElement migrate7_2_2_to_7_2_3() throws Exception {
		logger.trace("Entering migrate7_2_2_to_7_2_3()...");
		// The named instance is obtained from ConfigMaster; the lookup result, possibly null, is
		// returned unchanged.
		ConfigMaster configMaster = ConfigMaster.getInstance("Affinium");
		return configMaster.getElementByPath(getPath());
	}

	/**
	 * Marks every non-template LDAP reference entry as removable.
	 * 
	 * @param suite the top element of the configuration data structure.
	 * 
	 * @throws Exception if a required configuration path is missing.
	 */
	public void migrateFrom722(Suite suite) throws Exception {
		logger.trace("Entering migrateFrom722()...");
		// Both paths must exist; the first one missing stops the method, so the second group of
		// entries is left unchanged if the first lookup fails.
		ConfigurationElement ldapReferencesElement = suite.getElementByPath("suite|security|ldapSynchronization|ldapReferencesForAmUserCreation");
		if (ldapReferencesElement == null){
			throw new Exception("No database entry for the path [suite|security|ldapSynchronization|ldapReferencesForAmUserCreation]!");
		}
		// get the list of references
		List elements = ldapReferencesElement.getChildElements();
		// Each child is cast to Category, so any other child type raises ClassCastException.
		Iterator iterator = elements.iterator();
		while (iterator.hasNext()){
			Category category = (Category)iterator.next();
			// Templates are skipped so that they stay non-removable, which keeps them present for
			// new entries.
			if (!category.isTemplate()){
				Map ldapReferenceMap = category.getChildMap();
				StringProperty ldapReferenceProp =(StringProperty)ldapReferenceMap.get("ldapReference");
				// The value is read only for the log message below; only the removable flag
				// changes.
				String ldapReference = ldapReferenceProp.getValue();
				// make the field removable
				category.setRemovable(true);
				logger.debug("Is the LDAP Reference for AM User creation ["+ldapReference+"]  removable now? "+category.isRemovable());
			}
		}


		// Checked only after every user-creation entry has been updated.
		ldapReferencesElement = suite.getElementByPath("suite|security|ldapSynchronization|ldapReferenceToAmGroupMap");
		if (ldapReferencesElement == null){
			throw new Exception("No database entry for the path [suite|security|ldapSynchronization|ldapReferenceToAmGroupMap]!");
		}

		// get the list of references
		logger.debug("Getting the list of references...");
		// Same walk as above, over the group-mapping entries.
		elements = ldapReferencesElement.getChildElements();
		iterator = elements.iterator();
		while (iterator.hasNext()){
			Category category = (Category)iterator.next();
			if (!category.isTemplate()){

				logger.debug("Get the map associated with this category...");
				Map ldapAMReferenceMap = category.getChildMap();
				StringProperty ldapReferenceProp =(StringProperty)ldapAMReferenceMap.get("ldapReference");
				// An entry without the reference property stops the walk, and any entries after it
				// are left as they were.
				if (ldapReferenceProp==null){
					throw new Exception("No database entry for the path [ldapReference]!");
				}
				String ldapReference = ldapReferenceProp.getValue();

				// make the field removable
				category.setRemovable(true);
				logger.debug("Is the category for AM group mapping ["+ldapReference+"]  removable now? "+category.isRemovable());
			}
		}



	}	
}
