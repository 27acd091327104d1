/*
 * Reads and writes the LDAP synchronization settings kept in a hierarchical configuration store,
 * where each setting is addressed by a pipe-separated path built from category and property names.
 * Callers get one shared instance through getInstance, which pulls the bean from a Spring
 * application context that setApplicationContext has stored statically; the private constructor
 * fills the static configuration manager that every lookup goes through. Scalar settings are read
 * by four helpers that fetch an element by path, cast it to the expected property type and convert
 * its value, throwing when the path has no entry. Multi-entry categories, such as references for
 * user creation and reference-to-group mappings, are walked child by child with template
 * categories skipped. Bind principal and password come from a database access record looked up by
 * a configured user and datasource, and the anonymous-bind flag lets those lookups come back
 * empty.
 */
package com.galrotor.manager.ldap;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.Category;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.IntegerProperty;
import com.galrotor.manager.configuration.datamodel.RadioProperty;
import com.galrotor.manager.configuration.datamodel.Section;
import com.galrotor.manager.configuration.datamodel.StringProperty;
import com.galrotor.manager.configuration.datamodel.TimeProperty;
import com.galrotor.manager.security.DbAccessManager;
import com.galrotor.manager.web.auth.data.USMDBAccess;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Implements ILDAPConfiguration on top of the configuration store, and ApplicationContextAware so
 * that Spring passes in the context. Every field that carries state is static, so all instances
 * share one configuration manager, one application context and one cached ILDAPConfiguration. A
 * change made through any setter or by constructing a new instance is seen by every caller.
 */
public class LDAPConfigurationMaster implements ILDAPConfiguration, ApplicationContextAware {

    /**
     * Bean id that getInstance asks the application context for; it has to match the id of the
     * bean definition or getInstance logs an error and returns null.
     */
    protected static final String LDAP_CONFIGURATION_MASTER_BEAN = "LDAPConfigurationMaster";
    /**
     * A fixed "\n" whatever the platform, used by toString and by the getInstance error message,
     * so the text has the same line breaks on every operating system.
     */
    protected static final String LINE_SEPARATOR = "\n";
    public static final String CHANGE_ME = "[CHANGE ME]";

    // properties of the LDAP Partition login
    public static final String LDAP_PARTITION_PATH = "Affinium|suite|security|loginModes|LDAPPartitionLogin";

    // properties of the LDAP Synchronization category
    public static final String LDAP_SYNCHRONIZATION_INTERNAL_NAME = "ldapSynchronization";
    /**
     * Paths are category names joined with '|'; this one evaluates to
     * "Affinium|suite|security|ldapSynchronization" and is the root for the properties, user
     * attribute map, reference and group-map categories below.
     */
    public static final String LDAP_SYNCHRONIZATION_PATH = "Affinium|suite|security|" + LDAP_SYNCHRONIZATION_INTERNAL_NAME;

    // LDAP Properties
    // LDAP Sync properties
    public static final String LDAP_PROPERTIES_INTERNAL_NAME = "ldapProperties";
    /**
     * Each *_INTERNAL_NAME in this group is a leaf name that is appended to LDAP_PROPERTIES_PATH
     * to form the matching *_PATH constant further down.
     */
    public static final String LDAP_SYNC_ENABLED_INTERNAL_NAME = "ldapSyncEnabled";
    public static final String LDAP_SYNC_DELAY_INTERNAL_NAME = "ldapSyncDelay";
    public static final String LDAP_SYNC_INTERVAL_INTERNAL_NAME = "ldapSyncInterval";
    public static final String LDAP_SYNC_SCOPE_INTERNAL_NAME = "ldapSyncScope";
    public static final String LDAP_SYNC_DETAIL_SCOPE_INTERNAL_NAME = "ldapSyncDetailScope";

    // all other properties
    public static final String LDAP_PROVIDER_URL_INTERNAL_NAME = "ldapProviderUrl";
    public static final String LDAP_SSL_ENABLED_INTERNAL_NAME = "ldapSslEnabled";
    public static final String LDAP_CONFIG_AM_GROUP_DELIMITER_INTERNAL_NAME = "ldapConfigAmGroupDelimiter";
    public static final String LDAP_REFERENCE_CONFIG_DELIMITER_INTERNAL_NAME = "ldapReferenceConfigDelimiter";
    public static final String LDAP_DATASOURCE_IN_AM_INTERNAL_NAME = "ldapDatasourceInAm";

    /**
     * Leaf name "AMLdapUser" under ldapProperties; getLdapIdInAm reads it, and the principal and
     * credential lookups use its value as the user key for the database access record.
     */
    public static final String LDAP_ID_IN_AM_INTERNAL_NAME = "AMLdapUser";
    public static final String LDAP_USE_ANONYMOUS_BIND_INTERNAL_NAME = "ldapUseAnonymousBind";
    public static final String LDAP_LIBRARY_INTERNAL_NAME = "ldapLibrary";
    public static final String LDAP_USER_REF_ATTR_NAME_INTERNAL_NAME = "ldapUserRefAttrName";
    public static final String LDAP_LOGIN_INTERNAL_NAME = "ldapLogin";
    public static final String LDAP_LAST_SYNC_INTERNAL_NAME = "ldapLastSync";
    public static final String LDAP_LAST_SYNC_START_INTERNAL_NAME = "ldapLastSyncStart";  
    public static final String LDAP_SYNC_TIMEOUT_INTERNAL_NAME = "ldapSyncTimeout";  
    public static final String LDAP_ROBUST_INTERVAL_SYNC_ENABLED_INTERNAL_NAME = "ldapRobustIntervalSyncEnabled";  
    /**
     * getLdapUserSearchFilter passes this name to the store as the complete lookup path, with no
     * category prefix joined in front of it.
     */
    public static final String LDAP_USER_SEARCH_FILTER = "unica.ldap.userSearchFilter"; 

    // properties of the UserAttributesMap in the LDAP Properties category
    public static final String LDAP_USER_LOGIN_INTERNAL_NAME = "userLogin";
    /**
     * These LDAP_USER_* names are what getUserAttributesMap compares property names against,
     * ignoring case; the group with the same values further down (USER_LOGIN_INTERNAL_NAME and so
     * on) is used only to build the attribute paths.
     */
    public static final String LDAP_USER_FIRST_NAME_INTERNAL_NAME = "firstName";
    public static final String LDAP_USER_LAST_NAME_INTERNAL_NAME = "lastName";
    public static final String LDAP_USER_TITLE_INTERNAL_NAME = "userTitle";
    public static final String LDAP_USER_DEPARTMENT_INTERNAL_NAME = "department";
    public static final String LDAP_USER_ORGANIZATION_INTERNAL_NAME = "organization";
    public static final String LDAP_USER_COUNTRY_INTERNAL_NAME = "country";
    public static final String LDAP_USER_EMAIL_INTERNAL_NAME = "userEmail";
    public static final String LDAP_USER_ADDRESS1_INTERNAL_NAME = "address1";
    public static final String LDAP_USER_ADDRESS2_INTERNAL_NAME = "address2";
    public static final String LDAP_USER_PHONE1_INTERNAL_NAME = "phone1";
    public static final String LDAP_USER_PHONE2_INTERNAL_NAME = "phone2";
    public static final String LDAP_USER_PHONE3_INTERNAL_NAME = "phone3";
    public static final String LDAP_USER_ALTERNATE_LOGIN_INTERNAL_NAME = "alternateLogin";

    // paths of the LDAP Properties category
    public static final String LDAP_PROPERTIES_PATH = LDAP_SYNCHRONIZATION_PATH + "|"
            + LDAP_PROPERTIES_INTERNAL_NAME;

    // LDAP Property paths
    protected static final String LDAP_SYNC_ENABLED_PATH = LDAP_PROPERTIES_PATH + "|" + LDAP_SYNC_ENABLED_INTERNAL_NAME;
    /**
     * Evaluates to "Affinium|suite|security|ldapSynchronization|ldapProperties|ldapSyncDelay";
     * every *_PATH in this block follows the same pattern of LDAP_PROPERTIES_PATH, a '|' and the
     * leaf name.
     */
    protected static final String LDAP_SYNC_DELAY_PATH = LDAP_PROPERTIES_PATH + "|" + LDAP_SYNC_DELAY_INTERNAL_NAME;
    protected static final String LDAP_SYNC_INTERVAL_PATH = LDAP_PROPERTIES_PATH + "|" + LDAP_SYNC_INTERVAL_INTERNAL_NAME;
    protected static final String LDAP_SYNC_SCOPE_PATH = LDAP_PROPERTIES_PATH + "|" + LDAP_SYNC_SCOPE_INTERNAL_NAME;
    protected static final String LDAP_SYNC_DETAIL_SCOPE_PATH = LDAP_PROPERTIES_PATH + "|"
            + LDAP_SYNC_DETAIL_SCOPE_INTERNAL_NAME;
    /**
     * Provider URL path, read as a StringProperty by getLdapProviderUrl.
     */
    protected static final String LDAP_PROVIDER_URL_PATH = LDAP_PROPERTIES_PATH + "|" + LDAP_PROVIDER_URL_INTERNAL_NAME;
    public static final String LDAP_SSL_ENABLED_PATH = LDAP_PROPERTIES_PATH + "|" + LDAP_SSL_ENABLED_INTERNAL_NAME;
    public static final String LDAP_CONFIG_AM_GROUP_DELIMITER_PATH = LDAP_PROPERTIES_PATH + "|"
            + LDAP_CONFIG_AM_GROUP_DELIMITER_INTERNAL_NAME;
    public static final String LDAP_REFERENCE_CONFIG_DELIMITER_PATH = LDAP_PROPERTIES_PATH + "|"
            + LDAP_REFERENCE_CONFIG_DELIMITER_INTERNAL_NAME;
    public static final String LDAP_DATASOURCE_IN_AM_PATH = LDAP_PROPERTIES_PATH + "|"
            + LDAP_DATASOURCE_IN_AM_INTERNAL_NAME;
    /**
     * Unlike the ldapProperties paths, these two are full literal paths under the
     * LDAPPartitionLogin login mode; getWILLoginDatasource and getWILLoginUser read them, and they
     * feed the WIL principal and credential lookups.
     */
    public static final String WIL_LDAP_DATASOURCE = "Affinium|suite|security|loginModes|LDAPPartitionLogin|unica.ldap.datasource";
    public static final String WIL_LDAP_DATASOURCE_USER = "Affinium|suite|security|loginModes|LDAPPartitionLogin|unica.ldap.AMSLdapUser";
    /**
     * Path of the AMLdapUser leaf; together with LDAP_DATASOURCE_IN_AM_PATH it supplies the user
     * and datasource pair for the DbAccessManager lookup.
     */
    public static final String LDAP_ID_IN_AM_PATH = LDAP_PROPERTIES_PATH + "|" + LDAP_ID_IN_AM_INTERNAL_NAME;
    public static final String LDAP_USE_ANONYMOUS_BIND_PATH = LDAP_PROPERTIES_PATH + "|"
            + LDAP_USE_ANONYMOUS_BIND_INTERNAL_NAME;
    public static final String LDAP_LIBRARY_PATH = LDAP_PROPERTIES_PATH + "|" + LDAP_LIBRARY_INTERNAL_NAME;
    public static final String LDAP_USER_REF_ATTR_NAME_PATH = LDAP_PROPERTIES_PATH + "|"
            + LDAP_USER_REF_ATTR_NAME_INTERNAL_NAME;
    public static final String LDAP_LOGIN_PATH = LDAP_PROPERTIES_PATH + "|" + LDAP_LOGIN_INTERNAL_NAME;
    /**
     * Last-sync and last-sync-start are stored as TimeProperty elements; the get and set methods
     * for them cast the looked-up element to TimeProperty.
     */
    public static final String LDAP_LAST_SYNC_PATH = LDAP_PROPERTIES_PATH + "|" + LDAP_LAST_SYNC_INTERNAL_NAME;
    public static final String LDAP_LAST_SYNC_START_PATH = LDAP_PROPERTIES_PATH + "|" + LDAP_LAST_SYNC_START_INTERNAL_NAME;
    /**
     * Timeout path, read as an IntegerProperty and converted with Integer.valueOf by
     * getLdapSyncTimeout.
     */
    public static final String LDAP_SYNC_TIMEOUT_PATH = LDAP_PROPERTIES_PATH + "|" + LDAP_SYNC_TIMEOUT_INTERNAL_NAME;
    /**
     * Path of the robust-interval flag; isRobustIntervalSyncEnabled reads it inside a try, so a
     * missing entry there turns into false instead of an exception.
     */
    public static final String LDAP_ROBUST_INTERVAL_SYNC_ENABLED_PATH = LDAP_PROPERTIES_PATH + "|" + LDAP_ROBUST_INTERVAL_SYNC_ENABLED_INTERNAL_NAME;
    

    // properties of the LDAP reference for Affinium User Creation category
    public static final String LDAP_REFERENCES_FOR_AM_USER_CREATION_INTERNAL_NAME = "ldapReferencesForAmUserCreation";
    /**
     * Name of the StringProperty inside each child category of ldapReferencesForAmUserCreation;
     * getLdapReferencesForAmUserCreation looks it up in each child's map.
     */
    public static final String LDAP_REFERENCE_INTERNAL_NAME = "ldapReference";

    // paths to the LDAP references for Affinium User Creation category
    public static final String LDAP_REFERENCES_FOR_AM_USER_CREATION_PATH = LDAP_SYNCHRONIZATION_PATH + "|"
            + LDAP_REFERENCES_FOR_AM_USER_CREATION_INTERNAL_NAME;
    /**
     * Evaluates to
     * "Affinium|suite|security|ldapSynchronization|ldapReferencesForAmUserCreation|ldapReference",
     * one level below the category that holds the reference children.
     */
    public static final String LDAP_REFERENCES_PATH = LDAP_REFERENCES_FOR_AM_USER_CREATION_PATH + "|"
            + LDAP_REFERENCE_INTERNAL_NAME;

    //flag to enable base dn searching through the synchronization.
    public static final String LDAP_BASE_DN_SYNC_SEARCH_ENABLED_PROPERTY = "ldapBaseDNSyncSearchEnabled";
    /**
     * Evaluates to
     * "Affinium|suite|security|ldapSynchronization|ldapProperties|ldapBaseDNSyncSearchEnabled", so
     * the flag sits beside the other ldapProperties settings.
     */
    public static final String LDAP_BASEDN_SEARCH_ENABLED_PATH = LDAP_PROPERTIES_PATH + "|"
            + LDAP_BASE_DN_SYNC_SEARCH_ENABLED_PROPERTY;

    // properties of the User Attributes Map category
    public static final String USER_ATTRIBUTES_MAP_INTERNAL_NAME = "userAttributesMap";
    public static final String USER_LOGIN_INTERNAL_NAME = "userLogin";
    public static final String FIRST_NAME_INTERNAL_NAME = "firstName";
    public static final String LAST_NAME_INTERNAL_NAME = "lastName";
    public static final String USER_TITLE_INTERNAL_NAME = "userTitle";
    public static final String DEPARTMENT_INTERNAL_NAME = "department";
    public static final String ORGANIZATION_INTERNAL_NAME = "organization";
    public static final String COUNTRY_INTERNAL_NAME = "country";
    public static final String USER_EMAIL_INTERNAL_NAME = "userEmail";
    public static final String ADDRESS1_INTERNAL_NAME = "address1";
    public static final String ADDRESS2_INTERNAL_NAME = "address2";
    public static final String PHONE1_INTERNAL_NAME = "phone1";
    public static final String PHONE2_INTERNAL_NAME = "phone2";
    public static final String PHONE3_INTERNAL_NAME = "phone3";
    public static final String ALTERNATE_LOGIN_INTERNAL_NAME = "alternateLogin";

    // paths of the User Attributes Map category
    public static final String USER_ATTRIBUTES_MAP_PATH = LDAP_SYNCHRONIZATION_PATH + "|"
            + USER_ATTRIBUTES_MAP_INTERNAL_NAME;
    /**
     * Evaluates to "Affinium|suite|security|ldapSynchronization|userAttributesMap|userLogin"; each
     * attribute path below is built the same way and read by the matching getX(String) method.
     */
    public static final String USER_LOGIN_PATH = USER_ATTRIBUTES_MAP_PATH + "|" + USER_LOGIN_INTERNAL_NAME;
    public static final String FIRST_NAME_PATH = USER_ATTRIBUTES_MAP_PATH + "|" + FIRST_NAME_INTERNAL_NAME;
    public static final String LAST_NAME_PATH = USER_ATTRIBUTES_MAP_PATH + "|" + LAST_NAME_INTERNAL_NAME;
    public static final String USER_TITLE_PATH = USER_ATTRIBUTES_MAP_PATH + "|" + USER_TITLE_INTERNAL_NAME;
    public static final String DEPARTMENT_PATH = USER_ATTRIBUTES_MAP_PATH + "|" + DEPARTMENT_INTERNAL_NAME;
    public static final String ORGANIZATION_PATH = USER_ATTRIBUTES_MAP_PATH + "|" + ORGANIZATION_INTERNAL_NAME;
    public static final String COUNTRY_PATH = USER_ATTRIBUTES_MAP_PATH + "|" + COUNTRY_INTERNAL_NAME;
    public static final String USER_EMAIL_PATH = USER_ATTRIBUTES_MAP_PATH + "|" + USER_EMAIL_INTERNAL_NAME;
    public static final String ADDRESS1_PATH = USER_ATTRIBUTES_MAP_PATH + "|" + ADDRESS1_INTERNAL_NAME;
    public static final String ADDRESS2_PATH = USER_ATTRIBUTES_MAP_PATH + "|" + ADDRESS2_INTERNAL_NAME;
    public static final String PHONE1_PATH = USER_ATTRIBUTES_MAP_PATH + "|" + PHONE1_INTERNAL_NAME;
    public static final String PHONE2_PATH = USER_ATTRIBUTES_MAP_PATH + "|" + PHONE2_INTERNAL_NAME;
    public static final String PHONE3_PATH = USER_ATTRIBUTES_MAP_PATH + "|" + PHONE3_INTERNAL_NAME;
    public static final String ALTERNATE_LOGIN_PATH = USER_ATTRIBUTES_MAP_PATH + "|" + ALTERNATE_LOGIN_INTERNAL_NAME;

    // properties of the LDAP Reference to AM Group
    public static final String LDAP_REFERENCE_TO_AM_GROUP_MAP_INTERNAL_NAME = "ldapReferenceToAmGroupMap";
    /**
     * Also "ldapReference", but this one is looked up inside each child category of
     * ldapReferenceToAmGroupMap, where it sits beside an "amGroup" property in the same child.
     */
    public static final String LDAP_REFERENCE_TO_AM_GROUP_LDAP_REFERENCE_INTERNAL_NAME = "ldapReference";
    public static final String LDAP_REFERENCE_TO_AM_GROUP_INTERNAL_NAME = "amGroup";

    /**
     * Parent category that getLdapReferencesToAmGroupMap, getMappedGroupName and
     * getLdapReferenceGroupMap load as a hierarchy before walking its children.
     */
    public static final String LDAP_REFERENCE_TO_AM_GROUP_MAP_PATH = LDAP_SYNCHRONIZATION_PATH + "|"
            + LDAP_REFERENCE_TO_AM_GROUP_MAP_INTERNAL_NAME;
    /**
     * These two composed paths point one level below the map category; the methods in this class
     * look the two names up in each child category's map instead of going by these paths.
     */
    public static final String LDAP_REFERENCE_TO_AM_GROUP_LDAP_REFERENCE_PATH = LDAP_REFERENCE_TO_AM_GROUP_MAP_PATH + "|"
            + LDAP_REFERENCE_TO_AM_GROUP_LDAP_REFERENCE_INTERNAL_NAME;
    public static final String LDAP_REFERENCE_TO_AM_GROUP_PATH = LDAP_REFERENCE_TO_AM_GROUP_MAP_PATH + "|"
            + LDAP_REFERENCE_TO_AM_GROUP_INTERNAL_NAME;

    /**
     * Trace and debug output is guarded by level checks so the message strings are built only when
     * that level is on.
     */
    private static final Logger logger = Logger.getLogger(LDAPConfigurationMaster.class);

    // the instance of the LDAP configuration
    protected static ILDAPConfiguration ldapConfiguration = null;

    // the instance of the Configuration manager
    protected static IConfigurationManager configurationManager = null;

    /**
     * Returns the shared static manager, which holds whatever the last constructor call or
     * setConfigurationManager stored.
     */
    public static IConfigurationManager getConfigurationManager() {
        return configurationManager;
    }

    /**
     * Replaces the manager for every instance at once; the next lookup made by any method uses
     * confMngr. Building a new LDAPConfigurationMaster later overwrites it again.
     */
    public static void setConfigurationManager(IConfigurationManager confMngr) {
        configurationManager = confMngr;
    }

    /**
     * Pre-seeds the cached configuration so getInstance skips the context lookup. getInstance
     * casts the cached value to LDAPConfigurationMaster, and getMappedGroupName,
     * getLdapReferenceGroupMap and toString call through this field, so whatever is stored here
     * drives those methods.
     */
    public static void setLdapConfiguration(ILDAPConfiguration config) {
        ldapConfiguration = config;
    }

	/**
	 * Static so that the static getInstance can reach it; it stays null until Spring calls
	 * setApplicationContext on some instance.
	 */
	private static ApplicationContext appContext = null;

	/**
	 * Spring callback. It stores the context in the static field, so it has to run before the
	 * first getInstance call; until then getInstance cannot resolve the bean and returns null.
	 */
	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		if (logger.isTraceEnabled()) {
			logger.info("Entering LdapConfigurationMaster.setApplicationContext(" + applicationContext + ")...");
		}		

		appContext = applicationContext;
	}

    /**
     * Default constructor. Prevent from instantiating this class.
     */
    private LDAPConfigurationMaster() {
        // The constructor is private, so outside code cannot call new on this class. Each time an
        // instance is built, it points the shared static configurationManager at
        // ConfigurationManager.getInstance(), replacing any manager set earlier through
        // setConfigurationManager.
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LDAPConfigurationMaster()...");
        }
        // load the configuration manager
        configurationManager = ConfigurationManager.getInstance();
    }

    /**
     * The factory method. Gets the LDAPConfigurationMaster bean from the application context.
     * 
     * @return the instance of the LDAPConfigurationMaster class, or null if the bean cannot be obtained.
     */
    static public LDAPConfigurationMaster getInstance() {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getInstance()...");
        }		
		// Lazy cache: the context is queried only while the cached value is null. Worked case:
		// first call with the context set fetches the bean and caches it, and later calls return
		// it directly. If appContext is still null, the resulting NullPointerException is caught
		// like any other failure, logged, and the call returns null.
		if (ldapConfiguration == null) {
			try {
				ldapConfiguration = (ILDAPConfiguration) appContext.getBean(LDAP_CONFIGURATION_MASTER_BEAN);
			} catch (Exception ex) {
				logger.error("Cannot get the instance of " + LDAP_CONFIGURATION_MASTER_BEAN + ", cause: "
						+ ex.getMessage() + LINE_SEPARATOR + "\tSolution: "
						+ "Verify that it is defined in the manager-service.xml file", ex);
				// Keeps the cache empty after a failure so that the next getInstance call tries
				// the context again.
				ldapConfiguration = null;
			}
		}
        
        // Returns the cached ILDAPConfiguration cast to this class, so a value pre-seeded through
        // setLdapConfiguration has to be an LDAPConfigurationMaster for the cast to succeed.
        return (LDAPConfigurationMaster) ldapConfiguration;
    }

    /**
     * Check if the synchronization with the LDAP is enabled
     * 
     * @return <code>true</code> if it is, <code>false</code> otherwise.
     * @throws Exception if the synchronization enable property does not exist
     */
    @Override
	public boolean isSyncEnabled() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.isSyncEnabled()...");
        }
        // getBooleanValueByPath gives true only when the radio's selected value, trimmed and
        // lower-cased, equals "true"; " TRUE " gives true, and "yes" or "false" give false.
        boolean syncEnabled = getBooleanValueByPath(LDAP_SYNC_ENABLED_PATH);
        logger.debug("Is sync enabled? " + syncEnabled);

        if (logger.isDebugEnabled()) {
            logger.debug("isSyncEnabled(): syncEnabled: " + syncEnabled);
        }

        return syncEnabled;
    }

    /**
     * Get the delay of the synchronization
     * 
     * @return The delay of the synchronization as a String
     * @throws Exception If the property does not exist
     */
    @Override
	public String getSyncDelay() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getSyncDelay()...");
        }
        // The delay is returned exactly as stored, with no parsing; callers convert it themselves.
        String syncDelay = getStringValueByPath(LDAP_SYNC_DELAY_PATH);
        if (logger.isDebugEnabled()) {
            logger.debug("Sync delay: " + syncDelay);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("getSyncDelay(): syncDelay: " + syncDelay);
        }

        return syncDelay;
    }

    /**
     * Get the sync interval
     * 
     * @return The sync interval
     * @throws Exception If the property does not exist
     */
    @Override
	public int getSyncInterval() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getSyncInterval()...");
        }
        // Integer.valueOf inside the helper parses the stored text, so "600" gives 600, while a
        // value that is not a number throws NumberFormatException out of this method.
        int syncInterval = getIntValueByPath(LDAP_SYNC_INTERVAL_PATH);
        if (logger.isDebugEnabled()) {
            logger.debug("Sync interval: " + syncInterval);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("getSyncInterval(): syncInterval: " + syncInterval);
        }

        return syncInterval;
    }

    /**
     * Get the sync scope from the configuration
     * 
     * @return The selected sync scope
     * @throws Exception if the property does not exist
     */
    @Override
	public String getSyncScope() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getSyncScope()...");
        }
        // Delegates with a null default, so the result is null when the scope radio has no
        // selected value and the entry exists.
        String syncScope = getSyncScope(null);

        if (logger.isDebugEnabled()) {
            logger.debug("getSyncScope(): syncScope: " + syncScope);
        }
        return syncScope;
    }

    @Override
	public String getSyncScope(String defaultValue) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getSyncScope(" + defaultValue + ")...");
        }
        // getSelectedRadioValueByPath throws when the path has no entry; only an existing property
        // with a null selection reaches the default. Example: selection null and defaultValue
        // "ALL" gives "ALL"; a selection of "DELTA" is returned as it is.
        String syncScope = getSelectedRadioValueByPath(LDAP_SYNC_SCOPE_PATH);
        syncScope = syncScope == null ? defaultValue : syncScope;

        if (logger.isDebugEnabled()) {
            logger.debug("getSyncScope(): syncScope: " + syncScope);
        }
        return syncScope;
    }

    @Override
	public String getSyncDetailScope() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getSyncDetailScope()...");
        }
        // Delegates with a null default, so this form and the one-argument form with null produce
        // the same value.
        String syncScope = getSyncDetailScope(null);

        if (logger.isDebugEnabled()) {
            logger.debug("getSyncDetailScope(): syncScope: " + syncScope);
        }
        return syncScope;
    }

    @Override
	public String getSyncDetailScope(String defaultValue) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getSyncDetailScope(" + defaultValue + ")...");
        }
        // Reads the selected value of the detail-scope radio; a missing entry throws from the
        // helper before anything is logged.
        String syncScope = getSelectedRadioValueByPath(LDAP_SYNC_DETAIL_SCOPE_PATH);

        if (logger.isDebugEnabled()) {
            logger.debug("getSyncDetailScope(): syncScope: " + syncScope);
        }
        return syncScope;
    }

    /**
     * Get the LDAP provided URL
     * 
     * @return The LDAP provider's URL
     * @throws Exception If the property does not exist
     */
    @Override
	public String getLdapProviderUrl() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getLdapProviderUrl()...");
        }
        // Returned as stored; no URL checks or normalization happen here.
        String ldapProviderUrl = getStringValueByPath(LDAP_PROVIDER_URL_PATH);
        if (logger.isDebugEnabled()) {
            logger.debug("LDAP Provider URL: " + ldapProviderUrl);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("getLdapProviderUrl(): ldapProviderUrl: " + ldapProviderUrl);
        }
        
        return ldapProviderUrl;
    }

    /**
     * Check if the SSL is enabled
     * 
     * @return <code>true</code> if it is, <code>false</code> otherwise.
     * 
     * @throws Exception if the SSL enable property does not exist
     */

    @Override
	public boolean isSSLEnabled() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.isSSLEnabled()...");
        }
        // Same true/false rule as isSyncEnabled: only a trimmed, case-insensitive "true" counts as
        // enabled.
        boolean sslEnabled = getBooleanValueByPath(LDAP_SSL_ENABLED_PATH);
        if (logger.isDebugEnabled()) {
            logger.debug("isSSLEnabled(): sslEnabled: " + sslEnabled);
        }
        return sslEnabled;
    }

    /**
     * Get the delimiter of the LDAP and AM groups
     * 
     * @return the delimiter of the LDAP and AM groups
     * @throws Exception If the property does not exist
     */
    @Override
	public String getLdapConfigAmGroupDelimiter() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getLdapConfigAmGroupDelimiter()...");
        }
        // This delimiter is passed to String.split in getMappedGroupName and
        // getLdapReferenceGroupMap, so it is read as a regular expression; a stored value such as
        // "|" or "." has to be escaped to split on that character literally, while ";" works as
        // written.
        String ldapConfigAmGroupDelimiter = getStringValueByPath(LDAP_CONFIG_AM_GROUP_DELIMITER_PATH);
        if (logger.isDebugEnabled()) {
            logger.debug("getLdapConfigAmGroupDelimiter(): ldapConfigAmGroupDelimiter: " + ldapConfigAmGroupDelimiter);
        }
        return ldapConfigAmGroupDelimiter;
    }

    /**
     * Get the delimiter of the LDAP reference
     * 
     * @return the delimiter of the LDAP reference
     * @throws Exception If the property does not exist
     */
    @Override
	public String getLdapReferenceConfigDelimiter() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getLdapReferenceConfigDelimiter()...");
        }
        // Returned as stored; no string in this class is split by this delimiter.
        String ldapReferenceConfigDelimiter = getStringValueByPath(LDAP_REFERENCE_CONFIG_DELIMITER_PATH);

        if (logger.isDebugEnabled()) {
            logger.debug("getLdapReferenceConfigDelimiter(): ldapReferenceConfigDelimiter: "
                    + ldapReferenceConfigDelimiter);
        }
        return ldapReferenceConfigDelimiter;
    }

    /**
     * Get the DB data source in the Affinium Manager
     * 
     * @return the DB data source in the Affinium Manager
     * @throws Exception If the property does not exist
     */
    @Override
	public String getLdapDatasourceInAm() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getLdapDatasourceInAm()...");
        }
        // Datasource name that the principal and credential methods pair with the AMLdapUser value
        // when asking DbAccessManager for the stored login and password.
        String ldapDatasourceInAm = getStringValueByPath(LDAP_DATASOURCE_IN_AM_PATH);
        if (logger.isDebugEnabled()) {
            logger.debug("ldapDatasourceInAm: " + ldapDatasourceInAm);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("getLdapDatasourceInAm(): ldapDatasourceInAm: " + ldapDatasourceInAm);
        }
        return ldapDatasourceInAm;
    }

    /**
     * Get the LDAP ID in Affinium Manager
     * 
     * @return the LDAP ID in Affinium Manager
     * @throws Exception If the property does not exist
     * 
     */
    @Override
	public String getLdapIdInAm() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getLdapIdInAm()...");
        }
        // Value of the AMLdapUser property; it is the user key for the database access lookup, and
        // a null here is accepted only when anonymous bind is enabled.
        String ldapIdInAm = getStringValueByPath(LDAP_ID_IN_AM_PATH);
        if (logger.isDebugEnabled()) {
            logger.debug("getLdapIdInAm(): ldapIdInAm: " + ldapIdInAm);
        }
        return ldapIdInAm;
    }

    /**
     * Check if the LDAP use anonymous binding
     * 
     * @return <code>true</code> if it is, <code>false</code> otherwise.
     * 
     * @throws Exception if the anonymous bind property does not exist
     */
    @Override
	public boolean isLdapUseAnonymousBind() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.isLdapUseAnonymousBind()...");
        }
        boolean syncUseAnonymousBind = false;
        // The false initial value is always overwritten, because the helper either returns a
        // boolean or throws.
        syncUseAnonymousBind = getBooleanValueByPath(LDAP_USE_ANONYMOUS_BIND_PATH);

        if (logger.isDebugEnabled()) {
            logger.debug("isLdapUseAnonymousBind(): syncUseAnonymousBind: " + syncUseAnonymousBind);
        }
        return syncUseAnonymousBind;
    }

    /**
     * Get the LDAP library to use
     * 
     * @return the LDAP library
     * @throws Exception If the property does not exist
     */
    @Override
	public String getLdapLibrary() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getLdapLibrary()...");
        }
        // The library name is returned as stored; nothing here checks it against a known set of
        // values.
        String ldapLibrary = getStringValueByPath(LDAP_LIBRARY_PATH);
        if (logger.isDebugEnabled()) {
            logger.debug("getLdapLibrary(): Ldap library: " + ldapLibrary);
        }
        return ldapLibrary;
    }

    /**
     * Get the name of the LDAP user reference attribute
     * 
     * @return the name of the LDAP user attribute
     * @throws Exception If the property does not exist
     */
    @Override
	public String getLdapUserReferenceAttributeName() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getLdapUserReferenceAttributeName()...");
        }
        // Name of the LDAP attribute that holds the user reference, returned as stored.
        String ldapUserReferenceAttributeName = getStringValueByPath(LDAP_USER_REF_ATTR_NAME_PATH);
        if (logger.isDebugEnabled()) {
            logger.debug("getLdapUserReferenceAttributeName(): ldapUserReferenceAttributeName: "
                    + ldapUserReferenceAttributeName);
        }
        return ldapUserReferenceAttributeName;
    }

    /**
     * Get the LDAP field mapped to user login creation in Affinium Manager
     * 
     * @return The LDAP field name mapped to the user login field in Affinium Manager
     * @throws Exception If the property does not exist
     */
    @Override
	public String getUserLogin() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getUserLogin()...");
        }
        // Unlike the other attribute getters, the user login has no overload that takes a default;
        // a null stored value comes back as null.
        String userLogin = getStringValueByPath(USER_LOGIN_PATH);
        if (logger.isDebugEnabled()) {
            logger.debug("getUserLogin(): userLogin: " + userLogin);
        }
        return userLogin;
    }

    @Override
	public String getFirstName() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getFirstName()...");
        }
        // Reads the path directly instead of delegating to getFirstName(null); the result is the
        // same either way.
        String firstName = getStringValueByPath(FIRST_NAME_PATH);
        if (logger.isDebugEnabled()) {
            logger.debug("getFirstName(): firstName: " + firstName);
        }
        return firstName;
    }

    @Override
	public String getFirstName(String defaultValue) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getFirstName(" + defaultValue + ")...");
        }
        String firstName = getStringValueByPath(FIRST_NAME_PATH);
        // Only null is replaced by the default; an empty stored string is kept. Example: stored ""
        // with default "givenName" returns "", and stored null returns "givenName". Every
        // getX(String defaultValue) method below follows this rule.
        firstName = (firstName == null ? defaultValue : firstName);
        if (logger.isDebugEnabled()) {
            logger.debug("getFirstName(): firstName: " + firstName);
        }
        return firstName;
    }

    @Override
	public String getLastName() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getLastName()...");
        }
        // Like the other no-argument attribute getters below, it delegates with a null default, so
        // it returns the stored value or null.
        String lastName = getLastName(null);
        if (logger.isDebugEnabled()) {
            logger.debug("getLastName(): lastName: " + lastName);
        }
        return lastName;
    }

    @Override
	public String getLastName(String defaultValue) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getLastName(" + defaultValue + ")...");
        }
        String lastName = getStringValueByPath(LAST_NAME_PATH);
        lastName = (lastName == null ? defaultValue : lastName);
        if (logger.isDebugEnabled()) {
            logger.debug("getLastName(): lastName: " + lastName);
        }
        return lastName;
    }

    @Override
	public String getUserTitle() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getUserTitle()...");
        }
        String userTitle = getUserTitle(null);
        if (logger.isDebugEnabled()) {
            logger.debug("getUserTitle(): userTitle: " + userTitle);
        }
        return userTitle;
    }

    @Override
	public String getUserTitle(String defaultValue) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getUserTitle(" + defaultValue + ")...");
        }
        String userTitle = getStringValueByPath(USER_TITLE_PATH);
        userTitle = (userTitle == null ? defaultValue : userTitle);
        if (logger.isDebugEnabled()) {
            logger.debug("getUserTitle(): userTitle: " + userTitle);
        }
        return userTitle;
    }

    @Override
	public String getDepartment() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getDepartment()...");
        }
        String department = getDepartment(null);
        if (logger.isDebugEnabled()) {
            logger.debug("getDepartment(): department: " + department);
        }
        return department;
    }

    @Override
	public String getDepartment(String defaultValue) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getDepartment(" + defaultValue + ")...");
        }
        String department = getStringValueByPath(DEPARTMENT_PATH);
        department = (department == null ? defaultValue : department);
        if (logger.isDebugEnabled()) {
            logger.debug("getDepartment(): department: " + department);
        }
        return department;
    }

    @Override
	public String getOrganization() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getOrganization()...");
        }
        String organization = getOrganization(null);
        if (logger.isDebugEnabled()) {
            logger.debug("getOrganization(): organization: " + organization);
        }
        return organization;
    }

    @Override
	public String getOrganization(String defaultValue) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getOrganization(" + defaultValue + ")...");
        }
        String organization = getStringValueByPath(ORGANIZATION_PATH);
        organization = (organization == null ? defaultValue : organization);
        if (logger.isDebugEnabled()) {
            logger.debug("getOrganization(): organization: " + organization);
        }
        return organization;
    }

    @Override
	public String getCountry() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getCountry()...");
        }
        String country = getCountry(null);
        if (logger.isDebugEnabled()) {
            logger.debug("getCountry(): country: " + country);
        }
        return country;
    }

    @Override
	public String getCountry(String defaultValue) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getCountry(" + defaultValue + ")...");
        }
        String country = getStringValueByPath(COUNTRY_PATH);
        country = (country == null ? defaultValue : country);
        if (logger.isDebugEnabled()) {
            logger.debug("getCountry(): country: " + country);
        }
        return country;
    }

    @Override
	public String getUserEmail() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getUserEmail()...");
        }
        String userEmail = getUserEmail(null);
        if (logger.isDebugEnabled()) {
            logger.debug("getUserEmail(): userEmail: " + userEmail);
        }
        return userEmail;
    }

    @Override
	public String getUserEmail(String defaultValue) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getUserEmail(" + defaultValue + ")...");
        }
        // The email mapping follows the same null-only defaulting; the value is the name of an
        // LDAP attribute, not an address.
        String userEmail = getStringValueByPath(USER_EMAIL_PATH);
        userEmail = (userEmail == null ? defaultValue : userEmail);
        if (logger.isDebugEnabled()) {
            logger.debug("getUserEmail(): userEmail: " + userEmail);
        }
        return userEmail;
    }

    @Override
	public String getAddress1() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getAddress1()...");
        }
        String address1 = getAddress1(null);
        if (logger.isDebugEnabled()) {
            logger.debug("getAddress1(): address1: " + address1);
        }
        return address1;
    }

    @Override
	public String getAddress1(String defaultValue) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getAddress1(" + defaultValue + ")...");
        }
        String address1 = getStringValueByPath(ADDRESS1_PATH);
        // Same null-only rule as getFirstName(String): the default replaces null but not an empty
        // string.
        address1 = address1 == null ? defaultValue : address1;
        if (logger.isDebugEnabled()) {
            logger.debug("getAddress1(): address1: " + address1);
        }
        return address1;
    }

    @Override
	public String getAddress2() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getAddress2()...");
        }
        String address2 = getAddress2(null);
        if (logger.isDebugEnabled()) {
            logger.debug("getAddress2(): address2: " + address2);
        }
        return address2;
    }

    @Override
	public String getAddress2(String defaultValue) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getAddress2()...");
        }
        String address2 = getStringValueByPath(ADDRESS2_PATH);
        address2 = address2 == null ? defaultValue : address2;
        if (logger.isDebugEnabled()) {
            logger.debug("getAddress2(): address2: " + address2);
        }
        return address2;
    }

    @Override
	public String getPhone1() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getPhone1()...");
        }
        String phone1 = getPhone1(null);
        if (logger.isDebugEnabled()) {
            logger.debug("getPhone1(): phone1: " + phone1);
        }
        return phone1;
    }

    @Override
	public String getPhone1(String defaultValue) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getPhone1(" + defaultValue + ")...");
        }
        String phone1 = getStringValueByPath(PHONE1_PATH);
        phone1 = phone1 == null ? defaultValue : phone1;
        if (logger.isDebugEnabled()) {
            logger.debug("getPhone1(): phone1: " + phone1);
        }
        return phone1;
    }

    @Override
	public String getPhone2() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getPhone2()...");
        }
        String phone2 = getPhone2(null);
        if (logger.isDebugEnabled()) {
            logger.debug("getPhone2(): phone2: " + phone2);
        }
        return phone2;
    }

    @Override
	public String getPhone2(String defaultValue) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getPhone2(" + defaultValue + ")...");
        }
        String phone2 = getStringValueByPath(PHONE2_PATH);
        phone2 = phone2 == null ? defaultValue : phone2;
        if (logger.isDebugEnabled()) {
            logger.debug("getPhone2(): phone2: " + phone2);
        }
        return phone2;
    }

    @Override
	public String getPhone3() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getPhone3()...");
        }
        String phone3 = getPhone3(null);
        if (logger.isDebugEnabled()) {
            logger.debug("getPhone3(): phone3: " + phone3);
        }
        return phone3;
    }

    @Override
	public String getPhone3(String defaultValue) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getPhone3(" + defaultValue + ")...");
        }
        // Same lookup and null-only defaulting as the other phone and address getters, here for
        // the phone3 mapping.
        String phone3 = getStringValueByPath(PHONE3_PATH);
        phone3 = phone3 == null ? defaultValue : phone3;
        if (logger.isDebugEnabled()) {
            logger.debug("getPhone3(): phone3: " + phone3);
        }
        return phone3;
    }

    @Override
	public String getAlternateLogin() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getAlternateLogin()...");
        }
        String alternateLogin = getAlternateLogin(null);
        if (logger.isDebugEnabled()) {
            logger.debug("getAlternateLogin(): alternateLogin: " + alternateLogin);
        }
        return alternateLogin;
    }

    @Override
	public String getAlternateLogin(String defaultValue) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getAlternateLogin(" + defaultValue + ")...");
        }
        // Alternate-login mapping, read and defaulted the same way as the other attribute fields.
        String alternateLogin = getStringValueByPath(ALTERNATE_LOGIN_PATH);
        alternateLogin = alternateLogin == null ? defaultValue : alternateLogin;
        if (logger.isDebugEnabled()) {
            logger.debug("getAlternateLogin(): alternateLogin: " + alternateLogin);
        }
        return alternateLogin;
    }

    /**
     * Get the LDAP reference attribute name used for creating users in Affinium from an LDAP reference ID
     * 
     * @return the LDAP reference attribute name used for creating users in Affinium.
     * @throws Exception If one of the properties does not exist
     */
    @Override
	public List<String> getLdapReferencesForAmUserCreation() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getLdapReferencesForAmUserCreation()...");
        }

		// The result follows the order returned by getChildElements and keeps duplicates; an empty
		// category gives an empty list.
		List<String> ldapReferences = new ArrayList<String>();

		// Uses the hierarchy lookup because the result is then walked through getChildElements; a
		// null result means the category is missing, and that is reported as an exception instead
		// of an empty list.
		ConfigurationElement ldapReferencesElement = configurationManager
				.getElementHierarchyByPath(LDAP_REFERENCES_FOR_AM_USER_CREATION_PATH);

		if (ldapReferencesElement == null) {
			throw new Exception("No database entry for the path [" + LDAP_REFERENCES_FOR_AM_USER_CREATION_PATH
					+ "]!");
		}

		List<ConfigurationElement> elements = ldapReferencesElement.getChildElements();

        // Each child is cast to Category, so any child of another element type raises
        // ClassCastException; template categories are skipped and contribute nothing.
        for (ConfigurationElement child : elements) {
            Category category = (Category)child;
            if (!(category.isTemplate())) {

                Map<String, ConfigurationElement> ldapReferenceMap = category.getChildMap();
                // Reads the "ldapReference" property from the child's map and adds its value,
                // which is null when the property holds none.
                StringProperty ldapReferenceProp = (StringProperty)ldapReferenceMap.get(LDAP_REFERENCE_INTERNAL_NAME);
                String ldapReference = ldapReferenceProp.getValue();

                if (logger.isDebugEnabled()) {
                    logger.debug("LDAP Reference: " + ldapReference);
                }
                ldapReferences.add(ldapReference);
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("getLdapReferencesForAmUserCreation(): ldapReferences: " + ldapReferences);
        }
        return ldapReferences;
    }

    /**
     * Get the list of LDAP reference attribute names related to the AM group
     * 
     * @return the list of LDAP reference attribute names.
     * @throws Exception If one of the properties does not exist
     */
    @Override
	public List<String> getLdapReferencesToAmGroupMap() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getLdapReferenceToAmGroupMap()...");
        }

		// The list has one entry per non-template child, in child order, and keeps repeated
		// references.
		List<String> ldapReferences = new ArrayList<String>();

		ConfigurationElement ldapReferencesElement = configurationManager
				.getElementHierarchyByPath(LDAP_REFERENCE_TO_AM_GROUP_MAP_PATH);

		if (ldapReferencesElement == null) {
			throw new Exception("No database entry for the path [" + LDAP_REFERENCE_TO_AM_GROUP_MAP_PATH + "]!");
		}

		List<ConfigurationElement> elements = ldapReferencesElement.getChildElements();

        for (ConfigurationElement child : elements) {
            Category category = (Category)child;
            if (!(category.isTemplate())) {
                // get the property within the category
                Map<String, ConfigurationElement> ldapAMReferenceMap = category.getChildMap();
                // Looks up "ldapReference" inside the child category; "amGroup" in the same map is
                // left for the other two methods that read this category.
                StringProperty ldapReferenceProp = (StringProperty)ldapAMReferenceMap
                        .get(LDAP_REFERENCE_TO_AM_GROUP_LDAP_REFERENCE_INTERNAL_NAME);
                // A non-template child with no "ldapReference" stops the whole listing; the
                // message names the property and not a full path.
                if (ldapReferenceProp == null) {
                    // throw an exception, we cant do anything without the ldapReference
                    throw new Exception("No database entry for the path [" + LDAP_REFERENCE_TO_AM_GROUP_LDAP_REFERENCE_INTERNAL_NAME + "]!");
                }
                String ldapReference = ldapReferenceProp.getValue();

                if (logger.isDebugEnabled()) {
                    logger.debug("LDAP Reference: " + ldapReference);
                }
                ldapReferences.add(ldapReference);
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("ldapReferences: " + ldapReferences);
        }
        return ldapReferences;
    }

    /**
     * Get the name of the AM group to be mapped to this LDAP attribute
     * 
     * @param ldapReference the LDAP reference needed to get the AM group
     * @return the name of the AM group to be mapped to this LDAP attribute
     * @throws Exception
     */
    @Override
	public List<String> getMappedGroupName(String ldapReference) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getMappedGroupName(" + ldapReference + ")...");
        }

        // Reads the delimiter through the static ldapConfiguration, not through this instance, so
        // getInstance or setLdapConfiguration has to have filled that field first. A missing
        // delimiter property throws here, before the group map is loaded.
        String delimiter = ldapConfiguration.getLdapConfigAmGroupDelimiter();

        List<String> amGroups = new ArrayList<String>();

        // get the category holding the LDAP reference to AM group mappings

		ConfigurationElement ldapReferenceElement = configurationManager
				.getElementHierarchyByPath(LDAP_REFERENCE_TO_AM_GROUP_MAP_PATH);

		if (ldapReferenceElement == null) {
			throw new Exception("No database entry for the path [" + LDAP_REFERENCE_TO_AM_GROUP_MAP_PATH + "]!");
		}

		List<ConfigurationElement> elements = ldapReferenceElement.getChildElements();

		// Kept outside the loop: every child whose reference matches overwrites it, so when
		// several children carry the same reference only the last one's groups are returned.
		// getLdapReferenceGroupMap merges them instead.
		String amGroup = null;

        for (ConfigurationElement child : elements) {
            Category category = (Category)child;
            if (!(category.isTemplate())) {
                Map<String, ConfigurationElement> ldapAMReferenceMap = category.getChildMap();
                StringProperty ldapReferenceProp = (StringProperty)ldapAMReferenceMap
                        .get(LDAP_REFERENCE_TO_AM_GROUP_LDAP_REFERENCE_INTERNAL_NAME);
                String ldapRef = ldapReferenceProp.getValue();
                if (logger.isDebugEnabled()) {
                    logger.debug("LDAP Reference: " + ldapRef);
                }
                // Exact, case-sensitive comparison against the argument; "CN=Admins" does not
                // match "cn=Admins".
                if (ldapReference.equals(ldapRef)) {
                    StringProperty amGroupProperty = (StringProperty)ldapAMReferenceMap
                            .get(LDAP_REFERENCE_TO_AM_GROUP_INTERNAL_NAME);
                    amGroup = amGroupProperty.getValue();

                    if (logger.isDebugEnabled()) {
                        logger.debug("AM group: " + amGroup);
                    }
                }
            }
        }

        // No match leaves amGroup null and the method returns an empty list. Otherwise the value
        // is trimmed and split on the delimiter as a regular expression. Example: " A;B " with ";"
        // gives ["A", "B"]. Inner spaces stay, so "A; B" gives ["A", " B"], and ";A;B;" gives ["",
        // "A", "B"] because String.split keeps leading empty strings and drops trailing ones.
        if (amGroup != null) {
            amGroup = amGroup.trim();
            String[] groups = amGroup.split(delimiter);
            for (String group : groups) {
                amGroups.add(group);
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("LDAPConfigurationManager.getMappedGroupName(): amGroups: " + amGroups);
        }
        return amGroups;
    }

    /**
     * Get a map of LDAP Reference : AM groups.
     * 
     * @return a map of LDAP Reference : AM groups
     * @throws Exception
     */
    @Override
	public Map<String, List<String>> getLdapReferenceGroupMap() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getLdapReferenceGroupMap()...");
        }

        // Reads the delimiter through the static ldapConfiguration, as getMappedGroupName does, so
        // the shared instance has to be set before this call.
        String delimiter = ldapConfiguration.getLdapConfigAmGroupDelimiter();
        Map<String, List<String>> ldapReferenceGroupMap = new HashMap<String, List<String>>();

        // get the category holding the LDAP reference to AM group mappings
		ConfigurationElement ldapReferenceElement = configurationManager
				.getElementHierarchyByPath(LDAP_REFERENCE_TO_AM_GROUP_MAP_PATH);

		if (ldapReferenceElement == null) {
			throw new Exception("No database entry for the path [" + LDAP_REFERENCE_TO_AM_GROUP_MAP_PATH + "]!");
		}

		List<ConfigurationElement> elements = ldapReferenceElement.getChildElements();

		// Reused for each child and reassigned before use, so no value carries over from one child
		// to the next.
		String amGroup = null;
		String ldapRef = null;

        for (ConfigurationElement child : elements) {
            Category category = (Category)child;
            // A fresh list is built for every child, including templates; a template's list is
            // simply dropped because the block below is skipped.
            List<String> amGroups = new ArrayList<String>();
            if (!(category.isTemplate())) {

                Map<String, ConfigurationElement> ldapAMReferenceMap = category.getChildMap();
                StringProperty ldapReferenceProp = (StringProperty)ldapAMReferenceMap
                        .get(LDAP_REFERENCE_TO_AM_GROUP_LDAP_REFERENCE_INTERNAL_NAME);
                ldapRef = ldapReferenceProp.getValue();
                if (logger.isDebugEnabled()) {
                    logger.debug("LDAP Reference: " + ldapRef);
                }

                StringProperty amGroupProperty = (StringProperty)ldapAMReferenceMap
                        .get(LDAP_REFERENCE_TO_AM_GROUP_INTERNAL_NAME);
                amGroup = amGroupProperty.getValue();

                if (logger.isDebugEnabled()) {
                    logger.debug("AM group: " + amGroup);
                }

                // A null amGroup leaves the list empty, and the reference is still put into the
                // map with no groups.
                if (amGroup != null) {
                    amGroup = amGroup.trim();
                    String[] groups = amGroup.split(delimiter);
                    for (String group : groups) {
                        amGroups.add(group);
                    }
                }

                // Children that share a reference are merged instead of overwritten. Example: two
                // children with reference "cn=x", one with "A;B" and one with "C", give "cn=x"
                // mapped to ["A", "B", "C"], in child order. Re-putting the list changes nothing
                // because it is the same object that was appended to.
                if (ldapReferenceGroupMap.containsKey(ldapRef)) {
                    List<String> groups = ldapReferenceGroupMap.get(ldapRef);
                    for (String group : amGroups) {
                        groups.add(group);
                    }
                    ldapReferenceGroupMap.put(ldapRef, groups);
                } else {
                    // HashMap accepts a null key, so a child whose ldapReference value is null is
                    // stored under null.
                    ldapReferenceGroupMap.put(ldapRef, amGroups);
                }
            }

        }

        if (logger.isDebugEnabled()) {
            logger.debug("LDAPConfigurationManager.getLdapReferenceGroupMap(): ldapReferenceGroupMap: "
                    + ldapReferenceGroupMap);
        }

        return ldapReferenceGroupMap;
    }

    /**
     * Get the LDAP Login to load the source data.
     * 
     * @return the LDAP Login to load the source data.
     * @throws Exception If the property does not exist
     */
    @Override
	public String getLdapLogin() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getLdapLogin()...");
        }
        // Login used to load source data, returned as stored.
        String ldapLogin = getStringValueByPath(LDAP_LOGIN_PATH);
        if (logger.isDebugEnabled()) {
            logger.debug("Ldap login: " + ldapLogin);
        }
        return ldapLogin;
    }

    /**
     * Get the entire user attributes map, that is the LDAP field names mapped to the AM user fields.
     * Properties with an empty value are skipped.
     * 
     * @return a Map<String, String> containing the mapping of LDAP user fields to the AM user fields
     * @throws Exception If the user attributes map section does not exist
     */
    @Override
	public HashMap<String, String> getUserAttributesMap() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getUserAttributesMap()...");
        }

		// Keys are fixed snake_case field names such as "user_login" and "first_name"; values are
		// the LDAP attribute names configured for those fields.
		HashMap<String, String> userAttributesMap = new HashMap<String, String>();

		// The lookup result is cast to Section, so this category has to be a Section element in
		// the store.
		Section userAttributesMapSection = (Section) configurationManager
				.getElementHierarchyByPath(USER_ATTRIBUTES_MAP_PATH);

		if (userAttributesMapSection == null) {
			throw new Exception("No database entry for the path [" + USER_ATTRIBUTES_MAP_PATH + "]!");
		}

		// The child properties are treated as StringProperty without a check, and values are read
		// with getString_value, not the getValue accessor that the path helpers use.
		List userAttributes = userAttributesMapSection.getChildProperties();
		List<StringProperty> userAttributesProperties = (List<StringProperty>) userAttributes;

        for (StringProperty property : userAttributesProperties) {
            String value = property.getString_value();
            // Values are trimmed, and null or blank entries are skipped, so an unset mapping
            // leaves its key absent instead of mapping to "".
            if (value != null) {
                value = value.trim();
            }
            if (value != null && value.length() > 0) {
                String internalName = property.getInternal_name();
                // Names are compared ignoring case and checked in this fixed order; a property
                // whose name matches none of the branches is ignored. Example: name "USERLOGIN"
                // with value " uid " stores "user_login" mapped to "uid".
                if (LDAP_USER_LOGIN_INTERNAL_NAME.equalsIgnoreCase(internalName)) {
                    userAttributesMap.put("user_login", value);
                } else if (LDAP_USER_FIRST_NAME_INTERNAL_NAME.equalsIgnoreCase(internalName)) {
                    userAttributesMap.put("first_name", value);
                } else if (LDAP_USER_LAST_NAME_INTERNAL_NAME.equalsIgnoreCase(internalName)) {
                    userAttributesMap.put("last_name", value);
                } else if (LDAP_USER_TITLE_INTERNAL_NAME.equalsIgnoreCase(internalName)) {
                    userAttributesMap.put("user_title", value);
                } else if (LDAP_USER_DEPARTMENT_INTERNAL_NAME.equalsIgnoreCase(internalName)) {
                    userAttributesMap.put("department", value);
                } else if (LDAP_USER_ORGANIZATION_INTERNAL_NAME.equalsIgnoreCase(internalName)) {
                    userAttributesMap.put("organization", value);
                } else if (LDAP_USER_COUNTRY_INTERNAL_NAME.equalsIgnoreCase(internalName)) {
                    userAttributesMap.put("country", value);
                } else if (LDAP_USER_EMAIL_INTERNAL_NAME.equalsIgnoreCase(internalName)) {
                    userAttributesMap.put("user_email", value);
                } else if (LDAP_USER_ADDRESS1_INTERNAL_NAME.equalsIgnoreCase(internalName)) {
                    userAttributesMap.put("address1", value);
                } else if (LDAP_USER_ADDRESS2_INTERNAL_NAME.equalsIgnoreCase(internalName)) {
                    userAttributesMap.put("address2", value);
                } else if (LDAP_USER_PHONE1_INTERNAL_NAME.equalsIgnoreCase(internalName)) {
                    userAttributesMap.put("phone1", value);
                } else if (LDAP_USER_PHONE2_INTERNAL_NAME.equalsIgnoreCase(internalName)) {
                    userAttributesMap.put("phone2", value);
                } else if (LDAP_USER_PHONE3_INTERNAL_NAME.equalsIgnoreCase(internalName)) {
                    userAttributesMap.put("phone3", value);
                } else if (LDAP_USER_ALTERNATE_LOGIN_INTERNAL_NAME.equalsIgnoreCase(internalName)) {
                    userAttributesMap.put("alternate_login", value);
                }
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("LdapConfigurationMaster.getUserAttributesMap(): UserAttributesMap: " + userAttributesMap);
        }
        return userAttributesMap;
    }

    /**
     * Return the ldap values/properties
     * 
     * @return an information string of all the stored LDAP values
     */
    @Override
	public String toString() {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering toString()...");
        }
        StringBuffer infoSb = null;
        try {
            // Starts with a capacity of 30, and StringBuffer grows as the long report is appended.
            infoSb = new StringBuffer(30);
            // Every value comes from a live getter on the shared ldapConfiguration, so the report
            // reflects the store at the moment toString runs, and any getter that throws ends the
            // report early.
            infoSb.append("LDAPConfigurationMaster: ").append(LINE_SEPARATOR).append("LDAP Properties: ").append(
                    LINE_SEPARATOR).append("\tIs sync enabled?:                   ").append(ldapConfiguration.isSyncEnabled()).append(LINE_SEPARATOR)
                    .append("\tSync interval:                      ").append(ldapConfiguration.getSyncInterval()).append(
                            LINE_SEPARATOR).append("\tSync scope:                         ").append(ldapConfiguration.getSyncScope()).append(
                            LINE_SEPARATOR).append("\tLDAP Config AM Group delimiter:     ").append(
                            ldapConfiguration.getLdapConfigAmGroupDelimiter()).append(LINE_SEPARATOR).append(
                            "\tLDAP Reference Config delimiter:    ").append(ldapConfiguration.getLdapReferenceConfigDelimiter()).append(
                            LINE_SEPARATOR).append("\tLDAP User reference attribute name: ").append(
                            ldapConfiguration.getLdapUserReferenceAttributeName()).append(LINE_SEPARATOR).append(
                            "\tLDAP Library:                       ").append(ldapConfiguration.getLdapLibrary()).append(LINE_SEPARATOR).append(
                            "LDAP References for AM User Creation: ").append(LINE_SEPARATOR).append(
                            "\tLDAP References: ").append("User Attributes map: ").append(LINE_SEPARATOR).append(
                            "\tUser Login:      ").append(ldapConfiguration.getUserLogin()).append(LINE_SEPARATOR)
                    .append("\tFirst Name:      ").append(ldapConfiguration.getFirstName()).append(LINE_SEPARATOR).append("\tLast Name:       ").append(
                            ldapConfiguration.getLastName()).append(LINE_SEPARATOR).append(
                            "\tUser Title:      ").append(ldapConfiguration.getUserTitle()).append(LINE_SEPARATOR).append(
                                    "\tDepartment:      ").append(ldapConfiguration.getDepartment()).append(LINE_SEPARATOR).append(
                                    "\tOrganization:    ").append(ldapConfiguration.getOrganization()).append(LINE_SEPARATOR).append(
                                    "\tCountry:         ").append(ldapConfiguration.getCountry()).append(LINE_SEPARATOR).append(
                                    "\tUser email:      ").append(ldapConfiguration.getUserEmail()).append(LINE_SEPARATOR).append(
                                    "\tAddress1:        ").append(ldapConfiguration.getAddress1()).append(
                                    LINE_SEPARATOR).append("\tAddress2:        ").append(ldapConfiguration.getAddress2()).append(LINE_SEPARATOR)
                    .append("\tPhone1:          ").append(ldapConfiguration.getPhone1()).append(LINE_SEPARATOR).append(
                            "\tPhone2:          ").append(ldapConfiguration.getPhone2()).append(LINE_SEPARATOR).append(
                            "\tPhone3:          ").append(ldapConfiguration.getPhone3()).append(LINE_SEPARATOR).append(
                            "\tAlternate login: ").append(ldapConfiguration.getAlternateLogin()).append(
                            LINE_SEPARATOR).append("LDAP Reference to AM Group: ").append(LINE_SEPARATOR);

            // print out the mapped groups
            List ldapReferences = ldapConfiguration.getLdapReferencesToAmGroupMap();
            // For each reference it calls getMappedGroupName, which reloads the whole group-map
            // category every time, so the report costs one hierarchy load per reference.
            for (int i = 0; i < ldapReferences.size(); i++) {
                infoSb.append("\tLDAP Reference[" + i + "]:  ").append(ldapReferences.get(i)).append(LINE_SEPARATOR).append(
                        "\tAM group[" + i + "]      : ").append(ldapConfiguration.getMappedGroupName((String)ldapReferences.get(i))).append(LINE_SEPARATOR)
                        .append(LINE_SEPARATOR);
            }
        } catch (Exception e) {
            // The exception is logged and the text appended before the failure is still returned,
            // so a partial report is possible.
            logger.error("Couldn't build the StringBuffer for the toString()!", e);
        }
        return infoSb.toString();
    }

    @Override
	public boolean isSynchronizationCategoryExist() throws Exception {

        ConfigurationElement syncCategoryElement = null;
        boolean synchronizationCategoryExist = false;

        // Uses the plain element lookup; any non-null element counts as existing, while exceptions
        // thrown by the manager propagate to the caller.
        syncCategoryElement = configurationManager.getElementByPath(LDAP_SYNCHRONIZATION_PATH);

        // If nothing is found then return false otherwise return true
        if (syncCategoryElement == null) {
            synchronizationCategoryExist = false;
        } else {
            synchronizationCategoryExist = true;
        }

        return (synchronizationCategoryExist);
    }

    /**
     * Yields the bind principal as the database login of the access record that matches the
     * AMLdapUser and ldapDatasourceInAm values; the anonymous-bind flag decides whether a missing
     * value throws or lets the method return null.
     */
    @Override
	public String getLdapSecurityPrincipal() throws Exception {

        if (logger.isTraceEnabled()) {
            logger.trace("Entering getLdapSecurityPrincipal()...");
        }
        // Verify if anonymous binding
        boolean isAnonymousBinding = isLdapUseAnonymousBind();

        // must first get in the LDAP partition credentials (u/p)

        // get the mapped user login to be used
        String userLogin = getLdapIdInAm();
        // Null login is accepted only with anonymous bind. Worked cases: anonymous false and login
        // null throws; anonymous true and login null goes on to the lookup with a null user.
        if (userLogin == null && !isAnonymousBinding) {
            throw new Exception(
                    "Cannot get LDAP Security principal since the 'AMLdapUser' configuration property is null");
        }
        // get the mapped datasource's user to be used
        String dataSource = getLdapDatasourceInAm();
        // The same rule applies to the datasource name: null throws unless anonymous bind is on.
        if (dataSource == null && !isAnonymousBinding) {
            throw new Exception(
                    "Cannot get LDAP Security principal since the 'ldapDatasourceInAm' configuration property is null");
        }
        if (logger.isDebugEnabled()) {
            logger.debug("LDAP querying ASM for login/pw using login:[" + userLogin + "] datasource:[" + dataSource
                    + "]");
        }

        // get the ASM connection data
        USMDBAccess usmDbAccess = DbAccessManager.getInstance().getUsmDbAccess(userLogin, dataSource);
        // With anonymous bind and no matching access record the method goes on and returns null;
        // without anonymous bind a missing record throws and names the pair that was looked up.
        if (usmDbAccess == null && !isAnonymousBinding) {
            throw new Exception("usmDbAccess associated with [" + userLogin + " / " + dataSource + "] is null");
        }
        String ldapSecurityPrincipal = null;
        if (usmDbAccess != null) {
            // The principal is the database login stored in the access record for the configured
            // user and datasource.
            ldapSecurityPrincipal = usmDbAccess.getDbLogin();
        }
        if (logger.isDebugEnabled()) {
            logger.debug("ldapSecurityPrincipal: " + ldapSecurityPrincipal);
        }

        return ldapSecurityPrincipal;
    }

    /**
     * Follows the same checks and lookup as getLdapSecurityPrincipal, but returns the record's
     * decrypted password; with anonymous bind and no record it returns null.
     */
    @Override
	public String getLdapSecurityCredentials() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LDAPConfigurationMaster.getLdapSecurityCredentials()...");
        }
        // Verify if anonymous binding
        boolean isAnonymousBinding = isLdapUseAnonymousBind();

        // must first get in the LDAP partition credentials (u/p)

        // get the mapped user login to be used
        String userLogin = getLdapIdInAm();
        if (userLogin == null && !isAnonymousBinding) {
            throw new Exception(
                    "Cannot get LDAP Security credentials since the 'AMLdapUser' configuration property is null");
        }
        // get the mapped datasource's user to be used
        String dataSource = getLdapDatasourceInAm();
        if (dataSource == null && !isAnonymousBinding) {
            throw new Exception(
                    "Cannot get LDAP Security credentials since the 'ldapDatasourceInAm' configuration property is null");
        }
        if (logger.isDebugEnabled()) {
            logger.debug("LDAP querying ASM for login/pw using login:[" + userLogin + "] datasource:[" + dataSource
                    + "]");
        }

        // get the ASM connection data
        USMDBAccess usmDbAccess = DbAccessManager.getInstance().getUsmDbAccess(userLogin, dataSource);
        if (usmDbAccess == null && !isAnonymousBinding) {
            throw new Exception("usmDbAccess associated with [" + userLogin + " / " + dataSource + "] is null");
        }
        String ldapSecurityCredentials = null;
        if (usmDbAccess != null) {
            // The password is returned decrypted and is not written to the log by this method.
            ldapSecurityCredentials = usmDbAccess.getDecryptedDbPassword();
        }
        return ldapSecurityCredentials;
    }

    
    /**
     * Writes the given time into the last-sync TimeProperty and saves it through the manager's
     * update.
     */
    @Override
	public void setLdapLastSync(Date date) throws Exception {

        if (logger.isTraceEnabled()) {
            logger.trace("Entering LDAPConfigurationMaster.setLdapLastSync(" + date + ")...");
        }

        // Any failure, including a missing entry, which shows up as a null element and then a
        // NullPointerException on the cast value, is logged with its cause and rethrown as a new
        // Exception that carries only the message.
        try {
            ConfigurationElement element = configurationManager.getElementByPath(LDAP_LAST_SYNC_PATH);
            TimeProperty lastSyncProperty = (TimeProperty)element;
            lastSyncProperty.setDate_value(date);
            configurationManager.update(lastSyncProperty);
        } catch (Exception e) {
            logger.error("setLdapLastSync Couldn't write the time of the last sync in the database!", e);
            throw new Exception("setLdapLastSync Couldn't write the time of the last sync in the database!");
        }
    }

    /**
     * Reads the last-sync time from its TimeProperty; the date is returned as the property holds
     * it.
     */
    @Override
	public Date getLdapLastSync() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LDAPConfigurationMaster.getLdapLastSync()...");
        }
        ConfigurationElement element = configurationManager.getElementByPath(LDAP_LAST_SYNC_PATH);
        TimeProperty lastSyncProperty = (TimeProperty)element;
        return lastSyncProperty.getDate_value();
    }

    /**
     * Check if the robust sync with the LDAP is enabled
     * 
     * @return <code>true</code> if it is, <code>false</code> otherwise or if the property cannot be read.
     */
    @Override
	public boolean isRobustIntervalSyncEnabled() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.isRobustIntervalSyncEnabled()...");
        }
        
        // Left unassigned until the try or catch below sets it, so every path gives it a value
        // before it is logged.
        boolean robustIntervalSyncEnabled;
        
        try {
            robustIntervalSyncEnabled = getBooleanValueByPath(LDAP_ROBUST_INTERVAL_SYNC_ENABLED_PATH);
        }	catch (Exception e) {
        	// Any failure, such as a missing entry or a non-radio element, counts as disabled, so
        	// configurations without this property run with robust interval sync off.
        	robustIntervalSyncEnabled = false;
        }
        logger.debug("Is robust interval sync enabled? " + robustIntervalSyncEnabled);

        if (logger.isDebugEnabled()) {
            logger.debug("isSyncEnabled(): syncEnabled: " + robustIntervalSyncEnabled);
        }

        return robustIntervalSyncEnabled;
    }
    
    /**
     * Get the LDAP field mapped to user search filter.
     * 
     * @return The LDAP filter defined 
     * @throws Exception If the property does not exist
     */
    public String getLdapUserSearchFilter() throws Exception {
        // The constant is handed over as the complete path, so the helper's missing-entry
        // exception names just "unica.ldap.userSearchFilter".
        String ldapUserSearchFilter = getStringValueByPath(LDAP_USER_SEARCH_FILTER);
        if (logger.isDebugEnabled()) {
            logger.debug("ldapUserSearchFilter: " + ldapUserSearchFilter);
        }
        return ldapUserSearchFilter;
    }
    

    /**************** Helper methods ************************************************************/
    /**
     * Get the String value of a property from a path
     * 
     * @param path The path leading to the property
     * @return a string containing the String value of the property
     * @throws Exception If it can not find the property
     */
    protected String getStringValueByPath(String path) throws Exception {
        // Every string setting in the class goes through here. A missing entry throws with the
        // path in the message, and an element of another type raises ClassCastException at the
        // cast below.
        ConfigurationElement element = configurationManager.getElementByPath(path);
        if (element == null) {
            throw new Exception("No database entry for the path [" + path + "]!");
        }
        StringProperty stringProperty = (StringProperty)element;
        String stringValue = null;
        if (stringProperty != null) {
            // verify if null not to have NullPointer exception
            stringValue = stringProperty.getValue();
        }
        return stringValue;
    }

    /**
     * Get a boolean via the path
     * 
     * @param path the path of the property
     * @return if not null, true if the value is true
     * @throws Exception If it can not find the property
     */
    protected boolean getBooleanValueByPath(String path) throws Exception {
        // Used by every on/off setting here. The entry must be a RadioProperty, and a missing
        // entry throws with the path in the message.
        ConfigurationElement element = configurationManager.getElementByPath(path);

        if (element == null) {
            throw new Exception("No database entry for the path [" + path + "]!");
        }
        RadioProperty booleanProperty = (RadioProperty)element;

        String selectedValue = booleanProperty.getSelectedValue();

        boolean boolValue = false;

        // Trimming and lower-casing before the comparison make " True " and "TRUE" count as true;
        // any other selected text gives false.
        if (selectedValue.trim().toLowerCase().equals("true")) {
            boolValue = true;
        }
        return boolValue;
    }

    /**
     * Get the selected value of a radio property via the path. 
     * 
     * @param path the path of the property
     * @return if not null, the selected value, otherwise, null
     * @throws Exception If it can not find the property
     */
    protected String getSelectedRadioValueByPath(String path) throws Exception {
        // Returns the selection unchanged, with no trimming or case change, unlike
        // getBooleanValueByPath; callers such as getSyncScope apply their own default when it is
        // null.
        ConfigurationElement element = configurationManager.getElementByPath(path);

        if (element == null) {
            throw new Exception("No database entry for the path [" + path + "]!");
        }

        RadioProperty radioProperty = (RadioProperty)element;
        String selectedValue = radioProperty.getSelectedValue();
        return selectedValue;
    }

    /**
     * Get an int value via the path.
     * 
     * @param path the path of the property
     * @return the int value
     * @throws Exception If it can not find the property
     */
    protected int getIntValueByPath(String path) throws Exception {
        ConfigurationElement element = configurationManager.getElementByPath(path);

        if (element == null) {
            throw new Exception("No database entry for the path [" + path + "]!");
        }

        IntegerProperty integerProperty = (IntegerProperty)element;

        String stringValue = integerProperty.getValue();
        // Integer.valueOf does not trim, so "600" gives 600 while " 600" or "" throw
        // NumberFormatException; the Integer is unboxed to the int return type.
        return Integer.valueOf(stringValue);
    }
    
    /**
     * Reads the start time of the last sync from its own TimeProperty, separate from the finish
     * time that getLdapLastSync reads.
     */
    @Override
	public Date getLdapLastSyncStart() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LDAPConfigurationMaster.getLdapLastSyncStart()...");
        }
        ConfigurationElement element = configurationManager.getElementByPath(LDAP_LAST_SYNC_START_PATH);
        TimeProperty lastSyncStartProperty = (TimeProperty)element;
        return lastSyncStartProperty.getDate_value();
    }

    /**
     * Same write-and-update sequence as setLdapLastSync, aimed at the start-time property, with
     * the same wrapping of failures in a message-only Exception.
     */
    @Override
	public void setLdapLastSyncStart(Date date) throws Exception {

        if (logger.isTraceEnabled()) {
            logger.trace("Entering LDAPConfigurationMaster.setLdapLastSyncStart(" + date + ")...");
        }

        try {
            ConfigurationElement element = configurationManager.getElementByPath(LDAP_LAST_SYNC_START_PATH);
            TimeProperty lastSyncPropertyStart = (TimeProperty)element;
            lastSyncPropertyStart.setDate_value(date);
            configurationManager.update(lastSyncPropertyStart);
        } catch (Exception e) {
            logger.error("setLdapLastSyncStart Couldn't write the time of the last sync start in the database!", e);
            throw new Exception("setLdapLastSyncStart Couldn't write the time of the last sync start in the database!");
        }
    }
    
   
    /**
     * Get the sync Timeout
     * 
     * @return The sync Timeout
     * @throws Exception If the property does not exist
     */
    @Override
	public int getLdapSyncTimeout() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering LdapConfigurationMaster.getLdapSyncTimeout()...");
        }
        // Read through the integer helper, so a missing entry or a value that is not a number
        // throws.
        int syncTimeout = getIntValueByPath(LDAP_SYNC_TIMEOUT_PATH);
        if (logger.isDebugEnabled()) {
            logger.debug("Sync interval: " + syncTimeout);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("getSyncInterval(): syncInterval: " + syncTimeout);
        }

        return syncTimeout;
    }

	/**
	 * Same flow as getLdapSecurityPrincipal, but the user and datasource come from the
	 * LDAPPartitionLogin paths through getWILLoginUser and getWILLoginDatasource; the
	 * anonymous-bind flag is still read from ldapProperties.
	 */
	@Override
	public Object getWILLoginSecurityPrincipal() throws Exception {

        if (logger.isTraceEnabled()) {
            logger.trace("Entering getLdapSecurityPrincipal()...");
        }
        // Verify if anonymous binding
        boolean isAnonymousBinding = isLdapUseAnonymousBind();

        // must first get in the LDAP partition credentials (u/p)

        // get the mapped user login to be used
        String userLogin = getWILLoginUser();
        // Null login is accepted only with anonymous bind, the same rule as in
        // getLdapSecurityPrincipal.
        if (userLogin == null && !isAnonymousBinding) {
            throw new Exception(
                    "Cannot get LDAP Security principal since the 'AMLdapUser' configuration property is null");
        }
        // get the mapped datasource's user to be used
        String dataSource = getWILLoginDatasource();
        if (dataSource == null && !isAnonymousBinding) {
            throw new Exception(
                    "Cannot get LDAP Security principal since the 'ldapDatasourceInAm' configuration property is null");
        }
        if (logger.isDebugEnabled()) {
            logger.debug("LDAP querying ASM for login/pw using login:[" + userLogin + "] datasource:[" + dataSource
                    + "]");
        }

        // get the ASM connection data
        USMDBAccess usmDbAccess = DbAccessManager.getInstance().getUsmDbAccess(userLogin, dataSource);
        // With anonymous bind and no matching access record the method returns null instead of
        // throwing.
        if (usmDbAccess == null && !isAnonymousBinding) {
            throw new Exception("usmDbAccess associated with [" + userLogin + " / " + dataSource + "] is null");
        }
        String ldapSecurityPrincipal = null;
        if (usmDbAccess != null) {
            ldapSecurityPrincipal = usmDbAccess.getDbLogin();
        }
        if (logger.isDebugEnabled()) {
            logger.debug("ldapSecurityPrincipal: " + ldapSecurityPrincipal);
        }

        return ldapSecurityPrincipal;
	}

	
	 /**
	  * Reads the user key from the LDAPPartitionLogin path; getWILLoginSecurityPrincipal and
	  * getWILLoginSecurityCredentials pair it with getWILLoginDatasource for the access lookup.
	  */
	 public String getWILLoginUser() throws Exception {
	        if (logger.isTraceEnabled()) {
	            logger.trace("Entering LdapConfigurationMaster.getLdapIdInAm()...");
	        }
	        String ldapIdInAm = getStringValueByPath(WIL_LDAP_DATASOURCE_USER);
	        if (logger.isDebugEnabled()) {
	            logger.debug("getLdapIdInAm(): ldapIdInAm: " + ldapIdInAm);
	        }
	        return ldapIdInAm;
	    }

	    /**
	     * Reads the datasource name from the LDAPPartitionLogin path; a missing entry throws from
	     * getStringValueByPath.
	     */
	    public String getWILLoginDatasource() throws Exception {
	        if (logger.isTraceEnabled()) {
	            logger.trace("Entering LdapConfigurationMaster.getLdapDatasourceInAm()...");
	        }
	        String loginDataSource = getStringValueByPath(WIL_LDAP_DATASOURCE);
	        if (logger.isDebugEnabled()) {
	            logger.debug("ldapDatasourceInAm: " + loginDataSource);
	        }
	        if (logger.isDebugEnabled()) {
	            logger.debug("getLdapDatasourceInAm(): ldapDatasourceInAm: " + loginDataSource);
	        }
	        return loginDataSource;
	        
	    }

		/**
		 * Returns the decrypted password of the access record found for the LDAPPartitionLogin
		 * user and datasource, with the same anonymous-bind rules as getLdapSecurityCredentials.
		 */
		@Override
		public Object getWILLoginSecurityCredentials() throws Exception {
	        if (logger.isTraceEnabled()) {
	            logger.trace("Entering LDAPConfigurationMaster.getLdapSecurityCredentials()...");
	        }
	        // Verify if anonymous binding
	        boolean isAnonymousBinding = isLdapUseAnonymousBind();

	        // must first get in the LDAP partition credentials (u/p)

	        // get the mapped user login to be used
	        String userLogin = getWILLoginUser();
	        if (userLogin == null && !isAnonymousBinding) {
	            throw new Exception(
	                    "Cannot get LDAP Security credentials since the 'AMLdapUser' configuration property is null");
	        }
	        // get the mapped datasource's user to be used
	        String dataSource = getWILLoginDatasource();
	        if (dataSource == null && !isAnonymousBinding) {
	            throw new Exception(
	                    "Cannot get LDAP Security credentials since the 'ldapDatasourceInAm' configuration property is null");
	        }
	        if (logger.isDebugEnabled()) {
	            logger.debug("LDAP querying ASM for login/pw using login:[" + userLogin + "] datasource:[" + dataSource
	                    + "]");
	        }

	        // get the ASM connection data
	        USMDBAccess usmDbAccess = DbAccessManager.getInstance().getUsmDbAccess(userLogin, dataSource);
	        // A missing record throws unless anonymous bind is on, in which case the method
	        // returns null.
	        if (usmDbAccess == null && !isAnonymousBinding) {
	            throw new Exception("usmDbAccess associated with [" + userLogin + " / " + dataSource + "] is null");
	        }
	        String ldapSecurityCredentials = null;
	        if (usmDbAccess != null) {
	            ldapSecurityCredentials = usmDbAccess.getDecryptedDbPassword();
	        }
	        // The debug line shows only whether a password was found, as "null" or "****".
	        if (logger.isDebugEnabled()) {
	            // never log the password itself
	            logger.debug("ldapSecurityCredentials: " + (ldapSecurityCredentials == null ? "null" : "****"));
	        }
	        return ldapSecurityCredentials;
		}
	    
}
