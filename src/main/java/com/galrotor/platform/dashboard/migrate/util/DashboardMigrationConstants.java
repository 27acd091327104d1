/*
 * Fixed values shared by the dashboard migration code: a global group id, the default-locale
 * attribute name and map key, the migrator user id, several text labels and portlet identifier
 * strings.
 */
package com.galrotor.platform.dashboard.migrate.util;

public class DashboardMigrationConstants {

	public static final String GLOBAL_DASHBOARD_GROUP_ID = "14";
	public static final String DEFAULT_LOCALE = "default-locale";
	public static final long MIGRATOR_USER_ID = 1;
	public static final String COMMUNITY_OWNER = "Community Owner";
	public static final String COMMUNITY_MEMBER = "Community Member";
	public static final String PLATFORM_ADMIN = "platform_admin";

	public static final String IFRAME_PORTLET_IDENTIFIER = "48_";
	public static final String ADMIN_FUNCTION_PORTLET_IDENTIFIER = "EXT";
	public static final String PORTLET_NETINSIGHTPORTLET = "netinsightportlet";

}
