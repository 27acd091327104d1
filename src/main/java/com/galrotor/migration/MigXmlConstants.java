/*
 * Holds the element and key names used to look up migration settings, such as the database type,
 * credentials, script paths and version numbers read through ConfigReader.
 */
package com.galrotor.migration;

/**
 *
 * MigXmlConstants is a utility class that stores the field name constants of the XML file used for serialization and de-serialization
 *
 */
public class MigXmlConstants {

	public static final String NAME = "name";

	public static final String CATEGORY = "category";

	public static final String MIGRATION_INFO = "migrationInfo";

	public static final String HELP_INFO = "acHelpInfo";

	public static final String AMPROPVALS = "amPropertyValues";

	public static final String SCRIPT_DETAILS = "dbTableUpgradeScriptDetails";

	/**
	 * Its value decides which of the three command layouts DBUpgradeTask builds.
	 */
	public static final String SYS_DB_TYPE = "systemTableDBType";

	public static final String PROPERTY_NAME = "propName";

	public static final String PROPERTY = "property";

	public static final String PATH = "path";

	public static final String HIDDEN = "hidden";

	public static final String DEFAULTVALUE = "defaultValue";

	public static final String TYPE = "type";

	public static final String VALUE = "value";
	
	public static final String SELECTED = "selected";

	public static final String USERNAME = "userName";

	public static final String PASSWORD = "password";

	public static final String CATALOG = "catalog";

	public static final String TRUE = "true";

	/**
	 * Always the first entry of the upgrade command array.
	 */
	public static final String MIGRATION_SCRIPT_PATH = "migrationScriptPath";

	public static final String DB_UPGRADE_SCRIPT_PATH = "dbUpgradeScriptPath";

	public static final String SERVER = "server";

	public static final String PORT = "port";
	
	/**
	 * DBUpgradeTask looks for this text inside "--" marker lines to decide where the upgrade
	 * script starts being copied.
	 */
	public static final String SOURCE_VERSION = "sourceVersionNumber";
	
	public static final String TARGET_VERSION = "targetVersionNumber";
	
	public static final String MANAGER_URL = "managerUrl";
	
	public static final String CHANGE_ME = "[CHANGE ME]";

}
