package com.pridaria.auth.ldap;

import com.galrotor.management.configuration.Category;
import com.galrotor.management.configuration.ConfigurationElement;
import com.galrotor.management.configuration.IntegerProperty;
import com.galrotor.management.configuration.RadioProperty;
import com.galrotor.management.configuration.StringProperty;
import com.galrotor.management.configuration.local.ConfigMaster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * 
 * The Class LDAPConfigurationMaster.
 */
public class LDAPConfigurationMaster implements ILDAPConfiguration {

	/** The Constant LINE_SEPARATOR. */
	protected static final String LINE_SEPARATOR = "\n";

	/** The Constant CHANGE_ME. */
	public static final String CHANGE_ME = "[CHANGE ME]";

	/** The Constant TEMPLATE_INTERNAL_NAME. */
	public static final String TEMPLATE_INTERNAL_NAME = "template";

	/** The Constant SECURITY_PATH. */
	public static final String SECURITY_PATH = "suite" + "|"
			+ "security";

	/**
	 * This holds the last segment of SECURITY_PATH, which is "suite|security".
	 */
	public static final String SECURITY_PATH_NAME = "security";

	/** The Constant LDAP_PARTITION_PATH. */
	public static final String LDAP_PARTITION_PATH = SECURITY_PATH
			+ "|loginModes|LDAPPartitionLogin";

	/** The Constant LDAP_SYNCHRONIZATION_INTERNAL_NAME. */
	public static final String LDAP_SYNCHRONIZATION_INTERNAL_NAME = "ldapSynchronization";

	/** The Constant LDAP_SYNCHRONIZATION_PATH. */
	public static final String LDAP_SYNCHRONIZATION_PATH = SECURITY_PATH + "|"
			+ LDAP_SYNCHRONIZATION_INTERNAL_NAME;

	/** The Constant LDAP_PROPERTIES_INTERNAL_NAME. */
	public static final String LDAP_PROPERTIES_INTERNAL_NAME = "ldapProperties";

	/** The Constant LDAP_SYNC_ENABLED_INTERNAL_NAME. */
	public static final String LDAP_SYNC_ENABLED_INTERNAL_NAME = "ldapSyncEnabled";

	/** The Constant LDAP_SYNC_INTERVAL_INTERNAL_NAME. */
	public static final String LDAP_SYNC_INTERVAL_INTERNAL_NAME = "ldapSyncInterval";

	/** The Constant LDAP_SYNC_SCOPE_INTERNAL_NAME. */
	public static final String LDAP_SYNC_SCOPE_INTERNAL_NAME = "ldapSyncScope";

	/** The Constant LDAP_SYNC_DETAIL_SCOPE_INTERNAL_NAME. */
	public static final String LDAP_SYNC_DETAIL_SCOPE_INTERNAL_NAME = "ldapSyncDetailScope";

	/** The Constant LDAP_PROVIDER_URL_INTERNAL_NAME. */
	public static final String LDAP_PROVIDER_URL_INTERNAL_NAME = "ldapProviderUrl";

	/** The Constant LDAP_SSL_ENABLED_INTERNAL_NAME. */
	public static final String LDAP_SSL_ENABLED_INTERNAL_NAME = "ldapSslEnabled";

	/** The Constant LDAP_CONFIG_AM_GROUP_DELIMITER_INTERNAL_NAME. */
	public static final String LDAP_CONFIG_AM_GROUP_DELIMITER_INTERNAL_NAME = "ldapConfigAmGroupDelimiter";

	/** The Constant LDAP_REFERENCE_CONFIG_DELIMITER_INTERNAL_NAME. */
	public static final String LDAP_REFERENCE_CONFIG_DELIMITER_INTERNAL_NAME = "ldapReferenceConfigDelimiter";

	/** The Constant LDAP_DATASOURCE_IN_AM_INTERNAL_NAME. */
	public static final String LDAP_DATASOURCE_IN_AM_INTERNAL_NAME = "ldapDatasourceInAm";

	/** LDAP configuration property "AMLdapUser". */
	public static final String LDAP_ID_IN_AM_INTERNAL_NAME = "AM" + "LdapUser";

	/** The Constant LDAP_USE_ANONYMOUS_BIND_INTERNAL_NAME. */
	public static final String LDAP_USE_ANONYMOUS_BIND_INTERNAL_NAME = "ldapUseAnonymousBind";

	/** The Constant LDAP_LIBRARY_INTERNAL_NAME. */
	public static final String LDAP_LIBRARY_INTERNAL_NAME = "ldapLibrary";

	/** The Constant LDAP_USER_REF_ATTR_NAME_INTERNAL_NAME. */
	public static final String LDAP_USER_REF_ATTR_NAME_INTERNAL_NAME = "ldapUserRefAttrName";

	/** The Constant LDAP_LOGIN_INTERNAL_NAME. */
	public static final String LDAP_LOGIN_INTERNAL_NAME = "ldapLogin";

	/** The Constant LDAP_LAST_SYNC_INTERNAL_NAME. */
	public static final String LDAP_LAST_SYNC_INTERNAL_NAME = "ldapLastSync";

	/** The Constant LDAP_PROPERTIES_PATH. */
	public static final String LDAP_PROPERTIES_PATH = LDAP_SYNCHRONIZATION_PATH
			+ "|" + LDAP_PROPERTIES_INTERNAL_NAME;

	/** The Constant LDAP_SYNC_ENABLED_PATH. */
	protected static final String LDAP_SYNC_ENABLED_PATH = LDAP_PROPERTIES_PATH
			+ "|" + LDAP_SYNC_ENABLED_INTERNAL_NAME;

	/** The Constant LDAP_SYNC_INTERVAL_PATH. */
	protected static final String LDAP_SYNC_INTERVAL_PATH = LDAP_PROPERTIES_PATH
			+ "|" + LDAP_SYNC_INTERVAL_INTERNAL_NAME;

	/** The Constant LDAP_SYNC_SCOPE_PATH. */
	protected static final String LDAP_SYNC_SCOPE_PATH = LDAP_PROPERTIES_PATH
			+ "|" + LDAP_SYNC_SCOPE_INTERNAL_NAME;

	/**
	 * Paths are built by joining internal names with "|", so this one is
	 * "suite|security|ldapSynchronization|ldapProperties|ldapSyncDetailScope".
	 */
	protected static final String LDAP_SYNC_DETAIL_SCOPE_PATH = LDAP_PROPERTIES_PATH
			+ "|" + LDAP_SYNC_DETAIL_SCOPE_INTERNAL_NAME;

	/** The Constant LDAP_PROVIDER_URL_PATH. */
	protected static final String LDAP_PROVIDER_URL_PATH = LDAP_PROPERTIES_PATH
			+ "|" + LDAP_PROVIDER_URL_INTERNAL_NAME;

	/** The Constant LDAP_SSL_ENABLED_PATH. */
	public static final String LDAP_SSL_ENABLED_PATH = LDAP_PROPERTIES_PATH
			+ "|" + LDAP_SSL_ENABLED_INTERNAL_NAME;

	/** The Constant LDAP_CONFIG_AM_GROUP_DELIMITER_PATH. */
	public static final String LDAP_CONFIG_AM_GROUP_DELIMITER_PATH = LDAP_PROPERTIES_PATH
			+ "|" + LDAP_CONFIG_AM_GROUP_DELIMITER_INTERNAL_NAME;

	/** The Constant LDAP_REFERENCE_CONFIG_DELIMITER_PATH. */
	public static final String LDAP_REFERENCE_CONFIG_DELIMITER_PATH = LDAP_PROPERTIES_PATH
			+ "|" + LDAP_REFERENCE_CONFIG_DELIMITER_INTERNAL_NAME;

	/** The Constant LDAP_DATASOURCE_IN_AM_PATH. */
	public static final String LDAP_DATASOURCE_IN_AM_PATH = LDAP_PROPERTIES_PATH
			+ "|" + LDAP_DATASOURCE_IN_AM_INTERNAL_NAME;

	/** The Constant LDAP_ID_IN_AM_PATH. */
	public static final String LDAP_ID_IN_AM_PATH = LDAP_PROPERTIES_PATH + "|"
			+ LDAP_ID_IN_AM_INTERNAL_NAME;

	/** The Constant LDAP_USE_ANONYMOUS_BIND_PATH. */
	public static final String LDAP_USE_ANONYMOUS_BIND_PATH = LDAP_PROPERTIES_PATH
			+ "|" + LDAP_USE_ANONYMOUS_BIND_INTERNAL_NAME;

	/** The Constant LDAP_LIBRARY_PATH. */
	public static final String LDAP_LIBRARY_PATH = LDAP_PROPERTIES_PATH + "|"
			+ LDAP_LIBRARY_INTERNAL_NAME;

	/** The Constant LDAP_USER_REF_ATTR_NAME_PATH. */
	public static final String LDAP_USER_REF_ATTR_NAME_PATH = LDAP_PROPERTIES_PATH
			+ "|" + LDAP_USER_REF_ATTR_NAME_INTERNAL_NAME;

	/** The Constant LDAP_LOGIN_PATH. */
	public static final String LDAP_LOGIN_PATH = LDAP_PROPERTIES_PATH + "|"
			+ LDAP_LOGIN_INTERNAL_NAME;

	/** The Constant LDAP_LAST_SYNC_PATH. */
	public static final String LDAP_LAST_SYNC_PATH = LDAP_PROPERTIES_PATH + "|"
			+ LDAP_LAST_SYNC_INTERNAL_NAME;

	/** The Constant LDAP_REFERENCES_FOR_AM_USER_CREATION_INTERNAL_NAME. */
	public static final String LDAP_REFERENCES_FOR_AM_USER_CREATION_INTERNAL_NAME = "ldapReferencesForAmUserCreation";

	/** The Constant LDAP_REFERENCE_INTERNAL_NAME. */
	public static final String LDAP_REFERENCE_INTERNAL_NAME = "ldapReference";

	/** The Constant LDAP_REFERENCES_FOR_AM_USER_CREATION_PATH. */
	public static final String LDAP_REFERENCES_FOR_AM_USER_CREATION_PATH = LDAP_SYNCHRONIZATION_PATH
			+ "|" + LDAP_REFERENCES_FOR_AM_USER_CREATION_INTERNAL_NAME;

	/** The Constant LDAP_REFERENCES_PATH. */
	public static final String LDAP_REFERENCES_PATH = LDAP_REFERENCES_FOR_AM_USER_CREATION_PATH
			+ "|" + LDAP_REFERENCE_INTERNAL_NAME;

	/** The Constant USER_ATTRIBUTES_MAP_INTERNAL_NAME. */
	public static final String USER_ATTRIBUTES_MAP_INTERNAL_NAME = "userAttributesMap";

	/** The Constant USER_LOGIN_INTERNAL_NAME. */
	public static final String USER_LOGIN_INTERNAL_NAME = "userLogin";

	/** The Constant FIRST_NAME_INTERNAL_NAME. */
	public static final String FIRST_NAME_INTERNAL_NAME = "firstName";

	/** The Constant LAST_NAME_INTERNAL_NAME. */
	public static final String LAST_NAME_INTERNAL_NAME = "lastName";

	/** The Constant USER_TITLE_INTERNAL_NAME. */
	public static final String USER_TITLE_INTERNAL_NAME = "userTitle";

	/** The Constant DEPARTMENT_INTERNAL_NAME. */
	public static final String DEPARTMENT_INTERNAL_NAME = "department";

	/** The Constant ORGANIZATION_INTERNAL_NAME. */
	public static final String ORGANIZATION_INTERNAL_NAME = "organization";

	/** The Constant COUNTRY_INTERNAL_NAME. */
	public static final String COUNTRY_INTERNAL_NAME = "country";

	/** The Constant USER_EMAIL_INTERNAL_NAME. */
	public static final String USER_EMAIL_INTERNAL_NAME = "userEmail";

	/** The Constant ADDRESS1_INTERNAL_NAME. */
	public static final String ADDRESS1_INTERNAL_NAME = "address1";

	/** The Constant ADDRESS2_INTERNAL_NAME. */
	public static final String ADDRESS2_INTERNAL_NAME = "address2";

	/** The Constant PHONE1_INTERNAL_NAME. */
	public static final String PHONE1_INTERNAL_NAME = "phone1";

	/** The Constant PHONE2_INTERNAL_NAME. */
	public static final String PHONE2_INTERNAL_NAME = "phone2";

	/** The Constant PHONE3_INTERNAL_NAME. */
	public static final String PHONE3_INTERNAL_NAME = "phone3";

	/** The Constant ALTERNATE_LOGIN_INTERNAL_NAME. */
	public static final String ALTERNATE_LOGIN_INTERNAL_NAME = "alternateLogin";

	/** The Constant USER_ATTRIBUTES_MAP_PATH. */
	public static final String USER_ATTRIBUTES_MAP_PATH = LDAP_SYNCHRONIZATION_PATH
			+ "|" + USER_ATTRIBUTES_MAP_INTERNAL_NAME;

	/** The Constant USER_LOGIN_PATH. */
	public static final String USER_LOGIN_PATH = USER_ATTRIBUTES_MAP_PATH + "|"
			+ USER_LOGIN_INTERNAL_NAME;

	/** The Constant FIRST_NAME_PATH. */
	public static final String FIRST_NAME_PATH = USER_ATTRIBUTES_MAP_PATH + "|"
			+ FIRST_NAME_INTERNAL_NAME;

	/** The Constant LAST_NAME_PATH. */
	public static final String LAST_NAME_PATH = USER_ATTRIBUTES_MAP_PATH + "|"
			+ LAST_NAME_INTERNAL_NAME;

	/** The Constant USER_TITLE_PATH. */
	public static final String USER_TITLE_PATH = USER_ATTRIBUTES_MAP_PATH + "|"
			+ USER_TITLE_INTERNAL_NAME;

	/** The Constant DEPARTMENT_PATH. */
	public static final String DEPARTMENT_PATH = USER_ATTRIBUTES_MAP_PATH + "|"
			+ DEPARTMENT_INTERNAL_NAME;

	/** The Constant ORGANIZATION_PATH. */
	public static final String ORGANIZATION_PATH = USER_ATTRIBUTES_MAP_PATH
			+ "|" + ORGANIZATION_INTERNAL_NAME;

	/** The Constant COUNTRY_PATH. */
	public static final String COUNTRY_PATH = USER_ATTRIBUTES_MAP_PATH + "|"
			+ COUNTRY_INTERNAL_NAME;

	/** The Constant USER_EMAIL_PATH. */
	public static final String USER_EMAIL_PATH = USER_ATTRIBUTES_MAP_PATH + "|"
			+ USER_EMAIL_INTERNAL_NAME;

	/** The Constant ADDRESS1_PATH. */
	public static final String ADDRESS1_PATH = USER_ATTRIBUTES_MAP_PATH + "|"
			+ ADDRESS1_INTERNAL_NAME;

	/** The Constant ADDRESS2_PATH. */
	public static final String ADDRESS2_PATH = USER_ATTRIBUTES_MAP_PATH + "|"
			+ ADDRESS2_INTERNAL_NAME;

	/** The Constant PHONE1_PATH. */
	public static final String PHONE1_PATH = USER_ATTRIBUTES_MAP_PATH + "|"
			+ PHONE1_INTERNAL_NAME;

	/** The Constant PHONE2_PATH. */
	public static final String PHONE2_PATH = USER_ATTRIBUTES_MAP_PATH + "|"
			+ PHONE2_INTERNAL_NAME;

	/** The Constant PHONE3_PATH. */
	public static final String PHONE3_PATH = USER_ATTRIBUTES_MAP_PATH + "|"
			+ PHONE3_INTERNAL_NAME;

	/** The Constant ALTERNATE_LOGIN_PATH. */
	public static final String ALTERNATE_LOGIN_PATH = USER_ATTRIBUTES_MAP_PATH
			+ "|" + ALTERNATE_LOGIN_INTERNAL_NAME;

	/** The Constant LDAP_REFERENCE_TO_AM_GROUP_MAP_INTERNAL_NAME. */
	public static final String LDAP_REFERENCE_TO_AM_GROUP_MAP_INTERNAL_NAME = "ldapReferenceToAmGroupMap";

	/** The Constant LDAP_REFERENCE_TO_AM_GROUP_LDAP_REFERENCE_INTERNAL_NAME. */
	public static final String LDAP_REFERENCE_TO_AM_GROUP_LDAP_REFERENCE_INTERNAL_NAME = "ldapReference";

	/** The Constant LDAP_REFERENCE_TO_AM_GROUP_INTERNAL_NAME. */
	public static final String LDAP_REFERENCE_TO_AM_GROUP_INTERNAL_NAME = "amGroup";

	/** The Constant LDAP_REFERENCE_TO_AM_GROUP_MAP_PATH. */
	public static final String LDAP_REFERENCE_TO_AM_GROUP_MAP_PATH = LDAP_SYNCHRONIZATION_PATH
			+ "|" + LDAP_REFERENCE_TO_AM_GROUP_MAP_INTERNAL_NAME;

	/** The Constant LDAP_REFERENCE_TO_AM_GROUP_LDAP_REFERENCE_PATH. */
	public static final String LDAP_REFERENCE_TO_AM_GROUP_LDAP_REFERENCE_PATH = LDAP_REFERENCE_TO_AM_GROUP_MAP_PATH
			+ "|" + LDAP_REFERENCE_TO_AM_GROUP_LDAP_REFERENCE_INTERNAL_NAME;

	/** The Constant LDAP_REFERENCE_TO_AM_GROUP_PATH. */
	public static final String LDAP_REFERENCE_TO_AM_GROUP_PATH = LDAP_REFERENCE_TO_AM_GROUP_MAP_PATH
			+ "|" + LDAP_REFERENCE_TO_AM_GROUP_INTERNAL_NAME;

	/** The Constant logger. */
	private static final Logger logger = Logger
			.getLogger(LDAPConfigurationMaster.class);

	/**
	 * LDAP Configuration.
	 */
	protected static LDAPConfigurationMaster _ldapConfiguration = new LDAPConfigurationMaster();

	/** The _config master. */
	protected static ConfigMaster _configMaster = ConfigMaster
			.getInstance("Affinium");

	/**
	 * Private Constructor.
	 */
	private LDAPConfigurationMaster() {
		// There is exactly one instance, created when the class loads; getInstance returns that
		// shared object.
		logger.trace("Entering LDAPConfigurationMaster()...");
	}

	/**
	 * Retrieve the LDAP configuration.
	 * 
	 * @return the lDAP configuration
	 * @throws Exception
	 *             the exception
	 */
	public static LDAPConfigurationMaster getInstance() throws Exception {
		// Every call returns the same object; configuration is read from ConfigMaster on each
		// getter call, not cached here.
		logger.trace("Entering getInstance()...");
		// The instance is created eagerly, so this never returns null and never creates a new
		// object, even though it declares Exception.
		return _ldapConfiguration;
	}

	/**
	 * Checks if is sync enabled.
	 * 
	 * @return true, if is sync enabled
	 * @throws Exception
	 *             the exception
	 */
	public boolean isSyncEnabled() throws Exception {
		logger.trace("Entering isSyncEnabled()...");
		boolean syncEnabled = getBooleanValueByPath(LDAP_SYNC_ENABLED_PATH);
		logger.debug("Is sync enabled? " + syncEnabled);
		return syncEnabled;
	}

	/**
	 * Gets the sync interval.
	 * 
	 * @return the sync interval
	 * @throws Exception
	 *             the exception
	 */
	public int getSyncInterval() throws Exception {
		logger.trace("Entering getSyncInterval()...");
		int syncInterval = getIntValueByPath(LDAP_SYNC_INTERVAL_PATH);
		logger.debug("Sync interval: " + syncInterval);
		return syncInterval;
	}

	/**
	 * Gets the sync scope.
	 * 
	 * @return the sync scope
	 * @throws Exception
	 *             the exception
	 */
	public String getSyncScope() throws Exception {
		logger.trace("Entering getSyncScope()...");
		return getSyncScope(null);
	}

	/**
	 * Gets the sync scope.
	 * 
	 * @param defaultValue
	 *            the default value
	 * @return the sync scope
	 * @throws Exception
	 *             the exception
	 */
	public String getSyncScope(String defaultValue) throws Exception {
		logger.trace("Entering getSyncScope(" + defaultValue + ")...");
		String syncScope = getSelectedRadioValueByPath(LDAP_SYNC_SCOPE_PATH);
		// Only a null selection falls back to the default; an empty string is returned as is. A
		// missing entry still throws from the lookup above.
		if (syncScope == null) {
			syncScope = defaultValue;
		}
		return syncScope;
	}

	/**
	 * This reads LDAP_SYNC_DETAIL_SCOPE_PATH through getSyncDetailScope(null).
	 */
	public String getSyncDetailScope() throws Exception {
		logger.trace("Entering getSyncDetailScope()...");
		return getSyncDetailScope(null);
	}

	/**
	 * Like getSyncScope(String), a null selection falls back to the defaultValue.
	 */
	public String getSyncDetailScope(String defaultValue) throws Exception {
		logger.trace("Entering getSyncDetailScope(" + defaultValue + ")...");
		String syncScope = getSelectedRadioValueByPath(LDAP_SYNC_DETAIL_SCOPE_PATH);
		if (syncScope == null) {
			syncScope = defaultValue;
		}
		return syncScope;
	}

	/**
	 * Gets the ldap provider url.
	 * 
	 * @return the ldap provider url
	 * @throws Exception
	 *             the exception
	 */
	public String getLdapProviderUrl() throws Exception {
		logger.trace("Entering getLdapProviderUrl()...");
		String ldapProviderUrl = getStringValueByPath(LDAP_PROVIDER_URL_PATH);
		logger.debug("LDAP Provider URL: " + ldapProviderUrl);
		return ldapProviderUrl;
	}

	/**
	 * Checks if is sSL enabled.
	 * 
	 * @return true, if is sSL enabled
	 * @throws Exception
	 *             the exception
	 */
	public boolean isSSLEnabled() throws Exception {
		logger.trace("Entering isSSLEnabled()...");
		return getBooleanValueByPath(LDAP_SSL_ENABLED_PATH);
	}

	/**
	 * Gets the ldap config am group delimiter.
	 * 
	 * @return the ldap config am group delimiter
	 * @throws Exception
	 *             the exception
	 */
	public String getLdapConfigAmGroupDelimiter() throws Exception {
		logger.trace("Entering getLdapConfigAmGroupDelimiter()...");
		return getStringValueByPath(LDAP_CONFIG_AM_GROUP_DELIMITER_PATH);
	}

	/**
	 * Gets the ldap reference config delimiter.
	 * 
	 * @return the ldap reference config delimiter
	 * @throws Exception
	 *             the exception
	 */
	public String getLdapReferenceConfigDelimiter() throws Exception {
		logger.trace("Entering getLdapReferenceConfigDelimiter()...");
		return getStringValueByPath(LDAP_REFERENCE_CONFIG_DELIMITER_PATH);
	}

	/**
	 * Gets the ldap datasource in am.
	 * 
	 * @return the ldap datasource in am
	 * @throws Exception
	 *             the exception
	 */
	public String getLdapDatasourceInAm() throws Exception {
		logger.trace("Entering getLdapDatasourceInAm()...");
		String ldapDatasourceInAm = getStringValueByPath(LDAP_DATASOURCE_IN_AM_PATH);
		logger.debug("ldapDatasourceInAm: " + ldapDatasourceInAm);
		return ldapDatasourceInAm;
	}

	/**
	 * Gets the ldap id in am.
	 * 
	 * @return the ldap id in am
	 * @throws Exception
	 *             the exception
	 */
	public String getLdapIdInAm() throws Exception {
		logger.trace("Entering getLdapIdInAm()...");
		return getStringValueByPath(LDAP_ID_IN_AM_PATH);
	}

	/**
	 * Checks if is ldap use anonymous bind.
	 * 
	 * @return true, if is ldap use anonymous bind
	 * @throws Exception
	 *             the exception
	 */
	public boolean isLdapUseAnonymousBind() throws Exception {
		logger.trace("Entering isLdapUseAnonymousBind()...");
		boolean syncUseAnonymousBind = false;
		// Any failure reading the flag, including a missing entry, a non-radio element or a null
		// selection, is swallowed, so anonymous bind is reported as off rather than raising an
		// error.
		try {
			syncUseAnonymousBind = getBooleanValueByPath(LDAP_USE_ANONYMOUS_BIND_PATH);
		} catch (Exception e) {
			// the ldapUseAnonymousBind ldapProperties entry doesn't exist
		}
		return syncUseAnonymousBind;
	}

	/**
	 * Gets the ldap library.
	 * 
	 * @return the ldap library
	 * @throws Exception
	 *             the exception
	 */
	public String getLdapLibrary() throws Exception {
		logger.trace("Entering getLdapLibrary()...");
		String ldapLibrary = getStringValueByPath(LDAP_LIBRARY_PATH);
		logger.debug("Ldap library: " + ldapLibrary);
		return ldapLibrary;
	}

	/**
	 * Gets the ldap user reference attribute name.
	 * 
	 * @return the ldap user reference attribute name
	 * @throws Exception
	 *             the exception
	 */
	public String getLdapUserReferenceAttributeName() throws Exception {
		logger.trace("Entering getLdapUserReferenceAttributeName()...");
		return getStringValueByPath(LDAP_USER_REF_ATTR_NAME_PATH);
	}

	/**
	 * Gets the ldap references for am user creation.
	 * 
	 * @return the ldap references for user creation
	 * @throws Exception
	 *             the exception
	 */
	public ArrayList getLdapReferencesForAmUserCreation() throws Exception {
		logger.trace("Entering getLdapReferencesForAmUserCreation()...");
		ArrayList ldapReferences = new ArrayList();
		// A missing parent path is reported with an Exception rather than an empty list.
		ConfigurationElement ldapReferencesElement = _configMaster
				.getElementByPath(LDAP_REFERENCES_FOR_AM_USER_CREATION_PATH);
		if (ldapReferencesElement == null) {
			throw new Exception("No database entry for the path ["
					+ LDAP_REFERENCES_FOR_AM_USER_CREATION_PATH + "]!");
		}
		// The references come back in the order of the child elements; duplicates are kept, and a
		// category with no real entries gives an empty list.
		List elements = ldapReferencesElement.getChildElements();
		for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
			Category category = (Category) iterator.next();
			// Template categories are skipped so that only real entries are collected. Each
			// remaining category must have an "ldapReference" StringProperty child, or a
			// NullPointerException or ClassCastException is thrown.
			if (!category.isTemplate()) {
				Map ldapReferenceMap = category.getChildMap();
				StringProperty ldapReferenceProp = (StringProperty) ldapReferenceMap
						.get(LDAP_REFERENCE_INTERNAL_NAME);
				String ldapReference = ldapReferenceProp.getValue();
				logger.debug("LDAP Reference: " + ldapReference);
				ldapReferences.add(ldapReference);
			}
		}
		return ldapReferences;
	}

	/**
	 * Gets the user login.
	 * 
	 * @return the user login
	 * @throws Exception
	 *             the exception
	 */
	public String getUserLogin() throws Exception {
		logger.trace("Entering getUserLogin()...");
		return getStringValueByPath(USER_LOGIN_PATH);
	}

	/**
	 * Gets the first name.
	 * 
	 * @return the first name
	 * @throws Exception
	 *             the exception
	 */
	public String getFirstName() throws Exception {
		logger.trace("Entering getFirstName()...");
		return getStringValueByPath(FIRST_NAME_PATH);
	}

	/**
	 * Gets the first name.
	 * 
	 * @param defaultValue
	 *            the default value
	 * @return the first name
	 * @throws Exception
	 *             the exception
	 */
	public String getFirstName(String defaultValue) throws Exception {
		logger.trace("Entering getFirstName(" + defaultValue + ")...");
		String firstName = getStringValueByPath(FIRST_NAME_PATH);
		// Only a null value falls back to the default; an empty string is kept.
		firstName = firstName == null ? defaultValue : firstName;
		return firstName;
	}

	/**
	 * Gets the last name.
	 * 
	 * @return the last name
	 * @throws Exception
	 *             the exception
	 */
	public String getLastName() throws Exception {
		logger.trace("Entering getLastName()...");
		return getLastName(null);
	}

	/**
	 * Gets the last name.
	 * 
	 * @param defaultValue
	 *            the default value
	 * @return the last name
	 * @throws Exception
	 *             the exception
	 */
	public String getLastName(String defaultValue) throws Exception {
		logger.trace("Entering getLastName(" + defaultValue + ")...");
		String lastName = getStringValueByPath(LAST_NAME_PATH);
		lastName = lastName == null ? defaultValue : lastName;
		return lastName;
	}

	/**
	 * Gets the user title.
	 * 
	 * @return the user title
	 * @throws Exception
	 *             the exception
	 */
	public String getUserTitle() throws Exception {
		logger.trace("Entering getUserTitle()...");
		return getUserTitle(null);
	}

	/**
	 * Gets the user title.
	 * 
	 * @param defaultValue
	 *            the default value
	 * @return the user title
	 * @throws Exception
	 *             the exception
	 */
	public String getUserTitle(String defaultValue) throws Exception {
		logger.trace("Entering getUserTitle(" + defaultValue + ")...");
		String userTitle = getStringValueByPath(USER_TITLE_PATH);
		userTitle = userTitle == null ? defaultValue : userTitle;
		return userTitle;
	}

	/**
	 * Gets the department.
	 * 
	 * @return the department
	 * @throws Exception
	 *             the exception
	 */
	public String getDepartment() throws Exception {
		logger.trace("Entering getDepartment()...");
		return getDepartment(null);
	}

	/**
	 * Gets the department.
	 * 
	 * @param defaultValue
	 *            the default value
	 * @return the department
	 * @throws Exception
	 *             the exception
	 */
	public String getDepartment(String defaultValue) throws Exception {
		logger.trace("Entering getDepartment(" + defaultValue + ")...");
		String department = getStringValueByPath(DEPARTMENT_PATH);
		department = department == null ? defaultValue : department;
		return department;
	}

	/**
	 * Gets the organization.
	 * 
	 * @return the organization
	 * @throws Exception
	 *             the exception
	 */
	public String getOrganization() throws Exception {
		logger.trace("Entering getOrganization()...");
		return getOrganization(null);
	}

	/**
	 * Gets the organization.
	 * 
	 * @param defaultValue
	 *            the default value
	 * @return the organization
	 * @throws Exception
	 *             the exception
	 */
	public String getOrganization(String defaultValue) throws Exception {
		logger.trace("Entering getOrganization(" + defaultValue + ")...");
		String organization = getStringValueByPath(ORGANIZATION_PATH);
		organization = organization == null ? defaultValue : organization;
		return organization;
	}

	/**
	 * Gets the country.
	 * 
	 * @return the country
	 * @throws Exception
	 *             the exception
	 */
	public String getCountry() throws Exception {
		logger.trace("Entering getCountry()...");
		return getCountry(null);
	}

	/**
	 * Gets the country.
	 * 
	 * @param defaultValue
	 *            the default value
	 * @return the country
	 * @throws Exception
	 *             the exception
	 */
	public String getCountry(String defaultValue) throws Exception {
		logger.trace("Entering getCountry(" + defaultValue + ")...");
		String country = getStringValueByPath(COUNTRY_PATH);
		country = country == null ? defaultValue : country;
		return country;
	}

	/**
	 * Gets the user email.
	 * 
	 * @return the user email
	 * @throws Exception
	 *             the exception
	 */
	public String getUserEmail() throws Exception {
		logger.trace("Entering getUserEmail()...");
		return getUserEmail(null);
	}

	/**
	 * Gets the user email.
	 * 
	 * @param defaultValue
	 *            the default value
	 * @return the user email
	 * @throws Exception
	 *             the exception
	 */
	public String getUserEmail(String defaultValue) throws Exception {
		logger.trace("Entering getUserEmail(" + defaultValue + ")...");
		String userEmail = getStringValueByPath(USER_EMAIL_PATH);
		userEmail = userEmail == null ? defaultValue : userEmail;
		return userEmail;
	}

	/**
	 * Gets the address1.
	 * 
	 * @return the address1
	 * @throws Exception
	 *             the exception
	 */
	public String getAddress1() throws Exception {
		logger.trace("Entering getAddress1()...");
		return getAddress1(null);
	}

	/**
	 * Gets the address1.
	 * 
	 * @param defaultValue
	 *            the default value
	 * @return the address1
	 * @throws Exception
	 *             the exception
	 */
	public String getAddress1(String defaultValue) throws Exception {
		logger.trace("Entering getAddress1(" + defaultValue + ")...");
		String address1 = getStringValueByPath(ADDRESS1_PATH);
		address1 = address1 == null ? defaultValue : address1;
		return address1;
	}

	/**
	 * Gets the address2.
	 * 
	 * @return the address2
	 * @throws Exception
	 *             the exception
	 */
	public String getAddress2() throws Exception {
		logger.trace("Entering getAddress2()...");
		return getAddress2(null);
	}

	/**
	 * Gets the address2.
	 * 
	 * @param defaultValue
	 *            the default value
	 * @return the address2
	 * @throws Exception
	 *             the exception
	 */
	public String getAddress2(String defaultValue) throws Exception {
		// Unlike the other getters, this trace line leaves out the default value.
		logger.trace("Entering getAddress2()...");
		String address2 = getStringValueByPath(ADDRESS2_PATH);
		address2 = address2 == null ? defaultValue : address2;
		return address2;
	}

	/**
	 * Gets the phone1.
	 * 
	 * @return the phone1
	 * @throws Exception
	 *             the exception
	 */
	public String getPhone1() throws Exception {
		logger.trace("Entering getPhone1()...");
		return getPhone1(null);
	}

	/**
	 * Gets the phone1.
	 * 
	 * @param defaultValue
	 *            the default value
	 * @return the phone1
	 * @throws Exception
	 *             the exception
	 */
	public String getPhone1(String defaultValue) throws Exception {
		logger.trace("Entering getPhone1(" + defaultValue + ")...");
		String phone1 = getStringValueByPath(PHONE1_PATH);
		phone1 = phone1 == null ? defaultValue : phone1;
		return phone1;
	}

	/**
	 * Gets the phone2.
	 * 
	 * @return the phone2
	 * @throws Exception
	 *             the exception
	 */
	public String getPhone2() throws Exception {
		logger.trace("Entering getPhone2()...");
		return getPhone2(null);
	}

	/**
	 * Gets the phone2.
	 * 
	 * @param defaultValue
	 *            the default value
	 * @return the phone2
	 * @throws Exception
	 *             the exception
	 */
	public String getPhone2(String defaultValue) throws Exception {
		logger.trace("Entering getPhone2(" + defaultValue + ")...");
		String phone2 = getStringValueByPath(PHONE2_PATH);
		phone2 = phone2 == null ? defaultValue : phone2;
		return phone2;
	}

	/**
	 * Gets the phone3.
	 * 
	 * @return the phone3
	 * @throws Exception
	 *             the exception
	 */
	public String getPhone3() throws Exception {
		logger.trace("Entering getPhone3()...");
		return getPhone3(null);
	}

	/**
	 * Gets the phone3.
	 * 
	 * @param defaultValue
	 *            the default value
	 * @return the phone3
	 * @throws Exception
	 *             the exception
	 */
	public String getPhone3(String defaultValue) throws Exception {
		logger.trace("Entering getPhone3(" + defaultValue + ")...");
		String phone3 = getStringValueByPath(PHONE3_PATH);
		phone3 = phone3 == null ? defaultValue : phone3;
		return phone3;
	}

	/**
	 * Gets the alternate login.
	 * 
	 * @return the alternate login
	 * @throws Exception
	 *             the exception
	 */
	public String getAlternateLogin() throws Exception {
		logger.trace("Entering getAlternateLogin()...");
		return getAlternateLogin(null);
	}

	/**
	 * Gets the alternate login.
	 * 
	 * @param defaultValue
	 *            the default value
	 * @return the alternate login
	 * @throws Exception
	 *             the exception
	 */
	public String getAlternateLogin(String defaultValue) throws Exception {
		logger.trace("Entering getAlternateLogin(" + defaultValue + ")...");
		String alternateLogin = getStringValueByPath(ALTERNATE_LOGIN_PATH);
		alternateLogin = alternateLogin == null ? defaultValue : alternateLogin;
		return alternateLogin;
	}

	/**
	 * Gets the ldap references mapped to AM groups.
	 * 
	 * @return the ldap references mapped to AM groups
	 * @throws Exception
	 *             the exception
	 */
	public ArrayList getLdapReferenceToAmGroupMap() throws Exception {
		logger.trace("Entering getLdapReferenceToAmGroupMap()...");
		ArrayList ldapReferences = new ArrayList();
		ConfigurationElement ldapReferencesElement = _configMaster
				.getElementByPath(LDAP_REFERENCE_TO_AM_GROUP_MAP_PATH);
		if (ldapReferencesElement == null) {
			throw new Exception("No database entry for the path ["
					+ LDAP_REFERENCE_TO_AM_GROUP_MAP_PATH + "]!");
		}
		logger.debug("Getting the list of references...");
		List elements = ldapReferencesElement.getChildElements();
		for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
			Category category = (Category) iterator.next();
			// Template categories are skipped here as well, so the listing matches what
			// getMappedGroupName can resolve.
			if (!category.isTemplate()) {
				logger.debug("Get the map associated with this category...");
				Map ldapAMReferenceMap = category.getChildMap();
				StringProperty ldapReferenceProp = (StringProperty) ldapAMReferenceMap
						.get(LDAP_REFERENCE_TO_AM_GROUP_LDAP_REFERENCE_INTERNAL_NAME);
				// A category without an "ldapReference" child stops the whole listing with an
				// Exception naming only that child, not the full path.
				if (ldapReferenceProp == null) {
					throw new Exception("No database entry for the path ["
							+ LDAP_REFERENCE_TO_AM_GROUP_LDAP_REFERENCE_INTERNAL_NAME + "]!");
				}
				String ldapReference = ldapReferenceProp.getValue();
				logger.debug("LDAP Reference: " + ldapReference);
				ldapReferences.add(ldapReference);
			}
		}
		logger.debug("ldapReferences: " + ldapReferences);
		return ldapReferences;
	}

	/**
	 * Gets the mapped group names associated with a ldap reference.
	 * 
	 * @param ldapReference
	 *            the ldap reference
	 * @return the mapped group names, empty if not found
	 * @throws Exception
	 *             the exception
	 */
	@SuppressWarnings("unchecked")
	public ArrayList getMappedGroupName(String ldapReference) throws Exception {
		logger.trace("Entering getMappedGroupName(" + ldapReference + ")...");
		ArrayList amGroups = new ArrayList();
		// A missing map path throws rather than returning an empty list; an existing map with no
		// matching reference returns an empty list.
		ConfigurationElement ldapReferenceElement = _configMaster
				.getElementByPath(LDAP_REFERENCE_TO_AM_GROUP_MAP_PATH);
		if (ldapReferenceElement == null) {
			throw new Exception("No database entry for the path ["
					+ LDAP_REFERENCE_TO_AM_GROUP_MAP_PATH + "]!");
		}
		List elements = ldapReferenceElement.getChildElements();
		String amGroup = null;
		// Every non-template category is scanned and the loop never breaks, so when several
		// entries carry the same LDAP reference the group string of the last match wins. A null
		// ldapReference argument fails with a NullPointerException on the first non-template
		// entry.
		for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
			Category category = (Category) iterator.next();
			if (!category.isTemplate()) {
				Map ldapAMReferenceMap = category.getChildMap();
				StringProperty ldapReferenceProp = (StringProperty) ldapAMReferenceMap
						.get(LDAP_REFERENCE_TO_AM_GROUP_LDAP_REFERENCE_INTERNAL_NAME);
				// Unlike getLdapReferenceToAmGroupMap, a category without an "ldapReference" child
				// is not reported here; the null property fails with a NullPointerException
				// instead.
				String ldapRef = ldapReferenceProp.getValue();
				logger.debug("LDAP Reference: " + ldapRef);
				if (ldapReference.equals(ldapRef)) {
					StringProperty amGroupProperty = (StringProperty) ldapAMReferenceMap
							.get(LDAP_REFERENCE_TO_AM_GROUP_INTERNAL_NAME);
					amGroup = amGroupProperty.getValue();
					logger.debug("AM group: " + amGroup);
				}
			}
		}
		// No matching reference leaves amGroup null, and the caller gets an empty list rather than
		// an exception.
		if (amGroup != null) {
			// String is immutable and the result of trim() is discarded here, so amGroup keeps its
			// surrounding whitespace; each token is trimmed separately below, so "  admins , users
			// " still yields "admins" and "users".
			amGroup.trim();
			String delimiter = _ldapConfiguration
					.getLdapConfigAmGroupDelimiter();
			// The configured delimiter is a set of single characters, not a literal separator
			// string: with delimiter ";," the value "a;b,c" splits into three groups. Empty tokens
			// are skipped, so "a;;b" gives two groups and a value made only of delimiters gives an
			// empty list.
			StringTokenizer st = new StringTokenizer(amGroup, delimiter);
			while (st.hasMoreTokens()) {
				amGroups.add(st.nextToken().trim());
			}
		}
		return amGroups;
	}

	/**
	 * Gets the ldap login.
	 * 
	 * @return the ldap login
	 * @throws Exception
	 *             the exception
	 */
	public String getLdapLogin() throws Exception {
		logger.trace("Entering getLdapLogin()...");
		String ldapLogin = getStringValueByPath(LDAP_LOGIN_PATH);
		logger.debug("Ldap login: " + ldapLogin);
		return ldapLogin;
	}

	/**
	 * Gets the user attributes map.
	 * 
	 * @return the user attributes map
	 * @throws Exception
	 *             the exception
	 */
	public HashMap getUserAttributesMap() throws Exception {
		logger.trace("Entering getUserAttributesMap()...");
		HashMap userAttributesMap = new HashMap();
		// The keys here are fixed column-style names, separate from the configuration internal
		// names. Each value comes from the no-default getter, so it may be null, and a single
		// missing entry throws and no map is returned.
		userAttributesMap.put("user_login", getUserLogin());
		userAttributesMap.put("country", getCountry());
		userAttributesMap.put("department", getDepartment());
		userAttributesMap.put("first_name", getFirstName());
		userAttributesMap.put("last_name", getLastName());
		userAttributesMap.put("organization", getOrganization());
		userAttributesMap.put("user_email", getUserEmail());
		userAttributesMap.put("user_title", getUserTitle());
		userAttributesMap.put("alternate_login", getAlternateLogin());
		userAttributesMap.put("address1", getAddress1());
		userAttributesMap.put("address2", getAddress2());
		userAttributesMap.put("phone1", getPhone1());
		userAttributesMap.put("phone2", getPhone2());
		userAttributesMap.put("phone3", getPhone3());
		logger.debug("UserAttributesMap: " + userAttributesMap);
		return userAttributesMap;
	}

	/**
	 * Return the value of a field by its path.
	 * 
	 * @param path
	 *            the path of the entry in the database
	 * 
	 * @return the requested information
	 * @throws Exception
	 *             the exception
	 */
	protected String getStringValueByPath(String path) throws Exception {
		// All single-value getters share this lookup: a path with no configuration entry raises an
		// Exception naming the path, which the caller can tell apart from an entry whose value is
		// null.
		ConfigurationElement element = _configMaster.getElementByPath(path);
		if (element == null) {
			throw new Exception("No database entry for the path [" + path + "]!");
		}
		// The cast throws ClassCastException when the element at the path is not a StringProperty.
		// A non-null element stays non-null after the cast, so the null branch below is never
		// taken; a null value can only come from getValue().
		StringProperty stringProperty = (StringProperty) element;
		String stringValue;
		if (stringProperty != null) {
			stringValue = stringProperty.getValue();
		} else {
			stringValue = null;
		}
		return stringValue;
	}

	/**
	 * Return the value of a boolean by its path.
	 * 
	 * @param path
	 *            the path of the entry in the database
	 * 
	 * @return the requested information
	 * @throws Exception
	 *             the exception
	 */
	protected boolean getBooleanValueByPath(String path) throws Exception {
		ConfigurationElement element = _configMaster.getElementByPath(path);
		if (element == null) {
			throw new Exception("No database entry for the path [" + path + "]!");
		}
		// The element at the path must be a RadioProperty, or the cast throws ClassCastException.
		RadioProperty booleanProperty = (RadioProperty) element;
		String selectedValue = booleanProperty.getSelectedValue();
		boolean boolValue;
		// Only a value that reads "true" after trimming and ignoring case counts as enabled; "TRUE
		// " is true, while "yes", "1" or any other value is false. A null selected value throws a
		// NullPointerException instead of reading as false.
		if (selectedValue.trim().toLowerCase().equals("true")) {
			boolValue = true;
		} else {
			boolValue = false;
		}
		return boolValue;
	}

	/**
	 * Return the selected radio value.
	 * 
	 * @param path
	 *            the path of the entry in the database
	 * 
	 * @return the requested information
	 * @throws Exception
	 *             the exception
	 */
	protected String getSelectedRadioValueByPath(String path) throws Exception {
		ConfigurationElement element = _configMaster.getElementByPath(path);
		if (element == null) {
			throw new Exception("No database entry for the path [" + path + "]!");
		}
		// The element must be a RadioProperty. A null selected value is returned as is, and
		// getSyncScope(String) relies on that to apply its default.
		RadioProperty radioProperty = (RadioProperty) element;
		return radioProperty.getSelectedValue();
	}

	/**
	 * Return the value of an int field by its path.
	 * 
	 * @param path
	 *            the path of the entry in the database
	 * 
	 * @return the requested information
	 * @throws Exception
	 *             the exception
	 */
	protected int getIntValueByPath(String path) throws Exception {
		ConfigurationElement element = _configMaster.getElementByPath(path);
		if (element == null) {
			throw new Exception("No database entry for the path [" + path + "]!");
		}
		// The element must be an IntegerProperty, whose value is read as a string and converted
		// below.
		IntegerProperty integerProperty = (IntegerProperty) element;
		String stringValue = integerProperty.getValue();
		// The stored value must be a plain decimal integer; a blank, padded or non-numeric value
		// throws NumberFormatException, and a null value also fails, so getSyncInterval has no
		// default.
		return new Integer(stringValue).intValue();
	}

	/**
	 * To string.
	 * 
	 * @return the string
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		logger.trace("Entering toString()...");
		StringBuffer infoSb = null;
		// All lookups run inside one try, so the first failure stops the text at that point; the
		// partial text is still returned and the error is only logged.
		try {
			infoSb = new StringBuffer(30);
			infoSb.append("LDAPConfigurationMaster: ")
					.append(LINE_SEPARATOR)
					.append("LDAP Properties: ")
					.append(LINE_SEPARATOR)
					.append("\tIs sync enabled?:                   ")
					.append(_ldapConfiguration.isSyncEnabled())
					.append(LINE_SEPARATOR)
					.append("\tSync interval:                      ")
					.append(_ldapConfiguration.getSyncInterval())
					.append(LINE_SEPARATOR)
					.append("\tSync scope:                         ")
					.append(_ldapConfiguration.getSyncScope())
					.append(LINE_SEPARATOR)
					.append("\tSync Detail scope:                  ")
					.append(_ldapConfiguration.getSyncDetailScope())
					.append(LINE_SEPARATOR)
					.append("\tLDAP Config AM Group delimiter:     ")
					.append(_ldapConfiguration
							.getLdapConfigAmGroupDelimiter())
					.append(LINE_SEPARATOR)
					.append("\tLDAP Reference Config delimiter:    ")
					.append(_ldapConfiguration
							.getLdapReferenceConfigDelimiter())
					.append(LINE_SEPARATOR)
					.append("\tLDAP User reference attribute name: ")
					.append(_ldapConfiguration
							.getLdapUserReferenceAttributeName())
					.append(LINE_SEPARATOR)
					.append("\tLDAP Library:                       ")
					.append(_ldapConfiguration.getLdapLibrary())
					.append(LINE_SEPARATOR)
					.append("LDAP References for AM User Creation: ")
					.append(LINE_SEPARATOR)
					.append("\tLDAP References: ")
					.append(_ldapConfiguration
							.getLdapReferencesForAmUserCreation())
					.append(LINE_SEPARATOR)
					.append("User Attributes map: ")
					.append(LINE_SEPARATOR)
					.append("\tUser Login:      ")
					.append(_ldapConfiguration.getUserLogin())
					.append(LINE_SEPARATOR).append("\tFirst Name:      ")
					.append(_ldapConfiguration.getFirstName())
					.append(LINE_SEPARATOR).append("\tLast Name:       ")
					.append(_ldapConfiguration.getLastName())
					.append(LINE_SEPARATOR).append("\tUser Title:      ")
					.append(_ldapConfiguration.getUserTitle())
					.append(LINE_SEPARATOR).append("\tDepartment:      ")
					.append(_ldapConfiguration.getDepartment())
					.append(LINE_SEPARATOR).append("\tOrganization:    ")
					.append(_ldapConfiguration.getOrganization())
					.append(LINE_SEPARATOR).append("\tCountry:         ")
					.append(_ldapConfiguration.getCountry())
					.append(LINE_SEPARATOR).append("\tUser email:      ")
					.append(_ldapConfiguration.getUserEmail())
					.append(LINE_SEPARATOR).append("\tAddress1:        ")
					.append(_ldapConfiguration.getAddress1())
					.append(LINE_SEPARATOR).append("\tAddress2:        ")
					.append(_ldapConfiguration.getAddress2())
					.append(LINE_SEPARATOR).append("\tPhone1:          ")
					.append(_ldapConfiguration.getPhone1())
					.append(LINE_SEPARATOR).append("\tPhone2:          ")
					.append(_ldapConfiguration.getPhone2())
					.append(LINE_SEPARATOR).append("\tPhone3:          ")
					.append(_ldapConfiguration.getPhone3())
					.append(LINE_SEPARATOR).append("\tAlternate login: ")
					.append(_ldapConfiguration.getAlternateLogin())
					.append(LINE_SEPARATOR)
					.append("LDAP Reference to AM Group: ").append(LINE_SEPARATOR);
			ArrayList ldapReferences = _ldapConfiguration
					.getLdapReferenceToAmGroupMap();
			// Each reference is looked up again through getMappedGroupName, which rescans the
			// whole map, so building this text reads the configuration once per reference.
			for (int i = 0; i < ldapReferences.size(); i++) {
				infoSb.append("\tLDAP Reference[" + i + "]:  ")
						.append(ldapReferences.get(i)).append(LINE_SEPARATOR)
						.append("\tAM group[" + i + "]      : ")
						.append(_ldapConfiguration
								.getMappedGroupName((String) ldapReferences
										.get(i))).append(LINE_SEPARATOR)
						.append(LINE_SEPARATOR);
			}
		} catch (Exception e) {
			logger.error("Couldn't build the StringBuffer for the toString()!",
					e);
		}
		// infoSb is set on the first line of the try, before any lookup, so it is not null here
		// even when a lookup throws.
		return infoSb.toString();
	}

	/**
	 * Checks if is synchronization category exist.
	 * 
	 * @return true, if is synchronization category exist
	 * @throws Exception
	 *             the exception
	 */
	public boolean isSynchronizationCategoryExist() throws Exception {
		boolean synchronizationCategoryExist = false;
		ConfigurationElement syncCategoryElement = _configMaster
				.getElementByPath(LDAP_SYNCHRONIZATION_PATH);
		// This only tests that the category exists; it says nothing about whether its child
		// properties are present.
		if (syncCategoryElement == null) {
			synchronizationCategoryExist = false;
		} else {
			synchronizationCategoryExist = true;
		}
		return synchronizationCategoryExist;
	}

}
