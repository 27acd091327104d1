/*
 * Persists and reads DbResourceBundle rows through Spring's HibernateTemplate, turning each Spring
 * DataAccessException into a DbAccessException labelled with the operation that failed. A bundle
 * is loaded either by numeric id through DbResourceBundleImpl or by name through a named query.
 * Names are lowercased both when a bundle is added and when one is searched for by name. Deletion
 * first loads the bundle by id with getDbResourceBundle, then deletes and flushes it.
 */
package com.galrotor.manager.utils.i18n.dao.hibernate;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.utils.i18n.dao.DbResourceBundleDao;
import com.galrotor.manager.utils.i18n.datamodel.DbResourceBundle;
import com.galrotor.manager.utils.i18n.datamodel.impl.DbResourceBundleImpl;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

public class DbResourceBundleDaoImpl extends HibernateDaoSupport implements DbResourceBundleDao {

    /**
     * Shared by all instances; debug and trace messages are only built when those levels are
     * enabled.
     */
    private static final Logger logger = Logger.getLogger(DbResourceBundleDaoImpl.class);
    //---------------------------------------
    //static
    //---------------------------------------
    private static final String GET_RESOURCE_BUNDLE = "getResourceBundle";
    /**
     * Names the mapped named query that getDbResourceBundleByName runs, and also labels its
     * failures; the other constants here serve only as exception labels.
     */
    private static final String GET_DB_RESOURCE_BUNDLE_BY_NAME = "DbResourceBundle.GetDbResourceBundleByName";
    private static final String ADD_DB_RESOURCE_BUNDLE = "addDbResourceBundle";
    private static final String EDIT_DB_RESOURCE_BUNDLE = "editDbResourceBundle";
    private static final String DELETE_DB_RESOURCE_BUNDLE = "deleteDbResourceBundle";
    
    //---------------------------------------
    //public
    //---------------------------------------

    /**
     * Read persisted DbResourceBundle
     * @param id  the internal identificator
     * @return DbResourceBundle
     */
	@Override
    public DbResourceBundle getDbResourceBundle(long id) throws DbAccessException {
        if (logger.isDebugEnabled())
            logger.debug("Entering getDbResourceBundle("+ id +")...");

        DbResourceBundle dbResourceBundle = null;
        try {
            // Loads by the concrete mapped class, boxing the id; the result is null when no row
            // has that id, and that null is returned unchanged.
            dbResourceBundle = (DbResourceBundle) getHibernateTemplate().get(DbResourceBundleImpl.class, new Long(id));
        } catch ( DataAccessException dae ) {
            logger.error("error :", dae);
            throw DbAccessException.sql(GET_RESOURCE_BUNDLE, dae);
        }
        if (logger.isDebugEnabled())
            logger.debug("DbResourceBundle: "+ dbResourceBundle);
        return dbResourceBundle;
    }

    
    @Override
    public DbResourceBundle getDbResourceBundleByName(final String name) throws DbAccessException {
        if (logger.isDebugEnabled())
            logger.debug("Entering getDbResourceBundleByName("+ name +")...");
        
        try {
            // The template supplies the Hibernate session to this callback, which lets the named
            // query be built directly.
            DbResourceBundle dbResourceBundle = (DbResourceBundle)getHibernateTemplate().execute(new HibernateCallback() {
                public Object doInHibernate(Session session) throws HibernateException {
                    Query rbQuery = session.getNamedQuery(GET_DB_RESOURCE_BUNDLE_BY_NAME);
                    // Lowercasing the argument matches names that addDbResourceBundle stored
                    // lowercased, so "Labels" and "labels" find the same row; a null name throws
                    // NullPointerException here.
                    rbQuery.setParameter("name", name.toLowerCase());
                    // uniqueResult gives null when nothing matches.
                    return (DbResourceBundle) rbQuery.uniqueResult();
                }
            });
            return dbResourceBundle;
        } catch ( DataAccessException dae ) {
            logger.error("error :", dae);
            throw DbAccessException.sql(GET_DB_RESOURCE_BUNDLE_BY_NAME, dae);
        }
    }

    /**
     * add a persitent DbResourceBundle
     * @param dbResourceBundle  the DbResourceBundle to add
     */
	@Override
    public void addDbResourceBundle(DbResourceBundle dbResourceBundle) throws DbAccessException {
        if (logger.isTraceEnabled())
            logger.trace("Entering DbResourceBundleDaoImpl.addDbResourceBundle("+ dbResourceBundle +")...");
        // Normalises the name before saving so that lookups by name, which also lowercase, can
        // find it; a null name throws NullPointerException before anything is saved.
        dbResourceBundle.setName(dbResourceBundle.getName().toLowerCase());
        try {
             getHibernateTemplate().save(dbResourceBundle);
        } catch ( DataAccessException dae ) {
            throw DbAccessException.sql(ADD_DB_RESOURCE_BUNDLE, dae);
        }
    }

    /**
     * edit a persitent DbResourceBundle
     * @param dbResourceBundle  the DbResourceBundle to edit
     */
	@Override
    public void editDbResourceBundle(DbResourceBundle dbResourceBundle) throws DbAccessException {
        if (logger.isTraceEnabled())
            logger.trace("Entering DbResourceBundleDaoImpl.editDbResourceBundle("+ dbResourceBundle +")...");
        try {
             // update reattaches the given object to the session, and its changes are written when
             // the session flushes.
             getHibernateTemplate().update(dbResourceBundle);
        } catch ( DataAccessException dae ) {
            throw DbAccessException.sql(EDIT_DB_RESOURCE_BUNDLE, dae);
        }
    }

    /**
     * delete a persitent DbResourceBundle
     * @param id  the identificator  to delete
     */
	@Override
    public void deleteDbResourceBundle(long id) throws DbAccessException {
        if (logger.isTraceEnabled())
            logger.trace("Entering DbResourceBundleDaoImpl.deleteDbResourceBundle("+ id +")...");
            
        // Loading first turns the id into the persistent entity that delete needs; a failure here
        // already throws the read's DbAccessException.
        DbResourceBundle dbResourceBundle = getDbResourceBundle(id);
        try {
             getHibernateTemplate().delete(dbResourceBundle);
             // Flushing runs the DELETE right away, so a database error is raised inside this try
             // and rethrown as DbAccessException rather than surfacing later.
             getHibernateTemplate().flush();
        } catch ( DataAccessException dae ) {
            throw DbAccessException.sql(DELETE_DB_RESOURCE_BUNDLE, dae);
        }
        
    }

}
