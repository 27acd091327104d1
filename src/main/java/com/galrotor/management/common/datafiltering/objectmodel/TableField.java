package com.galrotor.management.common.datafiltering.objectmodel;

import java.io.Serializable;

/**
 * A column of a data table, mapped to a logical field.
 */
public class TableField implements Serializable {
    private static final long serialVersionUID = 1L;

    private long tableId = 0;
    /** Physical column name. */
    private String name;
    private long logicalFieldId = 0;

    public long getTableId() {
        return tableId;
    }

    public void setTableId(long tableId) {
        this.tableId = tableId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLogicalFieldId() {
        return logicalFieldId;
    }

    public void setLogicalFieldId(long logicalFieldId) {
        this.logicalFieldId = logicalFieldId;
    }

    /**
     * @return true if the other field has the same column name and logical field id (the table
     *         id is not compared).
     */
    public boolean isMatch(TableField other) {
        return other != null && logicalFieldId == other.logicalFieldId
            && (name == null ? other.name == null : name.equalsIgnoreCase(other.name));
    }

    public String toString() {
        return "TableField(" + tableId + ", " + name + ", " + logicalFieldId + ")";
    }
}
