package com.galrotor.management.security.datamodel.impl;

import com.galrotor.management.security.datamodel.BaseEntity;

import java.io.Serializable;

/**
 * Base of the security data model entities: a unique ID, a name and a description.
 */
public class BaseEntityImpl implements BaseEntity, Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String description;

    public BaseEntityImpl() {
        super();
    }

    public BaseEntityImpl(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getID() {
        return id;
    }

    /**
     * Sets the unique ID. IDs are normally assigned by the data access layer when the entity is
     * first stored.
     *
     * @deprecated only the data access layer should assign IDs.
     */
    public void setID(long id) {
        this.id = id;
    }

    public String getIDAsString() {
        return Long.toString(id);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String toString() {
        return getClass().getName() + " [ID: " + id + "  Name: " + name + "]";
    }
}
