/*
 * Defines the manager application's fixed set of error codes as static constants of an
 * ErrorCodeEnum subclass. Each constant is built from an application code string. The constructor
 * tags it with ApplicationEnum.MANAGER, gives it the next value of a shared ordinal counter and
 * appends it to a static list, which getInstances turns into an array. Ordinals therefore follow
 * declaration order. The exception factory methods in this package pick their codes by field name.
 */
package com.galrotor.manager.exceptions;

import java.util.ArrayList;

/**
 * All the possible enumerated values for any type of exception, membership in this
 * list guarantees uniqueness of all the Constants defined for exception.
 * <p>
 */
public class AMSExceptionEnum extends ErrorCodeEnum {

    /**
     * Serialized version identifier.
     */
    private static final long serialVersionUID = 7L;
    
    /**
     * Required to meet the Enum._getInstances interface.
     */
    @Override
    protected com.galrotor.manager.pattern.Enum[] getInstances() {
        // Copies the list into a new ErrorCodeEnum array of exactly the list's size; array
        // covariance lets it be returned as the declared Enum[] type. Elements come back in
        // construction order, so once every constant below exists the array has 66 entries and
        // index i holds the constant with ordinal i, e.g. index 0 is HIBERNATE_SETUP_EXCEPTION.
        return _instances.toArray(new ErrorCodeEnum[_instances.size()]);
    }

    /**
     * List of instances of this class, required to meet interface requirements.
     */
    private static ArrayList<ErrorCodeEnum> _instances = new ArrayList<ErrorCodeEnum>();

    /**
     * Maximum used ordinal so new instances can be assigned the MAX + 1 value.
     */
    private static int _nextOrdinal = 0;

    /**
     * Constructor.
     * 
     * @param appCode part of UID
     */
    protected AMSExceptionEnum(String appCode) {
        // The ordinal is read and incremented before the parent constructor runs, so the first
        // constant gets 0, the second 1, and so on. This depends on _instances and _nextOrdinal
        // being declared above the constants, because static initializers run top to bottom. Moved
        // below, _instances would still be null at the first add.
        super(ApplicationEnum.MANAGER, appCode, _nextOrdinal++);
        // Added only after the parent constructor returns, so each fully built instance sits in
        // the list at the position equal to its ordinal.
        _instances.add(this);
    }

    /**
     * All instances of this enumerated value--must never change order.
     */
        public static final AMSExceptionEnum HIBERNATE_SETUP_EXCEPTION = new AMSExceptionEnum("dbAcc0001");
        /**
         * Ordinal 1. Inserting a constant anywhere above a given line shifts the ordinal of every
         * constant after it by one.
         */
        public static final AMSExceptionEnum HIBERNATE_SETUP_HOSTNAME = new AMSExceptionEnum("dbAcc0002");
        public static final AMSExceptionEnum HIBERNATE_SQL_EXCEPTION = new AMSExceptionEnum("dbAcc0003");
        public static final AMSExceptionEnum DUPLICATE_ELEMENTS = new AMSExceptionEnum("dbAcc0004");
        public static final AMSExceptionEnum GENERIC_DB_ACCESS_ERROR = new AMSExceptionEnum("dbAcc0005");
        
        /**
         * Ordinal 5. The AMSParsingException factories raise these parsing codes, each passing the
         * element or property name as its single argument.
         */
        public static final AMSExceptionEnum PARSING_XML = new AMSExceptionEnum("parsing0001");
        public static final AMSExceptionEnum PARSING_BAD_ELEMENT = new AMSExceptionEnum("parsing0002");
        public static final AMSExceptionEnum PARSING_UNKNOWN_ELEMENT = 
                        new AMSExceptionEnum("parsing0003");
        public static final AMSExceptionEnum PARSING_UNKNOWN_PROPERTY = 
                        new AMSExceptionEnum("parsing0004");
        public static final AMSExceptionEnum PARSING_EXTRA_VALUE = new AMSExceptionEnum("parsing0005");

        /**
         * Ordinals 10 and 11. AMSRuntimeException.classCreation and classUsage pass two arguments:
         * the requesting source and the needed class name.
         */
        public static final AMSExceptionEnum CLASS_CREATION = new AMSExceptionEnum("noclass0001");
        public static final AMSExceptionEnum CLASS_USAGE = new AMSExceptionEnum("noclass0002");
 
        /**
         * AMSIOException.nohelper raises this code with no arguments. For the next code, xmlOutput
         * passes the writer's toString text, or "(null)" when the writer is null.
         */
        public static final AMSExceptionEnum XML_NO_HELPER = new AMSExceptionEnum("xmlIO0001");
        public static final AMSExceptionEnum XML_OUTPUT = new AMSExceptionEnum("xmlIO0002"); 

        /**
         * Ordinal 14. AMSCheckedException.missingParam and invalidParam pass the parameter name
         * and use the constructor with a cause only when the cause is non-null.
         */
        public static final AMSExceptionEnum API_MISSING_PARAM = new AMSExceptionEnum("api0001");
        public static final AMSExceptionEnum API_INVALID_PARAM = new AMSExceptionEnum("api0002");
        /**
         * AMAPIException.unimplementedRequest passes the request text, or "(null)" for a null
         * request.
         */
        public static final AMSExceptionEnum API_UNIMPLEMENTED_REQUEST =
                        new AMSExceptionEnum("api0003");
        
        public static final AMSExceptionEnum MODEL_NAMENOTFOUND = 
                        new AMSExceptionEnum("model0001");
        public static final AMSExceptionEnum MODEL_IDNOTFOUND = 
                        new AMSExceptionEnum("model0002");
        public static final AMSExceptionEnum MODEL_DUPNAME = 
                        new AMSExceptionEnum("model0003");
        public static final AMSExceptionEnum MODEL_DUPID = 
                        new AMSExceptionEnum("model0004");
        public static final AMSExceptionEnum MODEL_INVALIDEMAIL =
                        new AMSExceptionEnum("model0005");
        public static final AMSExceptionEnum MODEL_MISSINGADMINROLE = 
                        new AMSExceptionEnum("model0006");
        public static final AMSExceptionEnum MODEL_GLOBALPOLICYDELETE = 
                        new AMSExceptionEnum("model0007");
        public static final AMSExceptionEnum MODEL_INVALIDDATEFORMAT = 
                        new AMSExceptionEnum("model0008");
        
        /**
         * Ordinals 25 and 26. AMSRuntimeException.missingBundle passes the bundle name, while
         * missingFiles always passes the same fixed string.
         */
        public static final AMSExceptionEnum MISSING_RESOURCE_BUNDLE =
                        new AMSExceptionEnum("environment0001");
        public static final AMSExceptionEnum MISSING_FILES =
                        new AMSExceptionEnum("environment0002");
        
        /**
         * Ordinals 27 to 35. These are raised by AMSRuntimeException or AMSIOException factories
         * with one string argument, except HTTP_ERROR_REPORT. That code takes two: the response
         * code turned into a string (404 becomes "404") and the header value.
         */
        public static final AMSExceptionEnum UNSUPPORTED_TRANSPORT_PROTOCOL =
                        new AMSExceptionEnum("ipc0001");
        public static final AMSExceptionEnum HTTP_ERROR_REPORT =
                        new AMSExceptionEnum("ipc0002");
        public static final AMSExceptionEnum UNSUPPORTED_CONTENT =
                        new AMSExceptionEnum("ipc0003");
        public static final AMSExceptionEnum UNSUPPORTED_STATUS =
                        new AMSExceptionEnum("ipc0004");
        public static final AMSExceptionEnum IO_ERROR_TO_SERVER =
                        new AMSExceptionEnum("ipc0005");
        public static final AMSExceptionEnum IO_ERROR_TO_CLIENT =
                        new AMSExceptionEnum("ipc0006");
        public static final AMSExceptionEnum UNSUPPORTED_CLIENT_REQUEST =
                        new AMSExceptionEnum("ipc0007");
        public static final AMSExceptionEnum MISFORMED_OBJECT =
                        new AMSExceptionEnum("ipc0008");
        public static final AMSExceptionEnum URL_UNAVAILABLE =
                        new AMSExceptionEnum("ipc0009");
        
        /**
         * Ordinal 36. AMSSecurityException.nonPublic and illegalAccess raise these two codes with
         * the method signature as their argument.
         */
        public static final AMSExceptionEnum METHOD_ACCESS_NONPUBLIC = 
                    new AMSExceptionEnum("security0001");
        public static final AMSExceptionEnum METHOD_ACCESS_PROHIBITED = 
                    new AMSExceptionEnum("security0002");
        public static final AMSExceptionEnum USER_ACCESS_ERROR = 
                        new AMSExceptionEnum("security0003");
        public static final AMSExceptionEnum ROLE_ACCESS_ERROR = 
                        new AMSExceptionEnum("security0004");
        public static final AMSExceptionEnum PARTITION_ACCESS_ERROR = 
                        new AMSExceptionEnum("security0005");
        public static final AMSExceptionEnum GROUP_ACCESS_ERROR = 
                        new AMSExceptionEnum("security0006");
        public static final AMSExceptionEnum POLICY_ACCESS_ERROR = 
                        new AMSExceptionEnum("security0007");
        public static final AMSExceptionEnum PERMISSION_ACCESS_ERROR = 
                        new AMSExceptionEnum("security0008");
        public static final AMSExceptionEnum CONFIGURATION_ACCESS_ERROR = 
                        new AMSExceptionEnum("security0009");
        public static final AMSExceptionEnum ROLE_TYPE_ERROR = 
                        new AMSExceptionEnum("security00010");
        public static final AMSExceptionEnum SECURITY_MODEL_INTEGRITY_ERROR = 
                        new AMSExceptionEnum("security00011");
        public static final AMSExceptionEnum APPLICATION_ACCESS_ERROR = 
                        new AMSExceptionEnum("security00012");
        public static final AMSExceptionEnum USER_ADD_ERROR = 
                        new AMSExceptionEnum("security00013");
        
        /**
         * Ordinal 49. The data configuration codes that follow run from 50 to 63.
         */
        public static final AMSExceptionEnum NO_USER_IN_SESSION = 
                        new AMSExceptionEnum("gui0001");
        
        /* Data Configuration Definition Exception Codes */
        public static final AMSExceptionEnum DF_REDEFINE_NOT_ALLOWED =     
			new AMSExceptionEnum("df_redefine_not_allowed");

        public static final AMSExceptionEnum DF_UNDEFINED_DATACONFIGURATION_ID =     
			new AMSExceptionEnum("df_undefined_dataconfiguration_id");
        
        public static final AMSExceptionEnum DF_UNDEFINED_DATATABLE_NAME =     
			new AMSExceptionEnum("df_undefined_datatable_name");
                        
        public static final AMSExceptionEnum DF_UNMAPPED_LOGICALFIELD_IN_DATATABLE =     
			new AMSExceptionEnum("df_unmapped_logicalfield_in_datatable");
        
        public static final AMSExceptionEnum DF_UNDEFINED_AUDIENCE_NAME =     
			new AMSExceptionEnum("df_undefined_audience_name");

        public static final AMSExceptionEnum DF_UNDEFINED_AUDIENCETABLE =     
			new AMSExceptionEnum("df_undefined_audiencetable");

        public static final AMSExceptionEnum DF_UNDEFINED_LOGICALFIELD_ID =     
                    new AMSExceptionEnum("df_undefined_logicalfield_id");
 
        public static final AMSExceptionEnum DF_UNDEFINED_LOGICALFIELD_NAME =     
			new AMSExceptionEnum("df_undefined_logicalfield_name");

        public static final AMSExceptionEnum DF_INVALID_LOGICALFIELD_TYPE =     
                        new AMSExceptionEnum("df_invalid_logicalfield_type");
        
        public static final AMSExceptionEnum DF_INVALID_LOGICALFIELD_DATA =     
          new AMSExceptionEnum("df_invalid_logicalfield_data");
 
     	public static final AMSExceptionEnum DF_EMPTY_FILTER_DEF =     
             new AMSExceptionEnum("df_empty_filter_def");

        public static final AMSExceptionEnum DF_JDBC_DRIVER_LOAD_ERROR = 
                        new AMSExceptionEnum("df_jdbc_driver_load_failed");
        
        public static final AMSExceptionEnum DF_JDBC_CLASSPATH_URL_ERROR = 
                        new AMSExceptionEnum("df_jdbc_classpath_url_error");

        public static final AMSExceptionEnum DF_JDBC_CONNECT_ERROR = 
                        new AMSExceptionEnum("df_jdbc_connect_error");        
        
        /* LDAP Exception Codes */
        public static final AMSExceptionEnum GENERIC_LDAP_ACCESS_ERROR = 
                        new AMSExceptionEnum("ldap0001");
        
 
        /**
         * Ordinal 65, the last. New codes belong after it so that no existing ordinal changes.
         */
        public static final AMSExceptionEnum URL_ERROR = 
                        new AMSExceptionEnum("afc-security0005");
       
}
