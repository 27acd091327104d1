package com.galrotor.manager.web.afc.webcomponents.security;

/**
 * A class that is capable of representing a single policy's
 * assignments for a single assignee.
 */
public class AssigneeAssignments {

	private Assignee assignee;
	private RoleDescriptor[] assignments;

	public void setAssignee(Assignee value) {
		this.assignee = value;
	}

	public Assignee getAssignee() {
		return this.assignee;
	}

	public void setAssignments(RoleDescriptor[] value) {
		this.assignments = value;
	}

	public RoleDescriptor[] getAssignments() {
		return this.assignments;
	}

	// The group depth is not stored here; the next two methods are placeholders.

	public void setGroupDepth(long value) {

	}

	public long getGroupDepth() {
		return 0;
	}
}
