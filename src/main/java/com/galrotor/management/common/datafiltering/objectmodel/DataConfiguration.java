package com.galrotor.management.common.datafiltering.objectmodel;

import java.io.Serializable;

/**
 * A data configuration: a named set of data filters. Its id is that of the object security
 * namespace of the same name.
 */
public class DataConfiguration implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id = 0;
    private String name;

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

    public String toString() {
        return "DataConfiguration(" + id + ", " + name + ")";
    }
}
