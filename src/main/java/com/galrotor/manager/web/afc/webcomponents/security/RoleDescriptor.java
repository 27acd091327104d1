package com.galrotor.manager.web.afc.webcomponents.security;

import com.galrotor.management.security.datamodel.Role;

/**
 *	Holds a role together with the name of its container
 */
public class RoleDescriptor {

	private String containerName;
	private Role role;

	public void setContainerName(String value) {
		this.containerName = value;
	}
	
	public String getContainerName() {
		return this.containerName;
	}

	public void setRole(Role value) {
		this.role = value;
	}
	
	public Role getRole() {
		return this.role;
	}
}
