/*
 * Reads Platform settings from the configuration tree and writes back the login mode and the last
 * audit backup time, with nothing cached: each call looks its path up again. Path constants are
 * joined with '|' and passed to getElement, which turns any read failure into null; getString,
 * getInt and getBoolean build on it, so settings read through them fall back to a default rather
 * than throwing. Some getters fall back further to legacy file values before a fixed default. Two
 * static maps, filled in a fixed order by the static block, tie each audit event name to its
 * severity path and its event types and drive every audit lookup. The one mutable state is the
 * volatile backup-running flag on the eagerly created singleton.
 */
package com.galrotor.manager.amconfig;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.CheckboxProperty;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.ConfigurationValue;
import com.galrotor.manager.configuration.datamodel.MultivalueProperty;
import com.galrotor.manager.configuration.datamodel.Property;
import com.galrotor.manager.security.SuiteSecurityManager;
import com.galrotor.manager.web.auth.util.Configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The Platform settings, read from the configuration database (the "Affinium|..." tree kept by the
 * ConfigurationManager). Settings of the legacy file configuration (API XML, upgrade data source,
 * audit file) are taken from {@link Configuration}.
 */
public class AMConfigDB implements AMConfig {

	private static final Logger logger = Logger.getLogger(AMConfigDB.class);

	/**
	 * Created during class initialization, before the audit maps below are assigned; this works
	 * only because the constructor touches no static state.
	 */
	private static final AMConfigDB instance = new AMConfigDB();

	/**
	 * Each prefix ends with '|' so a leaf name can be appended directly: MANAGER + "password|"
	 * gives "Affinium|Manager|password|".
	 */
	private static final String MANAGER = "Affinium|Manager|";
	private static final String MISC = MANAGER + "miscellaneous|";
	private static final String PASSWORD = MANAGER + "password|";
	private static final String SUITE = "Affinium|suite|";
	private static final String SECURITY = SUITE + "security|";
	private static final String LOGIN_MODES = SECURITY + "loginModes|";
	private static final String LDAP = LOGIN_MODES + "LDAPPartitionLogin|";
	private static final String WIL = LOGIN_MODES + "windowsIntegratedPartitionLogin|";
	private static final String SITEMINDER = LOGIN_MODES + "siteMinderPartitionLogin|";
	private static final String TAM = LOGIN_MODES + "tamPartitionLogin|";
	private static final String NOTIFICATIONS = SUITE + "notifications|";
	private static final String EMAIL = NOTIFICATIONS + "emailSettings|";
	private static final String AUDIT = SUITE + "securityAudit|";
	private static final String AUDIT_EVENTS = AUDIT + "auditEvents|";
	private static final String AUDIT_SEVERITY = AUDIT + "auditEventSeverity|";
	private static final String AUDIT_BACKUP = AUDIT + "auditBackup|";
	private static final String SCHEDULER = SUITE + "scheduler|";

	/**
	 * Audit event configuration name (the internal name of its check box under
	 * Affinium|suite|securityAudit|auditEvents) -> path of its severity drop down below
	 * Affinium|suite|securityAudit|auditEventSeverity.
	 */
	private static final Map<String, String> AUDIT_SEVERITY_PATHS = new LinkedHashMap<String, String>();

	/**
	 * Audit event configuration name -> the audit event types logged under it.
	 */
	private static final Map<String, List<Integer>> AUDIT_EVENT_TYPES = new LinkedHashMap<String, List<Integer>>();

	static {
		// Both maps keep this registration order, and the lookups that scan them return the first
		// match, so reordering these lines can change results where a type is listed twice, as 8
		// and 9 are. The block must stay below the map declarations, or the maps are still null
		// when auditEvent runs.
		auditEvent("loginEvent", "userSevSessionEvents|loginLogoutEventSeverity", 1, 2, 4, 6, 7, 8);
		auditEvent("sessionEvent", "userSevSessionEvents|sessionTimeoutEventSeverity", 16);
		auditEvent("highAccountLoginEvent", "userSevSessionEvents|highAccountLoginEventSeverity", 20, 21);
		auditEvent("passwordChangeEvent", "userSevAccountEvents|passwordChangeEventSeverity", 5);
		auditEvent("accountStatusEvent", "userSevAccountEvents|accountStatusEventSeverity", 8, 9);
		auditEvent("passwordLockEvent", "userSevAccountEvents|passwordLockEventSeverity", 9);
		auditEvent("groupCreationEvent", "groupSevEvents|groupCreationEventSeverity", 10);
		auditEvent("groupMembershipEvent", "groupSevEvents|groupMembershipEventSeverity", 11);
		auditEvent("groupPermissionEvent", "groupSevEvents|groupPermissionEventSeverity", 12);
		auditEvent("roleCreationEvent", "roleSevEvents|roleCreationEventSeverity", 13);
		auditEvent("roleMembershipEvent", "roleSevEvents|roleMembershipEventSeverity", 14);
		auditEvent("rolePermissionEvent", "roleSevEvents|rolePermissionEventSeverity", 15);
		auditEvent("ldapMembershipEvent", "ldapSevEvents|ldapMembershipEventSeverity", 17, 18, 19);
		auditEvent("configChangeEvent", "configSevEvents|configChangeEventSeverity", 22);
	}

	/**
	 * A repeated name would replace the earlier entry in both maps while keeping its original
	 * position in the iteration order.
	 */
	private static void auditEvent(String name, String severityPath, Integer... types) {
		AUDIT_SEVERITY_PATHS.put(name, AUDIT_SEVERITY + severityPath);
		AUDIT_EVENT_TYPES.put(name, Collections.unmodifiableList(Arrays.asList(types)));
	}

	/**
	 * Volatile so a value set by one thread is seen by the others; it is only read and written
	 * whole, never tested and set in one step.
	 */
	private volatile boolean backupCurrentlyRunning = false;

	/**
	 * Protected, so a subclass can build its own instance; getInstance always returns the one
	 * built at class load.
	 */
	protected AMConfigDB() {
	}

	public static AMConfigDB getInstance() {
		return instance;
	}

	// ------------------------------------------------------------------ reading helpers

	private IConfigurationManager cm() {
		// Fetched on every call rather than kept in a field, so each read uses whatever instance
		// ConfigurationManager returns at that moment.
		return ConfigurationManager.getInstance();
	}

	/**
	 * @return the element at the path, or null when it is missing or cannot be read
	 */
	private ConfigurationElement getElement(String path) {
		// Any exception is logged at error level and becomes null, so callers see a failed read
		// the same as an absent setting.
		try {
			return cm().getElementByPath(path);
		} catch (Exception e) {
			logger.error("Cannot read the configuration element [" + path + "]: " + e.getMessage(), e);
			return null;
		}
	}

	/**
	 * @return the value of the property at the path, or defaultValue when it is missing or blank
	 */
	private String getString(String path, String defaultValue) {
		ConfigurationElement element = getElement(path);
		// Only a Property carries a value; an element of another type falls through to the default
		// without a log line. A value of "  UTF-16 " returns "UTF-16", and one of only spaces
		// returns defaultValue.
		if (element instanceof Property) {
			String value = ((Property) element).getValue();
			if (value != null && value.trim().length() > 0) {
				return value.trim();
			}
		} else if (element == null && logger.isDebugEnabled()) {
			logger.debug("No configuration property at [" + path + "]");
		}
		return defaultValue;
	}

	private String getString(String path) {
		return getString(path, null);
	}

	private int getInt(String path, int defaultValue) {
		String value = getString(path);
		if (value == null) {
			return defaultValue;
		}
		try {
			// Parsed as a double then cast, so "15.9" gives 15, "1e3" gives 1000, numbers past the
			// int range clamp to Integer.MAX_VALUE or MIN_VALUE, and "NaN" gives 0.
			return (int) Double.parseDouble(value);
		} catch (NumberFormatException e) {
			logger.error("The configuration property [" + path + "] is not a number: " + value);
			return defaultValue;
		}
	}

	private boolean getBoolean(String path) {
		ConfigurationElement element = getElement(path);
		// A check box reads its selected value; any other property counts as true only for the
		// text "true" in any case, and a missing one is false. The non-check-box branch looks the
		// path up a second time through getString.
		if (element instanceof CheckboxProperty) {
			return isCheckboxEnabled((CheckboxProperty) element);
		}
		return "true".equalsIgnoreCase(getString(path));
	}

	/**
	 * Stricter than getInt and used for legacy file values: only whole numbers parse, so "15.0" or
	 * "abc" yields defaultValue, as do null and blank.
	 */
	private static int parseInt(String value, int defaultValue) {
		if (value == null || value.trim().length() == 0) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * @return true when the selected value of the check box is "true"
	 */
	public boolean isCheckboxEnabled(CheckboxProperty property) {
		// A null property, as getElement returns for a missing element, reads as switched off.
		if (property == null) {
			return false;
		}
		return "true".equalsIgnoreCase(property.getSelectedValue());
	}

	// ------------------------------------------------------------------ legacy file settings

	public String getApplicationRoot() {
		// Falls back in two steps: the legacy application root, then getManagerHome, which itself
		// falls back to the configuration manager's platform home.
		String root = Configuration.getApplicationRoot();
		return root != null ? root : getManagerHome();
	}

	public String getCharsetEncoding() {
		return getString(MISC + "charsetEncoding", "UTF-8");
	}

	public String getManagerHome() {
		String home = Configuration.getManagerHome();
		return home != null ? home : cm().getPlatformHome();
	}

	public String getApiXml() {
		return Configuration.getApiXml();
	}

	public String getDefaultLocale() {
		// The database value wins; only when it is missing or blank is the legacy file locale
		// used, and that may itself be null.
		return getString(MISC + "defaultLocale", Configuration.getDefaultLocale());
	}

	public String getApiUrl() {
		return Configuration.getApiUrl();
	}

	public String getAppId() {
		return Configuration.getAppId();
	}

	public String getDisplayCampaignFunctions() {
		return Configuration.getDisplayCampaignFunctions();
	}

	public String getAppSubdir() {
		return Configuration.getAppSubdir();
	}

	public String getAuditFile() {
		return Configuration.getAuditFile();
	}

	public String getAuditFileMaxSize() {
		return Configuration.getAuditFileMaxSize();
	}

	public String getAuditFileBackupNo() {
		return Configuration.getAuditFileBackupNo();
	}

	public String getAuditFileEnable() {
		return Configuration.getAuditFileEnable();
	}

	public String getUpgradeDatasource() {
		return Configuration.getUpgradeDatasource();
	}

	public String getUpgradeDatasourceType() {
		return Configuration.getUpgradeDatasourceType();
	}

	public String getUpgradeLogin() {
		return Configuration.getUpgradeLogin();
	}

	public String getUpgradeJdbcDriver() {
		return Configuration.getUpgradeJdbcDriver();
	}

	public String getUpgradePfile() {
		return Configuration.getUpgradePfile();
	}

	public String getUpgradeKfile() {
		return Configuration.getUpgradeKfile();
	}

	public String getLogFile() {
		return Configuration.getLogFile();
	}

	public String getTrustedAppFlag() {
		return Configuration.getTrustedAppFlag();
	}

	public String getApiServerPort() {
		return Configuration.getApiServerPort1();
	}

	// ------------------------------------------------------------------ session and password policy

	public int getTokenLifetime() {
		// Three levels: the database value, else the legacy file value, else 15. With the database
		// value blank and the file value "20" the result is 20; with the file value "abc" it is
		// 15. The file value is parsed on every call even when the database value is used.
		return getInt(MISC + "tokenLifetime", parseInt(Configuration.getTokenLifetime(), 15));
	}

	public int getPwConsecutiveFailedAttemptsMax() {
		return getInt(PASSWORD + "passwordMaximumFailedAttempts", parseInt(Configuration.getPwConsecutiveFailedAttemptsMax(), 3));
	}

	public int getPwHistoryCount() {
		return getInt(PASSWORD + "passwordHistoryCount", parseInt(Configuration.getPwHistoryCount(), 0));
	}

	public int getPwValidityInDays() {
		return getInt(PASSWORD + "passwordValidityInDays", parseInt(Configuration.getPwValidityInDays(), 30));
	}

	public int getPwLengthMinimum() {
		return getInt(PASSWORD + "passwordMinimumLength", parseInt(Configuration.getPwLengthMinimum(), 4));
	}

	public int getPwLengthMaximum() {
		// Unlike the minimum length and the letter and digit counts, the maximum length and the
		// lowercase, uppercase and special counts have no legacy file fallback, only the fixed
		// default.
		return getInt(PASSWORD + "passwordMaximumLength", 32);
	}

	public int getPwLowercaseMinimum() {
		return getInt(PASSWORD + "passwordMinimumLowercase", 0);
	}

	public int getPwUppercaseMinimum() {
		return getInt(PASSWORD + "passwordMinimumUppercase", 0);
	}

	public int getPwSpecialMinimum() {
		return getInt(PASSWORD + "passwordMinimumSpecial", 0);
	}

	public int getPwAlphaMinimum() {
		return getInt(PASSWORD + "passwordMinimumLetters", parseInt(Configuration.getPwAlphaMinimum(), 0));
	}

	public int getPwNumericMinimum() {
		return getInt(PASSWORD + "passwordMinimumDigits", parseInt(Configuration.getPwNumericMinimum(), 0));
	}

	public String getPwBlankAllowed() {
		// Returns the text "true" or "false", never null; a missing setting gives "false".
		return String.valueOf(getBoolean(PASSWORD + "passwordBlankAllowed"));
	}

	public String getPwSameAsUserLoginAllowed() {
		return String.valueOf(getBoolean(PASSWORD + "passwordSameAsLoginAllowed"));
	}

	// ------------------------------------------------------------------ login modes

	public String getCurrentLoginMode() {
		return getString(SECURITY + "currentLoginMode", SuiteSecurityManager.DATABASE_AUTHENTICATION);
	}

	/**
	 * Select the given login mode in the configuration database.
	 */
	public void setLoginMode(String loginMode) {
		// The fallback write below targets the parent node, which is SECURITY without its trailing
		// '|', with currentLoginMode as the property name.
		String path = SECURITY + "currentLoginMode";
		try {
			ConfigurationElement element = cm().getElementByPath(path);
			// Each choice is selected exactly when its string equals loginMode, case-sensitively,
			// and then the whole element is saved; a mode matching no choice leaves none selected.
			if (element instanceof MultivalueProperty) {
				for (ConfigurationValue value : ((MultivalueProperty) element).getChildValues()) {
					value.setSelected(loginMode.equals(value.getString_value()));
				}
				cm().editElement(element);
			} else {
				cm().changeStringProperty(SUITE + "security", "currentLoginMode", loginMode);
			}
		} catch (Exception e) {
			// Failures, including a null loginMode in the multi-value branch, are only logged, so
			// the caller is not told the mode was left unchanged.
			logger.error("Cannot set the login mode to [" + loginMode + "]: " + e.getMessage(), e);
		}
	}

	public boolean isDatabaseAuthenticationLoginMode() {
		// Compares ignoring case, whereas setLoginMode matches choices exactly.
		return SuiteSecurityManager.DATABASE_AUTHENTICATION.equalsIgnoreCase(getCurrentLoginMode());
	}

	public String getLdapServer() {
		return getString(LDAP + "unica.ldap.server");
	}

	public int getLdapPort() {
		// The default 389 applies when the port is missing, blank or not numeric; a value such as
		// "636.0" still parses to 636.
		return getInt(LDAP + "unica.ldap.port", 389);
	}

	public String getLdapSearchFilter() {
		return getString(LDAP + "unica.ldap.userSearchFilter");
	}

	public String getLdapInitialContextFactory() {
		return getString(LDAP + "unica.ldap.initialContextFactory", "com.sun.jndi.ldap.LdapCtxFactory");
	}

	public boolean isForceSslLogin() throws Exception {
		return getBoolean(LDAP + "unica.ldap.forceSSLLogin");
	}

	public boolean isUseAsmBindCredentials() throws Exception {
		return getBoolean(LDAP + "unica.ldap.useAsmBindCreds");
	}

	public String getLdapAsmLdapUser() {
		return getString(LDAP + "unica.ldap.AMSLdapUser");
	}

	public String getLdapDatasource() {
		return getString(LDAP + "unica.ldap.datasource");
	}

	public String getLdapSecurityPrincipal() throws Exception {
		return getString(LDAP + "unica.ldap.adminDN");
	}

	public String getLdapSecurityCredentials() throws Exception {
		return getString(LDAP + "unica.ldap.adminPwd");
	}

	public boolean isUseAdminAnonBind() throws Exception {
		return getBoolean(LDAP + "unica.ldap.useAdminAnonBind");
	}

	public boolean isUseSslBind() throws Exception {
		return getBoolean(LDAP + "unica.ldap.useSSLBind");
	}

	public String getLdapBasedn() {
		return getString(LDAP + "unica.ldap.basedn");
	}

	public String getWindowsIntegratedDomain() {
		return getString(WIL + "jcifs.smb.client.domain");
	}

	public int getWindowsIntegratedSoTimeout() {
		return getInt(WIL + "jcifs.smb.client.soTimeout", 0);
	}

	public int getWindowsIntegratedCachePolicy() {
		return getInt(WIL + "jcifs.netbios.cachePolicy", 0);
	}

	public String getWindowsIntegratedDomainController() {
		return getString(WIL + "jcifs.http.domainController");
	}

	public String getWindowsIntegratedWins() {
		return getString(WIL + "jcifs.netbios.wins");
	}

	public int getWindowsIntegratedSmbClientSsnlimit() {
		return getInt(WIL + "jcifs.smb.client.ssnLimit", 0);
	}

	public String getWindowsIntegratedSmbClientUsername() {
		return getString(WIL + "jcifs.smb.client.username");
	}

	public String getWindowsIntegratedSmbClientPassword() {
		return getString(WIL + "jcifs.smb.client.password");
	}

	public int getWindowsIntegratedUtilLoglevel() {
		return getInt(WIL + "jcifs.util.loglevel", 0);
	}

	public boolean isWindowsIntegratedStripDomain() throws Exception {
		return getBoolean(WIL + "stripDomain");
	}

	public boolean isWindowsIntegratedRetryOnAuthFailure() throws Exception {
		return getBoolean(WIL + "retryOnAuthFailure");
	}

	public String getSiteminderUsernamePattern() {
		return getString(SITEMINDER + "unica.sm.usernamepattern");
	}

	public String getSiteminderHeaderVariable() {
		return getString(SITEMINDER + "unica.sm.headervariable");
	}

	public String getWebAccessControlLogoutUrl() {
		return getString(SITEMINDER + "unica.sm.logouturl");
	}

	public String getSiteminderAdditionalHeaderVariables() {
		return getString(SITEMINDER + "unica.sm.additionalHeaderVariables");
	}

	public String getTamLogout() {
		return getString(TAM + "unica.tam.logouturl");
	}

	// ------------------------------------------------------------------ notifications and e-mail

	public boolean isEmailEnabled() {
		return getBoolean(EMAIL + "emailEnabled");
	}

	public String getASMDatasourceForEmailServerCredentials() {
		return getString(EMAIL + "ASMDataSourceForEmailAccount");
	}

	public String getASMUserForEmailServerCredentials() {
		return getString(EMAIL + "ASMUserForEmailAccount");
	}

	public String getEmailFromAddress() {
		return getString(EMAIL + "fromAddressForEmails");
	}

	public int getNotificationExpiry() {
		return getInt(NOTIFICATIONS + "expiry", 30);
	}

	public int getNotificationBatchEmailFrequency() {
		return getInt(NOTIFICATIONS + "emailFrequency", 0);
	}

	public int getEmailPort() {
		return getInt(EMAIL + "portForEmailServer", 25);
	}

	public String getEmailHost() {
		return getString(EMAIL + "emailServerHost");
	}

	public boolean isUseAuthForEmailServer() {
		return getBoolean(EMAIL + "useAuthentication");
	}

	public String getEmailProtocol() {
		return getString(EMAIL + "emailProtocol", "smtp");
	}

	public int getNotificationMaxEmailResends() {
		return getInt(NOTIFICATIONS + "retryCountForFailedEmails", 0);
	}

	public boolean isClustered() throws Exception {
		return getBoolean(SUITE + "isclustered");
	}

	public int getUnknownPollingCount() {
		// maxUnknowns defaults to 7 when missing, blank or not numeric.
		return getInt(SCHEDULER + "maxUnknowns", 7);
	}

	// ------------------------------------------------------------------ security audit

	public boolean isGlobalAuditingEnabled() {
		return getBoolean(AUDIT + "isGlobalAuditEnabled");
	}

	/**
	 * @return whether the audit event of the given configuration name is switched off
	 */
	public boolean isAuditEventDisabled(String eventName) {
		// A check box is disabled unless its selected value is "true"; another property type is
		// disabled unless its text is "true"; a missing or unreadable element counts as disabled.
		// The non-check-box case reads the path again through getString.
		ConfigurationElement element = getElement(AUDIT_EVENTS + eventName);
		if (element instanceof CheckboxProperty) {
			return !isCheckboxEnabled((CheckboxProperty) element);
		}
		return element == null || !"true".equalsIgnoreCase(getString(AUDIT_EVENTS + eventName));
	}

	public boolean isAuditEventDisabled(CheckboxProperty auditEventProperty) {
		return !isCheckboxEnabled(auditEventProperty);
	}

	/**
	 * @return the severity (resource key) chosen for the audit event of the given configuration name
	 */
	public String getAuditEventSeverityLevel(String eventName) {
		// Two routes to NO_SEVERITY: a name not registered in the static block, logged as a
		// warning, and a registered path whose property is missing or blank.
		String path = AUDIT_SEVERITY_PATHS.get(eventName);
		if (path == null) {
			logger.warn("Unknown audit event [" + eventName + "]");
			return NO_SEVERITY;
		}
		return getString(path, NO_SEVERITY);
	}

	private static final String NO_SEVERITY = "auditSev.sev4noSev";

	/**
	 * @return the severity (resource key) chosen for the audit events of the given type
	 */
	public String getSeverityLevel(Integer eventType) {
		// Scans in registration order and takes the first name listing the type, so 8 gives the
		// loginEvent severity and 9 the accountStatusEvent one; an unregistered type such as 3, or
		// null, gives NO_SEVERITY.
		for (Map.Entry<String, List<Integer>> entry : AUDIT_EVENT_TYPES.entrySet()) {
			if (entry.getValue().contains(eventType)) {
				return getAuditEventSeverityLevel(entry.getKey());
			}
		}
		return NO_SEVERITY;
	}

	/**
	 * @return the audit event types logged under the given configuration name
	 */
	public List<Integer> getAuditEventTypeByEventName(String eventName) {
		List<Integer> types = AUDIT_EVENT_TYPES.get(eventName);
		// Unknown names get an empty list; that list and the registered ones are unmodifiable, so
		// add or remove on the result throws UnsupportedOperationException.
		return types != null ? types : Collections.<Integer>emptyList();
	}

	public boolean isValidAuditConfigName(String name) {
		return AUDIT_SEVERITY_PATHS.containsKey(name);
	}

	public String getAuditSeverityFullPathByAuditEventName(String eventName) {
		return AUDIT_SEVERITY_PATHS.get(eventName);
	}

	/**
	 * @return the audit event configuration name whose severity drop down has the given internal name
	 */
	public String getAuditConfigNameBySeverityName(String severityName) {
		for (Map.Entry<String, String> entry : AUDIT_SEVERITY_PATHS.entrySet()) {
			// Matching on "|" plus the name means the whole last path segment must match:
			// "passwordChangeEventSeverity" yields "passwordChangeEvent", while
			// "ChangeEventSeverity" matches nothing and returns null.
			if (entry.getValue().endsWith("|" + severityName)) {
				return entry.getKey();
			}
		}
		return null;
	}

	/**
	 * @return the audit event check boxes that are switched on
	 */
	public List<ConfigurationElement> getEnabledAuditEvents() {
		List<ConfigurationElement> enabled = new ArrayList<ConfigurationElement>();
		// Only registered names are checked, in registration order, and only check boxes count: a
		// plain property holding "true" is left out here even though isAuditEventDisabled treats
		// it as enabled.
		for (String eventName : AUDIT_EVENT_TYPES.keySet()) {
			ConfigurationElement element = getElement(AUDIT_EVENTS + eventName);
			if (element instanceof CheckboxProperty && isCheckboxEnabled((CheckboxProperty) element)) {
				enabled.add(element);
			}
		}
		return enabled;
	}

	public String getAuditBackupNotificationsGroupName() {
		return getString(AUDIT_BACKUP + "notificationsGroupName");
	}

	public boolean isAuditBackupThreadOn() {
		return getBoolean(AUDIT_BACKUP + "isAuditBackupEnabled");
	}

	public boolean isAuditBackupCurrentlyRunning() {
		return backupCurrentlyRunning;
	}

	public void setIsBackupCurrentlyRunning(boolean isCurrentlyRunning) {
		backupCurrentlyRunning = isCurrentlyRunning;
	}

	/**
	 * Store the current time as the time of the last successful audit backup.
	 */
	public void updateLastSuccessfulBackupTime() {
		try {
			// Stores the epoch milliseconds as text under the backup node, whose parent path is
			// AUDIT_BACKUP without the trailing '|'; a failure is only logged.
			cm().changeStringProperty(SUITE + "securityAudit|auditBackup", "lastSuccessfulBackupTime",
					String.valueOf(System.currentTimeMillis()));
		} catch (Exception e) {
			logger.error("Cannot store the time of the last audit backup: " + e.getMessage(), e);
		}
	}

	public long getLastSuccessfulBackupTime() {
		String value = getString(AUDIT_BACKUP + "lastSuccessfulBackupTime");
		try {
			// A missing, blank or non-numeric value reads as 0, the epoch itself.
			return value == null ? 0L : Long.parseLong(value);
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	public long getAuditCountToKeep() {
		// Read through getInt and widened to long, so the value stays within int range; missing or
		// non-numeric gives 0.
		return getInt(AUDIT_BACKUP + "auditRecordsToKeep", 0);
	}
}
