package com.galrotor.manager.security.dao;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.datamodel.DbAccess;
import com.galrotor.manager.web.auth.data.USMDBAccess;

import java.util.List;

/**
 * This interface is the DAO for DbAccess Entity
 *
 */
public interface DbAccessDao
{
    /**
     * This method adds a DbAccess object to the system
     * 
     * @param dbAccess the DbAccess object to add
     * 
     * @throws DbAccessException
     */
    public void addDbAccess( DbAccess dbAccess ) throws DbAccessException;
    
    /**
     * This method returns the DbAccess object whose user ID and data source match the given identifiers
     * 
     * @param userId database access object whose user ID matches the given identifier
     * @param dataSource database access object whose data source matches the given identifier
     * 
     * @return the Database access object defined by the given parameters
     */
    public DbAccess getDbAccess( long userId, String dataSource ) throws DbAccessException;
    
    /**
     * This method returns a list of DbAccess associated to a given user Id
     * 
     * @param userId
     * 
     * @return
     */
    public List<DbAccess> getAllDbAccessByUserId(long userId) throws DbAccessException;
    
    /**
     * This method returns a list of all DbAccess in the system
     * 
     * @return the list of all DbAccess
     */
    public List<DbAccess> getAllDbAccesses() throws DbAccessException;

    /**
     * This method edits the given DbAccess object in the system
     * 
     * @param dbAccess The DbAccess object to edit
     * 
     * @throws DbAccessException
     */
    public void editDbAccess( DbAccess dbAccess ) throws DbAccessException;
    
    /**
     * This method deletes the dbAccess object whose user ID and data source match the given identifier
     * 
     * @param userId DbAccess object whose user Id matches the given identifier
     * @param dataSource the data source name
     * 
     * @throws DbAccessException
     */
    public void deleteDbAccess( long userId, String dataSource ) throws DbAccessException;

    /**
     * This method deletes the given dbAccess object from the system
     * 
     * @param dbAccess The Dbaccess object to delete
     * 
     * @throws DbAccessException
     */
    public void deleteDbAccess( DbAccess dbAccess ) throws DbAccessException;
    
    /**
     * This method deletes the Db accesses of the user with the given identifier
     * 
     * @param userId
     * 
     * @throws DbAccessException
     */
    public void deleteDbAccessForUser( long userId ) throws DbAccessException;
    
    /**
     * This method evicts a given DbAccess object from the first-level cache(Hibernate session cache)
     * @param dbAccess The DbAccess object to evict
     * @throws DbAccessException
     */
    public void evictDBAccess( USMDBAccess dbAccess) throws DbAccessException;

}
