/*
 * Stores, reads and removes DbAccess rows through Spring's HibernateTemplate, where a row is
 * identified by a user id together with a data source name. Reads run named queries with query
 * caching switched on. Writes stamp the create date before saving or updating. Each
 * DataAccessException is rethrown as a DbAccessException that carries an operation label. The
 * key-based and per-user deletes first fetch the entities through this class's own query methods
 * and then delete them one by one. The evict method searches the current Hibernate session's
 * persistence context and detaches one matching entity.
 */
package com.galrotor.manager.security.dao.hibernate;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.dao.DbAccessDao;
import com.galrotor.manager.security.datamodel.DbAccess;
import com.galrotor.manager.security.datamodel.impl.DbAccessImpl;
import com.galrotor.manager.utils.LazyIterator;
import com.galrotor.manager.web.auth.data.USMDBAccess;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.engine.spi.PersistenceContext;
import org.hibernate.internal.SessionImpl;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

public class DbAccessDaoImpl extends HibernateDaoSupport
		implements
			DbAccessDao {

	private static final Logger logger = Logger
			.getLogger(DbAccessDaoImpl.class);
	/**
	 * Operation labels passed to DbAccessException.sql so that a wrapped failure names the write
	 * that failed.
	 */
	private static final String ADD_DB_ACCESS = "addDbAccess";
	private static final String EDIT_DB_ACCESS = "editDbAccess";
	private static final String DELETE_DB_ACCESS = "deleteDbAccess"; 
	

	/**
	 * Names of named queries that must exist in the Hibernate mapping; the read methods also reuse
	 * them as exception labels.
	 */
	protected static final String GET_ALL_DB_ACCESS_BY_USER_ID = "DbAccess.GetAllDbAccessByUserId";  
	protected static final String GET_DB_ACCESS_BY_USERID_AND_DATASOURCE = "DbAccess.GetDbAccessByUserIdAndDataSource";
	
	public DbAccessDaoImpl() {
		if (logger.isTraceEnabled())
			logger.trace("Entering DbAccessDaoImpl()...");
	}
	
	/**
	 * 
	 * Adding one DbAccess to the Database Table
	 * 
	 * @param dbAccess
	 * @throws DbAccessException
	 * 
	 * 
	 */
	@Override
	public void addDbAccess(DbAccess dbAccess) throws DbAccessException {
		if (logger.isTraceEnabled())
			logger.trace("Entering DbAccessImpl.addDbAccess(" + dbAccess + ")...");
		try {
			// The create date is overwritten on every add, and editDbAccess does the same, so it
			// records the last write rather than the first insert.
			dbAccess.setCreateDate(new Date());
			getHibernateTemplate().save(dbAccess);			
		} 
		catch (DataAccessException dae) {
			throw DbAccessException.sql(ADD_DB_ACCESS, dae);
		}
	}

	/**
	 * 
	 * Retrieving and DbAccess for the userId and the datasource
	 * 
	 * 
	 * @param userId
	 * @param dataSource
	 * @return DbAccess
	 * @throws DbAccessException
	 * 
	 */
	@Override
	public DbAccess getDbAccess(long userId, String dataSource) throws DbAccessException {
		if (logger.isDebugEnabled())
			logger.debug("Entering getDbAccessByUserIdDatasource(" + userId + ", " + dataSource);
		DbAccess dbAccess = null;
		try {
			String[] paramNames = new String[]{"userId" , "dataSource" };
			Object[] values = new Object[]{new Long(userId), dataSource};
			HibernateTemplate template = getHibernateTemplate();
			// Turns on query caching for this DAO's template; the flag is not reset here, so it
			// remains set for later queries run through the same template.
			template.setCacheQueries(true);			
	        // Parameters bind by position, so "userId" takes the boxed Long and "dataSource" takes
	        // the string; both arrays must keep the same order.
	        List<DbAccess> dbAccessList = (List<DbAccess>) template.findByNamedQueryAndNamedParam(GET_DB_ACCESS_BY_USERID_AND_DATASOURCE, paramNames, values);			
			// Only the first row is returned, so if two rows matched, the second would be ignored;
			// an empty or null result leaves the method returning null.
			if ( dbAccessList != null && dbAccessList.size() != 0 ) {
				dbAccess = (DbAccess)dbAccessList.get(0);
			}
		} catch (DataAccessException dae) {
			throw DbAccessException.sql(GET_DB_ACCESS_BY_USERID_AND_DATASOURCE, dae);
		}
		return dbAccess;
	}
	
	/**
	 * 
	 * Retrieving All the DbAccess for the given userId from the Database
	 * 
	 * 
	 * @param userId
	 * @return List of DbAccess Objects
	 * @throws DbAccessException
	 * 
	 */
	@Override
	public List<DbAccess> getAllDbAccessByUserId(long userId) throws DbAccessException {
		if (logger.isTraceEnabled())
			logger.trace("Entering getAllDbAccessByUserId(" + userId + ")...");
		List<DbAccess> dbAccessList = null;
		try {
			HibernateTemplate template = getHibernateTemplate();
			template.setCacheQueries(true);
			// The query result is returned unchanged; a user with no rows gives whatever list the
			// template returns, usually an empty one.
			dbAccessList = (List<DbAccess>) template.findByNamedQueryAndNamedParam(GET_ALL_DB_ACCESS_BY_USER_ID, "userId",
				new Long(userId));
		} catch (DataAccessException dae) {
			throw DbAccessException.sql(GET_ALL_DB_ACCESS_BY_USER_ID, dae);
		}
		logger.debug("dbAccess: " + dbAccessList);
		return dbAccessList;
	}

	/**
	 * 
	 * Retrieving All the DbAccess from the Database
	 * 
	 * @return List of DbAccess Objects
	 * @throws DbAccessException
	 * 
	 */
	@Override
	public List<DbAccess> getAllDbAccesses() throws DbAccessException {
		if (logger.isDebugEnabled())
			logger.debug("Getting all DbAccesses");		
		try {
			HibernateTemplate template = getHibernateTemplate();
			template.setCacheQueries(true);
			// loadAll is typed to the implementation class, and copying into a new
			// ArrayList<DbAccess> converts the List<DbAccessImpl> to the interface element type
			// the signature requires.
			List<DbAccessImpl> dbAccesses = template.loadAll(DbAccessImpl.class);			
			if (logger.isDebugEnabled()) {
				logger.debug("dbAccesses: " + dbAccesses);
			}
			 return new ArrayList<DbAccess>(dbAccesses);
		} catch (DataAccessException dae) {
			// This read logs the error before wrapping it, and it labels the failure with a
			// free-text message instead of a query-name constant.
			logger.error("error :", dae);
			throw DbAccessException.sql("Error getting all dbAccesses", dae);
		}
	}
	
	
	/**
	 * 
	 * Editing one DbAccess in the Database Table
	 * 
	 * @param dbAccess
	 * @throws DbAccessException
	 * 
	 */
	@Override
	public void editDbAccess(DbAccess dbAccess) throws DbAccessException {
		if (logger.isTraceEnabled())
			logger.trace("Entering editDbAccess(" + dbAccess + ")...");
		try {
			// An update also refreshes the create date, so editing a row changes its timestamp.
			dbAccess.setCreateDate(new Date());
			getHibernateTemplate().update(dbAccess);			
		} catch (DataAccessException dae) {
			throw DbAccessException.sql(EDIT_DB_ACCESS, dae);
		}
	}
	
	
	/**
	 * 
	 * Deleting One Row from the DBAccess using unique primary key (
	 * USER_ID,DATASOURCE )
	 * 
	 * @param userId
	 *            part of the primary key
	 * @param dataSource
	 *            part of the primary key
	 * @throws DbAccessException
	 * 
	 */
	@Override
	public void deleteDbAccess(long userId, String dataSource) throws DbAccessException {

		if (logger.isTraceEnabled())
			logger.trace("Entering DbAccessImpl.deleteDbAccess(" + userId + ", " + dataSource + ")...");
			
		// The lookup runs outside the try block, so a failed query surfaces with the query-name
		// label rather than the delete label.
		DbAccess dbAccess = getDbAccess(userId,dataSource);		
		try {
			// If no row matches, nothing is deleted, no error is raised, and the debug message
			// below is still logged.
			if (dbAccess != null)
				getHibernateTemplate().delete(dbAccess);
			if (logger.isDebugEnabled())
				logger.debug("DbAccess deleted: " + userId);
		} catch (DataAccessException dae) {
			throw DbAccessException.sql(DELETE_DB_ACCESS, dae);
		}
	}
	
	/**
	 * 
	 * Deleting One Row from the DBAccess using unique primary key (
	 * USER_ID,DATASOURCE )
	 * 
	 * @param dbAccess
	 * @throws DbAccessException
	 * 
	 */
	@Override
	public void deleteDbAccess(DbAccess dbAccess) throws DbAccessException {
		if (logger.isTraceEnabled())
			logger.trace("Entering DbAccessImpl.deleteDbAccess(" + dbAccess + ")...");
		try {
			getHibernateTemplate().delete(dbAccess);
			if (logger.isDebugEnabled()){
				logger.debug("DbAccess deleted: " + dbAccess);
			}
		} catch (DataAccessException dae) {
			throw DbAccessException.sql(DELETE_DB_ACCESS, dae);
		}
	}	
	
	/**
	 * 
	 * Deleting all DBAccess rows of the given user
	 * 
	 * @param userId
	 * 
	 * @throws DbAccessException
	 * 
	 */
	@Override
	public void deleteDbAccessForUser(long userId) throws DbAccessException {
		if (logger.isTraceEnabled())
			logger.trace("Entering DbAccessImpl.deleteDbAccessForUser(" + userId + ")...");
		
		// As with the single-key delete, a failed lookup here carries the query label; if the user
		// has no rows, the loop does nothing.
		List<DbAccess> dbAccesses=getAllDbAccessByUserId(userId);
		
		try {
			// Each entity gets its own delete call, so a failure partway through leaves the
			// earlier deletes issued and rethrows with the delete label.
			for (DbAccess dbAccess : dbAccesses) {
				getHibernateTemplate().delete(dbAccess);				
				}
		
			if (logger.isDebugEnabled())
				logger.debug("DbAccess deleted: " + userId);
		} catch (DataAccessException dae) {
			throw DbAccessException.sql(DELETE_DB_ACCESS, dae);
		}
	}
	

	/**
	 * 
	 * Evict one DbAccess from the current session
	 * 
	 * 
	 * @param dbAccessElement
	 * @throws DbAccessException
	 * 
	 */
	@Override
	public void evictDBAccess(USMDBAccess dbAccessElement) throws DbAccessException {
		if (logger.isDebugEnabled())
			logger.debug("Evict evictDBAccess: " + dbAccessElement.getDbLogin());

		try {
			PersistenceContext pc;
			// The current session is cast to SessionImpl to reach its persistence context, which
			// the session interface does not expose.
			SessionImpl session = (SessionImpl) getHibernateTemplate().getSessionFactory().getCurrentSession();
			pc = session.getPersistenceContext();

			// Walks the entities the session currently holds, keyed by entity key, looking for a
			// DbAccess that has the same identity as the given element.
			Iterator contextIterator = new LazyIterator(pc.getEntitiesByKey());
			while (contextIterator.hasNext()) {
				Object o = contextIterator.next();
				// A match needs equal user ids and data source names that are equal ignoring case,
				// so "Sales" and "SALES" count as the same entity.
				if (o instanceof DbAccess && ((DbAccess) o).getUserId() == dbAccessElement.getUserId() && ((DbAccess) o).getDataSource().equalsIgnoreCase(dbAccessElement.getDataSource())) {
					session.evict(o);
					// Returns after the first match, so at most one entity is evicted; when
					// nothing matches, the loop ends and the method does nothing.
					return;
				}
			}

		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql("Evict DbAccess element", dae);
		}
	}
}
