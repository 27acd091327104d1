package com.pridaria.auth.control;

import com.pridaria.auth.data.USMUser;
import com.pridaria.auth.server.AuthorizationException;
import com.pridaria.auth.util.ControlData;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Validates user request maps; one overload can also truncate free-text fields and write the
 * results back into the map.
 */
public class UserControl
{
   /**
    * Declared but not referenced by any method in this class.
    */
   private static final Logger logger = Logger.getLogger(UserControl.class);

   /**
    * Truncating variant without a user; it forwards a null user to the four-argument overload.
    */
   public static void controlParameters(HashMap ip, String methodName,
         boolean truncateFields) throws AuthorizationException
   {
      // A true truncateFields shortens over-long free-text values instead of only checking them,
      // and replaces them in ip.
      controlParameters(ip, null, methodName, truncateFields);
   }

   // this method controls special characters inside HashMap input's field
   // types
   public static void controlParameters(HashMap ip, String methodName)
         throws AuthorizationException
   {
      // Forwards to the overload that only checks fields and never modifies the map.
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
      ControlData.alphaNumericControl((String) ip.get("user_login"), USMUser.COL_USER_LOGIN_LENGTH,
            "user_login", // parameter
            // to be
            // checked
            null, // log bean
            methodName); // method name which this function is called,
             
      // control parameter numerics
      ControlData.numericControl((String) ip.get("user_id"), USMUser.COL_USER_ID_LENGTH, "user_id", // parameter
            // to be
            // checked
            null, // log bean
            methodName); // method name which this function is called,

      // From here on the same limits as the truncating overload apply, for example country 64 and
      // department 80; change both overloads together.
      ControlData.alphaNumericControl((String) ip.get("country"), USMUser.COL_COUNTRY_LENGTH,
            "country", // parameter
            // to be
            // checked
            null, // log bean
            methodName); // method name which this function is called,

      // Department allows 80 characters.
      ControlData.alphaNumericControl((String) ip.get("department"), USMUser.COL_DEPARTMENT_LENGTH,
            "department", // parameter
            // to be
            // checked
            null, // log bean
            methodName); // method name which this function is called,

      // First name is limited to 64 and last name to 80, so the two limits differ.
      ControlData.alphaNumericControl((String) ip.get("first_name"), USMUser.COL_FIRST_NAME_LENGTH,
            "first_name", // parameter
            // to be
            // checked
            null, // log bean
            methodName); // method name which this function is called,

      // Last name allows 80 characters.
      ControlData.alphaNumericControl((String) ip.get("last_name"), USMUser.COL_LAST_NAME_LENGTH,
            "last_name", // parameter
            // to be
            // checked
            null, // log bean
            methodName); // method name which this function is called,

      // Organization allows 80 characters.
      ControlData.alphaNumericControl((String) ip.get("organization"), USMUser.COL_ORGANIZATION_LENGTH,
            "organization", // parameter
            // to be
            // checked
            null, // log bean
            methodName); // method name which this function is called,

      // Email allows 100 characters.
      ControlData.alphaNumericControl((String) ip.get("user_email"), USMUser.COL_USER_EMAIL_LENGTH,
            "user_email", // parameter
            // to be
            // checked
            null, // log bean
            methodName); // method name which this function is called,

      // control parameter numerics
      ControlData.numericControl((String) ip.get("user_status"), USMUser.COL_USER_STATUS_LENGTH,
            "user_status", // parameter
            // to be
            // checked
            null, // log bean
            methodName); // method name which this function is called,

      // control parameter alphanumerics
      ControlData.alphaNumericControl((String) ip.get("user_title"), USMUser.COL_USER_TITLE_LENGTH,
            "user_title", // parameter
            // to be
            // checked
            null, // log bean
            methodName); // method name which this function is called,

      // control parameter numerics
      ControlData.numericControl((String) ip.get("pw_failed_tries"), USMUser.COL_FAILED_TRIES_LENGTH,
            "pw_failed_tries", // parameter
            // to be
            // checked
            null, // log bean 
            methodName); // method name which this function is called,

      // control parameter alphanumerics
      ControlData.alphaNumericControl((String) ip.get("alternate_login"), USMUser.COL_ALTERNATE_LOGIN_LENGTH,
            "alternate_login", // parameter
            // to be
            // checked
            null, // log bean 
            methodName); // method name which this function is called,

      // Password is limited to 100 characters, the same limit used in controlChangePassword.
      ControlData.alphaNumericControl((String) ip.get("password"), USMUser.COL_PASSWORD_LENGTH,
            "password", // parameter
            // to be
            // checked
            null, // log bean 
            methodName); // method name which this function is called,

      // Each address line allows up to 128 characters.
      ControlData.alphaNumericControl((String) ip.get("address1"), USMUser.COL_ADDRESS1_LENGTH,
            "address1", // parameter
            // to be
            // checked
            null, // log bean 
            methodName); // method name which this function is called,

      // Second address line, also limited to 128 characters.
      ControlData.alphaNumericControl((String) ip.get("address2"), USMUser.COL_ADDRESS2_LENGTH,
            "address2", // parameter
            // to be
            // checked
            null, // log bean 
            methodName); // method name which this function is called,

      // Each of the three phone numbers allows 20 characters.
      ControlData.alphaNumericControl((String) ip.get("phone1"), USMUser.COL_PHONE1_LENGTH, "phone1", // parameter
            // to be
            // checked
            null, // log bean 
            methodName); // method name which this function is called,

      // Second phone number, limit 20.
      ControlData.alphaNumericControl((String) ip.get("phone2"), USMUser.COL_PHONE2_LENGTH, "phone2", // parameter
            // to be
            // checked
            null, // log bean 
            methodName); // method name which this function is called,

      // Third phone number, limit 20.
      ControlData.alphaNumericControl((String) ip.get("phone3"), USMUser.COL_PHONE3_LENGTH, "phone3", // parameter
            // to be
            // checked
            null, // log bean 
            methodName); // method name which this function is called,

      // partition_id is checked as alphanumeric here, unlike user_id, which is checked as numeric.
      ControlData.alphaNumericControl((String) ip.get("partition_id"), USMUser.COL_PARTITION_ID_LENGTH,
            "partition_id", // parameter
            // to be
            // checked 
            null, // log bean 
            methodName); // method name which this function is called,
   }

   /**
    * this method controls special characters inside HashMap input's field types
    * but truncates the free-text fields if requested and stores them back
    */
   public static void controlParameters(HashMap ip, USMUser user,
         String methodName, boolean truncateFields)
         throws AuthorizationException
   {
      // first control parameter alphanumerics
      ControlData.alphaNumericControl((String) ip.get("user_login"), USMUser.COL_USER_LOGIN_LENGTH,
            "user_login", // parameter
            // to be
            // checked
            null, // log bean
            methodName); // method name which this function is called,

      // control parameter numerics
      ControlData.numericControl((String) ip.get("user_id"), USMUser.COL_USER_ID_LENGTH, "user_id", // parameter
            // to be
            // checked
            null, // log bean
            methodName); // method name which this function is called,

      // The value returned by ControlData is always put back under the same key, so with
      // truncation on the map ends up holding the shortened text.
      String country = ControlData.alphaNumericControl((String) ip
            .get("country"), USMUser.COL_COUNTRY_LENGTH, "country", // parameter
            // to be
            // checked
            null, // log bean
            methodName, truncateFields); // method name which this function is
      // called,
      ip.put("country", country);
      // Department is written back after the check, like every free-text field in this method.
      String department = ControlData.alphaNumericControl((String) ip
            .get("department"), USMUser.COL_DEPARTMENT_LENGTH, "department", // parameter
            // to be
            // checked
            null, // log bean
            methodName, truncateFields); // method name which this function is
      // called,
      ip.put("department", department);

      // First name, limit 64, written back.
      String first_name = ControlData.alphaNumericControl((String) ip
            .get("first_name"), USMUser.COL_FIRST_NAME_LENGTH, "first_name", // parameter
            // to be
            // checked
            null, // log bean
            methodName, truncateFields); // method name which this function is
      // called,
      ip.put("first_name", first_name);

      // Last name, limit 80, written back.
      String last_name = ControlData.alphaNumericControl((String) ip
            .get("last_name"), USMUser.COL_LAST_NAME_LENGTH, "last_name", // parameter
            // to be
            // checked
            null, // log bean
            methodName, truncateFields); // method name which this function is
      // called,
      ip.put("last_name", last_name);

      // Organization, limit 80, written back.
      String organization = ControlData.alphaNumericControl((String) ip
            .get("organization"), USMUser.COL_ORGANIZATION_LENGTH, "organization", // parameter
            // to be
            // checked
            null, // log bean
            methodName, truncateFields); // method name which this function is
      // called,
      ip.put("organization", organization);

      // Email is also truncated when requested, so a 120-character address would be stored as its
      // first 100 characters.
      String user_email = ControlData.alphaNumericControl((String) ip
            .get("user_email"), USMUser.COL_USER_EMAIL_LENGTH, "user_email", // parameter
            // to be
            // checked
            null, // log bean
            methodName, truncateFields); // method name which this function is
      // called,
      ip.put("user_email", user_email);

      // control parameter numerics
      ControlData.numericControl((String) ip.get("user_status"), USMUser.COL_USER_STATUS_LENGTH,
            "user_status", // parameter
            // to be
            // checked
            null, // log bean
            methodName); // method name which this function is called,

      // control parameter alphanumerics
      String user_title = ControlData.alphaNumericControl((String) ip
            .get("user_title"), USMUser.COL_USER_TITLE_LENGTH, "user_title", // parameter
            // to be
            // checked
            null, // log bean
            methodName, truncateFields); // method name which this function is
      // called,
      ip.put("user_title", user_title);

      // control parameter numerics
      ControlData.numericControl((String) ip.get("pw_failed_tries"), USMUser.COL_FAILED_TRIES_LENGTH,
            "pw_failed_tries", // parameter
            // to be
            // checked
            null, // log bean
            methodName); // method name which this function is called,

      // control parameter alphanumerics
      ControlData.alphaNumericControl((String) ip.get("alternate_login"), USMUser.COL_ALTERNATE_LOGIN_LENGTH,
            "alternate_login", // parameter
            // to be 
            // checked 
            null, // log bean
            methodName); // method name which this function is called,

      // Password and alternate_login are only checked and never truncated or written back, so an
      // over-long value still reaches the check's failure path.
      ControlData.alphaNumericControl((String) ip.get("password"), USMUser.COL_PASSWORD_LENGTH,
            "password", // parameter
            // to be
            // checked
            null, // log bean
            methodName); // method name which this function is called,

      // Address lines are truncated to 128 characters when requested.
      String address1 = ControlData.alphaNumericControl((String) ip
            .get("address1"), USMUser.COL_ADDRESS1_LENGTH, "address1", // parameter
            // to be
            // checked
            null, // log bean
            methodName, truncateFields); // method name which this function is
      // called,
      ip.put("address1", address1);
      
      // Second address line, limit 128, written back.
      String address2 = ControlData.alphaNumericControl((String) ip
            .get("address2"), USMUser.COL_ADDRESS2_LENGTH, "address2", // parameter
            // to be
            // checked
            null, // log bean
            methodName, truncateFields); // method name which this function is
      // called,
      ip.put("address2", address2);
      
      // Phones are truncated to 20 characters when requested and written back.
      String phone1 = ControlData.alphaNumericControl((String) ip.get("phone1"), USMUser.COL_PHONE1_LENGTH, "phone1", // parameter
            // to be 
            // checked 
            null, // log bean
            methodName, truncateFields); // method name which this function is
      // called,
      ip.put("phone1", phone1);
      // Second phone number, limit 20, written back.
      String phone2 = ControlData.alphaNumericControl((String) ip.get("phone2"), USMUser.COL_PHONE2_LENGTH, "phone2", // parameter
            // to be
            // checked
            null, // log bean
            methodName, truncateFields); // method name which this function is
      // called,
      ip.put("phone2", phone2);
      // Third phone number, limit 20, written back.
      String phone3 = ControlData.alphaNumericControl((String) ip.get("phone3"), USMUser.COL_PHONE3_LENGTH, "phone3", // parameter
            // to be
            // checked
            null, // log bean
            methodName, truncateFields); // method name which this function is
      // called,
      ip.put("phone3", phone3);
      // partition_id passes through the truncating path as well, with a limit of 10.
      String partitionID = ControlData.alphaNumericControl((String) ip.get("partition_id"),
            USMUser.COL_PARTITION_ID_LENGTH, "partition_id", // parameter
            // to be
            // checked
            null, // log bean
            methodName, truncateFields); // method name which this function is
      // called,
      ip.put("partition_id", partitionID);

   }


   /**
    * Password-change requests check only the login and password, with the same limits used for
    * full user updates.
    */
   public static void controlChangePassword(HashMap ip, USMUser user,
         String methodName) throws AuthorizationException
   {

      // Login allows up to 200 characters.
      ControlData.alphaNumericControl((String) ip.get("user_login"), USMUser.COL_USER_LOGIN_LENGTH,
            "user_login", // parameter
            // to be
            // checked
            null, // log bean
            methodName); // method name which this function is called,
      // Password allows up to 100 characters.
      ControlData.alphaNumericControl((String) ip.get("password"), USMUser.COL_PASSWORD_LENGTH,
            "password", // parameter
            // to be
            // checked
            null, // log bean
            methodName); // method name which this function is called,
   }
}
