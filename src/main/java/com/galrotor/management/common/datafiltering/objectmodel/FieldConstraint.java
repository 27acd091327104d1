package com.galrotor.management.common.datafiltering.objectmodel;

import java.io.Serializable;

/**
 * A constraint of a data filter: the logical field must equal the expression.
 */
public class FieldConstraint implements Serializable {
    private static final long serialVersionUID = 1L;

    private long filterId = 0;
    private long logicalFieldId = 0;
    private String expression;

    public long getFilterId() {
        return filterId;
    }

    public void setFilterId(long filterId) {
        this.filterId = filterId;
    }

    public long getLogicalFieldId() {
        return logicalFieldId;
    }

    public void setLogicalFieldId(long logicalFieldId) {
        this.logicalFieldId = logicalFieldId;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    /**
     * @return true if the other constraint is on the same logical field with the same expression
     *         (the filter id is not compared).
     */
    public boolean isMatch(FieldConstraint other) {
        return other != null && logicalFieldId == other.logicalFieldId
            && (expression == null ? other.expression == null : expression.equals(other.expression));
    }

    public String toString() {
        return "FieldConstraint(" + filterId + ", " + logicalFieldId + ", " + expression + ")";
    }
}
