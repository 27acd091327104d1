/*
 * Links one audience id to one logical field id, and both stay 0 until set. Audience.isMatch
 * compares only the logical field ids and ignores the audience id, so a repeated logical field
 * counts once.
 */
package com.galrotor.management.common.datafiltering.objectmodel;

import java.io.Serializable;

/**
 * A logical field that identifies members of an audience.
 */
public class AudienceField implements Serializable {
    private static final long serialVersionUID = 1L;

    private long audienceId = 0;
    private long logicalFieldId = 0;

    public long getAudienceId() {
        return audienceId;
    }

    public void setAudienceId(long audienceId) {
        this.audienceId = audienceId;
    }

    public long getLogicalFieldId() {
        return logicalFieldId;
    }

    public void setLogicalFieldId(long logicalFieldId) {
        this.logicalFieldId = logicalFieldId;
    }

    public String toString() {
        return "AudienceField(" + audienceId + ", " + logicalFieldId + ")";
    }
}
