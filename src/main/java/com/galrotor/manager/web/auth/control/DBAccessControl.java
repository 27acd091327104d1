/*
 * Checks the database-access fields of a request parameter map against their column length limits
 * by handing each value to ControlData; a bad value is reported only through the declared
 * AuthorizationException.
 */
package com.galrotor.manager.web.auth.control;

import com.galrotor.manager.web.auth.data.USMDBAccess;
import com.galrotor.manager.web.auth.data.USMUser;
import com.galrotor.manager.web.auth.server.AuthorizationException;
import com.galrotor.manager.web.auth.util.ControlData;

import java.util.HashMap;

public class DBAccessControl {


    public static void controlParameters(HashMap parameters, String action)
        throws AuthorizationException {
          // The checks never read the user argument, so passing null changes nothing.
          controlParameters( parameters, null, action);
  }

   public static void controlParameters(HashMap parameters, USMUser user, String action )
         throws AuthorizationException {
           // The first failing field ends the method, and a non-String value throws
           // ClassCastException at the cast.
           ControlData.alphaNumericControl((String) parameters.get("db_login"), USMDBAccess.COL_DB_LOGIN_LENGTH, "db_login", null, action);
           ControlData.numericControl((String) parameters.get("user_id"), USMUser.COL_USER_ID_LENGTH, "user_id", null, action);
           ControlData.alphaNumericControl((String) parameters.get("data_source"), USMDBAccess.COL_DATA_SOURCE_LENGTH, "data_source", null, action);
           ControlData.alphaNumericControl((String) parameters.get("db_password"), USMDBAccess.COL_DB_PASSWORD_LENGTH, "db_password", null, action);
   }


} // end of class
