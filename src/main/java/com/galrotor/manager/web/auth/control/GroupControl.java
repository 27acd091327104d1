/*
 * Checks the group fields of a request parameter map, with identifiers checked as numbers and text
 * fields as alphanumeric, each against its column length limit; the shorter overload passes a null
 * user, which the checks never read.
 */
package com.galrotor.manager.web.auth.control;

import com.galrotor.manager.web.auth.data.USMGroup;
import com.galrotor.manager.web.auth.data.USMUser;
import com.galrotor.manager.web.auth.server.AuthorizationException;
import com.galrotor.manager.web.auth.util.ControlData;

import java.util.HashMap;

public class GroupControl {

    public static void controlParameters(HashMap parameters, String action)
            throws AuthorizationException {
        controlParameters( parameters, null, action);
    }

    /*
       * Validates the group fields in the parameter map through ControlData.
       * The ControlData methods throw the AuthorizationException on invalid data.
       */

    public static void controlParameters(HashMap parameters, USMUser user, String action)
            throws AuthorizationException {

    // Order only decides which error is reported, since the first failing field ends the method; a
    // non-String value throws ClassCastException at the cast before any check.
    ControlData.numericControl((String) parameters.get("group_id"), USMGroup.COL_GROUP_ID_LENGTH, "group_id", null, action);
    ControlData.numericControl((String) parameters.get("parent_group_id"), USMGroup.COL_PARENT_GROUP_LENGTH, "parent_group_id", null, action);
    ControlData.alphaNumericControl((String) parameters.get("group_name"), USMGroup.COL_GROUP_NAME_LENGTH, "group_name", null, action);
    ControlData.alphaNumericControl((String) parameters.get("group_desc"), USMGroup.COL_GROUP_DESC_LENGTH, "group_desc", null, action);
    ControlData.alphaNumericControl((String) parameters.get("deactivated"), USMGroup.COL_DEACTIVATED_LENGTH, "deactivated", null, action);


  } // end of method controlParameters()

} // end of class
