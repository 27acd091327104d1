package com.galrotor.manager.web.auth.control;

import com.galrotor.manager.web.auth.data.USMUser;
import com.galrotor.manager.web.auth.server.AuthorizationException;
import com.galrotor.manager.web.auth.util.ControlData;

import java.util.HashMap;

public class GroupControl {

    /**
     * Convenience overload that validates with a null user; the result is the same because the
     * user is not used.
     */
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

    // Each field is checked in turn, so the first field that fails stops validation and later
    // fields are never examined.
    ControlData.numericControl((String) parameters.get("group_id"), 10, "group_id", null, action);
    ControlData.numericControl((String) parameters.get("parent_group_id"), 10, "parent_group_id", null, action);
    ControlData.alphaNumericControl((String) parameters.get("group_name"), 64, "group_name", null, action);
    ControlData.alphaNumericControl((String) parameters.get("group_desc"), 256, "group_desc", null, action);
    ControlData.alphaNumericControl((String) parameters.get("deactivated"), 5, "deactivated", null, action);


  } // end of method controlParameters()

} // end of class
