/*
 * Callback type whose single method receives a RolePermissionChangeEvent.
 */
package com.galrotor.manager.security.event;

public interface RolePermissionChangeListener {

	public void rolePermissionChangeChanged(RolePermissionChangeEvent event);
}
