package com.galrotor.management.security.datamodel;

import java.util.Collection;

/**
 * A group within a partition. Groups form a tree. A top-level group has parent group ID 0 and a
 * null parent group. Child groups added here stay in memory until the parent is persisted. The
 * system defined flag takes only USER_DEFINED or SYSTEM_DEFINED; GroupImpl throws
 * IllegalArgumentException for any other value and keeps the old one. In GroupImpl, getPartitionId
 * returns 0 when no partition has been set.
 */
public interface Group extends AuditedEntity
{
    /**
     * Get the unique ID of this group.
     * @return The group's ID.
     */
    long getGroupID();

    /**
     * Set the name of this group.
     * @param name The group's name.
     */
    void setName(String name);

    /**
     * Set the description of this group.
     * @param The group's description.
     */
    void setDescription(String description);

    /**
     * Set the partitionID of this group.
     * @param partitionID.
     */
    void setPartitionID(long partitionID);

	/**
	 * Return the partitionID for this group.
	 *
	 * @return the partition ID for this group.
	 */
	long getPartitionId();

    /**
     * Gets the deactivation status of the group.
     * @return A flag indicating whether or not the status of this group is deactivated.
     */
    int getDeactivated();

    /**
     * Sets the deactivation status of this group.
     * @param deactivated A flag indicating whether the group status is deactivated.
     */
    void setDeactivated(int deactivated);

    /**
     * Gets the parent group for this group. If the group is at the top of the
     * group hierarchy, then this method returns null.
     * @return The parent of this group.
     */
    Group getParentGroup();

    /**
     * Returns the child groups, if any, of this group. 
     * @return This group's children.
     */
    Collection getChildGroups();

    /**
     * Gets the groupID of this group's parent.
     * If this group is at the top of the group hierarchy, then the parent group ID
     * returned by this method is 0.
     * @return The ID of the parent group.
     */
    long getParentGroupId();
    /**
     * Sets the groupID of this group's parent.
     * If this group is at the top of the group hierarchy, then the parent group ID should
     * be specified as 0.
     * @param gid The ID of the parent group.
     */
	void setParentGroupId(long gid);

	/**
	 * Get the flag that indicates whether  this is a system defined group. If this flag has a
	 * value of 1 (SYSTEM_DEFINED), this entity was created as part of a standard installation,
	 * and should not be changed or deleted. If this flag has a value of 0 (USER_DEFINED), this
	 * entity was created in the current installation and can be changed or deleted by the
	 * using administator.
	 *
	 * @return The value of the system defined flag.
	 */
	int getSystemDefined();

	/**
	 * Set the flag that indicates whether  this is a system defined group. If this flag has a
	 * value of 1 (SYSTEM_DEFINED), this entity was created as part of a standard installation,
	 * and should not be changed or deleted. If this flag has a value of 0 (USER_DEFINED), this
	 * entity was created in the current installation and can be changed or deleted by the
	 * using administator.
	 *
	 * @param val The value of the system defined flag.
	 */
	void setSystemDefined(int val);
	
	/**
	 * Adds another child group to this group. In order for this operation to have an effect
	 * beyond the lifetime of this group, the parent group must be persisted to the database.
	 * @param child The child group to add.
	 */
	void addChildGroup(Group child);
}
