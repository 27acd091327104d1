package com.pridaria.auth.ldap;

import static com.galrotor.manager.web.auth.util.SystemPropertiesHandler.LINE_SEPARATOR;

import com.pridaria.auth.util.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads LDAP settings, user attribute names and group mappings from an XML file into static state.
 * Callers get them through the singleton returned by getInstance.
 */
public class LDAPConf implements ILDAPConfiguration {

	/**
	 * Our logger
	 */
	private static Logger logger = Logger.getLogger(LDAPConf.class.getName());

	/** Tags **/
	protected static final String ELEMENT_MAP = "map";
	protected static final String ELEMENT_REFERENCES_FOR_ASM_USER_CREATION = "ldap_references_for_asm_user_creation";
	protected static final String ELEMENT_LDAP_REFERENCE = "ldap_reference";
	protected static final String ELEMENT_ASM_GROUP = "asm_group";

	protected static final String ELEMENT_USER_ATTRS_MAP = "user_attributes_map";

	protected static final String ELEMENT_REFERENCE_TO_ASM_GROUP_MAP = "ldap_reference_to_asm_group_map";

	protected static final String ELEMENT_PROPERTIES = "ldap_properties";

	protected static final String PROP_LDAP_SYNC_ENABLED = "ldap_sync_enabled";
	protected static final String PROP_LDAP_SYNC_INTERVAL = "ldap_sync_interval";
	protected static final String PROP_LDAP_PROVIDER_URL = "ldap_provider_url";
	protected static final String PROP_LDAP_SSL_ENABLED = "ldap_ssl_enabled";
	protected static final String PROP_LDAP_CONFIG_ASM_GROUP_DELIMITER = "ldap_config_asm_group_delimiter";
	protected static final String PROP_LDAP_REFERENCE_CONFIG_DELIMITER = "ldap_reference_config_delimiter";
	protected static final String PROP_LDAP_DATASOURCE_IN_ASM = "ldap_datasource_in_asm";
	protected static final String PROP_LDAP_ID_IN_ASM = "ldap_id_in_asm";
	protected static final String PROP_LDAP_LIBRARY = "ldap_library";
	protected static final String PROP_LDAP_USER_REF_ATTR = "ldap_user_ref_attr_name";
	protected static final String PROP_LDAP_LOGIN = "ldap_login";
	protected static final String PROP_ANON_BIND = "ldap_use_anonymous_bind";
	protected static final String PROP_LDAP_SYNC_SCOPE = "ldap_sync_scope";
	protected static final String PROP_LDAP_SYNC_DETAIL_SCOPE = "ldap_sync_detail_scope";

	/** Property names **/
	protected static final String LDAP_SYNC_ENABLED = "ldap_sync_enabled";
	protected static final String LDAP_SYNC_INTERVAL = "ldap_sync_interval";
	protected static final String LDAP_SYNC_SCOPE = "ldap_sync_scope";
	protected static final String LDAP_SYNC_DETAIL_SCOPE = "ldap_sync_detail_scope";
	protected static final String LDAP_PROVIDER_URL = "ldap_provider_url";
	protected static final String LDAP_SSL_ENABLED = "ldap_ssl_enabled";
	protected static final String LDAP_CONFIG_ASM_GROUP_DELIMITER = "ldap_config_asm_group_delimiter";
	protected static final String LDAP_REFERENCE_CONFIG_DELIMITER = "ldap_reference_config_delimiter";
	protected static final String LDAP_DATASOURCE_IN_ASM = "ldap_datasource_in_asm";
	protected static final String LDAP_ID_IN_ASM = "ldap_id_in_asm";
	protected static final String LDAP_USE_ANONYMOUS_BIND = "ldap_use_anonymous_bind";
	protected static final String LDAP_LIBRARY = "ldap_library";
	protected static final String LDAP_USER_REF_ATTR_NAME = "ldap_user_ref_attr_name";
	protected static final String LDAP_LOGIN = "ldap_login";

	/**
	 * Has the same value as ELEMENT_LDAP_REFERENCE.
	 */
	protected static final String LDAP_REFERENCES_FOR_ASM_USER_CREATION = "ldap_reference";

	protected static final String USER_LOGIN = "user_login";
	protected static final String FIRST_NAME = "first_name";
	protected static final String LAST_NAME = "last_name";
	protected static final String USER_TITLE = "user_title";
	protected static final String DEPARTMENT = "department";
	protected static final String ORGANIZATION = "organization";
	protected static final String COUNTRY = "country";
	protected static final String USER_EMAIL = "user_email";
	protected static final String ADDRESS1 = "address1";
	protected static final String ADDRESS2 = "address2";
	protected static final String PHONE1 = "phone1";
	protected static final String PHONE2 = "phone2";
	protected static final String PHONE3 = "phone3";
	protected static final String ALTERNATE_LOGIN = "alternate_login";

	/**
	 * These constants match the child element names inside each map element.
	 */
	protected static final String LDAP_REFERENCE_TO_ASM_GROUP_LDAP_REFERENCE = "ldap_reference";
	protected static final String LDAP_REFERENCE_TO_ASM_GROUP_ASM_GROUP = "asm_group";

	/**
	 * The configuration is held in static fields shared by every LDAPConf instance, so any
	 * constructor sees the same loaded values.
	 */
	protected static Properties _ldapProperties = new Properties();
	protected static HashMap _userAttributesMap = new HashMap();

	protected static HashMap _groupsMap = new HashMap();

	protected static ArrayList _ldapGroupsForUserCreation = new ArrayList();

	protected static LDAPConf INSTANCE = new LDAPConf();

	protected static boolean _loaded = false;

	/**
	 * All synchronized blocks in this class lock on this one static object.
	 */
	protected static String MUTEX = "";

	public LDAPConf() {
		logger.trace("Entering LDAPConf()...");
	}

	public LDAPConf(File ldapConfigFile) {
		logger.trace("Entering LDAPConf(" + ldapConfigFile + ")...");
	}

	/**
	 * Loads from the configured file on first use. Later calls return the shared instance without
	 * reading the file again.
	 */
	public static ILDAPConfiguration getInstance() throws Exception {
		logger.trace("Entering getInstance()...");
		synchronized (MUTEX) {
			if (!_loaded)
				load();
		}
		return INSTANCE;
	}

	/**
	 * If a configuration is already loaded, the file argument is ignored and the existing one is
	 * returned.
	 */
	public static ILDAPConfiguration getInstance(File configFile) throws Exception {
		logger.trace("Entering getInstance(" + configFile + ")...");
		synchronized (MUTEX) {
			if (!_loaded)
				load(configFile);
		}
		return INSTANCE;
	}

	// Keeps the parser from resolving external entities and DTDs
	private static void disableExternalEntities(DocumentBuilderFactory docBuilderFactory) throws ParserConfigurationException {
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		docBuilderFactory.setExpandEntityReferences(false);
	}

	public static void load() throws Exception {
		logger.trace("Entering load()...");

		synchronized (MUTEX) {
		String configFile = Configuration.getLdapConfigFile(); // XXX: not checking if it's null

		// Assume relative paths are relative to the manager home
		if (configFile.startsWith("./") || configFile.startsWith(".\\")) {
			String home = Configuration.getManagerHome();
			if (null != home) {
				configFile = home + File.separatorChar + configFile.substring(2);
			}
		}

		FileInputStream fis = new FileInputStream(configFile);

		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(docBuilderFactory);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		// parse using the builder to get the DOM mapping of the
		// XML file
		Document inputDoc = docBuilder.parse(fis);
		// Normalizing merges adjacent text nodes, so the loaders below can read a value from the
		// first child node alone.
		inputDoc.getDocumentElement().normalize();

		// The four loaders read independent sections and may run in any order. The properties and
		// user attribute maps are added to, not replaced, so keys from an earlier load stay unless
		// the new file sets them again.
		loadLdapProperties(inputDoc);
		loadUserAttributes(inputDoc);
		loadLDAPReferencesForAMUserCreation(inputDoc);
		loadLDAPReferencesForAMGroupMapping(inputDoc);

		// This flag is set only after all four sections are read. If parsing or a loader throws,
		// it stays false, and the next getInstance call tries to load again.
		_loaded = true;
		}
	}

	public static void load(String configFilename) throws Exception {
		logger.trace("Entering load(" + configFilename + ")...");

		synchronized (MUTEX) {
			// The name is looked up on the class loader's resource path, not the file system.
			InputStream is = LDAPConf.class.getClassLoader().getResourceAsStream(configFilename);
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(docBuilderFactory);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			// parse using the builder to get the DOM mapping of the
			// XML file
			Document inputDoc = docBuilder.parse(is);
			inputDoc.getDocumentElement().normalize();

			loadLdapProperties(inputDoc);
			loadUserAttributes(inputDoc);
			loadLDAPReferencesForAMUserCreation(inputDoc);
			loadLDAPReferencesForAMGroupMapping(inputDoc);

			_loaded = true;
		}

	}

	/**
	 * The whole parse and reload run under MUTEX, so readers that also take MUTEX never see a
	 * half-loaded state from this path.
	 */
	public static void load(File configFile) throws Exception {
		logger.trace("Entering load(" + configFile + ")...");

		synchronized (MUTEX) {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(docBuilderFactory);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			// parse using the builder to get the DOM mapping of the
			// XML file
			Document inputDoc = docBuilder.parse(configFile);
			inputDoc.getDocumentElement().normalize();

			loadLdapProperties(inputDoc);
			loadUserAttributes(inputDoc);
			loadLDAPReferencesForAMUserCreation(inputDoc);
			loadLDAPReferencesForAMGroupMapping(inputDoc);

			_loaded = true;
		}

	}

	public static ArrayList getLDAPReferencesForASMGroupMapping() {
		logger.trace("Entering getLDAPReferencesForASMGroupMapping()...");
		synchronized (MUTEX) {
			// Builds a fresh list of the mapped references. Their order follows HashMap iteration
			// and is not the order in the file.
			ArrayList result = new ArrayList();
			Iterator i = _groupsMap.keySet().iterator();
			while (i.hasNext()) {
				Object reference = i.next();
				logger.debug("LDAP reference: " + reference);
				result.add(reference);
			}
			return result;
		}
	}

	@Override
	public ArrayList getMappedGroupName(String ldapReference) throws Exception {
		logger.trace("Entering getMappedGroupName(" + ldapReference + ")...");
		synchronized (MUTEX) {
			ArrayList result = new ArrayList();
			logger.debug("_groupsMap: " + _groupsMap);
			// An unknown reference returns an empty list, not null.
			String groupString = (String) _groupsMap.get(ldapReference);
			if (groupString != null) {
				groupString.trim();
				String delimiter = getProperty(LDAP_CONFIG_ASM_GROUP_DELIMITER);
				// StringTokenizer treats each character of the delimiter as a separator, and
				// adjacent separators yield no empty tokens. For example, with delimiter ";" the
				// string "A; B;;C" gives [A, B, C]. If the delimiter property is unset, the
				// tokenizer receives null.
				StringTokenizer st = new StringTokenizer(groupString, delimiter);
				while (st.hasMoreTokens()) {
					result.add(st.nextToken().trim());
				}
			}
			return result;
		}
	}

	@Override
	public ArrayList getLdapReferencesForAmUserCreation() {
		logger.trace("Entering getLDAPReferencesForASMUserCreation()...");
		synchronized (MUTEX) {
			ArrayList result = new ArrayList();
			// A copy is returned, so callers cannot change the stored list.
			result.addAll(_ldapGroupsForUserCreation);
			return result;
		}
	}

	@Override
	public HashMap getUserAttributesMap() {
		logger.trace("Entering getUserAttributesMap()...");
		synchronized (MUTEX) {
			// return a copy; cloning a HashMap performs a shallow copy; Strings in this
			// case are immutable
			return (HashMap) _userAttributesMap.clone();
		}
	}

	public static String getProperty(String name) {
		synchronized (MUTEX) {
			return _ldapProperties.getProperty(name);
		}
	}

	public static Properties getProperties() {
		// This returns the live Properties object itself, not a copy, and does not take MUTEX.
		return _ldapProperties;
	}

	/**
	 * Returns whether LDAP sync is enabled.
	 */
	@Override
	public boolean isSyncEnabled() throws Exception {
		String configValue = getProperty(LDAP_SYNC_ENABLED);
		// Only "true" counts, after trimming and ignoring case. Anything else, including a missing
		// value, means disabled.
		if (configValue != null && configValue.trim().toLowerCase().equals("true")) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the LDAP sync interval, in milliseconds.
	 */
	@Override
	public int getSyncInterval() {
		// -1 signals that no usable interval was configured.
		int interval = -1;
		try {
			String intervalString = getProperty(LDAP_SYNC_INTERVAL);
			if (intervalString != null) {
				// The config value is in whole seconds. For example, "300" gives 300000 ms. A
				// non-numeric value ends in the catch block, and the method returns -1, as it does
				// when the property is missing.
				interval = Integer.parseInt(intervalString);
				interval *= 1000; // value in config file is in seconds, but we need it in milliseconds

			} else {
				logger.warn("Could not read configuration value for:" + getProperty(LDAP_SYNC_INTERVAL));
			}
			return interval;
		} catch (Exception e) {
			logger.error("Could not read configuration value for:" + getProperty(LDAP_SYNC_INTERVAL));
			logger.debug("Stack Trace:\n", e);
			logger.debug("Sync interval: " + interval);
			return interval;
		}
	}

	@Override
	public String getSyncScope() {
		logger.trace("Entering getSyncScope()...");
		String syncScope = getSyncScope(null);
		logger.debug("Sync scope: " + syncScope);
		return syncScope;
	}

	@Override
	public String getSyncScope(String defaultValue) {
		logger.trace("Entering getSyncScope(" + defaultValue + ")...");
		String syncScope = getProperty(LDAP_SYNC_SCOPE);
		// Used only when the property is absent. A present but empty value is returned as "".
		syncScope = (syncScope == null) ? defaultValue : syncScope;
		logger.debug("Sync scope: " + syncScope);
		return syncScope;
	}

	@Override
	public String getSyncDetailScope() {
		String detailSyncScope = getSyncDetailScope(null);
		logger.debug("Detail sync scope: " + detailSyncScope);
		return detailSyncScope;
	}

	@Override
	public String getSyncDetailScope(String defaultValue) {
		String detailSyncScope = getProperty(LDAP_SYNC_DETAIL_SCOPE);
		detailSyncScope = (detailSyncScope == null) ? defaultValue : detailSyncScope;
		logger.debug("Detail sync scope: " + detailSyncScope);
		return detailSyncScope;
	}

	/**
	 * Returns the URL of the LDAP server.
	 */
	@Override
	public String getLdapProviderUrl() {
		String provider = getProperty(LDAP_PROVIDER_URL);
		logger.debug("LDAP Provider URL: " + provider);
		return provider;
	}

	/**
	 * Returns whether SSL is enabled.
	 */
	@Override
	public boolean isSSLEnabled() {
		boolean ldapSslEnabled = false;
		String sslEnabled = getProperty(LDAP_SSL_ENABLED);
		// Only "true" counts, after trimming and ignoring case. A missing value means SSL is off.
		if (sslEnabled != null && sslEnabled.trim().equalsIgnoreCase("true")) {
			ldapSslEnabled = true;
		} else {
			ldapSslEnabled = false;
		}
		logger.debug("Is SSL enabled? " + ldapSslEnabled);
		return ldapSslEnabled;
	}

	/**
	 * Returns the delimiter used to separate the AM groups when multiple groups are mapped to a single LDAP reference.
	 */
	@Override
	public String getLdapConfigAmGroupDelimiter() {
		String delimiter = getProperty(LDAP_CONFIG_ASM_GROUP_DELIMITER);
		logger.debug("LDAP Config Group Delimiter: " + delimiter);
		return delimiter;
	}

	/**
	 * Returns the delimiter used to separate LDAP references.
	 */
	@Override
	public String getLdapReferenceConfigDelimiter() {
		String delimiter = getProperty(LDAP_REFERENCE_CONFIG_DELIMITER);
		logger.debug("LDAP Reference Config Delimiter: " + delimiter);
		return delimiter;
	}

	/**
	 * Returns the name of the LDAP datasource in AM.
	 */
	@Override
	public String getLdapDatasourceInAm() {
		String datasource = getProperty(LDAP_DATASOURCE_IN_ASM);
		logger.debug("Datasource: " + datasource);
		return datasource;
	}

	/**
	 * Returns the LDAP ID in AM.
	 */
	@Override
	public String getLdapIdInAm() {
		String ldapId = getProperty(LDAP_ID_IN_ASM);
		logger.debug("LDAP ID in AM: " + ldapId);
		return ldapId;
	}

	/**
	 * Returns whether the connection to the LDAP server is using an anonymous bind.
	 */
	@Override
	public boolean isLdapUseAnonymousBind() {
		boolean anonymousBindingAllowed = false;
		String anonBind = getProperty(LDAP_USE_ANONYMOUS_BIND);
		// Unlike the SSL check, this value is not trimmed, so " true" with spaces reads as false.
		if (anonBind != null && anonBind.equalsIgnoreCase("true")) {
			anonymousBindingAllowed = true;
		} else {
			anonymousBindingAllowed = false;
		}
		logger.debug("Is anonymous binding allowed? " + anonymousBindingAllowed);
		return anonymousBindingAllowed;
	}

	/**
	 * Returns the configured LDAP library.
	 */
	@Override
	public String getLdapLibrary() {
		String ldapLibrary = getProperty(LDAP_LIBRARY);
		logger.debug("LDAP library: " + ldapLibrary);
		return ldapLibrary;
	}

	/**
	 * Returns the name of the LDAP user reference attribute.
	 */
	@Override
	public String getLdapUserReferenceAttributeName() {
		String userReference = getProperty(LDAP_USER_REF_ATTR_NAME);
		logger.debug("User reference Attribute Name: " + userReference);
		return userReference;
	}

	/**
	 * Returns the name of the LDAP attribute that AM will use to uniquely identify the user.
	 */
	@Override
	public String getUserLogin() {
		logger.trace("Entering getUserLogin()...");
		// Unlike most attribute getters, this has no overload with a default. A missing mapping
		// returns null.
		String userLogin = (String) _userAttributesMap.get(USER_LOGIN);
		logger.debug("User login: " + userLogin);
		return userLogin;
	}

	/**
	 * Returns the name of the LDAP attribute that AM will use as the user first name when an AM account is created.
	 */
	@Override
	public String getFirstName() {
		logger.trace("Entering getFirstName()...");
		String firstName = getFirstName(null);
		logger.debug("First name: " + firstName);
		return firstName;
	}

	/**
	 * Returns the name of the LDAP attribute that AM will use as the user first name when an AM account is created.
	 */
	@Override
	public String getFirstName(String defaultValue) {
		logger.trace("Entering getFirstName(" + defaultValue + ")...");
		String firstName = (String) _userAttributesMap.get(FIRST_NAME);
		firstName = (firstName == null) ? defaultValue : firstName;
		logger.debug("First name: " + firstName);
		return firstName;
	}

	/**
	 * Returns the name of the LDAP attribute that AM will use as the user last name when an AM account is created.
	 */
	@Override
	public String getLastName() {
		logger.trace("Entering getLastName()...");
		String lastName = getLastName(null);
		logger.debug("Last name: " + lastName);
		return lastName;
	}

	/**
	 * Returns the name of the LDAP attribute that AM will use as the user last name when an AM account is created.
	 */
	@Override
	public String getLastName(String defaultValue) {
		logger.trace("Entering getLastName(" + defaultValue + ")...");
		String lastName = (String) _userAttributesMap.get(LAST_NAME);
		lastName = (lastName == null) ? defaultValue : lastName;
		logger.debug("Last name: " + lastName);
		return lastName;
	}

	/**
	 * Returns the name of the LDAP attribute that AM will use as the user title when an AM account is created.
	 */
	@Override
	public String getUserTitle() {
		logger.trace("Entering getUserTitle()...");
		String userTitle = getUserTitle(null);
		logger.debug("User title: " + userTitle);
		return userTitle;
	}

	/**
	 * Returns the name of the LDAP attribute that AM will use as the user title when an AM account is created.
	 */
	@Override
	public String getUserTitle(String defaultValue) {
		logger.trace("Entering getUserTitle(" + defaultValue + ")...");
		String userTitle = (String) _userAttributesMap.get(USER_TITLE);
		userTitle = (userTitle == null) ? defaultValue : userTitle;
		logger.debug("User title: " + userTitle);
		return userTitle;
	}

	/**
	 * Returns the name of the LDAP attribute that AM will use as the user department when an AM account is created.
	 */
	@Override
	public String getDepartment() {
		logger.trace("Entering getDepartment()...");
		String department = getDepartment(null);
		logger.debug("Department: " + department);
		return department;
	}

	/**
	 * Returns the name of the LDAP attribute that AM will use as the user department when an AM account is created.
	 */
	@Override
	public String getDepartment(String defaultValue) {
		logger.trace("Entering getDepartment()...");
		String department = (String) _userAttributesMap.get(DEPARTMENT);
		department = (department == null) ? defaultValue : department;
		logger.debug("Department: " + department);
		return department;
	}

	/**
	 * Returns the name of the LDAP attribute that AM will use as the user company name when an AM account is created.
	 */
	@Override
	public String getOrganization() {
		logger.trace("Entering getOrganization()...");
		String organization = getOrganization(null);
		logger.debug("Organization: " + organization);
		return organization;
	}

	/**
	 * Returns the name of the LDAP attribute that AM will use as the user company name when an AM account is created.
	 */
	@Override
	public String getOrganization(String defaultValue) {
		logger.trace("Entering getOrganization()...");
		String organization = (String) _userAttributesMap.get(ORGANIZATION);
		organization = (organization == null) ? defaultValue : organization;
		logger.debug("Organization: " + organization);
		return organization;
	}

	/**
	 * Returns the name of the LDAP attribute that AM will use as the user country when an AM account is created.
	 */
	@Override
	public String getCountry() {
		logger.trace("Entering getCountry()...");
		String country = getCountry(null);
		logger.debug("Country: " + country);
		return country;
	}

	/**
	 * Returns the name of the LDAP attribute that AM will use as the user country when an AM account is created.
	 */
	@Override
	public String getCountry(String defaultValue) {
		logger.trace("Entering getCountry(" + defaultValue + ")...");
		String country = (String) _userAttributesMap.get(COUNTRY);
		country = (country == null) ? defaultValue : country;
		logger.debug("Country: " + country);
		return country;
	}

	/**
	 * Returns the name of the LDAP attribute that AM will use as the user's email address when an AM account is created.
	 */
	@Override
	public String getUserEmail() {
		logger.trace("Entering getUserEmail()...");
		String userEmail = getUserEmail(null);
		logger.debug("User email: " + userEmail);
		return userEmail;
	}

	/**
	 * Returns the name of the LDAP attribute that AM will use as the user's email address when an AM account is created.
	 */
	@Override
	public String getUserEmail(String defaultValue) {
		logger.trace("Entering getUserEmail(" + defaultValue + ")...");
		String userEmail = (String) _userAttributesMap.get(USER_EMAIL);
		userEmail = (userEmail == null) ? defaultValue : userEmail;
		logger.debug("User email: " + userEmail);
		return userEmail;
	}

	/**
	 * Returns the name of the LDAP attribute that AM will use for address1 when an AM account is created.
	 */
	@Override
	public String getAddress1() {
		logger.trace("Entering getAddress1()...");
		String address1 = getAddress1(null);
		logger.debug("Address1: " + address1);
		return address1;
	}

	/**
	 * Returns the name of the LDAP attribute that AM will use for address1 when an AM account is created.
	 */
	@Override
	public String getAddress1(String defaultValue) {
		logger.trace("Entering getAddress1()...");
		String address1 = (String) _userAttributesMap.get(ADDRESS1);
		address1 = (address1 == null) ? defaultValue : address1;
		logger.debug("Address1: " + address1);
		return address1;
	}

	/**
	 * Returns the name of the LDAP attribute that AM will use for address2 when an AM account is created.
	 */
	@Override
	public String getAddress2() {
		logger.trace("Entering getAddress2()...");
		String address2 = getAddress2(null);
		logger.debug("Address2: " + address2);
		return address2;
	}

	/**
	 * Returns the name of the LDAP attribute that AM will use for address2 when an AM account is created.
	 */
	@Override
	public String getAddress2(String defaultValue) {
		logger.trace("Entering getAddress2()...");
		String address2 = (String) _userAttributesMap.get(ADDRESS2);
		address2 = (address2 == null) ? defaultValue : address2;
		logger.debug("Address2: " + address2);
		return address2;
	}

	/**
	 * Returns the name of the LDAP attribute that AM will use for phone1 when an AM account is created.
	 */
	@Override
	public String getPhone1() {
		logger.trace("Entering getPhone1()...");
		String phone1 = getPhone1(null);
		logger.debug("Phone1: " + phone1);
		return phone1;
	}

	/**
	 * Returns the name of the LDAP attribute that AM will use for phone1 when an AM account is created.
	 */
	@Override
	public String getPhone1(String defaultValue) {
		logger.trace("Entering getPhone1(" + defaultValue + ")...");
		String phone1 = (String) _userAttributesMap.get(PHONE1);
		phone1 = (phone1 == null) ? defaultValue : phone1;
		logger.debug("Phone1: " + phone1);
		return phone1;
	}

	/**
	 * Returns the name of the LDAP attribute that AM will use for phone2 when an AM account is created.
	 */
	@Override
	public String getPhone2() {
		logger.trace("Entering getPhone2()...");
		String phone2 = getPhone2(null);
		logger.debug("Phone2: " + phone2);
		return phone2;
	}

	/**
	 * Returns the name of the LDAP attribute that AM will use for phone2 when an AM account is created.
	 */
	@Override
	public String getPhone2(String defaultValue) {
		logger.trace("Entering getPhone2(" + defaultValue + ")...");
		String phone2 = (String) _userAttributesMap.get(PHONE2);
		phone2 = (phone2 == null) ? defaultValue : phone2;
		logger.debug("Phone1: " + phone2);
		return phone2;
	}

	/**
	 * Returns the name of the LDAP attribute that AM will use for phone3 when an AM account is created.
	 */
	@Override
	public String getPhone3() {
		logger.trace("Entering getPhone3()...");
		String phone3 = getPhone3(null);
		logger.debug("Phone3: " + phone3);
		return phone3;
	}

	/**
	 * Returns the name of the LDAP attribute that AM will use for phone3 when an AM account is created.
	 */
	@Override
	public String getPhone3(String defaultValue) {
		logger.trace("Entering getPhone3(" + defaultValue + ")...");
		String phone3 = (String) _userAttributesMap.get(PHONE3);
		phone3 = (phone3 == null) ? defaultValue : phone3;
		logger.debug("Phone1: " + phone3);
		return phone3;
	}

	/**
	 * Returns the name of the LDAP attribute that AM will use as the alternate login when an AM account is created.
	 */
	@Override
	public String getAlternateLogin() {
		logger.trace("Entering getAlternateLogin()...");
		String alternateLogin = (String) _userAttributesMap.get(ALTERNATE_LOGIN);
		logger.debug("Alternate login: " + alternateLogin);
		return alternateLogin;
	}

	/**
	 * Returns the name of the LDAP attribute that AM will use as the alternate login when an AM account is created.
	 */
	@Override
	public String getAlternateLogin(String defaultValue) {
		logger.trace("Entering getAlternateLogin(" + defaultValue + ")...");
		String alternateLogin = (String) _userAttributesMap.get(ALTERNATE_LOGIN);
		alternateLogin = (alternateLogin == null) ? defaultValue : alternateLogin;
		logger.debug("Alternate login: " + alternateLogin);
		return alternateLogin;
	}

	/**
	 * Returns the LDAP references that are mapped to AM groups.
	 */
	@Override
	public ArrayList getLdapReferenceToAmGroupMap() {
		logger.trace("Entering getLdapReferenceToAmGroupMap()...");
		synchronized (MUTEX) {
			// Builds a fresh list of the mapped references. Their order follows HashMap iteration
			// and is not the order in the file.
			ArrayList result = new ArrayList();
			Iterator i = _groupsMap.keySet().iterator();
			while (i.hasNext()) {
				result.add(i.next());

			}
			logger.debug("LDAP Reference to ASM group map: " + result);
			return result;
		}
	}

	/**
	 * Gets the LDAP login used to bind to LDAP.
	 */
	@Override
	public String getLdapLogin() {
		String ldapLogin = getProperty(LDAP_LOGIN);
		logger.debug("LDAP login: " + ldapLogin);
		return ldapLogin;
	}

	@Override
	public String toString() {
		logger.trace("Entering toString()...");
		StringBuffer infoSb = new StringBuffer(30);
		try {
			infoSb.append("LDAPConfigurationMaster: ").append(LINE_SEPARATOR).append("LDAP Properties: ").append(LINE_SEPARATOR).append("\tIs sync enabled?:                   ")
					.append(isSyncEnabled()).append(LINE_SEPARATOR).append("\tSync interval:                      ").append(getSyncInterval()).append(LINE_SEPARATOR)
					.append("\tSync scope:                         ").append(getSyncScope()).append(LINE_SEPARATOR).append("\tSync Detail scope:                  ")
					.append(getSyncDetailScope()).append(LINE_SEPARATOR).append("\tLDAP Config AM Group delimiter:     ").append(getLdapConfigAmGroupDelimiter())
					.append(LINE_SEPARATOR).append("\tLDAP Reference Config delimiter:    ").append(getLdapReferenceConfigDelimiter()).append(LINE_SEPARATOR)
					.append("\tLDAP User reference attribute name: ").append(getLdapUserReferenceAttributeName()).append(LINE_SEPARATOR).append("\tLDAP Library:                       ")
					.append(getLdapLibrary()).append(LINE_SEPARATOR).append("User Attributes map: ").append(LINE_SEPARATOR).append("\tUser Login:      ").append(getUserLogin())
					.append(LINE_SEPARATOR).append("\tFirst Name:      ").append(getFirstName()).append(LINE_SEPARATOR).append("\tLast Name:       ").append(getLastName())
					.append(LINE_SEPARATOR).append("\tUser Title:      ").append(getUserTitle()).append(LINE_SEPARATOR).append("\tDepartment:      ").append(getDepartment())
					.append(LINE_SEPARATOR).append("\tOrganization:    ").append(getOrganization()).append(LINE_SEPARATOR).append("\tCountry:         ").append(getCountry())
					.append(LINE_SEPARATOR).append("\tUser email:      ").append(getUserEmail()).append(LINE_SEPARATOR).append("\tAddress1:        ").append(getAddress1())
					.append(LINE_SEPARATOR).append("\tAddress2:        ").append(getAddress2()).append(LINE_SEPARATOR).append("\tPhone1:          ").append(getPhone1()).append(LINE_SEPARATOR)
					.append("\tPhone2:          ").append(getPhone2()).append(LINE_SEPARATOR).append("\tPhone3:          ").append(getPhone3()).append(LINE_SEPARATOR)
					.append("\tAlternate login: ").append(getAlternateLogin()).append(LINE_SEPARATOR).append("LDAP References for AM User Creation: ").append(LINE_SEPARATOR)
					.append("\tLDAP References: ").append(getLdapReferencesForAmUserCreation()).append(LINE_SEPARATOR).append("LDAP Reference to AM Group: ").append(LINE_SEPARATOR);

			// Each reference's group list is fetched separately. An exception from any of them
			// stops the output at that point, and the partial text is returned.
			ArrayList ldapReferences = getLdapReferenceToAmGroupMap();
			infoSb.append("\tLDAP Reference:  ").append(ldapReferences).append(LINE_SEPARATOR);
			for (int i = 0; i < ldapReferences.size(); i++) {
				infoSb.append("\tAM groups:       ").append(getMappedGroupName((String) ldapReferences.get(i))).append(LINE_SEPARATOR);
			}
		} catch (Exception e) {
			logger.error("Couldn't build the StringBuffer for the toString()!", e);
		}
		return infoSb.toString();
	}

	// retrieves text between <![CDATA[]]> tags
	protected static String getCDATA(org.w3c.dom.Node node) {
		if (node == null)
			return "";
		if (!node.hasChildNodes())
			return "";

		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			org.w3c.dom.Node childNode = node.getChildNodes().item(i);
			if (childNode.getNodeType() == Node.CDATA_SECTION_NODE)
				return childNode.getNodeValue();
		}

		return "";
	}

	// NOTE: these *_load* methods are very fixed as to the path the must be taken to retrieve nodes.
	// This is because the class knows it's config file very well.
	@SuppressWarnings({ "unchecked", "unused" })
	protected static void loadLdapProperties(Document inputDoc) {
		NodeList nodeList = inputDoc.getElementsByTagName(ELEMENT_PROPERTIES);
		// Only the first ldap_properties element in the document is read. Properties from any
		// earlier load are kept.
		if (nodeList == null || nodeList.getLength() < 1 || !nodeList.item(0).hasChildNodes()) {
			logger.error("No LDAP Properties set.");
			return;
		}
		NodeList nl = nodeList.item(0).getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				String name = n.getNodeName();
				String value = null;
				// The value is the first child's text. For a CDATA-only element that text node may
				// be blank, in which case the CDATA section is read instead.
				if (n.hasChildNodes())
					value = n.getChildNodes().item(0).getNodeValue();
				// getCDATA is given the element, so it finds a CDATA section among any of its
				// children. A value that stays empty is stored as "".
				if (null == value || value.trim().length() == 0)
					value = getCDATA(n);

				logger.debug("LDAP Config shows that ldap property:[" + name + "=" + value + "]");
				// The name is trimmed, but the value is stored as read, so surrounding whitespace
				// is kept. Readers that compare values trim them themselves.
				_ldapProperties.put(name.trim(), value);
			}
		}
	}

	@SuppressWarnings({ "unchecked", "unused" })
	protected static void loadUserAttributes(Document inputDoc) {
		NodeList nodeList = inputDoc.getElementsByTagName(ELEMENT_USER_ATTRS_MAP);
		// A missing section leaves the existing attribute map unchanged.
		if (nodeList == null || nodeList.getLength() < 1 || !nodeList.item(0).hasChildNodes()) {
			logger.debug("No LDAP UserAttributesMapping set.");
			return;
		}
		NodeList nl = nodeList.item(0).getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				String asmUserAttrName = n.getNodeName();
				String ldapUserAttrName = null;
				if (n.hasChildNodes())
					ldapUserAttrName = n.getChildNodes().item(0).getNodeValue();

				logger.debug("LDAP Config shows that ASM User attr:[" + asmUserAttrName + "] maps to LDAP user attr:[" + ldapUserAttrName + "]");
				// The key is the element name as written. The getters look it up with lower-case
				// constants, so the name must match exactly.
				_userAttributesMap.put(asmUserAttrName, ldapUserAttrName);
			}
		}
	}

	@SuppressWarnings({ "unchecked", "unused" })
	protected static void loadLDAPReferencesForAMUserCreation(Document inputDoc) {
		// The list is replaced rather than cleared. A caller that copied the old list through the
		// getter keeps its copy unchanged.
		_ldapGroupsForUserCreation = new ArrayList();
		NodeList nodeList = inputDoc.getElementsByTagName(ELEMENT_REFERENCES_FOR_ASM_USER_CREATION);
		if (nodeList == null || nodeList.getLength() < 1 || !nodeList.item(0).hasChildNodes()) {
			logger.debug("No LDAP References For ASM User creation set.");
			return;
		}

		// Only the direct child elements of this tag are looked at.
		NodeList nl = nodeList.item(0).getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node node = nl.item(i);
			// An element with no children has no CDATA to read and is skipped. Elements of any
			// name are accepted here, not only ldap_reference.
			if (node.getNodeType() == Node.ELEMENT_NODE && node.hasChildNodes()) {
				// the reference is taken from the node's CDATA
				String ldapReference = getCDATA(node);
				// References that are empty or only whitespace are dropped, but a kept reference
				// is stored untrimmed.
				if (null != ldapReference && ldapReference.trim().length() > 0) {
					_ldapGroupsForUserCreation.add(ldapReference);
					logger.debug("LDAP Config shows ldapReference:[" + ldapReference + "] for syncing users into ASM");
				}
			}
		}
	}

	@SuppressWarnings({ "unchecked", "unused" })
	protected static void loadLDAPReferencesForAMGroupMapping(Document inputDoc) {
		// The map is rebuilt on every load, so references from a previous file do not survive.
		_groupsMap = new HashMap();
		NodeList nodeList = inputDoc.getElementsByTagName(ELEMENT_REFERENCE_TO_ASM_GROUP_MAP);
		if (nodeList == null || nodeList.getLength() < 1 || !nodeList.item(0).hasChildNodes()) {
			logger.warn("No LDAP References For ASM Group Mapping set.");
			return;
		}
		NodeList nl = nodeList.item(0).getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			// Text and comment nodes between the map elements fail this name test and are ignored.
			// The match ignores case, so "MAP" is also accepted.
			if (n.getNodeName().equalsIgnoreCase(ELEMENT_MAP)) {
				String ldapReference = null;
				String asmGroup = null;
				// If a map element holds several ldap_reference or asm_group children, the last
				// one of each wins. A missing one is stored as null.
				for (int y = 0; y < n.getChildNodes().getLength(); y++) {
					// values are taken from the child nodes' CDATA
					Node childNode = n.getChildNodes().item(y);
					if (childNode.getNodeName().equalsIgnoreCase(ELEMENT_LDAP_REFERENCE)) {
						ldapReference = getCDATA(childNode);
					} else if (childNode.getNodeName().equalsIgnoreCase(ELEMENT_ASM_GROUP)) {
						asmGroup = getCDATA(childNode);
					}
				}

				logger.debug("LDAP Config shows ldapReference:[" + ldapReference + "] maps to asmGroup:[" + asmGroup + "]");

				// A repeated ldap_reference replaces the earlier group string. A later map element
				// overrides an earlier one for the same reference.
				_groupsMap.put(ldapReference, asmGroup);
			}
		}
	}
}
