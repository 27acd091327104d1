package com.galrotor.afc.security;

/**
 * The permission a role has on one security function, together with the function's
 * application, container type and object requirement.
 */
class FunctionPermission {

	private long functionID;
	private long applicationID;
	private long containerType;
	private long objectRequired;
	/** Permission state of the function for the role (1 grants it). */
	private long permission;
	private String functionName;
	private String displayName;

	protected FunctionPermission(long functionID, long applicationID, long containerType, long objectRequired,
			long permission, String functionName, String displayName) {
		this.functionID = functionID;
		this.applicationID = applicationID;
		this.containerType = containerType;
		this.objectRequired = objectRequired;
		this.permission = permission;
		this.functionName = functionName;
		this.displayName = displayName;
	}

	public long getApplicationID() {
		return this.applicationID;
	}

	public long getContainerType() {
		return this.containerType;
	}

	public long getObjectRequired() {
		return this.objectRequired;
	}

	public long getPermission() {
		return this.permission;
	}

	/** Prints the column heads of the lines that {@link #print()} writes. */
	protected static void printLegend() {
		System.out.println("function_id, application_id, container_type, object_required, permission, function_name, display_name");
	}

	/** Prints this permission as one line, in the order of {@link #printLegend()}. */
	protected void print() {
		System.out.println(toString());
	}

	@Override
	public String toString() {
		return this.functionID + ", " + this.applicationID + ", " + this.containerType + ", " + this.objectRequired
			+ ", " + this.permission + ", " + this.functionName + ", " + this.displayName;
	}
}
