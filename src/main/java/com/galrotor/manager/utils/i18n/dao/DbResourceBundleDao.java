package com.galrotor.manager.utils.i18n.dao;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.utils.i18n.datamodel.DbResourceBundle;

/**
 * encapsulate the database access to the DbResourceBundle domain...
 */
public interface DbResourceBundleDao
{

    /**
     * Read persisted DbResourceBundle
     * @param id  the internal identificator
     * @return DbResourceBundle
     */
    public DbResourceBundle getDbResourceBundle(long id) throws DbAccessException;
    
    /**
     * Get DbResourceBundle by name
     * @param name the name of DbResourceBundle
     * @return DbResourceBundle
     * @throws {@link DbAccessException} if error occurs
     */
    public DbResourceBundle getDbResourceBundleByName(final String name) throws DbAccessException;

    /**
     * add a persitent DbResourceBundle
     * @param dbResourceBundle  the DbResourceBundle to add
     */
    public void addDbResourceBundle(DbResourceBundle dbResourceBundle) throws DbAccessException;

    /**
     * edit a persitent DbResourceBundle
     * @param dbResourceBundle  the DbResourceBundle to edit
     */
    public void editDbResourceBundle(DbResourceBundle dbResourceBundle) throws DbAccessException;


    /**
     * delete a persitent DbResourceBundle
     * @param id  the identificator  to delete
     */
    public void deleteDbResourceBundle(long id) throws DbAccessException;
    
}
