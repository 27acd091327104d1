package com.pridaria.auth.data;

/**
 * Class for usm_id_table
 * A special table for store identity values for all the other table
 *
 */

public class USMIdTable
{

   // table name
   public static final String TABLE_NAME      = "usm_id_table";
   // column names
   public static final String COL_TABLE_NAME  = "table_name";
   public static final String COL_TABLE_KEY   = "table_key";
   /**
    * Holds the highest ID handed out so far for the table named in table_name.
    */
   public static final String COL_MAX_ID      = "max_id";


}
