package com.galrotor.management.common.objectsecurity.objectmodel;

import java.io.Serializable;

/**
 * A namespace of the object level security: a named container of data objects and of their
 * assignments to principals.
 */
public class Namespace implements Serializable {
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
        return "Namespace(" + id + ", " + name + ")";
    }
}
