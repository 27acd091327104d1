/*
 * Holds one policy's id, level and names, plus one effective role and a list of member roles, each
 * a RoleFunction that gathers function permissions. Package code fills it row by row through
 * addEffectiveRoleFunction and addMemberRoleFunction, which create a role on first need and then
 * attach the row's function. Lookups scan the member list in order and return the first match.
 * print writes the layout to standard output, and toString builds the same layout as a string.
 */
package com.galrotor.afc.security;

import java.util.Vector;

public class PolicyRole {

	public static final int INVALID_POLICY_ID = -1;
	/**
	 * The constructor always overwrites this default with the id it is given.
	 */
	private long policyId = INVALID_POLICY_ID;
	private long policyLevel = 0;
	private String policyName;
	private String policyDisplayName;

	/**
	 * Stays null until the first addEffectiveRoleFunction call; hasEffectiveRole reports exactly
	 * this.
	 */
	private RoleFunction effectiveRole = null;
	/**
	 * Holds RoleFunction objects in insertion order. When filled only through
	 * addMemberRoleFunction, it holds at most one role per role type.
	 */
	private Vector memberRoles = new Vector(2);

	protected PolicyRole(long policyID, long policyLevel, String policyName, String policyDisplayName) {
		this.policyId = policyID;
		this.policyLevel = policyLevel;
		this.policyName = policyName;
		this.policyDisplayName = policyDisplayName;
	}

	public long getPolicyID() {
		return this.policyId;
	}

	public long getPolicyLevel() {
		return this.policyLevel;
	}

	public String getPolicyName() {
		return this.policyName;
	}

	public String getPolicyDisplayName() {
		return this.policyDisplayName;
	}

	/**
	 * Linear scan that returns the first member role with this id, or null when none matches or
	 * the list is empty.
	 */
	public RoleFunction getMemberRole(long roleId) {
		int memberRoleCount = this.memberRoles.size();
		RoleFunction role = null;

		for (int i = 0; i < memberRoleCount; i++) {
			role = (RoleFunction)this.memberRoles.elementAt(i);
			if (role.getRoleID() == roleId) {
				return role;
			}
		}

		return null;
	}

	/**
	 * Returns the first member role of this type, or null; addMemberRoleFunction uses it to decide
	 * whether a role already exists.
	 */
	public RoleFunction getMemberRoleByType(long roleType) {
		int memberRoleCount = this.memberRoles.size();
		RoleFunction role = null;

		for (int i = 0; i < memberRoleCount; i++) {
			role = (RoleFunction)this.memberRoles.elementAt(i);
			if (role.getRoleType() == roleType) {
				return role;
			}
		}

		return null;
	}

	boolean hasEffectiveRole() {
		return this.effectiveRole != null;
	}

	public RoleFunction getEffectiveRole() {
		return this.effectiveRole;
	}

	/**
	 * Only the first call's roleId, roleType and roleName build the role; later calls use just
	 * their function fields. Example: (5, 1, "a", fn 10) then (7, 2, "b", fn 11) gives role 5 "a"
	 * holding functions 10 and 11.
	 */
	protected void addEffectiveRoleFunction(long roleId, long roleType, String roleName, long functionID, long applicationID,
		  	long containerType, long objectRequired, long permission, String functionName, String displayName) {

		if (this.effectiveRole == null) {
			this.effectiveRole = new RoleFunction(roleId, roleType, roleName);
		}

		// a zero function id carries no function to add
		if (functionID != 0) {
			this.effectiveRole.addFunction(functionID, applicationID, containerType, objectRequired,
			  	permission, functionName, displayName);
		}
	}

	/**
	 * Rows are grouped by role type, not by role id: a row whose type matches an existing member
	 * role joins it even when its roleId differs. A row with function id 0 still creates the role,
	 * so a member role can end up with no functions.
	 */
	protected void addMemberRoleFunction(long roleId, long roleType, String roleName, long functionID, long applicationID,
		  	long containerType, long objectRequired, long permission, String functionName, String displayName) {

		RoleFunction roleFunction = getMemberRoleByType(roleType);
		if (roleFunction == null) {
			roleFunction = new RoleFunction(roleId, roleType, roleName);
			this.memberRoles.add(roleFunction);
		}

		// a zero function id carries no function to add
		if (functionID != 0) {
			roleFunction.addFunction(functionID, applicationID, containerType, objectRequired,
			  	permission, functionName, displayName);
		}
	}

	protected void print() {
    	System.out.println("policy_id=" + this.policyId + ", policy_level=" + this.policyLevel + ", policy_name=" + this.policyName
    			+ ", policyDisplayName=" + this.policyDisplayName);

		if (this.effectiveRole != null) {
			System.out.println("Effective Role:");
			this.effectiveRole.print();
		} else {
			System.out.println("Effective Role is null");
		}

    	System.out.println("Member Roles:");
		int memberRoleCount = this.memberRoles.size();
		RoleFunction role = null;
		for (int i = 0; i < memberRoleCount; i++) {
			role = (RoleFunction)this.memberRoles.elementAt(i);
			role.print();
		}
	}
	
	@Override
	public String toString() {
    	
	// Follows the same layout as print, but each role is appended through its own toString with no
	// extra separator between member roles.
	StringBuffer infoSb = new StringBuffer(100);
	
    	infoSb.append("policy_id=").append(this.policyId).append(", policy_level=").append(this.policyLevel)
    			.append(", policy_name=").append(this.policyName).append(", policyDisplayName=").append(this.policyDisplayName)
    			.append("\n");

		if (this.effectiveRole != null) {
			infoSb.append("Effective Role:").append("\n").append(this.effectiveRole);
		} else {
			infoSb.append("Effective Role is null").append("\n");
		}

    	infoSb.append("Member Roles:").append("\n");
		int memberRoleCount = this.memberRoles.size();
		RoleFunction role = null;
		for (int i = 0; i < memberRoleCount; i++) {
			role = (RoleFunction)this.memberRoles.elementAt(i);
			infoSb.append(role);
		}

		return infoSb.toString();
	}
}
