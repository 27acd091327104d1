package com.galrotor.manager.exceptions;

import java.util.ArrayList;
import java.util.List;

/**
 * AFC implementation of ErrorCodeEnum for errors raised by the AFC framework.
 */
public class FrameworkErrorCodeEnum extends ErrorCodeEnum
{
    private static final long serialVersionUID = 7L;

    /**
     * Static fields are initialized in textual order, so these two must stay above the constant
     * declarations. Otherwise the list would still be null when the constants are built.
     */
    private static int                _nextOrdinal = 0;
    private static List<ErrorCodeEnum> _instances   = new ArrayList<ErrorCodeEnum>();

    // Canned, top-level accessors.
    public static ErrorCodeEnum[] values() { return _instances.toArray(new ErrorCodeEnum[_instances.size()]); }

   /**
    * Method that can be used to lookup an enumerated value from its name.
    * @param app constant that defines the application in which this error code exists
    * @param errorCode the error code within that application
    * @return the value
    */
    public static ErrorCodeEnum valueOf(ApplicationEnum app, String errorCode)
    {
        // The lookup goes by the combined "APP-code" string; an application other than AFC cannot
        // match any value here.
        return (ErrorCodeEnum)com.galrotor.manager.pattern.Enum.valueOfImpl(values(), makeStringRepresentation(app, errorCode));
    }

    // Overridden method for class-based dispatching.
    @Override
    protected com.galrotor.manager.pattern.Enum[] getInstances() { return values(); }

    /**
     * The constructor is protected, so subclasses share the same registry and ordinal counter.
     */
    protected FrameworkErrorCodeEnum(String appCode)
    {
        // Ordinals follow the order of declaration; inserting a constant in the middle shifts
        // every ordinal after it.
        super(ApplicationEnum.AFC, appCode, _nextOrdinal++);
        // Registration happens inside the constructor, so every constant, including those of
        // subclasses, appears in values().
        _instances.add(this);
    }

    /*
     * IMPORTANT NOTE: errorCodes are strings, and must be consistent with the format
     *                 of the errorCode for a resourcebundle key
     */

    /*
     *   Generic Error Code(s)
     */

    // Tool error sub-group
    private static final String TOOL_PREFIX = "tool";

    // FileIO exception
    public static final FrameworkErrorCodeEnum TOOL_IO_PROCESSING_ERROR =
            new FrameworkErrorCodeEnum(TOOL_PREFIX + "0001");

    // Schema-based value-conversion
    public static final FrameworkErrorCodeEnum TOOL_TYPESPEC_PROCESSING_ERROR =
            new FrameworkErrorCodeEnum(TOOL_PREFIX + "0002");


    /*
     *   Configuration Error Code(s)
     */

    private static final String CONFIGURATION_PREFIX = "configuration";

    // Configuration element naming error
    public static final FrameworkErrorCodeEnum CONFIGURATION_NAMING_ERROR =
            new FrameworkErrorCodeEnum(CONFIGURATION_PREFIX + "0001");

    // Configuration Element Not Found
    public static final FrameworkErrorCodeEnum CONFIGURATION_ELEMENT_NOT_FOUND =
            new FrameworkErrorCodeEnum(CONFIGURATION_PREFIX + "0002");

    // Configuration Element Failed Validation
    public static final FrameworkErrorCodeEnum CONFIGURATION_ELEMENT_FAILED_VALIDATION =
            new FrameworkErrorCodeEnum(CONFIGURATION_PREFIX + "0003");

    // Tried to do an operation on reserved name (e.g., create, delete, ...)
    public static final FrameworkErrorCodeEnum CONFIGURATION_INVALID_INTERNAL_NAME =
            new FrameworkErrorCodeEnum(CONFIGURATION_PREFIX + "0004");

    // Tried to do an operation on element of wrong or unknown type (e.g., modify a category element)
    public static final FrameworkErrorCodeEnum CONFIGURATION_BAD_ELEMENT_TYPE =
            new FrameworkErrorCodeEnum(CONFIGURATION_PREFIX + "0005");

    // Duplicate name of the child element
    public static final FrameworkErrorCodeEnum CONFIGURATION_DUPLICATE_CHILD_ELEMENT_NAME =
            new FrameworkErrorCodeEnum(CONFIGURATION_PREFIX + "0006");

    // Duplicate id
    public static final FrameworkErrorCodeEnum CONFIGURATION_DUPLICATE_ID =
            new FrameworkErrorCodeEnum(CONFIGURATION_PREFIX + "0007");
   
    // Invalid structural rules were detected in a configuration.
    public static final FrameworkErrorCodeEnum CONFIGURATION_STRUCTURE_MISMATCH =
            new FrameworkErrorCodeEnum(CONFIGURATION_PREFIX + "0008");
   
    // Detected duplicate value with a singleton value marked unique
    public static final FrameworkErrorCodeEnum CONFIGURATION_DUPLICATE_VALUE =
            new FrameworkErrorCodeEnum(CONFIGURATION_PREFIX + "0009");
   
    // Detected value less than minimum allowed
    public static final FrameworkErrorCodeEnum CONFIGURATION_VALUE_TOO_LOW =
            new FrameworkErrorCodeEnum(CONFIGURATION_PREFIX + "0010");
   
    // Detected value greater than maximum allowed
    public static final FrameworkErrorCodeEnum CONFIGURATION_VALUE_TOO_HIGH =
            new FrameworkErrorCodeEnum(CONFIGURATION_PREFIX + "0011");
   
    // Invalid nested set index (either left or right) has been detected
    public static final FrameworkErrorCodeEnum CONFIGURATION_BAD_NESTED_SET_INDEX =
            new FrameworkErrorCodeEnum(CONFIGURATION_PREFIX + "0012");
   
    /*
     *   Security-related Error(s)
     */

    private static final String SECURITY_PREFIX = "security";

    // The provided security parameters are invalid.
    public static final FrameworkErrorCodeEnum SECURITY_INVALID_PARAMS =
            new FrameworkErrorCodeEnum(SECURITY_PREFIX + "0001");
   
    // SUSO generation failed.
    public static final FrameworkErrorCodeEnum SECURITY_FAILED_SUSO_GENERATE =
            new FrameworkErrorCodeEnum(SECURITY_PREFIX + "0002");
   
    // The security configuration is invalid.
    public static final FrameworkErrorCodeEnum SECURITY_CONFIG_ERROR =
            new FrameworkErrorCodeEnum(SECURITY_PREFIX + "0003");
   
    // The provided Authentication Manager URL is invalid.
    public static final FrameworkErrorCodeEnum SECURITY_INVALID_AM_URL =
            new FrameworkErrorCodeEnum(SECURITY_PREFIX + "0004");
   
    // The provided server URL is invalid.
    public static final FrameworkErrorCodeEnum SECURITY_INVALID_SERVER_URL =
            new FrameworkErrorCodeEnum(SECURITY_PREFIX + "0005");
   
    // provided seed is invalid.
    public static final FrameworkErrorCodeEnum SECURITY_INVALID_SEED =
            new FrameworkErrorCodeEnum(SECURITY_PREFIX + "0006");
   
    // unable to get or set property for a given user
    public static final FrameworkErrorCodeEnum SECURITY_USERPROPERTY_ERROR =
            new FrameworkErrorCodeEnum(SECURITY_PREFIX + "0007");
   
    // change password failed.
    public static final FrameworkErrorCodeEnum SECURITY_CHANGEPASSWORD_ERROR =
            new FrameworkErrorCodeEnum(SECURITY_PREFIX + "0008");
   
    // user is not defined.
    public static final FrameworkErrorCodeEnum SECURITY_INVALID_USER =
            new FrameworkErrorCodeEnum(SECURITY_PREFIX + "0009");
   
    // no partition found in the AM.
    public static final FrameworkErrorCodeEnum SECURITY_NO_PARITION_ERROR =
            new FrameworkErrorCodeEnum(SECURITY_PREFIX + "0010");

    // more than 1 partition found in the AM for the given partition name.
    public static final FrameworkErrorCodeEnum SECURITY_MULTIPLE_PARTITION_ERROR =
            new FrameworkErrorCodeEnum(SECURITY_PREFIX + "0011");
   
    // general login context error.
    public static final FrameworkErrorCodeEnum SECURITY_LOGIN_CTX_ERROR =
            new FrameworkErrorCodeEnum(SECURITY_PREFIX + "0012");
   
    // bootstrap error.
    public static final FrameworkErrorCodeEnum SECURITY_BOOTSTRAP_ERROR =
            new FrameworkErrorCodeEnum(SECURITY_PREFIX + "0013");

    // missing required config category.
    public static final FrameworkErrorCodeEnum SECURITY_MISSING_SECURITY_CAT =
            new FrameworkErrorCodeEnum(SECURITY_PREFIX + "0014");

    // missing required current security mode.
    public static final FrameworkErrorCodeEnum SECURITY_MISSING_CURRENT_SECURITY_MODE =
            new FrameworkErrorCodeEnum(SECURITY_PREFIX + "0015");
    
    // missing required list of login modes.
    public static final FrameworkErrorCodeEnum SECURITY_MISSING_LOGIN_MODES =
            new FrameworkErrorCodeEnum(SECURITY_PREFIX + "0016");

    // missing required current login mode.
    public static final FrameworkErrorCodeEnum SECURITY_MISSING_CURRENT_LOGIN_MODE =
            new FrameworkErrorCodeEnum(SECURITY_PREFIX + "0017");
   
    // missing required properties for the current login mode.
    public static final FrameworkErrorCodeEnum SECURITY_MISSING_CURRENT_MODE_PROPERTIES =
            new FrameworkErrorCodeEnum(SECURITY_PREFIX + "0018");
   
    // invalid authentication state currently initialized.
    public static final FrameworkErrorCodeEnum SECURITY_INVALID_AUTH_STATE =
            new FrameworkErrorCodeEnum(SECURITY_PREFIX + "0019");
   
    // authentication state not initialized.
    public static final FrameworkErrorCodeEnum SECURITY_UNINIT_AUTH_STATE =
            new FrameworkErrorCodeEnum(SECURITY_PREFIX + "0020");
   
    // failed to update authentication state.
    public static final FrameworkErrorCodeEnum SECURITY_AUTH_STATE_UPDATE_ERROR =
            new FrameworkErrorCodeEnum(SECURITY_PREFIX + "0021");
}
