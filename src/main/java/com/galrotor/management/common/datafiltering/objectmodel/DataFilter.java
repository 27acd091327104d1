package com.galrotor.management.common.datafiltering.objectmodel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A data filter of a data configuration: the conjunction of its <code>FieldConstraint</code>s.
 */
public class DataFilter implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id = 0;
    private long configId = 0;
    private ArrayList fieldConstraints = new ArrayList();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getConfigId() {
        return configId;
    }

    public void setConfigId(long configId) {
        this.configId = configId;
    }

    /**
     * @return the list of <code>FieldConstraint</code>s.
     */
    public ArrayList getFieldConstraints() {
        return fieldConstraints;
    }

    public void setFieldConstraints(ArrayList fieldConstraints) {
        this.fieldConstraints = fieldConstraints;
    }

    /**
     * The hash of the constraints, stored with the filter so that filters with the same
     * constraints can be found quickly. It doesn't depend on the order of the constraints.
     *
     * @return the sum of the hashes of (logical field id, expression) of all constraints.
     */
    public int getConstraintHash() {
        int hash = 0;
        for (int i = 0; fieldConstraints != null && i < fieldConstraints.size(); i++) {
            FieldConstraint fc = (FieldConstraint) fieldConstraints.get(i);
            String expression = fc.getExpression();
            hash += 31 * (int) (fc.getLogicalFieldId() ^ (fc.getLogicalFieldId() >>> 32))
                + (expression == null ? 0 : expression.hashCode());
        }
        return hash;
    }

    /**
     * @return true if the other filter belongs to the same data configuration and has the same
     *         constraints (in any order); the ids are not compared.
     */
    public boolean isMatch(DataFilter other) {
        if (other == null || configId != other.configId) {
            return false;
        }
        int size = fieldConstraints == null ? 0 : fieldConstraints.size();
        int otherSize = other.fieldConstraints == null ? 0 : other.fieldConstraints.size();
        if (size != otherSize) {
            return false;
        }
        boolean[] used = new boolean[otherSize];
        for (int i = 0; i < size; i++) {
            FieldConstraint fc = (FieldConstraint) fieldConstraints.get(i);
            boolean found = false;
            for (int j = 0; j < otherSize && !found; j++) {
                if (!used[j] && fc.isMatch((FieldConstraint) other.fieldConstraints.get(j))) {
                    used[j] = true;
                    found = true;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    public String toString() {
        return "DataFilter(" + id + ", " + configId + ", " + fieldConstraints + ")";
    }
}
