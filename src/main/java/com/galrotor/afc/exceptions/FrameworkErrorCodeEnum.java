/*
 * Defines the framework's fixed set of error codes as a type-safe enumeration. Each public
 * constant is built once during class initialization, tagged with ApplicationEnum.AFC and a code
 * string, and appended to a static registry. That registry backs values(), lookup by application
 * and code through valueOf, and getInstances for the inherited enum logic. Ordinals come from a
 * static counter, so a constant's ordinal equals its position in declaration order and in the
 * array values() returns.
 */
package com.galrotor.afc.exceptions;

import java.util.ArrayList;
import java.util.List;

public class FrameworkErrorCodeEnum extends ErrorCodeEnum
{
   private static final long serialVersionUID = 7L;

   private static int _nextOrdinal = 0;

   /**
    * Static initializers run in textual order, so this list must stay declared above the
    * constants. Below them it would still be null when the first constructor calls add, and class
    * initialization would fail.
    */
   private static List<ErrorCodeEnum> _instances = new ArrayList<ErrorCodeEnum>();
   
   private static final String TOOL_PREFIX = "tool";
   
   /**
    * Copies the registry into a new array in construction order, so changing the array leaves the
    * registry untouched. Index 0 is TOOL_IO_PROCESSING_ERROR and index 33 is
    * SECURITY_AUTH_STATE_UPDATE_ERROR.
    */
   public static ErrorCodeEnum[] values() {
      return _instances.toArray(new ErrorCodeEnum[_instances.size()]);
   }
   /**
    * Combines the application and code into one string with the inherited
    * makeStringRepresentation, then hands it with all registered constants to the inherited
    * valueOfImpl for matching.
    */
   public static ErrorCodeEnum valueOf( ApplicationEnum app, String appCode )
   {
      return (ErrorCodeEnum)valueOfImpl( values(), makeStringRepresentation(app, appCode) );
   }

   /**
    * Returns the ErrorCodeEnum array as the wider pattern Enum array type expected by the base
    * class.
    */
   protected com.galrotor.afc.pattern.Enum[] getInstances()
   {
      return values();
   }

   /**
    * Takes the next ordinal before registering, so the first constant gets 0 and the second gets
    * 1. Instances built through a subclass constructor also land in this registry, after the
    * constants here.
    */
   protected FrameworkErrorCodeEnum( String appCode )
   {
      super( ApplicationEnum.AFC, appCode, _nextOrdinal++ );
      _instances.add(this);
   }
   
   /**
    * Each code is a group word followed by a four-digit number that restarts at 0001 for each
    * group. The tool codes are written out as literals.
    */
   public static final FrameworkErrorCodeEnum TOOL_IO_PROCESSING_ERROR = 
      new FrameworkErrorCodeEnum("tool0001");
   
   public static final FrameworkErrorCodeEnum TOOL_TYPESPEC_PROCESSING_ERROR = 
      new FrameworkErrorCodeEnum("tool0002");
   
   
   /**
    * Configuration codes take ordinals 2 through 12. For example, CONFIGURATION_NAMING_ERROR gets
    * 2 because the two tool constants were built first.
    */
   private static final String CONFIGURATION_PREFIX = "configuration";

   public static final FrameworkErrorCodeEnum CONFIGURATION_NAMING_ERROR =
      new FrameworkErrorCodeEnum( CONFIGURATION_PREFIX + "0001" );
   
   public static final FrameworkErrorCodeEnum CONFIGURATION_ELEMENT_NOT_FOUND =
      new FrameworkErrorCodeEnum( CONFIGURATION_PREFIX + "0002" );
   
   public static final FrameworkErrorCodeEnum CONFIGURATION_ELEMENT_FAILED_VALIDATION =
      new FrameworkErrorCodeEnum( CONFIGURATION_PREFIX + "0003" );
   
   public static final FrameworkErrorCodeEnum CONFIGURATION_INVALID_INTERNAL_NAME =
      new FrameworkErrorCodeEnum( CONFIGURATION_PREFIX + "0004" );
   
   public static final FrameworkErrorCodeEnum CONFIGURATION_BAD_ELEMENT_TYPE =
      new FrameworkErrorCodeEnum( CONFIGURATION_PREFIX + "0005" );
   
   public static final FrameworkErrorCodeEnum CONFIGURATION_DUPLICATE_CHILD_ELEMENT_NAME =
      new FrameworkErrorCodeEnum( CONFIGURATION_PREFIX + "0006" );
   
   public static final FrameworkErrorCodeEnum CONFIGURATION_DUPLICATE_ID =
      new FrameworkErrorCodeEnum( CONFIGURATION_PREFIX + "0007" );
   
   public static final FrameworkErrorCodeEnum CONFIGURATION_STRUCTURE_MISMATCH =
      new FrameworkErrorCodeEnum( CONFIGURATION_PREFIX + "0008" );

   public static final FrameworkErrorCodeEnum CONFIGURATION_DUPLICATE_VALUE =
      new FrameworkErrorCodeEnum( CONFIGURATION_PREFIX + "0009" );
   
   public static final FrameworkErrorCodeEnum CONFIGURATION_VALUE_TOO_LOW =
      new FrameworkErrorCodeEnum( CONFIGURATION_PREFIX + "0010" );
   
   public static final FrameworkErrorCodeEnum CONFIGURATION_VALUE_TOO_HIGH =
      new FrameworkErrorCodeEnum( CONFIGURATION_PREFIX + "0011" );
   
   /**
    * Security codes take ordinals 13 through 33. Each concatenation is a compile-time constant
    * string such as security0001.
    */
   private static final String SECURITY_PREFIX = "security";
   
   public static final FrameworkErrorCodeEnum SECURITY_INVALID_PARAMS =
	      new FrameworkErrorCodeEnum( SECURITY_PREFIX + "0001" );
   
   public static final FrameworkErrorCodeEnum SECURITY_FAILED_SUSO_GENERATE =
	      new FrameworkErrorCodeEnum( SECURITY_PREFIX + "0002" );
   
   public static final FrameworkErrorCodeEnum SECURITY_CONFIG_ERROR =
	   new FrameworkErrorCodeEnum( SECURITY_PREFIX + "0003" );
   
   public static final FrameworkErrorCodeEnum SECURITY_INVALID_AM_URL =
	   new FrameworkErrorCodeEnum( SECURITY_PREFIX + "0004" );
   
   public static final FrameworkErrorCodeEnum SECURITY_INVALID_SERVER_URL =
	   new FrameworkErrorCodeEnum( SECURITY_PREFIX + "0005" );
   
   public static final FrameworkErrorCodeEnum SECURITY_INVALID_SEED =
	   new FrameworkErrorCodeEnum( SECURITY_PREFIX + "0006" );
   
   public static final FrameworkErrorCodeEnum SECURITY_USERPROPERTY_ERROR =
	   new FrameworkErrorCodeEnum( SECURITY_PREFIX + "0007" );
   
   public static final FrameworkErrorCodeEnum SECURITY_CHANGEPASSWORD_ERROR =
	   new FrameworkErrorCodeEnum( SECURITY_PREFIX + "0008" );
   
   public static final FrameworkErrorCodeEnum SECURITY_INVALID_USER =
	   new FrameworkErrorCodeEnum( SECURITY_PREFIX + "0009" );
   
   public static final FrameworkErrorCodeEnum SECURITY_NO_PARITION_ERROR =
	   new FrameworkErrorCodeEnum( SECURITY_PREFIX + "0010" );
   
   public static final FrameworkErrorCodeEnum SECURITY_MULTIPLE_PARTITION_ERROR =
	   new FrameworkErrorCodeEnum( SECURITY_PREFIX + "0011" );
   
   public static final FrameworkErrorCodeEnum SECURITY_LOGIN_CTX_ERROR =
	   new FrameworkErrorCodeEnum( SECURITY_PREFIX + "0012" );
   
   public static final FrameworkErrorCodeEnum SECURITY_BOOTSTRAP_ERROR =
	   new FrameworkErrorCodeEnum( SECURITY_PREFIX + "0013" );
   
   public static final FrameworkErrorCodeEnum SECURITY_MISSING_SECURITY_CAT =
	   new FrameworkErrorCodeEnum( SECURITY_PREFIX + "0014" );
   
   public static final FrameworkErrorCodeEnum SECURITY_MISSING_CURRENT_SECURITY_MODE =
	   new FrameworkErrorCodeEnum( SECURITY_PREFIX + "0015" );
   
   public static final FrameworkErrorCodeEnum SECURITY_MISSING_LOGIN_MODES =
	   new FrameworkErrorCodeEnum( SECURITY_PREFIX + "0016" );
   
   public static final FrameworkErrorCodeEnum SECURITY_MISSING_CURRENT_LOGIN_MODE =
	   new FrameworkErrorCodeEnum( SECURITY_PREFIX + "0017" );
   
   public static final FrameworkErrorCodeEnum SECURITY_MISSING_CURRENT_MODE_PROPERTIES =
	   new FrameworkErrorCodeEnum( SECURITY_PREFIX + "0018" );
   
   public static final FrameworkErrorCodeEnum SECURITY_INVALID_AUTH_STATE = 
	   new FrameworkErrorCodeEnum( SECURITY_PREFIX + "0019" );
   
   public static final FrameworkErrorCodeEnum SECURITY_UNINIT_AUTH_STATE = 
	   new FrameworkErrorCodeEnum( SECURITY_PREFIX + "0020" );
   
   /**
    * This is the last constant declared, so the ordinal counter stands at 34 once class
    * initialization ends.
    */
   public static final FrameworkErrorCodeEnum SECURITY_AUTH_STATE_UPDATE_ERROR = 
	   new FrameworkErrorCodeEnum( SECURITY_PREFIX + "0021" );
}
