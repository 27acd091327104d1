/*
 * Pairs a logical field id, which stays 0 until set, with a list of values; setValues swaps in the
 * caller's list reference, and toString prints both.
 */
package com.galrotor.management.common.datafiltering.objectmodel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The values found for one logical field id.
 */
public class IdToValues implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id = 0;
    /**
     * Starts as an empty list, but setValues can replace it with any list, including null.
     */
    private ArrayList values = new ArrayList();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setValues(ArrayList values) {
        this.values = values;
    }

    public String toString() {
        return "IdToValues(" + id + ", " + values + ")";
    }
}
