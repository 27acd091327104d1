/*
 * Holds string constants naming a table and its four columns, which link a user id to a group id
 * with a map date and a map by value; instances carry no state.
 */
package com.galrotor.manager.web.auth.data;

import java.io.Serializable;

public class USMUserGroupMap implements Serializable {
    
    private static final long serialVersionUID = 2553775901794117126L;
    
    public static final String TABLE_NAME   = "usm_user_grp_map";
    public static final String COL_USER_ID  = "user_id";
    public static final String COL_GROUP_ID = "group_id";
    public static final String COL_MAP_DATE = "map_date";
    public static final String COL_MAP_BY   = "map_by";
    
}
