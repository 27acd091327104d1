package com.galrotor.management.security.datamodel.impl;

/**
 *
 * Class representing a single record in USM_PERMISSIONS.
 */
public class PermissionBean
{
    // Permission states
    public static final long BLOCKED = 0L;
    /**
     * Stored permission states: 0 blocked, 1 granted, 2 inherited, 3 multistate. A new bean starts
     * as INHERITED.
     */
    public static final long GRANTED = 1L;
    public static final long INHERITED = 2L;
    public static final long MULTISTATE = 3L;

    // Default permission state
    public static final long DEFAULT_PERMISSION = INHERITED;

    // Member variables
    private long roleId = -1L;
    /**
     * -1 means no role or function, as the constructor documents.
     */
    private long functionId = -1L;
    private long permissionState = DEFAULT_PERMISSION;
    private long mapBy = -1L;
    /**
     * Taken when the bean is built, not when it is saved. Callers that update a permission must
     * set it again.
     */
    private java.util.Date mapDate = new java.util.Date();

    /**
    * Constructs a new object with default attribute values.
    */
    public PermissionBean() {}

    /**
    * 
    * @param roleId Role associated with this permission. Pass -1 for no role.
    * @param functionId Function added to this permission. Pass -1 for no function.
    * @param permissionState The state of the new permission.
    * @param userId ID of the user who created this permission.
    */
    public PermissionBean( long roleId, long functionId, long permissionState, long userId )
    {
      // Stores all four values as given. permissionState is not checked against the four states.
      this.roleId = roleId;
      this.functionId = functionId;
      this.permissionState = permissionState;
      this.mapBy = userId;
    }

    /**
    * 
    * @return Get the function associated with this permission.
    */
    public long getFunctionId()
    {
      return functionId;
    }

    /**
    * 
    * @param functionId Set the function associated with this permission.
    */
    public void setFunctionId( long functionId )
    {
      this.functionId = functionId;
    }

    /**
    * 
    * @return Get the state associated with this permission.
    */
    public long getPermissionState()
    {
      return permissionState;
    }

    /**
    * 
    * @param permissionState Set the state associated with this permission.
    */
    public void setPermissionState( long permissionState )
    {
      this.permissionState = permissionState;
    }

    /**
    * 
    * @return The role associated with this permission.
    */
    public long getRoleId()
    {
      return roleId;
    }

    /**
    * 
    * @param roleId Set the role associated with this permission.
    */
    public void setRoleId( long roleId )
    {
      this.roleId = roleId;
    }

    /**
    * 
    * @return The most recent date this permission was created or last updated.
    */
    public java.util.Date getMapDate()
    {
      return mapDate;
    }

    /**
    * 
    * @param mapDate Set the most recent date this permission was created or last updated.
    */
    public void setMapDate( java.util.Date mapDate )
    {
      this.mapDate = mapDate;
    }

    /**
    * 
    * @return The ID of the user who created or last updated this permission.
    */
    public long getMapBy()
    {
      return mapBy;
    }

    /**
    * 
    * @param mapBy Set the ID of the user who created or last updated this permission.
    */
    public void setMapBy( long mapBy )
    {
      this.mapBy = mapBy;
    }

    /**
    * Comparator for permission objects, ordering by role ID and then function ID.
    */
    static public class KeyComparator implements java.util.Comparator
    {
        /**
         * Orders by role ID, then by function ID. Two beans with the same role and function
         * compare equal whatever their state or map date. Example: (role 5, function 9) sorts
         * before (role 7, function 1), because the role ID is compared first.
         */
        public int compare( Object lhs, Object rhs ) throws ClassCastException
        {
            if ( !( lhs instanceof PermissionBean ) )
            {
                // A non-PermissionBean on either side throws ClassCastException instead of
                // returning an order.
                throw new ClassCastException( "Left-hand side must be instance of PermissionBean." );
            }
            if ( !( rhs instanceof PermissionBean ) )
            {
                throw new ClassCastException( "Right-hand side must be instance of PermissionBean." );
            }

            PermissionBean beanLHS = (PermissionBean)lhs;
            PermissionBean beanRHS = (PermissionBean)rhs;

            int diff;

            // First compare role ID
            diff = (int)( beanLHS.getRoleId() - beanRHS.getRoleId() );
            if ( diff != 0 )
                return diff;

            // Then compare function ID
            diff = (int)( beanLHS.getFunctionId() - beanRHS.getFunctionId() );
            if ( diff != 0 )
                return diff;

            return 0;
        }

        /**
         * Compares this object with the specified object for equality.
         * Returns true if the supplied object is of the same class as 
         * this object. 
         * @param comparator The object to compare to this one.
         * @return True if both objects are instances of KeyComparator (or subclass), else false. 
        */
        public boolean equals( Object comparator )
        {
            // The comparator keeps no state, so every KeyComparator, including subclasses, counts
            // as equal to every other.
            if ( comparator instanceof KeyComparator ) return true;
            return false;
        }
    }
}
