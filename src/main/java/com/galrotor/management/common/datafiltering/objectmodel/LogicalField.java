package com.galrotor.management.common.datafiltering.objectmodel;

import com.galrotor.management.exceptions.AMSExceptionEnum;
import com.galrotor.management.exceptions.DatamodelException;

import java.io.Serializable;
import java.lang.reflect.Constructor;

/**
 * A logical field of the data filtering model: a named, typed field that data filters constrain
 * and that data tables and audiences map to physical columns.
 */
public class LogicalField implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id = 0;
    private String name;
    /** Java class name of the field values, e.g. "java.lang.String". */
    private String type;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Checks that the given constraint expression is a valid value of this field's type: the
     * type must name a class that can be built from the expression text (as
     * <code>java.lang.Long</code> or <code>java.math.BigDecimal</code> can).
     *
     * @param data the expression.
     * @throws DatamodelException DF_INVALID_LOGICALFIELD_TYPE if the type names no such class,
     *         DF_INVALID_LOGICALFIELD_DATA if the expression is not a value of the type.
     */
    public void validateData(String data) throws DatamodelException {
        if (type == null || "java.lang.String".equals(type)) {
            return;
        }
        Constructor constructor;
        try {
            constructor = Class.forName(type).getConstructor(new Class[] { String.class });
        } catch (Exception e) {
            throw new DatamodelException(AMSExceptionEnum.DF_INVALID_LOGICALFIELD_TYPE,
                new Serializable[] { name, type }, e);
        }
        try {
            constructor.newInstance(new Object[] { data });
        } catch (Exception e) {
            throw new DatamodelException(AMSExceptionEnum.DF_INVALID_LOGICALFIELD_DATA,
                new Serializable[] { name, type, data });
        }
    }

    public String toString() {
        return "LogicalField(" + id + ", " + name + ", " + type + ")";
    }
}
