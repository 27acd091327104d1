package com.galrotor.manager.configuration;

/**
 * This class contains the constants used to communicate result/error status within the configuration servlet.
 */
public class ConfigurationServletStatusConstants {
	/**
	 * An unexpected error occurred
	 */
	public static final int STATUS_CODE_ERROR_CLIENT_UNEXPECTED_ERROR = 450;
	/**
	 * The command passed to the servlet is unknown
	 */
	public static final int STATUS_CODE_ERROR_CLIENT_UNKNOWN_CMD = 451;
	/**
	 * The command passed to the servlet was not supplied
	 */
	public static final int STATUS_CODE_ERROR_CLIENT_MISSING_CMD = 452;
	/**
	 * The suite name was not supplied
	 */
	public static final int STATUS_CODE_ERROR_CLIENT_MISSING_SUITE_NAME = 453;
	/**
	 * The application name was not supplied
	 */
	public static final int STATUS_CODE_ERROR_CLIENT_MISSING_APPLICATION = 454;
	/**
	 * No categories or configuration items were supplied.  Nothing to do.
	 */
	public static final int STATUS_CODE_ERROR_CLIENT_MISSING_CATEGORY = 455;
}
