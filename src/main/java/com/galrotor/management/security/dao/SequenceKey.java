/*
 * Immutable pair of table name and sequence ID that the SequenceDao methods take to choose a
 * sequence; equality and hashing use both fields, so equal keys are interchangeable in hash-based
 * collections.
 */
package com.galrotor.management.security.dao;

public class SequenceKey
{
    private final String tableName;
    private final String sequenceID;

    public SequenceKey(String tableName, String sequenceID)
    {
        this.tableName = tableName;
        this.sequenceID = sequenceID;
    }
    public String getTableName()
    {
        return tableName;
    }
    public String getSequenceID()
    {
        return sequenceID;
    }
    /**
     * Both fields must be non-null, since equals and hashCode call methods on them directly.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SequenceKey)) {
            return false;
        }
        final SequenceKey sequenceKey = (SequenceKey) obj;

        if (!sequenceID.equals(sequenceKey.sequenceID)) {
            return false;
        }
        if (!tableName.equals(sequenceKey.tableName)) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        int result;
        result = tableName.hashCode();
        result = 29 * result + sequenceID.hashCode();
        return result;
    }

    /**
     * Renders as "{tableName, sequenceID}", for example "{users, id}".
     */
    public String toString() {
        return "{" + tableName + ", " + sequenceID + "}";
    }
}
