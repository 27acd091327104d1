/*
 * Validates the user fields of a request parameter map against their column length limits, using
 * ControlData's numeric and alphanumeric checks. The plain overload pair only checks, while the
 * truncate pair also writes the returned value of most text fields back into the caller's map. The
 * short overloads pass a null user, and no method here reads the user argument. A change of
 * password checks only the login and the password.
 */
package com.galrotor.manager.web.auth.control;

import com.galrotor.manager.web.auth.data.USMUser;
import com.galrotor.manager.web.auth.server.AuthorizationException;
import com.galrotor.manager.web.auth.util.ControlData;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class UserControl {

    private static final Logger logger = Logger.getLogger(UserControl.class);

    /**
     * Goes to the checking-and-rewriting form, so the caller's map may be changed.
     */
    public static void controlParameters(HashMap parameters, String action, boolean truncate)
            throws AuthorizationException {
        controlParameters(parameters, null, action, truncate);
    }

    /**
     * Goes to the check-only form, which leaves the map unchanged.
     */
    public static void controlParameters(HashMap parameters, String action)
            throws AuthorizationException {
        controlParameters(parameters, null, action);
    }

    /**
     * Check-only form: the map is read but never written.
     */
    public static void controlParameters(HashMap parameters, USMUser user, String action)
            throws AuthorizationException {
        // Fields are checked in turn and the first failure stops the method, leaving later fields
        // unchecked. A missing key passes null to ControlData, and a non-String value throws
        // ClassCastException at the cast.
        ControlData.alphaNumericControl((String) parameters.get("user_login"), USMUser.COL_NAME_LENGTH, "user_login", null, action);
        // user_id, user_status and pw_failed_tries use the numeric check, and every other field
        // uses the alphanumeric one.
        ControlData.numericControl((String) parameters.get("user_id"), USMUser.COL_USER_ID_LENGTH, "user_id", null, action);
        ControlData.alphaNumericControl((String) parameters.get("country"), USMUser.COL_COUNTRY_LENGTH, "country", null, action);
        ControlData.alphaNumericControl((String) parameters.get("department"), USMUser.COL_DEPARTMENT_LENGTH, "department", null, action);
        ControlData.alphaNumericControl((String) parameters.get("first_name"), USMUser.COL_FIRST_NAME_LENGTH, "first_name", null, action);
        ControlData.alphaNumericControl((String) parameters.get("last_name"), USMUser.COL_LAST_NAME_LENGTH, "last_name", null, action);
        ControlData.alphaNumericControl((String) parameters.get("organization"), USMUser.COL_ORGANIZATION_LENGTH, "organization", null, action);
        ControlData.alphaNumericControl((String) parameters.get("user_email"), USMUser.COL_EMAIL_LENGTH, "user_email", null, action);
        ControlData.numericControl((String) parameters.get("user_status"), USMUser.COL_STATUS_LENGTH, "user_status", null, action);
        ControlData.alphaNumericControl((String) parameters.get("user_title"), USMUser.COL_TITLE_LENGTH, "user_title", null, action);
        ControlData.numericControl((String) parameters.get("pw_failed_tries"), USMUser.COL_FAILED_TRIES_LENGTH, "pw_failed_tries", null, action);
        ControlData.alphaNumericControl((String) parameters.get("alternate_login"), USMUser.COL_ALTERNATE_LOGIN_LENGTH, "alternate_login", null, action);
        ControlData.alphaNumericControl((String) parameters.get("password"), USMUser.COL_PASSWORD_LENGTH, "password", null, action);
        ControlData.alphaNumericControl((String) parameters.get("address1"), USMUser.COL_ADDRESS1_LENGTH, "address1", null, action);
        ControlData.alphaNumericControl((String) parameters.get("address2"), USMUser.COL_ADDRESS2_LENGTH, "address2", null, action);
        ControlData.alphaNumericControl((String) parameters.get("phone1"), USMUser.COL_PHONE1_LENGTH, "phone1", null, action);
        ControlData.alphaNumericControl((String) parameters.get("phone2"), USMUser.COL_PHONE2_LENGTH, "phone2", null, action);
        ControlData.alphaNumericControl((String) parameters.get("phone3"), USMUser.COL_PHONE3_LENGTH, "phone3", null, action);
        ControlData.alphaNumericControl((String) parameters.get("partition_id"), USMUser.COL_PARTITION_ID_LENGTH, "partition_id", null, action);
      } // end of method controlParameters()

    /**
     * Same fields in the same order as the check-only form, but the truncate flag is passed on for
     * thirteen text fields.
     */
    public static void controlParameters(HashMap parameters, USMUser user,
                                                String action, boolean truncate)
                throws AuthorizationException {

        // Login and id are only checked and are never rewritten, whatever truncate says.
        ControlData.alphaNumericControl((String) parameters.get("user_login"), USMUser.COL_NAME_LENGTH, "user_login", null, action);
        ControlData.numericControl((String) parameters.get("user_id"), USMUser.COL_USER_ID_LENGTH, "user_id", null, action);


        // The six-argument check returns a value for the given truncate flag, and that value
        // replaces the entry. A key that was absent is still written back with whatever the call
        // returned.
        String country = ControlData.alphaNumericControl((String) parameters.get("country"), USMUser.COL_COUNTRY_LENGTH, "country", null, action, truncate);
        parameters.put("country",country);
        String department = ControlData.alphaNumericControl((String) parameters.get("department"), USMUser.COL_DEPARTMENT_LENGTH, "department", null, action, truncate);
        parameters.put("department",department);
        String firstName = ControlData.alphaNumericControl((String) parameters.get("first_name"), USMUser.COL_FIRST_NAME_LENGTH, "first_name", null, action, truncate);
        parameters.put("first_name",firstName);
        String lastName = ControlData.alphaNumericControl((String) parameters.get("last_name"), USMUser.COL_LAST_NAME_LENGTH, "last_name", null, action, truncate);
        parameters.put("last_name",lastName);
        String organization = ControlData.alphaNumericControl((String) parameters.get("organization"), USMUser.COL_ORGANIZATION_LENGTH, "organization", null, action, truncate);
        parameters.put("organization", organization);
        String userEmail = ControlData.alphaNumericControl((String) parameters.get("user_email"), USMUser.COL_EMAIL_LENGTH, "user_email", null, action, truncate);
        parameters.put("user_email", userEmail);
        // Numeric fields take no truncate flag and stay exactly as the caller supplied them.
        ControlData.numericControl((String) parameters.get("user_status"), USMUser.COL_STATUS_LENGTH, "user_status", null, action);
        String userTitle = ControlData.alphaNumericControl((String) parameters.get("user_title"), USMUser.COL_TITLE_LENGTH, "user_title", null, action, truncate);
        parameters.put("user_title", userTitle);
        ControlData.numericControl((String) parameters.get("pw_failed_tries"), USMUser.COL_FAILED_TRIES_LENGTH, "pw_failed_tries", null, action);
        // alternate_login and password get the plain check without the flag, and their entries are
        // never rewritten.
        ControlData.alphaNumericControl((String) parameters.get("alternate_login"), USMUser.COL_ALTERNATE_LOGIN_LENGTH, "alternate_login", null, action);
        ControlData.alphaNumericControl((String) parameters.get("password"), USMUser.COL_PASSWORD_LENGTH, "password", null, action);
        String address1 = ControlData.alphaNumericControl((String) parameters.get("address1"), USMUser.COL_ADDRESS1_LENGTH, "address1", null, action, truncate);
        parameters.put("address1", address1);
        String address2 = ControlData.alphaNumericControl((String) parameters.get("address2"), USMUser.COL_ADDRESS2_LENGTH, "address2", null, action, truncate);
        parameters.put("address2", address2);
        String phone1 = ControlData.alphaNumericControl((String) parameters.get("phone1"), USMUser.COL_PHONE1_LENGTH, "phone1", null, action, truncate);
        parameters.put("phone1", phone1);
        String phone2 = ControlData.alphaNumericControl((String) parameters.get("phone2"), USMUser.COL_PHONE2_LENGTH, "phone2", null, action, truncate);
        parameters.put("phone2", phone2);
        String phone3 = ControlData.alphaNumericControl((String) parameters.get("phone3"), USMUser.COL_PHONE3_LENGTH, "phone3", null, action, truncate);
        parameters.put("phone3", phone3);
        String partitionID = ControlData.alphaNumericControl((String) parameters.get("partition_id"), USMUser.COL_PARTITION_ID_LENGTH, "partition_id", null, action, truncate);
        parameters.put("partition_id", partitionID);


    } // end of method controlParameters()


/**
 * Checks only user_login and then password; other map entries are ignored and the user argument is
 * not read.
 */
public static void controlChangePassword ( HashMap parameters, USMUser user, String action)
           throws AuthorizationException {
 ControlData.alphaNumericControl((String) parameters.get("user_login"), USMUser.COL_NAME_LENGTH, "user_login", null, action);
 ControlData.alphaNumericControl((String) parameters.get("password"), USMUser.COL_PASSWORD_LENGTH, "password", null, action);


}

} // end of class
