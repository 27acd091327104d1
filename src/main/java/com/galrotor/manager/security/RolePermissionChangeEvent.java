/*
 * Holds no state of its own; each accessor builds and returns a new empty list on every call.
 */
package com.galrotor.manager.security;

import com.galrotor.manager.security.datamodel.Permission;
import com.galrotor.manager.security.datamodel.Role;

import java.util.ArrayList;
import java.util.List;

public class RolePermissionChangeEvent {
    /**
     * A caller that adds to the returned list changes nothing stored here.
     */
    public List<Role> getRolesChanged() {
        List<Role> roleLst = new ArrayList<Role>();
        return roleLst;
    }

    public List<Permission> getPermissionsChanged() {
        List<Permission> permItemLst = new ArrayList<Permission>();
        return permItemLst;
    }
}
