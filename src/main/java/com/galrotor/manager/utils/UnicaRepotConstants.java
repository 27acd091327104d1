/*
 * Shared constants naming folder-group prefixes, report roles, Cognos folder keys, report user
 * groups and permission numbers; fields of an interface are implicitly public, static and final.
 */
package com.galrotor.manager.utils;

public interface UnicaRepotConstants {
	
	/**
	 * Folder Groups Prefix
	 */
	static final String FOLDER_USERS_GROUP ="EMM_Campaign_Secure_Folder_";
	
	/**
	 * Ends in an underscore, like the folder group prefix above.
	 */
	static final String EMM_PRODUCT_USERS = "EMM_Product_Users_";
	
	/**
	 * ROLES
	 */
	static final String ROLE_REPORT_USER= "Report_User_Role";
	static final String ROLE_REPORT_ADMIN_USER= "Reports_System_Role";
	
	/**
	 * COGNOS FOLDER KEYS
	 */
	static final String COGNOS_FOLDER_ROLES= "Roles";
	static final String COGNOS_FOLDER_GROUPS= "Groups";
	static final String COGNOS_FOLDER_USERS= "Users";
	
	/**
	 * ROLE GROUP NAMING
	 */
	static final String UNICA_REPORT_SYSTEM_USERS= "EMM_Report_System_Admin_User";
	static final String UNICA_REPORT_USERS= "EMM_Report_User_Role_Users";
	static final String UNICA_ALL_USERS= "EMM_Report_Access_All_Users";
	
	
	/**
	 * These ids are long, while the range start below is an int.
	 */
	static final long report_system_role_permission_id = 400;
	static final long report_user_role_permission_id = 401;
	
 static final int REPORTS_PERMISSIONS_RANGE_START = 90000;



}
