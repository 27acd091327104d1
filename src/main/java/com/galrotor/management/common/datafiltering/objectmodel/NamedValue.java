package com.galrotor.management.common.datafiltering.objectmodel;

import java.io.Serializable;

/**
 * A value together with the name (of a logical field) it belongs to.
 */
public class NamedValue implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String toString() {
        return name + "=" + value;
    }
}
