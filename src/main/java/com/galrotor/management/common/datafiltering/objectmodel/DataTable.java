package com.galrotor.management.common.datafiltering.objectmodel;

import com.galrotor.management.common.datafiltering.exceptions.UnmappedLogicalFieldException;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A physical (customer) table of the data filtering model, with the list of its
 * <code>TableField</code>s mapping columns to logical fields.
 */
public class DataTable implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id = 0;
    private String name;
    private ArrayList fields = new ArrayList();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the list of <code>TableField</code>s.
     */
    public ArrayList getFields() {
        return fields;
    }

    public void setFields(ArrayList fields) {
        this.fields = fields;
    }

    /**
     * @return the ids (as <code>Long</code>) of the logical fields the table maps, each once.
     */
    public ArrayList getLogicalFieldIds() {
        ArrayList result = new ArrayList();
        for (int i = 0; fields != null && i < fields.size(); i++) {
            Long id = new Long(((TableField) fields.get(i)).getLogicalFieldId());
            if (!result.contains(id)) {
                result.add(id);
            }
        }
        return result;
    }

    /**
     * @return true if one of the table fields maps the given logical field.
     */
    public boolean mapsLogicalField(long logicalFieldId) {
        for (int i = 0; fields != null && i < fields.size(); i++) {
            if (((TableField) fields.get(i)).getLogicalFieldId() == logicalFieldId) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the table field mapping the given logical field.
     * @throws UnmappedLogicalFieldException if no field of the table maps it.
     */
    public TableField getTableFieldFromLogicalField(LogicalField logicalField)
            throws UnmappedLogicalFieldException {
        for (int i = 0; fields != null && i < fields.size(); i++) {
            TableField field = (TableField) fields.get(i);
            if (field.getLogicalFieldId() == logicalField.getId()) {
                return field;
            }
        }
        throw UnmappedLogicalFieldException.createInstance(logicalField.getName(), name);
    }

    /**
     * @return true if the other table has the same name and the same fields (in any order); the
     *         ids are not compared.
     */
    public boolean isMatch(DataTable other) {
        if (other == null || (name == null ? other.name != null : !name.equalsIgnoreCase(other.name))) {
            return false;
        }
        int size = fields == null ? 0 : fields.size();
        int otherSize = other.fields == null ? 0 : other.fields.size();
        if (size != otherSize) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            TableField field = (TableField) fields.get(i);
            boolean found = false;
            for (int j = 0; j < otherSize && !found; j++) {
                found = field.isMatch((TableField) other.fields.get(j));
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    public String toString() {
        return "DataTable(" + id + ", " + name + ", " + fields + ")";
    }
}
