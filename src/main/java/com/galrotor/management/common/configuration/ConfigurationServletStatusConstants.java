package com.galrotor.management.common.configuration;

/**
 * Status codes used by the configuration servlet.
 */
public class ConfigurationServletStatusConstants
{
    /** Client error status code for an unexpected error. */
    public static final int STATUS_CODE_ERROR_CLIENT_UNEXPECTED_ERROR = 450;

    /** Client error status code for an unknown command. */
    public static final int STATUS_CODE_ERROR_CLIENT_UNKNOWN_CMD = 451;

    /** Client error status code for missing command. */
    public static final int STATUS_CODE_ERROR_CLIENT_MISSING_CMD = 452;

    /** Client error status code for missing suite name. */
    public static final int STATUS_CODE_ERROR_CLIENT_MISSING_SUITE_NAME = 453;

    /** Client error status code for missing application. */
    public static final int STATUS_CODE_ERROR_CLIENT_MISSING_APPLICATION = 454;

    /** Client error status code for missing category. */
    public static final int STATUS_CODE_ERROR_CLIENT_MISSING_CATEGORY = 455;
}
