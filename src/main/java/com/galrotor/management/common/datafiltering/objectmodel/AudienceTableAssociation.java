/*
 * Holds the ids of one audience, one data table and one data configuration, each 0 until set. The
 * configuration id names the DataConfiguration whose DataFilters, linked to it by their own
 * configId, apply to that audience and table.
 */
package com.galrotor.management.common.datafiltering.objectmodel;

import java.io.Serializable;

/**
 * Associates an audience and a data table with the data configuration whose filters apply to
 * them.
 */
public class AudienceTableAssociation implements Serializable {
    private static final long serialVersionUID = 1L;

    private long audienceId = 0;
    private long tableId = 0;
    private long configId = 0;

    public long getAudienceId() {
        return audienceId;
    }

    public void setAudienceId(long audienceId) {
        this.audienceId = audienceId;
    }

    public long getTableId() {
        return tableId;
    }

    public void setTableId(long tableId) {
        this.tableId = tableId;
    }

    public long getConfigId() {
        return configId;
    }

    public void setConfigId(long configId) {
        this.configId = configId;
    }

    /**
     * Writes the ids in the order audience, table, configuration, e.g. AudienceTableAssociation(3,
     * 7, 12).
     */
    public String toString() {
        return "AudienceTableAssociation(" + audienceId + ", " + tableId + ", " + configId + ")";
    }
}
