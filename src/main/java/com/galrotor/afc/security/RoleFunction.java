/*
 * Holds one role's id, type and name together with that role's function permissions, keyed by
 * function id. Code in the package adds functions through addFunction. Callers then look a
 * function up by id or ask whether any function of a given application is allowed. print and
 * toString render the role followed by its functions.
 */
package com.galrotor.afc.security;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class RoleFunction {

	private long roleId = 0;
	private long roleType = 0;
	private String roleName;

	/**
	 * Keys are function ids boxed as Long, both in addFunction and in getFunction, so lookups
	 * match. Adding the same id twice keeps only the later permission.
	 */
	private Map functionsPermisions = new HashMap();

	protected RoleFunction(long roleId, long roleType, String roleName) {
		this.roleId = roleId;
		this.roleType = roleType;
		this.roleName = roleName;
	}

	public long getRoleID() {
		return this.roleId;
	}

	public long getRoleType() {
		return this.roleType;
	}

	public String getRoleName() {
		return this.roleName;
	}

	public Collection getFunctions() {
		return this.functionsPermisions.values();
	}

	/**
	 * Returns true at the first function that has this application id and PERMISSION_ALLOWED. An
	 * empty map, or a map where no function matches, gives false.
	 */
	public boolean hasPermissionForApp(long applicationId) {
		Iterator iter = this.functionsPermisions.values().iterator();
		FunctionPermission functionPerm = null;
		while (iter.hasNext()) {
			functionPerm = (FunctionPermission)iter.next();
			if (functionPerm.getApplicationID() == applicationId) {
				if (functionPerm.getPermission() == LoginContext.PERMISSION_ALLOWED) {
					return true;
				}
			}
		}

		return false;
	}

	public FunctionPermission getFunction(long functionId) {
		return (FunctionPermission)this.functionsPermisions.get(new Long(functionId));
	}

	protected void addFunction(long functionID, long applicationID, long containerType, long objectRequired,
			  	long permission, String functionName, String displayName) {
		FunctionPermission f = new FunctionPermission(functionID, applicationID, containerType, objectRequired,
			  	permission, functionName, displayName);
		this.functionsPermisions.put(new Long(functionID), f);
	}

	protected void print() {
    	System.out.println("role_id=" + this.roleId + ", role_type=" + this.roleType + ", role_name=" + this.roleName);

    	Iterator iter = this.functionsPermisions.values().iterator();
    	FunctionPermission perm = null;

    	// The legend is printed only when at least one function follows it.
    	if (iter.hasNext()) {
    		FunctionPermission.printLegend();
    	}

        while (iter.hasNext()) {
        	perm = (FunctionPermission)iter.next();
        	perm.print();
        }
	}
	
	@Override
	public String toString() {
    	StringBuffer infoSb = new StringBuffer(100);
    	infoSb.append("RoleFunction: ").append("\n").append("role_id=").append(this.roleId)
			.append(", role_type=").append(this.roleType).append(", role_name=").append(this.roleName)
			.append("\n");

    	// Each function is appended through its own toString and followed by a semicolon; a role
    	// with no functions ends right after the header line.
    	Iterator iter = this.functionsPermisions.values().iterator();
    	FunctionPermission perm = null;

    	if (iter.hasNext()) {
    		FunctionPermission.printLegend();
    	}

        while (iter.hasNext()) {
        	perm = (FunctionPermission)iter.next();
        	infoSb.append(perm).append(";");
        }

        return infoSb.toString();
	}
}
