package com.pridaria.auth.data;

/**
 * Class for definition of table <i>usm_grp_obj_map</i>,
 */
public class USMGroupObjectMap
{

   // table name
   public static final String TABLE_NAME = "usm_grp_obj_map";

   // column names
   public static final String COL_OBJ_ID = "obj_id";
   /**
    * Each row links one object ID to one group ID, with when and by whom it was mapped.
    */
   public static final String COL_GROUP_ID = "group_id";
   public static final String COL_MAP_DATE = "map_date";
   public static final String COL_MAP_BY = "map_by";
}
