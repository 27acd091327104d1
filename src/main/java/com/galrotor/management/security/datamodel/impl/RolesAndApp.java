/*
 * Holds one application ID and the IDs of a collection of Role objects, copied into an int array
 * in iteration order; both kinds of ID are narrowed from long to int.
 */
package com.galrotor.management.security.datamodel.impl;

import com.galrotor.management.security.datamodel.Role;

import java.util.Collection;
import java.util.Iterator;

/**
 * Utility class used by interface implementation to associate a set of role
 * IDs to an application ID.
 * 
 */
public class RolesAndApp
{
  private int [] roleIDs;
  private int applicationID;
  /**
   * @return the applicationID
   */
  public int getApplicationID()
  {
    return applicationID;
  }

  public RolesAndApp(Collection roles, long appID)
  {
    Iterator i = roles.iterator();
    applicationID = (int)appID;
    // The array is sized before iterating, so the collection's size must match what its iterator
    // yields, and every element must be a Role or the cast throws.
    roleIDs = new int[roles.size()];
    int cnt = 0;
    while ( i.hasNext() )
    {
      roleIDs[cnt] = (int)((Role)i.next()).getID();
      cnt += 1;
    }
  }
  
  public RolesAndApp(Collection roles)
  {
    Iterator i = roles.iterator();
    // With no application ID given, the field starts at -1.
    applicationID = -1;
    roleIDs = new int[roles.size()];
    int cnt = 0;
    while ( i.hasNext() )
    {
      roleIDs[cnt] = (int)((Role)i.next()).getID();
      cnt += 1;
    }
  }
  
  public void setApplicationID(int applicationID)
  {
    this.applicationID = applicationID;
  }

  public int[] getRoleIDs()
  {
    return roleIDs;
  }

  public void setRoleIDs(int[] roleIDs)
  {
    this.roleIDs = roleIDs;
  }
}
