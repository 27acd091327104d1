/*
 * Holds fixed string names for commands that post, delete, register or get application categories,
 * get suite and installed-application categories, and get instance navigation info.
 */
package com.galrotor.management.config;

public class CommandConstants {

	/**
	 * Each value is its constant's name in camel case without the CMD suffix, so a value can be
	 * found from the constant name.
	 */
	public static final String POST_APPLICATION_CATEGORY_CMD = "PostApplicationCategory";
	public static final String DELETE_APPLICATION_CATEGORY_CMD = "DeleteApplicationCategory";
	public static final String REGISTER_APPLICATION_CATEGORY_CMD = "RegisterApplicationCategory";
	public static final String GET_APPLICATION_CATEGORY_CMD = "GetApplicationCategory";
	public static final String GET_SUITE_CATEGORY_CMD = "GetSuiteCategory";
	public static final String GET_INSTALLED_APPLICATIONS_CATEGORY_CMD = "GetInstalledApplicationsCategory";
	public static final String GET_INSTANCE_NAVIGATION_INFO_CMD = "GetInstanceNavigationInfo";
}
