package com.galrotor.management.common.datafiltering.objectmodel;

import java.io.Serializable;

/**
 * A value together with the id (of a logical field) it belongs to.
 */
public class IdentifiedValue implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id = 0;
    private String value;

    public IdentifiedValue() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String toString() {
        return id + "=" + value;
    }
}
