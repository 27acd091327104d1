/*
 * Holds string constants naming a table and its four columns, which link a user id to an object id
 * with a map date and a map by value; instances carry no state.
 */
package com.galrotor.manager.web.auth.data;

import java.io.Serializable;

public class USMUserObjectMap implements Serializable {
     
    private static final long serialVersionUID = 3271880338071790170L;
    
    public static final String TABLE_NAME   = "usm_user_obj_map";
    public static final String COL_OBJ_ID   = "obj_id";
    public static final String COL_USER_ID  = "user_id";
    public static final String COL_MAP_DATE = "map_date";
    public static final String COL_MAP_BY   = "map_by";

}
