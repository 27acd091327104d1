package com.pridaria.auth.control;

import com.pridaria.auth.data.USMUser;
import com.pridaria.auth.server.AuthorizationException;
import com.pridaria.auth.util.ControlData;

import java.util.HashMap;

/**
 * Static validator for object fields, covering ids, name, description and source.
 */
public class ObjectControl
{
   // this method controls special characters inside HashMap input's field
   // types
   public static void controlParameters(HashMap ip, String methodName)
         throws AuthorizationException
   {
      // Passes a null user; the checks below never use it.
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
      // control parameter numerics
      ControlData.numericControl((String) ip.get("obj_id"), 10, "obj_id", // parameter
            // to be
            // checked
            null, // log bean
            methodName); // method name which this function is called,

      // control parameter alphanumerics
      ControlData.alphaNumericControl((String) ip.get("obj_name"), 64,
            "obj_name", // parameter
            // to be
            // checked
            null, // log bean
            methodName); // method name which this function is called,
      // The description allows 256 characters against 64 for the name, matching the group limits.
      ControlData.alphaNumericControl((String) ip.get("obj_desc"), 256,
            "obj_desc", // parameter
            // to be
            // checked
            null, // log bean
            methodName); // method name which this function is called,

      // Source is checked as a number of at most 10 characters, like obj_id.
      ControlData.numericControl((String) ip.get("source"), 10, "source", // parameter
            // to be
            // checked
            null, // log bean
            methodName); // method name which this function is called,
   }
}
