/*
 * Holds string constants naming a table and its three columns: a table name, a table key and a max
 * id; there is no instance state and there are no methods.
 */
package com.galrotor.manager.web.auth.data;

import java.io.Serializable;

public class USMIdTable implements Serializable {
    
    private static final long serialVersionUID = -6252219725002743715L;

    public static final String TABLE_NAME     = "usm_id_table";
    public static final String COL_TABLE_NAME = "table_name";
    public static final String COL_TABLE_KEY  = "table_key";
    public static final String COL_MAX_ID     = "max_id";
    
}
