/*
 * Declares one callback method that takes a role-permission change event.
 */
package com.galrotor.manager.security;

public interface RolePermissionChangeListener {
    public void rolePermissionChangeChanged(final RolePermissionChangeEvent myEvent);
}
