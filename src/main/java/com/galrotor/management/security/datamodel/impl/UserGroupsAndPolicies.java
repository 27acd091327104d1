/*
 * Ties a user ID to group IDs kept exactly as passed and to policy IDs pulled from a collection of
 * Policy objects; both arrays are stored and handed out by reference.
 */
package com.galrotor.management.security.datamodel.impl;

import com.galrotor.management.security.datamodel.Policy;

import java.util.Collection;
import java.util.Iterator;

/**
 * Utility class used by interface implementation to associate 
 * set of policy and group identifiers to a user. 
 *
 */
public class UserGroupsAndPolicies
{
  private long userID;
  private int[] groupIDs;
  private int[] policyIDs;

  public UserGroupsAndPolicies(long userID, int[] groupIDs, Collection c)
  {
    Iterator policies = c.iterator();

    this.userID = userID;
    this.groupIDs = groupIDs;
    // The policy array is sized from the collection and filled in iteration order; each element
    // must be a Policy, and its long ID is narrowed to int.
    policyIDs = new int[c.size()];

    int cnt = 0;
    while (policies.hasNext())
    {
      policyIDs[cnt] = (int) ((Policy)policies.next()).getID();
      cnt += 1;
    }
  }

  public int[] getGroupIDs()
  {
    return groupIDs;
  }

  public void setGroupIDs(int[] groupIDs)
  {
    this.groupIDs = groupIDs;
  }

  public int[] getPolicyIDs()
  {
    return policyIDs;
  }

  public void setPolicyIDs(int[] policyIDs)
  {
    this.policyIDs = policyIDs;
  }

  public long getUserID()
  {
    return userID;
  }

  public void setUserID(long userID)
  {
    this.userID = userID;
  }
}
