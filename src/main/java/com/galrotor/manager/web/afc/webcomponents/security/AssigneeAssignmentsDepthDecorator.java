package com.galrotor.manager.web.afc.webcomponents.security;

/**
 * A decorator that wraps an AssigneeAssignments object instance and adds an assignee
 * group depth property. This is useful for storing data for group assignees in a collection
 * so a correct display order can be maintained no matter how deep a group's parent
 * hierarchy is.
 */
public class AssigneeAssignmentsDepthDecorator {
	private AssigneeAssignments assigneeAssignments;
	private long groupDepth;

	/**
	 * The depth is taken as an int but held as a long, and it is independent of the wrapped
	 * object, whose getGroupDepth always returns 0.
	 */
	public AssigneeAssignmentsDepthDecorator(AssigneeAssignments assigneeAssignments, int groupDepth) {
		this.assigneeAssignments = assigneeAssignments;
		this.groupDepth = groupDepth;
	}

	/**
	 * Assignee and assignments pass straight through to the wrapped instance, so changes here are
	 * seen by everyone else holding that instance.
	 */
	public void setAssignee(Assignee value) {
		this.assigneeAssignments.setAssignee(value);
	}

	public Assignee getAssignee() {
		return this.assigneeAssignments.getAssignee();
	}

	public void setAssignments(RoleDescriptor[] value) {
		this.assigneeAssignments.setAssignments(value);
	}

	public RoleDescriptor[] getAssignments() {
		return this.assigneeAssignments.getAssignments();
	}

	public void setGroupDepth(long value) {
		this.groupDepth = value;
	}

	public long getGroupDepth() {
		return this.groupDepth;
	}
}
