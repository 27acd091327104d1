/*
 * Holds configuration variable names and a few default values as string constants, with no
 * behavior of its own. Most keys share the "uasm." prefix. VAR_AFFINIUM_HOME and VAR_PLATFORM_HOME
 * carry the same names that BootstrapConfiguration resolves, and VAR_SUITE_NAME equals
 * IConfigurationManager.SUITE_NAME. The UPGRADE_ keys repeat the data-source, login, JDBC-driver,
 * password-file and key-file keys with "upgrade_" inserted after the prefix.
 */
package com.galrotor.manager.configuration;

public class ConfigConstants {

	/**
	 * Same string as BootstrapConfiguration's AFFINIUM_HOME_NAME, so it names the value returned
	 * by lookupAffiniumHome.
	 */
	public static final String VAR_AFFINIUM_HOME = "AFFINIUM_HOME";
	/**
	 * Same string as BootstrapConfiguration's PLATFORM_HOME, the name that getPlatformHome
	 * resolves.
	 */
	public static final String VAR_PLATFORM_HOME = "UNICA_PLATFORM_HOME";

	public static final String VAR_ALLOW_SYNCUSER_ASMAUTH = "uasm.allow_synched_user_asm_authentication";
	public static final String VAR_API_SERVER_PORT = "uasm.api_server_port";
	public static final String VAR_API_URL = "uasm.api_url";
	public static final String VAR_API_XML = "uasm.api_xml";
	public static final String VAR_APISERVER_BASEURL = 	"uasm.apiserver_baseurl";
	public static final String VAR_APP_ID = "uasm.app_id";
	public static final String VAR_APP_SUBDIR = "uasm.app_subdir";
	public static final String VAR_APPLICATION_ROOT = "uasm.root_dir";
	public static final String VAR_APPSERVER_DATA_SOURCE = "uasm.appserver_data_source";
	public static final String VAR_AUDITFILE = "uasm.auditfile";
	public static final String VAR_AUDITFILE_BACKUP_NO = "uasm.auditfile_backup_no";
	public static final String VAR_AUDITFILE_MAX_SIZE = "uasm.auditfile_max_size";
	public static final String VAR_AUDITFILE_ENABLE = "uasm.auditfile_enable";
	public static final String VAR_AUTH_CONFIG_FILE = "uasm.config_file";	
	public static final String VAR_CHAR_SET_ENCODING = "uasm.char_set_encoding";
	public static final String VAR_CONNECTION_POOL_SIZE = "uasm.connection_pool_size";
	public static final String VAR_DATA_SOURCE = "uasm.data_source"; 
	public static final String VAR_DATA_SOURCE_LOGIN = "uasm.data_source_login";
	public static final String VAR_DATA_SOURCE_TYPE = "uasm.data_source_type"; 
	public static final String VAR_DATE_DISPLAY_FORMAT = "uasm.date_display_format";
	public static final String VAR_DATE_INTERNAL_FORMAT = "uasm.date_internal_format"; 
	public static final String VAR_DEFAULT_LOCALE = "uasm.default_locale";
	public static final String VAR_DISPLAY_CAMPAIGN_FUNCTIONS = "uasm.display_campaign_functions"; 
	public static final String VAR_JDBC_DRIVER = "uasm.jdbc_driver"; 
	public static final String VAR_KEY_FILE = "uasm.key_file";
	public static final String VAR_LDAP_CONFIG_FILE = "uasm.ldap_config_file";
	public static final String VAR_LOG4J_CONFIG = "uasm.log4jconfig"; 
	/**
	 * Unlike its neighbours, this key uses a "log4J." prefix rather than "uasm.".
	 */
	public static final String VAR_LOGFILE = "log4J.logfile";
	/**
	 * A bare name with no prefix, like the two home variables above.
	 */
	public static final String VAR_MANAGER_HOME = "MANAGER_HOME";
	public static final String VAR_MISC_INIT_CALL = "uasm.misc_init_call";
	public static final String VAR_PW_ALPHA_MINIMUM = "uasm.pw_alpha_minimum";
	public static final String VAR_PW_BLANK_ALLOWED = "uasm.pw_blanks_allowed";
	public static final String VAR_PW_CONSECUTIVE_FAILED_ATTEMPTS_MAX = "uasm.pw_consecutive_failed_attempts_max";
	public static final String VAR_PW_FILE = "uasm.pw_file"; 
	public static final String VAR_PW_HISTORY_COUNT = "uasm.pw_history_count";
	public static final String VAR_PW_LENGTH_MINIMUM = "uasm.pw_length_minimum";
	public static final String VAR_PW_NUMERIC_MINIMUM = "uasm.pw_numeric_minimum";
	public static final String VAR_PW_SAME_AS_USER_LOGIN_ALLOWED = "uasm.pw_same_as_user_login_allowed"; 
	public static final String VAR_PW_VALIDITIY_IN_DAYS = "uasm.pw_validity_in_days";
	public static final String VAR_SEED_DATA_FILE = "uasm.seed_data_file"; 
	public static final String VAR_SEED_SQL_FILE = "uasm.seed_sql_file";
	/**
	 * A value rather than a key: it is the literal suite name, not a "uasm." property name.
	 */
	public static final String VAR_SUITE_NAME = "Affinium";
	public static final String VAR_TOKEN_LIFETIME = "uasm.token_lifetime"; 
	public static final String VAR_TRUSTED_APP_FLAG = "uasm.trusted_app_flag";
	public static final String VAR_WIL_ENABLED = "uasm.wil_enabled";
    
    /**
     * In java.text.SimpleDateFormat pattern letters this is two-digit month, day and four-digit
     * year, then 24-hour hours, minutes and seconds, separated by spaces and colons.
     */
    public static final String DEFAULT_DATE_INTERNAL_FORMAT = "MM dd yyyy HH:mm:ss";
    /**
     * A standard charset name that java.nio.charset.Charset.forName accepts.
     */
    public static final String DEFAULT_CHAR_SET_ENCODING = "UTF-8";

	/**
	 * Shows the upgrade rule: "uasm.data_source" becomes "uasm.upgrade_data_source", and the keys
	 * below follow the same pattern.
	 */
	public static final String UPGRADE_DATASOURCE_PARAM = "uasm.upgrade_data_source";
	public static final String UPGRADE_DATASOURCETYPE_PARAM ="uasm.upgrade_data_source_type";
	public static final String UPGRADE_LOGIN_PARAM = "uasm.upgrade_data_source_login";
	public static final String UPGRADE_JDBCDRIVER_PARAM = "uasm.upgrade_jdbc_driver";
	public static final String UPGRADE_PFILE_PARAM = "uasm.upgrade_pw_file";
	public static final String UPGRADE_KFILE_PARAM = "uasm.upgrade_key_file";


}
