/*
 * Holds a group's state on top of AuditedEntityImpl and reuses the inherited ID as the group ID.
 * The parent is kept both as an ID and as a Group reference, and neither setter updates the other.
 * Child groups build up in a list, and the parent and partition IDs are nullable Longs whose
 * numeric getters read null as 0.
 */
package com.galrotor.management.security.datamodel.impl;

import com.galrotor.management.security.datamodel.Group;

import java.util.Collection;
import java.util.LinkedList;

public class GroupImpl extends AuditedEntityImpl implements Group
{
  private int deactivated;
  private Long parentGroupID;
  private Group parentGroup;
  /**
   * addChildGroup appends with no null or duplicate check, and getChildGroups returns this same
   * list, so a caller's changes to it change the group.
   */
  private Collection childGroups = new LinkedList();
  private Long partitionID;
  private int systemDefined = USER_DEFINED;

  public long getGroupID() {
    return getID();
  }

  public void setGroupID(long groupID) {
    setID(groupID);
  }

  public int getDeactivated() {
    return deactivated;
  }

  public void setDeactivated(int deactivated) {
    this.deactivated = deactivated;
  }

  public Group getParentGroup() {
    return parentGroup;
  }

  public void setParentGroup(Group parentGroup) {
    this.parentGroup = parentGroup;
  }

  public Long getParentGroupID() {
    return parentGroupID;
  }

  public void setParentGroupID(Long parentGroupID) {
    this.parentGroupID = parentGroupID;
  }

  public Collection getChildGroups() {
    return childGroups;
  }

  public void addChildGroup(Group childGroup) {
    childGroups.add(childGroup);
  }

  /**
   * Returns 0 when no parent ID is set, for example after setParentGroupID(null).
   */
  public long getParentGroupId() {
    return parentGroupID == null ? 0 : parentGroupID.longValue();
  }

  public void setParentGroupId(long id) {
    parentGroupID = new Long(id);
  }

  public int getSystemDefined() {
      return systemDefined;
  }

  /**
   * Any value other than the two constants throws, and the current value stays as it was.
   */
  public void setSystemDefined(int systemDefined) {
      if ( systemDefined != SYSTEM_DEFINED && systemDefined != USER_DEFINED ) {
          throw new IllegalArgumentException( "Invalid systemDefined property value: " + systemDefined );
      }
      this.systemDefined = systemDefined;
  }

	public long getPartitionId() {
	  return partitionID == null ? 0 : partitionID.longValue();
	}

  	public void setPartitionID(long id) {
  		partitionID = new Long(id);
  	}

  	/**
  	 * Never returns null: an unset partition reads as 0, the same as one set to 0.
  	 */
  	public Long getPartitionID() {
  		return partitionID == null ? new Long(0) : partitionID;
  	}
  	
  	public void setPartitionID(Long id) {
  		partitionID = id;
  	}
  	
}
