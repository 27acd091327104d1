package com.galrotor.management.exceptions;

import com.galrotor.afc.exceptions.ApplicationEnum;
import com.galrotor.afc.exceptions.ErrorCodeEnum;

import java.util.ArrayList;

/**
 * Typesafe enum for exception types thrown by ams objects.
 * Since the full set of allowed enum types is determined here, it may be useful to
 * require factories to use REST/API methods methods to construct these.
 * The properties associated with this Enum are found in ams_errors.properties
 * within the resourcebundles directory.
 */

public class AMSExceptionEnum extends ErrorCodeEnum {

	/**
	 * The serial number is shared with the exception classes that carry these codes.
	 */
	private static final long serialVersionUID = 7L;


	//Needed for base Enum logic to work
	private static 
	ArrayList<ErrorCodeEnum> _instances = new ArrayList<ErrorCodeEnum>();
	/**
	 * Ordinals follow declaration order of the constants below, starting at 0; inserting or
	 * reordering constants changes every later ordinal.
	 */
	static private int _nextOrdinal = 0;
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected com.galrotor.afc.pattern.Enum[] getInstances() {
		// Returns a fresh array in creation order, so callers cannot change the registry through
		// it.
		return _instances.toArray( new ErrorCodeEnum[ _instances.size() ] );
	}
	protected AMSExceptionEnum( final String appCode ) {
		//Bind ExceptionCode to MANAGER application identifier
		super( ApplicationEnum.MANAGER, appCode, _nextOrdinal++ );
		// Registration happens in the constructor, so every instance, including any made by a
		// subclass, lands in the registry.
		_instances.add( this );
	}

	//ENUM INSTANCES
	/**Blocked access to IBatis SqlMapClient from Request's servlet context*/
	public static final 	
	AMSExceptionEnum	IBATIS_SETUP_EXCEPTION	= new AMSExceptionEnum( "dbAcc0001" );
	/**IBatis SqlMapClient unable to identify hostname where its engine resides*/
	public static final 	
	AMSExceptionEnum	IBATIS_SETUP_HOSTNAME	= new AMSExceptionEnum( "dbAcc0002" );
	/**Database accessor method called with improperly constructed query string*/
	public static final 	
	AMSExceptionEnum	IBATIS_SQL_EXCEPTION	= new AMSExceptionEnum( "dbAcc0003" );
	/**Attempt to add a duplicate object to persistent store*/
	public static final 	
	AMSExceptionEnum	DUPLICATE_ELEMENTS		= new AMSExceptionEnum( "dbAcc0004" );
	/**Catch-all for failed database access operations*/
	public static final 	
	AMSExceptionEnum	GENERIC_DB_ACCESS_ERROR	= new AMSExceptionEnum( "dbAcc0005" );
	/**Unable to parse request payload*/
	public static final 	
	AMSExceptionEnum	PARSING_XML				= new AMSExceptionEnum( "parsing0001" );
	/**Element of unexpected type found*/
	public static final 	
	AMSExceptionEnum	PARSING_BAD_ELEMENT		= new AMSExceptionEnum( "parsing0002" );
	/**Request element other than expected types found*/
	public static final 	
	AMSExceptionEnum	PARSING_UNKNOWN_ELEMENT	= new AMSExceptionEnum( "parsing0003" );
	/**Element has an unexpected property*/
	public static final 	
	AMSExceptionEnum	PARSING_UNKNOWN_PROPERTY= new AMSExceptionEnum( "parsing0004" );
	/**Element has an extra value given to an existing property*/
	public static final 	
	AMSExceptionEnum	PARSING_EXTRA_VALUE		= new AMSExceptionEnum( "parsing0005" );
	/** Unable to construct return-type of API call */
	public static final 	
	AMSExceptionEnum	CLASS_CREATION			= new AMSExceptionEnum( "noclass0001" );
	/** Return-type does not conform to Helper specifications */
	public static final 	
	AMSExceptionEnum	CLASS_USAGE				= new AMSExceptionEnum( "noclass0002" );
	/** target object does not know how to convert itself into XML */
	public static final 
	AMSExceptionEnum	XML_NO_HELPER			= new AMSExceptionEnum( "xmlIO0001" );
	/** Unspecified failure in an API call response generation */
	public static final 
	AMSExceptionEnum	XML_OUTPUT				= new AMSExceptionEnum( "xmlIO0002" );
	/** Missing argument to an API method */
	public static final 
	AMSExceptionEnum	API_MISSING_PARAM		= new AMSExceptionEnum( "api0001" );
	/** Invalid argument to an API method */
	public static final 
	AMSExceptionEnum	API_INVALID_PARAM		= new AMSExceptionEnum( "api0002" );
	/** Unimplemented request */
	public static final 
	AMSExceptionEnum	API_UNIMPLEMENTED_REQUEST = new AMSExceptionEnum( "api0003" );
	/** Looking for object with name that isn't in store */
	public static final 
	AMSExceptionEnum	MODEL_NAMENOTFOUND		= new AMSExceptionEnum( "model0001" );
	/** Looking for object with id that isn't in store */
	public static final 
	AMSExceptionEnum	MODEL_IDNOTFOUND		= new AMSExceptionEnum( "model0002" );
	/** Duplicate name */
	public static final 
	AMSExceptionEnum	MODEL_DUPNAME			= new AMSExceptionEnum( "model0003" );
	/** Duplicate ID */
	public static final 
	AMSExceptionEnum	MODEL_DUPID				= new AMSExceptionEnum( "model0004" );
	/** Invalid e-mail address */
	public static final 
	AMSExceptionEnum	MODEL_INVALIDEMAIL		= new AMSExceptionEnum( "model0005" );
	/**No Admin role is assigned*/
	public static final 
	AMSExceptionEnum	MODEL_MISSINGADMINROLE	= new AMSExceptionEnum( "model0006" );
	/**Attempt to delete global password policy*/
	public static final 
	AMSExceptionEnum	MODEL_GLOBALPOLICYDELETE= new AMSExceptionEnum( "model0007" );
	/**Invalid date format*/
	public static final 
	AMSExceptionEnum	MODEL_INVALIDDATEFORMAT	= new AMSExceptionEnum( "model0008" );
	/**Missing property in resource bundle*/
	public static final 
	AMSExceptionEnum	MISSING_RESOURCE_BUNDLE	= new AMSExceptionEnum( "environment0001" );
	/**Missing AFFINIUM_HOME environment variable or HTML/XML files in HOME dir*/
	public static final 
	AMSExceptionEnum	MISSING_FILES			= new AMSExceptionEnum( "environment0002" );
	/**Unknown transport protocol in URL name for RESTful API call*/
	public static final 
	AMSExceptionEnum	UNSUPPORTED_TRANSPORT_PROTOCOL	= new AMSExceptionEnum( "ipc0001" );
	/**Erroneous HTTP status seen in attempt to contact REST/API*/
	public static final 
	AMSExceptionEnum	HTTP_ERROR_REPORT		= new AMSExceptionEnum( "ipc0002" );
	/**Content type received from REST/API not supported by ams*/
	public static final 
	AMSExceptionEnum	UNSUPPORTED_CONTENT		= new AMSExceptionEnum( "ipc0003" );
	/**Returned status from REST/API not supported by ams*/
	public static final 
	AMSExceptionEnum	UNSUPPORTED_STATUS		= new AMSExceptionEnum( "ipc0004" );
	/**I/O error during attempt to write to REST/API*/
	public static final 
	AMSExceptionEnum	IO_ERROR_TO_SERVER		= new AMSExceptionEnum( "ipc0005" );
	/**I/O error during attempt to read response from REST/API*/
	public static final 
	AMSExceptionEnum	IO_ERROR_TO_CLIENT		= new AMSExceptionEnum( "ipc0006" );
	/**REST/API could not handle client request*/
	public static final 
	AMSExceptionEnum	UNSUPPORTED_CLIENT_REQUEST		= new AMSExceptionEnum( "ipc0007" );
	/** Unable to process an object received via Java serialization */
	public static final 
	AMSExceptionEnum	MISFORMED_OBJECT			= new AMSExceptionEnum( "ipc0008" );
	/** MalformedURLException thrown when attempting to access the REST encode method */
	public static final
	AMSExceptionEnum	URL_UNAVAILABLE				= new AMSExceptionEnum( "ipc0009" );	
	/** Reflection request on non-public method */
	public static final 
	AMSExceptionEnum	METHOD_ACCESS_NONPUBLIC	= new AMSExceptionEnum( "security0001" );
	/** Illegal access to a reflected method */
	public static final 
	AMSExceptionEnum	METHOD_ACCESS_PROHIBITED	= new AMSExceptionEnum( "security0002" );
	/** No_USER_in_Session indicating broken GUI logic */
	public static final AMSExceptionEnum NO_USER_IN_SESSION = new AMSExceptionEnum( "gui0001" );
	
	/**
	 * Each string must match a key in the ams_errors bundle; otherwise getMessage falls back to
	 * returning the key itself.
	 */
	public static final AMSExceptionEnum DF_REDEFINE_NOT_ALLOWED = new AMSExceptionEnum("df_redefine_not_allowed");
	public static final AMSExceptionEnum DF_UNDEFINED_DATACONFIGURATION_ID = new AMSExceptionEnum("df_undefined_dataconfiguration_id");
	public static final AMSExceptionEnum DF_UNDEFINED_DATATABLE_NAME = new AMSExceptionEnum("df_undefined_datatable_name");
	public static final AMSExceptionEnum DF_UNMAPPED_LOGICALFIELD_IN_DATATABLE = new AMSExceptionEnum("df_unmapped_logicalfield_in_datatable");
	public static final AMSExceptionEnum DF_UNDEFINED_AUDIENCE_NAME = new AMSExceptionEnum("df_undefined_audience_name");
	public static final AMSExceptionEnum DF_UNDEFINED_AUDIENCETABLE = new AMSExceptionEnum("df_undefined_audiencetable");
	public static final AMSExceptionEnum DF_UNDEFINED_LOGICALFIELD_ID = new AMSExceptionEnum("df_undefined_logicalfield_id");
	public static final AMSExceptionEnum DF_UNDEFINED_LOGICALFIELD_NAME = new AMSExceptionEnum("df_undefined_logicalfield_name");
	public static final AMSExceptionEnum DF_INVALID_LOGICALFIELD_TYPE = new AMSExceptionEnum("df_invalid_logicalfield_type");
	public static final AMSExceptionEnum DF_INVALID_LOGICALFIELD_DATA = new AMSExceptionEnum("df_invalid_logicalfield_data");
	public static final AMSExceptionEnum DF_EMPTY_FILTER_DEF = new AMSExceptionEnum("df_empty_filter_def");
	/**
	 * The code and the key differ here: the constant says LOAD_ERROR while the key is
	 * df_jdbc_driver_load_failed, and the bundle must use the key string.
	 */
	public static final AMSExceptionEnum DF_JDBC_DRIVER_LOAD_ERROR = new AMSExceptionEnum("df_jdbc_driver_load_failed");
	public static final AMSExceptionEnum DF_JDBC_CLASSPATH_URL_ERROR = new AMSExceptionEnum("df_jdbc_classpath_url_error");
	public static final AMSExceptionEnum DF_JDBC_CONNECT_ERROR = new AMSExceptionEnum("df_jdbc_connect_error");
	
}
