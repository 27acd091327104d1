package com.pridaria.auth.control;

import com.pridaria.auth.data.USMDBAccess;
import com.pridaria.auth.data.USMUser;
import com.pridaria.auth.server.AuthorizationException;
import com.pridaria.auth.util.ControlData;

import java.util.HashMap;

/**
 * Static validator for the database-access fields of a request map; each check reads one key and
 * passes its value, a maximum length and the key name to ControlData.
 */
public class DBAccessControl
{
   // this method controls special characters inside HashMap input's field types
   public static void controlParameters(HashMap ip, String methodName)
         throws AuthorizationException
   {
      // Delegates with a null user, so both overloads run exactly the same checks.
      controlParameters(ip, null, methodName);
   }

   /**
    * this method controls special characters inside HashMap input's field types
    * 
    * @param ip HashMap
    * @param user USMUser
    * @param methodName String
    * @exception AuthorizationException
    */
   public static void controlParameters(HashMap ip, USMUser user,
         String methodName) throws AuthorizationException
   {
      // first control parameter alphanumerics
      ControlData.alphaNumericControl((String) ip.get("db_login"), USMDBAccess.COL_DB_LOGIN_LENGTH,
            "db_login", // parameter
            // to
            // be
            // checked
            null, // log bean
            methodName); // method name which this function is called,

      // control parameter numerics
      ControlData.numericControl((String) ip.get("user_id"), USMUser.COL_USER_ID_LENGTH, "user_id", // parameter
            // to
            // be
            // checked
            null, // log bean
            methodName); // method name which this function is called,

      // Data source allows up to 250 characters, longer than the 200 allowed for the login.
      ControlData.alphaNumericControl((String) ip.get("data_source"), USMDBAccess.COL_DATA_SOURCE_LENGTH,
            "data_source", // parameter
            // to
            // be
            // checked
            null, // log bean
            methodName); // method name which this function is called,

      // The password is only checked here, never rewritten back into the map.
      ControlData.alphaNumericControl((String) ip.get("db_password"), USMDBAccess.COL_DB_PASSWORD_LENGTH,
            "db_password", // parameter
            // to
            // be
            // checked
            null, // log bean
            methodName); // method name which this function is called,
   }
}
