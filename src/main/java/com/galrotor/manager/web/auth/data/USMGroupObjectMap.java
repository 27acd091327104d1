/*
 * Holds string constants naming a table and its four columns, which link an object id to a group
 * id with a map date and a map by value; instances carry no state.
 */
package com.galrotor.manager.web.auth.data;

import java.io.Serializable;

public class USMGroupObjectMap implements Serializable {
    private static final long serialVersionUID = 6445180494195393919L;
    
    public static final String TABLE_NAME   = "usm_grp_obj_map";
    public static final String COL_OBJ_ID   = "obj_id";
    public static final String COL_GROUP_ID = "group_id";
    public static final String COL_MAP_DATE = "map_date";
    public static final String COL_MAP_BY   = "map_by";
    
}
