/*
 * Validates object request parameters: id and source as numeric up to 10 characters, name up to 64
 * and description up to 256 as alphanumeric; the two-argument overload delegates with a null user.
 */
package com.galrotor.manager.web.auth.control;

import com.galrotor.manager.web.auth.data.USMUser;
import com.galrotor.manager.web.auth.server.AuthorizationException;
import com.galrotor.manager.web.auth.util.ControlData;

import java.util.HashMap;

public class ObjectControl {


    public static void controlParameters(HashMap parameters, String action)
            throws AuthorizationException {
        controlParameters( parameters, null, action);
    }

    public static void controlParameters(HashMap parameters, USMUser user, String action)
            throws AuthorizationException {
        // The checks run in this fixed order and nothing catches the exception, so a bad obj_id is
        // reported before any other field is looked at.
        ControlData.numericControl((String) parameters.get("obj_id"), 10, "obj_id", null, action);
        ControlData.alphaNumericControl((String) parameters.get("obj_name"), 64, "obj_name", null, action);
        ControlData.alphaNumericControl((String) parameters.get("obj_desc"), 256, "obj_desc", null, action);
        ControlData.numericControl((String) parameters.get("source"), 10, "source", null, action);

    } // end of method controlParameters()

} // end of class
