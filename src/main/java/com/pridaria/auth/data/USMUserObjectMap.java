package com.pridaria.auth.data;

/**
 * This class represents the usm_user_obj_map table.
 */
public class USMUserObjectMap {

	/** table constant */
	public static final String TABLE_NAME = "usm_user_obj_map";
	/** table column constant */
	public static final String COL_OBJ_ID = "obj_id";
	/** table column constant */
	public static final String COL_USER_ID = "user_id";
	/** table column constant */
	public static final String COL_MAP_DATE = "map_date";
	/** table column constant */
	public static final String COL_MAP_BY = "map_by";

}
