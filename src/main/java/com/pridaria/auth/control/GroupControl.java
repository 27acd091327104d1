package com.pridaria.auth.control;

import com.pridaria.auth.data.USMGroup;
import com.pridaria.auth.data.USMUser;
import com.pridaria.auth.server.AuthorizationException;
import com.pridaria.auth.util.ControlData;

import java.util.HashMap;

/**
 * Static validator for group fields; the checks run in a fixed order, so the first failing field
 * decides which AuthorizationException reaches the caller.
 */
public class GroupControl
{

   // this method controls special characters inside HashMap input's field
   // types
   public static void controlParameters(HashMap ip, String methodName)
         throws AuthorizationException
   {
      // Passes a null user; the user argument is not read by any check below.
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
      ControlData.numericControl((String) ip.get("group_id"), USMGroup.COL_GROUP_ID_LENGTH, "group_id",
            // parameter
            // to be
            // checked
            null, // log bean
            methodName); // method name which this function is called,

      // The parent group id is checked with the same 10-character numeric limit as group_id.
      ControlData.numericControl((String) ip.get("parent_group_id"), USMGroup.COL_PARENT_GROUP_LENGTH,
            "parent_group_id", // parameter
            // to be
            // checked
            null, // log bean
            methodName); // method name which this function is called,

      // control parameter alphanumerics
      ControlData.alphaNumericControl((String) ip.get("group_name"), USMGroup.COL_GROUP_NAME_LENGTH,
            "group_name", // parameter
            // to be
            // checked
            null, // log bean
            methodName); // method name which this function is called,
      // The description allows 256 characters, four times the 64 allowed for the name.
      ControlData.alphaNumericControl((String) ip.get("group_desc"), USMGroup.COL_GROUP_DESC_LENGTH,
            "group_desc", // parameter
            // to be
            // checked
            null, // log bean
            methodName); // method name which this function is called,

      // The deactivated flag is checked as alphanumeric text of at most 5 characters, not as a
      // number.
      ControlData.alphaNumericControl((String) ip.get("deactivated"), USMGroup.COL_DEACTIVATED_LENGTH,
            "deactivated", // parameter
            // to be
            // checked
            null, // log bean
            methodName); // method name which this function is called,
   }

}
