package com.galrotor.management.security.dao;

import com.ibatis.dao.client.Dao;

/**
 * <code>SequenceDao</code> gets a sequence number from the database's
 * sequence table.
 *
 */
public interface SequenceDao extends Dao
{
    /**
     * Returns the next key for the table and sequence named by the key.
     */
    public long getNextKey(SequenceKey key);

    /**
     * Obtains amount keys for the sequence in one call.
     */
    public long getBulkKeys(SequenceKey key, int amount);
}
