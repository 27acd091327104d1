package com.galrotor.management.security.dao;

import com.ibatis.dao.client.Dao;

/**
 * Base DAO interface with transaction control.
 * 
 * 
 */
public interface AsmDao extends Dao
{
    /**
     * Start a database transaction (if applicable).
     */
    void startTransaction();

    /**
     * Commits a database transaction (if applicable).
     */
    void commitTransaction();

    /**
     * Ends a database transaction (if applicable).
     */
    void endTransaction();
}
