/*
 * Reads and writes a tree of configuration elements and their values through Hibernate. The tree
 * is stored as a nested set: each node has a thread and left/right bounds, and a node's subtree is
 * every row in its thread whose bounds lie inside its own. Lookups by id, path or path pattern
 * return deep copies of Property elements, optionally filtered to one user's values, and leave the
 * session-managed entity as it was. Adding, editing or deleting an element runs in the current
 * session with commit-time flushing. Each of these renumbers the bounds, saves, merges or
 * bulk-deletes, clears cached query results, flushes under a shared static lock, and then checks
 * the tree; a failed check throws StaleObjectStateException. Data-access failures are logged and
 * rethrown as DbAccessException, labelled with the name of the operation.
 */
package com.galrotor.manager.configuration.dao.hibernate;

import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.dao.ConfigurationDao;
import com.galrotor.manager.configuration.datamodel.ConfigurationElement;
import com.galrotor.manager.configuration.datamodel.ConfigurationValue;
import com.galrotor.manager.configuration.datamodel.Property;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.nestedset.DeleteNestedSetOperation;
import com.galrotor.manager.nestedset.InsertNestedSetOperation;
import com.galrotor.manager.nestedset.NestedSetQueryBuilder;
import com.galrotor.manager.nestedset.NestedSetResultTransformer;
import com.galrotor.manager.utils.LazyIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.hibernate.FlushMode;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.StaleObjectStateException;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.spi.PersistenceContext;
import org.hibernate.event.spi.EventSource;
import org.hibernate.internal.SessionFactoryImpl;
import org.hibernate.internal.SessionImpl;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

public class ConfigurationDaoImpl extends HibernateDaoSupport implements ConfigurationDao {

	private static final Logger logger = Logger.getLogger(ConfigurationDaoImpl.class);
	
	/**
	 * Each constant is the label passed to DbAccessException.sql when an operation fails. The
	 * entity-prefixed ones (for example ConfigurationElement.getChildren) also serve as the names
	 * of the Hibernate named queries being run. The unprefixed ones are used only as labels.
	 */
	private static final String GET_CONFIGURATION_ELEMENT_BY_ID  = "getConfigurationElementById";
	private static final String GET_CONFIGURATION_ELEMENT_BY_NAME  = "ConfigurationElement.getConfigurationElementByName";
	private static final String GET_CONFIGURATION_ELEMENT_BY_IDS = "ConfigurationElement.getConfigurationElementByIds";
	private static final String GET_CONFIGURATION_ELEMENT_BY_PATH  = "getConfigurationElementByPath";
	private static final String GET_CONFIGURATION_ELEMENTS_BY_PATH_PATTERN  =
		"getConfigurationElementsByPathPattern";
	private static final String GET_CONFIGURATION_ELEMENT_HIERARCHY  = "getConfigurationElementHierarchy";
	private static final String GET_PATH_TO_CONFIGURATION_ELEMENT  = "getPathToConfigurationElement";	
	private static final String GET_CONFIGURATION_ELEMENT_HIERARCHY_BY_PATH  = "getConfigurationElementHierarchyByPath";	
	private static final String ADD_CONFIGURATION_ELEMENT  = "addConfigurationElement";	
	private static final String EDIT_CONFIGURATION_ELEMENT  = "editConfigurationElement";
	private static final String DELETE_CONFIGURATION_ELEMENT  = "deleteConfigurationElement";
	private static final String DELETE_CONFIGURATION_ELEMENT_BY_IDS  =
		"ConfigurationElement.deleteConfigurationElementByIds";
	
	private static final String GET_CHILDREN  = "ConfigurationElement.getChildren";
	private static final String GET_CONFIGURATION_VALUE_FOR_USER  = 
		"ConfigurationValue.getConfigurationValueForUser";
	private static final String GET_CONFIGURATION_VALUE_FOR_USER_AND_ENV  = 
		"ConfigurationValue.getConfigurationValueForUserAndEnv";
	private static final String GET_CONFIGURATION_VALUE_BY_ID = 
		"ConfigurationValue.getConfigurationValueById";
	private static final String EDIT_CONFIGURATION_VALUE  = "editConfigurationValue";
	public static final String ADD_CONFIGURATION_VALUE  = "addConfigurationValue";
	private static final String DELETE_ALL_CONFIGURATION_VALUES_FOR_CONFIGURATION_ELEMENT = 
		"ConfigurationValue.deleteAllConfigurationValuesForConfigurationElement";
	private static final String DELETE_CONFIGURATION_VALUE_FOR_CONFIGURATION_ELEMENT =
		"ConfigurationValue.deleteConfigurationValueForConfigurationElement";
	private static final String BULK_UPDATE = "bulkUpdate";

	/**
	 * Static, so it is shared by every instance of this DAO. It serializes session flushes across
	 * threads. addConfigurationElement and editConfigurationElement also synchronize on the
	 * instance itself.
	 */
	private static final Object lock = new Object();
	/**
	 * Selects configuration element with supplied id
	 */
	public ConfigurationElement getConfigurationElement(long id) throws AMSCheckedException {
		
		if (logger.isDebugEnabled()) {
			logger.debug("Getting ConfigurationElement with id=" + id);
		}
		// A Property is replaced by its deep copy, so callers get an object detached from the
		// session. Any other element type is returned as the managed instance.
		ConfigurationElement ce = null;
		try {
			ce = (ConfigurationElement)getHibernateTemplate().get(ConfigurationElement.class, id);
			if (ce != null && ce instanceof Property) {
				Property prop = (Property)ce;
				ce = prop.deepCopy();
			}
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql(GET_CONFIGURATION_ELEMENT_BY_ID, dae);
		}
		return ce;
	}
	
	
	
	public ConfigurationElement getConfigurationElementHierarchy(long id, int nLevels)
		throws AMSCheckedException {
		
		if (logger.isDebugEnabled()) {
			logger.debug("Getting ConfigurationElement Hierrachy (subtree) starting from " +
					"Configuration Element with id=" + id);
		}
		// Delegates with userId 0, so the hierarchy is built with that user id passed to the
		// result transformer.
		return getConfigurationElementHierarchy(id, 0, nLevels);
	}


	@Override
	public ConfigurationElement getConfigurationElementHierarchy(long id, long userId, int nLevels) 
		throws AMSCheckedException {
				
		// Always asks for a transformed (cloned) result. The protected overload lets subclasses
		// skip the transformation by passing doClone false.
		return getConfigurationElementHierarchy(id, userId, nLevels, true);
	}
	
	protected ConfigurationElement getConfigurationElementHierarchy(long id, long userId, int nLevels, boolean doClone) 
		throws AMSCheckedException {
		
		if (logger.isDebugEnabled()) {
			logger.debug("Getting ConfigurationElement Hierarchy (subtree) starting from " +
					"Configuration Element with id=" + id );
		}
		
		// The query runs only when both id and nLevels are positive. Otherwise null is returned
		// without touching the database.
		if (id > 0 && nLevels > 0) {
			ConfigurationElement ce = null;
			try {
				
				ce = (ConfigurationElement)getHibernateTemplate().execute(new HibernateCallback() {

					@Override
					public Object doInHibernate(Session session) throws HibernateException {
						
						ConfigurationElement ce = null;
						ConfigurationElement rootNode = null;
						NestedSetQueryBuilder nsQueryBuilder = 
							new NestedSetQueryBuilder(ce, "ConfigurationElement", "");
						// The simple nested-set query takes the root id as its named parameter
						// "id"; it is bound below.
						String queryString = nsQueryBuilder.getSimpleQuery();
						
						Query nestedSetQuery = session.createQuery(queryString);
						nestedSetQuery.setParameter("id", new Long(id));
						// With doClone set, NestedSetResultTransformer reshapes the rows for the
						// given userId. Without it, the raw managed entities are returned.
						if (doClone) {
							nestedSetQuery.setResultTransformer(new NestedSetResultTransformer(userId));	
						}
						
						List<ConfigurationElement> resList = nestedSetQuery.list();
						// The first row is taken as the root of the subtree. An empty result
						// yields null.
						if (resList.size() == 0) {
							rootNode = null;
						}
						else {
							rootNode = resList.get(0);
						}									
						return rootNode;
					}
					
				});
				
			} catch (DataAccessException dae) {
				logger.error("error :", dae);
				throw DbAccessException.sql(GET_CONFIGURATION_ELEMENT_HIERARCHY, dae);
			}
			return ce;
		}			
		return null;
	}
	
	
	

	/**
	 * Selects configuration element with supplied path
	 */
	public ConfigurationElement getConfigurationElementByPath(String path) throws AMSCheckedException {
		
		if (logger.isDebugEnabled()) {
			logger.debug("Getting ConfigurationElement Hierrachy (subtree) starting from " +
					"Configuration Element with path="+path);
		}
		// Delegates with userId 0 instead of taking a user from the caller.
		return getConfigurationElementByPath(path, 0);
	}

	/**
	 * Selects configuration element that match supplied path pattern
	 */
	public List<ConfigurationElement> getConfigurationElementsByPathPattern(String pathPattern) throws AMSCheckedException {
		
		if (logger.isDebugEnabled()) {
			logger.debug("Getting configuration elements by path pattern: path="+pathPattern);
		}
		// Delegates with userId 0, in the same way as the single-path lookup.
		return getConfigurationElementsByPathPattern(pathPattern, 0);
	}
	
	
	
	
	
	
	@Override
	public ConfigurationElement getConfigurationElementByPath(String path, long userId) 
		throws AMSCheckedException {
		
		if (logger.isDebugEnabled()) {
			logger.debug("Getting ConfigurationElement Hierrachy (subtree) starting from " +
					"Configuration Element with path="+path+", userId=" + userId);
		}

		ConfigurationElement configElement = null;
		try {
			
			configElement = (ConfigurationElement)getHibernateTemplate().execute(new HibernateCallback() {

				@Override
				public Object doInHibernate(Session session) throws HibernateException {
					
					// The lower-cased class name of the session factory's dialect is handed to the
					// builder, together with the table and column names, to produce a native SQL
					// path query.
					String dbDialect = ((SessionFactoryImpl)session.getSessionFactory()).getDialect().getClass().getName().toLowerCase();
			    	
					NestedSetQueryBuilder nsQuery = new NestedSetQueryBuilder(null, "ConfigurationElement",
							"USM_CONFIGURATION", "INTERNAL_NAME", "internal_name", dbDialect);

					Query nestedSetQuery = session.createSQLQuery(nsQuery.getNodeByPathSQLQuery(path))
												  .addEntity(ConfigurationElement.class);
	
					// uniqueResult returns null when no row matches the path. It throws if more
					// than one row matches, so a path must identify one element.
					ConfigurationElement ce = (ConfigurationElement) nestedSetQuery.uniqueResult();
					if (ce != null && ce instanceof Property) {
						Property prop = (Property)ce;
						Set<ConfigurationValue> values = prop.getValues();
						// Values are filtered to one user only for preference properties, and only
						// when userId differs from NO_USER_CHECK_ID. Otherwise the copy carries
						// every user's values.
						if (userId != IConfigurationManager.NO_USER_CHECK_ID && prop.isPreference()) {
							// The filter works on a copy of the value set, so the session-managed
							// entity keeps the values of every user.
							prop.setValues(new TreeSet<ConfigurationValue>((SortedSet<ConfigurationValue>)values));
							processPreferences(prop, userId);
						}
						// The deep copy is taken while the filtered set is installed. The original
						// set is then put back, so the returned copy holds only the filtered
						// values while the managed Property keeps all of them.
						ConfigurationElement clonedConfigElement = prop.deepCopy();
						prop.setValues(values);
						ce = clonedConfigElement;
					}
					return ce;
				}
			});
		} catch (DataAccessException dae) {
			logger.debug("error :", dae);
			throw DbAccessException.sql(GET_CONFIGURATION_ELEMENT_BY_PATH, dae);
		} 
		return configElement;
		
	}
	
	
	
	@SuppressWarnings("unchecked")
	public List<ConfigurationElement> getConfigurationElementsByPathPattern(String pathPattern, 
			long userId) throws AMSCheckedException {
		
		if (logger.isDebugEnabled()) {
			logger.debug("Getting ConfigurationElement Hierrachy (subtree) starting from " +
					"Configuration Element with path="+pathPattern+", userId=" + userId);
		}

		List<ConfigurationElement> configElementList = null;
		try {
			
			configElementList = (List<ConfigurationElement>)getHibernateTemplate().execute(new HibernateCallback() {

				@Override
				public Object doInHibernate(Session session) throws HibernateException {
					
					String dbDialect = ((SessionFactoryImpl)session.getSessionFactory()).getDialect().getClass().getName().toLowerCase();
			    	
					NestedSetQueryBuilder nsQuery = new NestedSetQueryBuilder(null, "ConfigurationElement",
							"USM_CONFIGURATION", "INTERNAL_NAME", "internal_name", dbDialect);

					Query nestedSetQuery = session.createSQLQuery(nsQuery.getNodesByPathPatternSQLQuery(pathPattern))
												  .addEntity(ConfigurationElement.class);
	
					ConfigurationElement ce = null;
					List<ConfigurationElement> ceList = nestedSetQuery.list();
					// Elements are returned in query order. Property elements are swapped for deep
					// copies, filtered exactly as in getConfigurationElementByPath. Non-Property
					// elements stay session-managed.
					List<ConfigurationElement> newList = new ArrayList<ConfigurationElement>(ceList.size());
					
					for (ConfigurationElement e : ceList) {
						ce = e;
						if (ce != null && ce instanceof Property) {
							Property prop = (Property)ce;
							Set<ConfigurationValue> values = prop.getValues();
							if (userId != IConfigurationManager.NO_USER_CHECK_ID && prop.isPreference()) {
								prop.setValues(new TreeSet<ConfigurationValue>((SortedSet<ConfigurationValue>)values));
								processPreferences(prop, userId);
							}
							ConfigurationElement clonedConfigElement = prop.deepCopy();
							prop.setValues(values);
							ce = clonedConfigElement;
						}
						newList.add(ce);
					}
					return newList;
				}
			});
		} catch (DataAccessException dae) {
			logger.debug("error :", dae);
			throw DbAccessException.sql(GET_CONFIGURATION_ELEMENTS_BY_PATH_PATTERN, dae);
		} 
		return configElementList;
		
	}
	
	
	
	
	

	/**
	 * Complement to getConfigurationElementHierarchy.
	 * Looks up the ConfigurationElement by its path and returns the sub-tree
	 * for which it is the root node.
	 */
	public ConfigurationElement getConfigurationElementHierarchyByPath(String path, int nLevels)
		throws AMSCheckedException {	
		
		if (logger.isDebugEnabled()) {
			logger.debug("Getting ConfigurationElement Hierrachy (subtree) starting from " +
					"Configuration Element with path=" + path);
		}
		
		return getConfigurationElementHierarchyByPath(path, 0, nLevels);
	}


	
	
	@Override
	public ConfigurationElement getConfigurationElementHierarchyByPath(String path, long userId, int nLevels)
		throws AMSCheckedException {		
		
		if (logger.isDebugEnabled()) {
			logger.debug("Getting ConfigurationElement Hierrachy (subtree) starting from " +
					"Configuration Element with path=" + path);
		}
		
		try {
			// The path lookup already applies the user's preference filtering and deep-copies
			// Property elements.
			ConfigurationElement ce = getConfigurationElementByPath(path, userId);
			if (ce == null ) {
				return null;
			}
			// A Property found by path is returned as is. Only other element types go on to the
			// subtree query, keyed by the id that was found.
			if (ce instanceof Property) {
				return ce;
			}
			return getConfigurationElementHierarchy(ce.getId(), userId, nLevels);
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql(GET_CONFIGURATION_ELEMENT_HIERARCHY_BY_PATH, dae);
		}
	}
	

	
	
	
	

	/**
	 * Selects all configuration elements wiht supplied name
	 */
	@SuppressWarnings("unchecked") 
	public List<ConfigurationElement> getConfigurationElementByName(String name) 
		throws AMSCheckedException {
		
		if (logger.isDebugEnabled()) {
			logger.debug("Getting ConfigurationElement with name =" + name);
		}
		List<ConfigurationElement> ce = null;
		try {
			
			// Several elements may share a name, so a list is returned. It is empty when none
			// match.
			ce = (List) getHibernateTemplate().findByNamedQueryAndNamedParam(
					GET_CONFIGURATION_ELEMENT_BY_NAME, "name", name);
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql(GET_CONFIGURATION_ELEMENT_BY_NAME, dae);
		}
		return ce;
	}

	
	@SuppressWarnings("unchecked") 
	public List<ConfigurationElement> getConfigurationElement(List<Long> ids) throws AMSCheckedException {

		if (logger.isDebugEnabled()) {
			logger.debug("Getting ConfigurationElement with ids =" + ids);
		}
		List<ConfigurationElement> ce = null;
		try {
			// The whole id list is bound to the named parameter "ids" of the named query. The
			// elements come back as session-managed instances, not copies.
			ce = (List) getHibernateTemplate().findByNamedQueryAndNamedParam(
					GET_CONFIGURATION_ELEMENT_BY_IDS, "ids", ids);

		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql(GET_CONFIGURATION_ELEMENT_BY_IDS, dae);
		}
		return ce;
	}
	
	
	public String getPathToConfigurationElement(final ConfigurationElement ce) 
		throws AMSCheckedException {
		
		if (logger.isDebugEnabled()) {
			logger.debug("Getting path to ConfigurationElement with id="+ ce.getId());
		}
		List<String> pathList = null;
		try {
			
			// The query yields the names along the path from the tree root down to ce. Only the id
			// of ce is bound.
			pathList = (List<String>)getHibernateTemplate().execute(new HibernateCallback() {

				@Override
				public Object doInHibernate(Session session) throws HibernateException {
										

				    NestedSetQueryBuilder nsQuery = new NestedSetQueryBuilder(ce, "ConfigurationElement",
							"USM_CONFIGURATION", "INTERNAL_NAME", "internal_name", "");

					Query nestedSetQuery = session.createQuery(nsQuery.getPathToNodeQuery());
					
					nestedSetQuery.setParameter("id", ce.getId());
					
					return nestedSetQuery.list();
						
					
				}
				
			});
			
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql(GET_PATH_TO_CONFIGURATION_ELEMENT, dae);
		}
		// The names are joined with "|" and the trailing separator is dropped. For example,
		// ["root","a","b"] builds "root|a|b|", which is cut to "root|a|b". An empty list returns
		// "".
		StringBuilder path = new StringBuilder();

		for (String p : pathList) {
			path.append(p).append("|");
		}
		if (path.length() == 0) {
			return path.toString();
		}
		return path.substring(0, path.lastIndexOf("|"));
	}
	
	/**
	 * Adds new confguration element
	 */	
	@Override
	public synchronized void addConfigurationElement(ConfigurationElement configurationElement) 
		throws AMSCheckedException {
		
		if (logger.isDebugEnabled()) {
			logger.debug("Adding new ConfigurationElement: " + configurationElement.getInternal_name() );
		}
		
		try {
			
			// Stamps the update time before anything is written.
			configurationElement.setUpdate_time(new Date());
			Session session = getSessionFactory().getCurrentSession();	
			// With COMMIT mode, pending entity changes are written only at the explicit flush (or
			// at commit), not before each of the update queries below.
			session.setHibernateFlushMode(FlushMode.COMMIT);

			SessionFactoryImpl sessionFactoryImpl = (SessionFactoryImpl)session.getSessionFactory();

			// Defaults for a node with no parent: thread 1, left 1, right 0, plus a fixed default
			// owner.
			long thread = 1;
			long left = 1;
			long right = 0;
	
			String owner = "Affinium";
			
			ConfigurationElement parent = configurationElement.getParent();
			
			if (parent != null) {
				// The parent is reloaded in this session so its thread, right bound and owner are
				// the current database values, not those held by the caller. The new element is
				// then linked to that managed instance.
				parent = (ConfigurationElement)session.get(ConfigurationElement.class, parent.getId());			
				thread = parent.getNsThread();
				// The new node takes the parent's current right bound as its left bound, which
				// places it after the parent's existing children. For example, if the parent spans
				// 4..9, the new node starts at 9.
				left = parent.getNsRight();
				owner = parent.getOwner();
				configurationElement.setParent(parent);
			}
			
			configurationElement.setOwner(owner);
			
			InsertNestedSetOperation insertNsOperation = 
				new InsertNestedSetOperation(configurationElement, thread, left, right);

			insertNsOperation.beforeExecution();
			
			// Shifting the existing tree through the operation happens only when there is a
			// parent; a root insert skips it.
			if (parent != null) {
				insertNsOperation.execute((EventSource)session);
			}
			
			// recalculateNesteSetTree returns the new upper bound. The update then negates both
			// bounds of every row whose left is at least the insertion point and whose right is
			// below that bound. For example, with left 9 and newRight 15, a row spanning 10..11
			// becomes -10..-11.
			long newRight = insertNsOperation.recalculateNesteSetTree(configurationElement, thread, left, session);
			// negativ the rows != of the inserted element
			Query updateNestedSetIndex = session.createQuery("update ConfigurationElement n " +
					"set n.nsLeft = n.nsLeft * -1, n.nsRight = n.nsRight * -1 " +
					"where n.nsLeft >= :left and n.nsRight < :right");
			updateNestedSetIndex.setParameter("left", left);
			updateNestedSetIndex.setParameter("right", newRight);
			
			int updateCount = updateNestedSetIndex.executeUpdate();

			// update all left entries in DB
			updateNestedSetIndex = session.createQuery(
					"update ConfigurationElement n set n.nsLeft = :left where n.id= :id");
			ConfigurationElement ce;
			SortedSet updatedElementsLeft = insertNsOperation.getUpdatedNodesLeft();
			
			for (Iterator iter = updatedElementsLeft.iterator(); iter.hasNext();) {
				ce = (ConfigurationElement)iter.next();
				
				updateNestedSetIndex.setParameter("left", ce.getNsLeft());
				updateNestedSetIndex.setParameter("id", ce.getId());
				updateCount = updateNestedSetIndex.executeUpdate();
			}
			// update all right entries in DB
			updateNestedSetIndex = session.createQuery(
					"update ConfigurationElement n set n.nsRight = :right where n.id= :id");
			
			SortedSet updatedElementsRight = insertNsOperation.getUpdatedNodesRight();
			
			for (Iterator iter = updatedElementsRight.iterator(); iter.hasNext();) {
				ce = (ConfigurationElement)iter.next();
				
				updateNestedSetIndex.setParameter("right", ce.getNsRight());
				updateNestedSetIndex.setParameter("id", ce.getId());
				updateCount = updateNestedSetIndex.executeUpdate();
			}
						
			// save returns the generated id. It is copied back onto the element only after the
			// tree check below succeeds.
			Long assignedId = (Long)session.save(configurationElement);
			// Cached query results are dropped so later cached queries cannot return the tree as
			// it was before the insert.
			sessionFactoryImpl.getCache().evictQueryRegions();

				
			// sync b/w db and in memoery objects
			synchronized (lock) {
				session.flush();
			}
			// Both checks run after the flush, against the written rows. StaleObjectStateException
			// is a HibernateException, not a DataAccessException, so it propagates unwrapped past
			// the catch below.
			if (!checkAffiniumNestedSet(session) || !checkConfigurationElementNestedSet(configurationElement)) {
				// could not finish transaction successfully
				logger.error("Error while adding a new configuration Element. This could happen when concurrent " +
					"transactions try to modify the same element subtree. Throwing StaleObjectStateException");
				logger.error("Error while adding a new configuration class (" + 
						configurationElement.getClass().getName() + ")  and configure id " + 
						configurationElement.getId());
				
				throw new StaleObjectStateException(configurationElement.getClass().getName(), 
						configurationElement.getId());
			}
			configurationElement.setId(assignedId);
			
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql(ADD_CONFIGURATION_ELEMENT, dae);
		}							
	}
	
	/**
	 * Perfoems edit operation on confgiration element
	 */
	@Override
	public synchronized void editConfigurationElement(final ConfigurationElement configurationElement) 
		throws AMSCheckedException {

		if (logger.isDebugEnabled()) {
			logger.debug("Edit ConfigurationElement: " + configurationElement.getInternal_name() );
		}
		
		try {
			Session session = getSessionFactory().getCurrentSession();
			session.setHibernateFlushMode(FlushMode.COMMIT);
			
			SessionFactoryImpl sessionFactoryImpl = (SessionFactoryImpl)session.getSessionFactory();
			
			Long id = configurationElement.getId();
			
			// The stored copy supplies the parent and the nested-set bounds. This keeps the edit
			// from moving the node whatever the caller's object holds.
			ConfigurationElement ceUpdated = (ConfigurationElement)session.get(ConfigurationElement.class, id);
			// Parent can not be changed in edit mode
			ConfigurationElement parent = ceUpdated.getParent();

			configurationElement.setParent(parent);
			
			/* The next three lines are important. They carry the object identifiers as they
			 * are fetched from database. */
			configurationElement.setNsThread(ceUpdated.getNsThread()); 
			configurationElement.setNsLeft(ceUpdated.getNsLeft());
			configurationElement.setNsRight(ceUpdated.getNsRight());
			configurationElement.setUpdate_time(new Date());
			
			long thread = configurationElement.getNsThread();
			long left = configurationElement.getNsLeft();
			long right = configurationElement.getNsRight();
			
			InsertNestedSetOperation insertNsOperation = 
				new InsertNestedSetOperation(configurationElement, thread, left, right);

			// beforeExecution computes the shift offset. An offset of 0 means no renumbering, so
			// the shift and the negation are skipped and only the left/right loops run.
			insertNsOperation.beforeExecution();
			
			if (parent != null && insertNsOperation.getShiftOffset() != 0) {
				insertNsOperation.execute((EventSource)session);	
			}
			
			if (insertNsOperation.getShiftOffset() != 0 ) {
				long newRight = insertNsOperation.recalculateNesteSetTree(configurationElement, thread, left, session);
				// negativ the rows != of the inserted element
				Query updateNestedSetIndex = session.createQuery("update ConfigurationElement n " +
						"set n.nsLeft = n.nsLeft * -1, n.nsRight = n.nsRight * -1 " +
						"where n.nsLeft >= :left and n.nsRight < :right");
				updateNestedSetIndex.setParameter("left", left);
				updateNestedSetIndex.setParameter("right", newRight);
				updateNestedSetIndex.executeUpdate();
			}
			// update all left entries in DB
			Query updateNestedSetIndex = session.createQuery(
					"update ConfigurationElement n set n.nsLeft = :left where n.id= :id");
			ConfigurationElement ce;
			SortedSet updatedElementsLeft = insertNsOperation.getUpdatedNodesLeft();
			
			for (Iterator iter = updatedElementsLeft.iterator(); iter.hasNext();) {
				ce = (ConfigurationElement)iter.next();
				
				updateNestedSetIndex.setParameter("left", ce.getNsLeft());
				updateNestedSetIndex.setParameter("id", ce.getId());
				updateNestedSetIndex.executeUpdate();

			}
			// update all right entries in DB
			updateNestedSetIndex = session.createQuery(
					"update ConfigurationElement n set n.nsRight = :right where n.id= :id");
			
			SortedSet updatedElementsRight = insertNsOperation.getUpdatedNodesRight();
			
			for (Iterator iter = updatedElementsRight.iterator(); iter.hasNext();) {
				ce = (ConfigurationElement)iter.next();
				
				updateNestedSetIndex.setParameter("right", ce.getNsRight());
				updateNestedSetIndex.setParameter("id", ce.getId());
				updateNestedSetIndex.executeUpdate();
				
			}
			
			// A transient element first has any session copies of its subtree evicted, so that
			// update can attach it without clashing with an already-loaded instance of the same
			// id. Otherwise merge copies its state onto the managed instance.
			if (configurationElement.isTransient()) {
				evictElementAndDescendantsNestedSet(configurationElement, session);
				session.update(configurationElement);
			}
			else {
				session.merge(configurationElement);
			}				
			
			sessionFactoryImpl.getCache().evictQueryRegions();
			
			synchronized (lock) {
				session.flush();
			}							
			if (!checkAffiniumNestedSet(session) || !checkConfigurationElementNestedSet(configurationElement)) {
				// could not finish transaction successfully
				logger.error("Error while editConfigurationElement a  configuration Element. This could happen when concurrent " +
					"transactions try to modify the same element subtree. Throwing StaleObjectStateException");
				logger.error("Error while editConfigurationElement a  configuration class (" + 
						configurationElement.getClass().getName() + ")  and configure id " + 
						configurationElement.getId());
				
				throw new StaleObjectStateException(configurationElement.getClass().getName(), 
						configurationElement.getId());
			}
			
			 // update object locking information
			configurationElement.setVersion(ceUpdated.getVersion());
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql(EDIT_CONFIGURATION_ELEMENT, dae);
		}		
	}
	
	


	public void evictConfigurationElement(ConfigurationElement configurationElement) 
		throws AMSCheckedException {
		
		if (logger.isDebugEnabled()) {
			logger.debug("Evict ConfigurationElement: " + configurationElement.getInternal_name() );
		}
		
		try {
			// Detaches the given instance from the session, so later changes to it are not
			// flushed.
			getHibernateTemplate().evict(configurationElement);
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql("Evict configuration element", dae);
		}
	}
	
	
	
public void refreshConfigurationElement(ConfigurationElement configurationElement) 
	throws AMSCheckedException {
		
		if (logger.isDebugEnabled()) {
			logger.debug("Refresh ConfigurationElement: " + configurationElement.getInternal_name() );
		}
		
		try {
			// refresh reloads the state from the database. The values collection is then
			// initialized so it is usable after the session closes.
			getHibernateTemplate().refresh(configurationElement);
			Collection<ConfigurationValue> ceValues = configurationElement.getValues();
			getHibernateTemplate().initialize(ceValues);
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql("Refresh configuration element", dae);
		}
	}
	
	
	
	public void evictConfigurationElementById(long id) 
		throws AMSCheckedException {
		
		if (logger.isDebugEnabled()) {
			logger.debug("Evict ConfigurationElement with id: " + id );
		}
		
		try {
			// The cast to SessionImpl gives access to the persistence context, which the overload
			// scans.
			SessionImpl currentSession = (SessionImpl)getHibernateTemplate().getSessionFactory().getCurrentSession();
			evictConfigurationElementById(id, currentSession);
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql("Evict configuration element", dae);
		}
	}
	
	public void evictConfigurationElementById(long id, Session currentSession) 
		throws AMSCheckedException {
		

		
		// The session argument is used only to reach its factory. The factory's current session is
		// the one scanned and changed.
		SessionImpl session = (SessionImpl)currentSession.getSessionFactory().getCurrentSession();
		
	    PersistenceContext pc =  session.getPersistenceContext();
    	   	
	    // Scans every entity held in the persistence context. Only the first ConfigurationElement
	    // with a matching id is evicted, then the loop stops.
	    Iterator contextIterator = new LazyIterator(pc.getEntitiesByKey());
	    
	    while(contextIterator.hasNext()) {
	    	Object o = contextIterator.next();	   
	    	if (o instanceof ConfigurationElement && ((ConfigurationElement)o).getId() == id) {
	    		ConfigurationElement ceo =  (ConfigurationElement)o;
	    		session.evict(ceo);
	    		break;
	    	}
	    }	    
	}
	
	/**
	 * Returns the instance already held in the current session's persistence context, or null if
	 * none matches. It does not query the database.
	 */
	public ConfigurationElement containsById(long id, Session currentSession) 
		throws AMSCheckedException {
		
		if (logger.isDebugEnabled()) {
			logger.debug("Evict ConfigurationElement with id: " + id + " and session: " + currentSession );
		}
		
		try {
			SessionImpl session = (SessionImpl)currentSession.getSessionFactory().getCurrentSession();
					
		    PersistenceContext pc =  session.getPersistenceContext();
	    	   	
		    Iterator contextIterator = new LazyIterator(pc.getEntitiesByKey());
		    
		    while(contextIterator.hasNext()) {
		    	Object o = contextIterator.next();	   
		    	
		    	if (o instanceof ConfigurationElement && ((ConfigurationElement)o).getId() == id) {
		    		ConfigurationElement ceo =  (ConfigurationElement)o;
		    		return ceo;
		    	}
		    }
		    return null;
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql("Error at containsById method for configuration element", dae);
		}	    
	}
	
	/**
	 * Deletes configuration elements with supplied ids
	 */
	@SuppressWarnings("unchecked") 
	public void deleteConfigurationElement(final List<Long> ids) throws AMSCheckedException {
				
		if (logger.isDebugEnabled()) {
			logger.debug("Deleting ConfigurationElement with ids: " + ids);
		}
		try {
			@SuppressWarnings("unused")
			Integer integer = (Integer) (getHibernateTemplate().execute(new HibernateCallback() {
				
				public Object doInHibernate(Session session) {
					// A single bulk delete bound to the id list. It runs in the database without
					// touching instances already loaded in the session, and the row count is
					// discarded.
					Query query = session.getNamedQuery(DELETE_CONFIGURATION_ELEMENT_BY_IDS);			
					query.setParameter("ids", ids);
					return query.executeUpdate();	
				}
			}));
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql(DELETE_CONFIGURATION_ELEMENT_BY_IDS , dae);
		}		
	}
	
	
	public void deleteConfigurationElement(final ConfigurationElement configurationElement) throws AMSCheckedException {
		
		if (logger.isDebugEnabled()) {
			logger.debug("Deleting ConfigurationElement: ID= " + configurationElement.getId() + 
					" name=" + configurationElement.getInternal_name() );
		}
		
		try {

			Session session = getSessionFactory().getCurrentSession();
			session.setHibernateFlushMode(FlushMode.COMMIT);

			SessionFactoryImpl sessionFactoryImpl = (SessionFactoryImpl)session.getSessionFactory();
			Dialect dialect = sessionFactoryImpl.getDialect();
			String dbDialect = dialect.getClass().getName().toLowerCase();

			Long id = configurationElement.getId();

			// Works on the managed instance. If no row exists for the id, the method returns
			// without doing anything.
			ConfigurationElement ceUpdated = (ConfigurationElement)session.get(ConfigurationElement.class, id);
			if (ceUpdated == null) {
				return;
			}

			ConfigurationElement parent = ceUpdated.getParent();
			if (parent != null) {

				Integer ceUpdatedParentOrder = ceUpdated.getParent_order();
				configurationElement.setParent(parent);

				parent.removeChild(ceUpdated);
				// Closes the gap in sibling ordering. Only siblings with the same generic type as
				// the removed child, and with a higher parent_order, move down by one. For
				// example, orders 1,2,3 with 2 removed leave 1,2.
				if (ceUpdatedParentOrder != null && ceUpdatedParentOrder > 0) {
					int parentOrder = ceUpdatedParentOrder.intValue();

					Set<ConfigurationElement> chidren = parent.getChildren();
					int childType = ConfigurationElement.getGenericType(ceUpdated.getElement_type());
					int cType;					
					for (ConfigurationElement ce : chidren) {
						cType = ConfigurationElement.getGenericType(ce.getElement_type());
						if (cType == childType) {
							Integer order = ce.getParent_order();
							if (order != null && order.intValue() > parentOrder) {
								ce.setParent_order(order.intValue()-1);
							}		
						}
					}				
				}
				// Attaches the parent with its changed children and orders, so they are written at
				// the flush below.
				session.update(parent);
			}
			
			// Remove all persisted child objects that are managed by Hibernate. Remember, all objects in Hibernate must be
			// removed from cache, in order to remove them from database.
			
			evictElementAndDescendantsNestedSet(ceUpdated, session);
			NestedSetQueryBuilder nsQueryBuilder = new NestedSetQueryBuilder(ceUpdated, "ConfigurationElement", dbDialect);
			String deleteQueryString = "";
			Query deleteQuery = null;															
						
			// delete the values of the element subtree
			if ((dbDialect.indexOf("mysql") < 0) || (dbDialect.indexOf("mariadb") < 0 )) {
				// Removes the values of the whole subtree, bound by the root id, before the
				// elements themselves are deleted.
				String deleteValueQueryString = nsQueryBuilder.getBulkDeleteValuesQuery("ConfigurationValue");
				Query deleteValueQuery = session.createQuery(deleteValueQueryString);
				deleteValueQuery.setParameter("id", id);
				deleteValueQuery.executeUpdate();					
			}
				
			deleteQueryString = nsQueryBuilder.getBulkDeleteQuery();
	
			// MySQL and MariaDB dialects run the delete string as native SQL; other dialects run
			// it as HQL. Either way the root id is bound to "id".
			if ((dbDialect.indexOf("mysql") < 0) && (dbDialect.indexOf("mariadb") < 0)) {
				deleteQuery = session.createQuery(deleteQueryString);
			}
			else {
				deleteQuery = session.createSQLQuery(deleteQueryString);
			}
					
			// delete the element subtree
			deleteQuery.setParameter("id", id);
			deleteQuery.executeUpdate();

			// After the bulk delete, DeleteNestedSetOperation adjusts the rest of the tree through
			// the event source.
			DeleteNestedSetOperation dnso = new DeleteNestedSetOperation(ceUpdated);
			dnso.beforeExecution();
			dnso.execute((EventSource)session);

			sessionFactoryImpl.getCache().evictQueryRegions();
			synchronized (lock) {
				session.flush();
			}
			
			// The containment check runs on the parent, since the deleted element no longer
			// exists. A root delete passes that check because the parent is null.
			if (!checkAffiniumNestedSet(session) || !checkConfigurationElementNestedSet(parent)) {
				// could not finish transaction successfully
				logger.error("Error while deleteConfigurationElement configuration Element. This could happen when concurrent " +
				 "transactions try to modify the same element subtree. Throwing StaleObjectStateException");
				logger.error("Error while deleteConfigurationElement configuration class (" + 
					configurationElement.getClass().getName() + ")  and configure id " + 
					configurationElement.getId());

				throw new StaleObjectStateException(configurationElement.getClass().getName(), 
					configurationElement.getId());
			}
			// Id 0 on the caller's object marks it as no longer persisted.
			configurationElement.setId(0);
			
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql(DELETE_CONFIGURATION_ELEMENT , dae);	
		}				
	}
	
	public List<ConfigurationElement> getChildren(long id) throws AMSCheckedException {
		
		if (logger.isDebugEnabled()) {
			logger.debug("Getting children for ConfigurationElement with id =" + id );
		}		
		
		List<ConfigurationElement> children = null;
		
		try {
			
			
			// Returns the direct children through the named query. They are session-managed, not
			// copies.
			children = (List) getHibernateTemplate().findByNamedQueryAndNamedParam( GET_CHILDREN, "id", new Long(id) );			
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql(GET_CHILDREN, dae);
		}		
		return children; 
	}
	
	@SuppressWarnings("unchecked") 
	public List<ConfigurationValue> getConfigurationValue(long userId, int envId) 
		throws AMSCheckedException {
		
		if (logger.isDebugEnabled()) {
			logger.debug("Getting configuration values for userId=" + userId 
					+ " envId=" + envId);
		}
		
		try {
			// envId is widened to Long to fill the parameter array, alongside userId.
			return
				(List) getHibernateTemplate().findByNamedQueryAndNamedParam(
						GET_CONFIGURATION_VALUE_FOR_USER_AND_ENV,
						new String[] {"userId", "envId"}, 
						new Long[] {new Long(userId), new Long(envId)}
					);
				
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql(GET_CONFIGURATION_VALUE_FOR_USER_AND_ENV, dae);
		}
		
	}
	
	@SuppressWarnings("unchecked") 
	public ConfigurationValue getConfigurationValueById(long elementId, int order, long userId, int envId) 
		throws AMSCheckedException {		
		
		if (logger.isDebugEnabled()) {
			logger.debug("Getting configuration value for elementId=" + elementId + " order=" + order
					+ " userId=" + userId + " envId=" + envId);
		}
		
		try {
			// Values are matched by element id, order, user and environment. Only the first row is
			// returned, or null if there is none.
			List<ConfigurationValue> list =
				(List) getHibernateTemplate().findByNamedQueryAndNamedParam(
						GET_CONFIGURATION_VALUE_BY_ID,
						new String[] {"elementId", "order", "userId", "envId"},
						new Object[] {new Long(elementId), new Integer(order),
											new Long(userId), new Integer(envId)}
					);
			if (list.size() <= 0) {
				return null;
			}
			return list.get(0);
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql(GET_CONFIGURATION_VALUE_BY_ID, dae);
		}
	}
	
	@SuppressWarnings("unchecked") 
	public List<ConfigurationValue> getConfigurationValue(long userId) 
		throws AMSCheckedException {
		
		if (logger.isDebugEnabled()) {
			logger.debug("Getting configuration values for userId=" + userId); 
		}
		try {
			return (List) getHibernateTemplate().findByNamedQueryAndNamedParam(
					GET_CONFIGURATION_VALUE_FOR_USER, 
					"userId", new Long(userId));
				
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql(GET_CONFIGURATION_VALUE_FOR_USER, dae);
		}
		
	}

	public void addConfigurationValue(ConfigurationValue configurationValue)
		throws AMSCheckedException {
		
		if (logger.isDebugEnabled()) {
			logger.debug("Adding new ConfigurationValue: " + configurationValue); 
		}
		
		try {
			
			HibernateTemplate template = getHibernateTemplate();
			// After the save, the second-level cache entry for this element's values collection is
			// evicted. The next load of that collection then includes the new value.
			template.save(configurationValue);
			ConfigurationElement ce = configurationValue.getConfigurationElement();
			
			if (ce != null) {
				template.getSessionFactory().getCache().
					evictCollectionData("com.galrotor.manager.configuration.datamodel.ConfigurationElement.values", 
							ce.getId());
			}
			
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql(ADD_CONFIGURATION_VALUE, dae);
		}		
	}
	
	public void editConfigurationValue(ConfigurationValue configurationValue)
		throws AMSCheckedException {

		if (logger.isDebugEnabled()) {
			logger.debug("Edit ConfigurationValue: " + configurationValue); 
		}
		
		try {
			// update reattaches a detached value so its state is written at the next flush.
			getHibernateTemplate().update(configurationValue);		
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql(EDIT_CONFIGURATION_VALUE, dae);
		}
	}
	
	public void deleteConfigurationValue(final List<Long> ids) throws AMSCheckedException {
		
		if (logger.isDebugEnabled()) {
			logger.debug("Deleting ConfigurationValues for ConfigurationElements with ids: " + ids);
		}		

		try {
			@SuppressWarnings("unused")
			Integer integer = (Integer)getHibernateTemplate().execute(new HibernateCallback() {
				
				public Object doInHibernate( Session session) throws HibernateException 
				{
					Query query = session.getNamedQuery(
							DELETE_ALL_CONFIGURATION_VALUES_FOR_CONFIGURATION_ELEMENT);			
					
					// setParameterList expands the ids for the IN clause. Cached query results are
					// cleared because the bulk delete bypasses the session.
					query.setParameterList("ids", ids);
					Integer res = query.executeUpdate();
					session.getSessionFactory().getCache().evictQueryRegions();
					return res;					
				}
			});
			
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql(DELETE_ALL_CONFIGURATION_VALUES_FOR_CONFIGURATION_ELEMENT, dae);	
		}				
	}
	
	public void deleteConfigurationValue(final ConfigurationElement ce) 
		throws AMSCheckedException {
		
		if (logger.isDebugEnabled()) {
			logger.debug("Deleting ConfigurationValues for ConfigurationElement: " + ce);
		}

		try {
			@SuppressWarnings("unused")
			Integer integer = (Integer)getHibernateTemplate().execute(new HibernateCallback() {
				public Object doInHibernate(Session session) throws HibernateException {
					
					// Values held in memory are evicted and the set cleared before the bulk
					// delete. Neither the session nor the element then keeps instances whose rows
					// are gone.
					Set<ConfigurationValue> cvs = ce.getValues();
					for (ConfigurationValue v : cvs) {
						session.evict(v);
					}
					cvs.clear();
					List<Long> ids = new ArrayList<Long>(1);
					ids.add(ce.getId());
					Query query = session.getNamedQuery(
							DELETE_ALL_CONFIGURATION_VALUES_FOR_CONFIGURATION_ELEMENT);
					query.setParameterList("ids", ids);		
					int res = query.executeUpdate();
					session.getSessionFactory().getCache().evictQueryRegions();
					// The flush takes the shared lock, as the element operations do.
					synchronized (lock) {
						session.flush();
					}					
					return res;
				}
			});
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql(DELETE_ALL_CONFIGURATION_VALUES_FOR_CONFIGURATION_ELEMENT, dae);	
		}			
	}

	public void deleteConfigurationValue(final List<Long> ids, final Integer envId,
			final Long userId) throws AMSCheckedException {
		
		if (logger.isDebugEnabled()) {
			logger.debug("Deleting ConfigurationValues for ConfigurationElements with ids: " + ids + 
					" and userId=" + userId + ", envId=" + envId);
		}

		try {
			
			@SuppressWarnings("unused")
			Integer integer = (Integer)getHibernateTemplate().execute(new HibernateCallback() {
				
				@Override
				public Object doInHibernate(Session session) throws HibernateException {
					Query query = session.getNamedQuery(
						DELETE_CONFIGURATION_VALUE_FOR_CONFIGURATION_ELEMENT);			
				
					// Only values of the listed elements that match both envId and userId are
					// deleted.
					query.setParameterList("ids", ids);
					query.setParameter("envId", envId);
					query.setParameter("userId", userId);
				
					return query.executeUpdate();
			
				}
			});
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql(DELETE_CONFIGURATION_VALUE_FOR_CONFIGURATION_ELEMENT, dae);	
		}		
	}
	
	/**
	 * Depth first: the children are evicted before their parent, following the children
	 * collections.
	 */
	public void evictElementAndDescendants(ConfigurationElement ce, Session session) {
		Set<ConfigurationElement> children = ce.getChildren();
		for (ConfigurationElement element : children) {
			evictElementAndDescendants(element, session);
		}
		session.evict(ce);
	}
	
	/**
	 * Selects every loaded element in the same thread whose bounds lie within ce's, ce included.
	 * For example, with ce spanning 2..7 in thread 1, nodes at 3..4 and 5..6 match. Eviction
	 * happens only after the scan, so the persistence context is not changed while it is being
	 * iterated.
	 */
	public void evictElementAndDescendantsNestedSet(ConfigurationElement ce, Session currentSession) {
		
		Set<ConfigurationElement> deleteList = new HashSet<ConfigurationElement>();
		long nsThread = ce.getNsThread();
		long nsLeft = ce.getNsLeft();
		long nsRight = ce.getNsRight();
		SessionImpl session = (SessionImpl)currentSession.getSessionFactory().getCurrentSession();
		
	    PersistenceContext pc =  session.getPersistenceContext();
    	   	
	    Iterator contextIterator = new LazyIterator(pc.getEntitiesByKey());
	    
	    while(contextIterator.hasNext()) {
	    	Object o = contextIterator.next();	   
	    	if (o instanceof ConfigurationElement) {
	    		ConfigurationElement ceo =  (ConfigurationElement)o;
		    	if (ceo.getNsThread().longValue() == nsThread && ceo.getNsLeft() >= nsLeft && ceo.getNsRight() <= nsRight) { 
		    		deleteList.add(ceo);
		    	}
	    	}
	    }
		
	    for (ConfigurationElement de : deleteList) {	    	
	    	session.evict(de);	    	
	    }
	}
	
	/**
	 * Mutates prop's value set in place so that only one user's values remain. Callers give a
	 * session-managed entity a copy of its value set first.
	 */
	public static void processPreferences(Property prop, long userId) {
		boolean isValueFound = false;
		// The first pass collects the values of userId. It stops at the first non-matching value
		// after a match, so only the first consecutive run of that user's values in the set's
		// order is kept.
		SortedSet<ConfigurationValue> userValues = ConfigurationValue.treeSetFactory();
		SortedSet<ConfigurationValue> values = (SortedSet<ConfigurationValue>)prop.getValues();
		
		for (ConfigurationValue value : values) {
			if (value.getUser_id() == userId) {
				userValues.add(value);
				isValueFound = true;
			}
			else if (isValueFound) {
				break;
			}
		}
		
		// If the user has no values, the values with user id 0 are taken in the same way. If none
		// exist either, retainAll empties the set.
		if (userValues.size() == 0) {
			isValueFound = false;
			for (ConfigurationValue value : values) {
				if (value.getUser_id() == 0) {
					userValues.add(value);
					isValueFound = true;
				}
				else if (isValueFound) {
					break;
				}
			}
		}
		values.retainAll(userValues);		
	}
	
	public int bulkUpdate(String queryString, Object[] values) throws AMSCheckedException {
		
		if (logger.isDebugEnabled()) {
			logger.debug("Bulk Update with queryString: " + queryString + " and values:" + values);
		}
		try {
			// The values bind positionally to the query's parameters. The count of affected rows
			// is returned.
			return getHibernateTemplate().bulkUpdate(queryString, values);
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql(BULK_UPDATE, dae);	
		}
	}
	
	
	public boolean checkAffiniumNestedSet(Session session) {
		boolean isCorrect = false;
		// Counts every row in the thread of the root node, which has the literal internal name and
		// ELEMENT_TYPE 1. In a nested set numbered from 1, the root's right bound equals twice the
		// node count.
		String getAffiniumNumberOfNodesSql = "SELECT COUNT(*) from " +  
			"USM_CONFIGURATION" + 
			" WHERE  NS_THREAD IN (SELECT NS_THREAD FROM " + 
			"USM_CONFIGURATION" +
			" WHERE INTERNAL_NAME = 'Affinium' AND  ELEMENT_TYPE = " +
			"1" + " )"; // affinium configuration includes all nodes;
		
		String getAffiniumNsRightSql = "SELECT NS_RIGHT FROM " +
			"USM_CONFIGURATION" +
			" WHERE " +  
			" INTERNAL_NAME = 'Affinium' and ELEMENT_TYPE = "+ 
			"1";
		
		Query getAffiniumNumberOfNodes = session.createSQLQuery(getAffiniumNumberOfNodesSql);
		Query getAffiniumNsRight = session.createSQLQuery(getAffiniumNsRightSql);
		Number numberOfNodes = (Number) getAffiniumNumberOfNodes.uniqueResult();
		Number nsRight = (Number) getAffiniumNsRight.uniqueResult();
		
		// An empty table with no root row counts as correct. Rows without a root row leave the
		// result false.
		if (numberOfNodes != null && nsRight == null && numberOfNodes.intValue() == 0) {
			isCorrect = true;
		}
		
		if (numberOfNodes != null && nsRight != null) {			
			if (logger.isDebugEnabled()) {
				logger.debug("Affinium Nested Set numberOfNodes (" + numberOfNodes + 
					") nsRight value of affinium configuration (" + nsRight +")");
			}
			// For example, 3 nodes with the root spanning 1..6 give 3*2 = 6, so the tree is
			// correct. A root right bound of 8 would mean the bounds are out of step.
			if (numberOfNodes.intValue() * 2 == nsRight.intValue()) {
			
				isCorrect = true;
			}
			else {
				if (logger.isDebugEnabled()) {
					logger.debug("Affinium Nested Set numberOfNodes * 2  and nsRight value of affinium " +
							" is not equal. The tree structure is disturbed.");
				}
			}
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("Affinium Nested Set tree is Correct (" + isCorrect + ")");
		}
		
		return isCorrect;
	}
	
	public boolean checkConfigurationElementNestedSet(ConfigurationElement ce) {
		// A null element, or one with no parent, has nothing to be contained in and passes.
		if (ce == null) {
			return true;			
		}
		
		ConfigurationElement parent = ce.getParent();
		if (parent == null) {
			return true;			
		}
		
		// Containment is strict on both sides. A child whose bound equals its parent's fails.
		if ((ce.getNsLeft() > parent.getNsLeft()) && (ce.getNsRight() < parent.getNsRight())) {
			return true;
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("ce.getNsLeft() > parent.getNsLeft() && ce.getNsRight() < " + 
					"parent.getNsRight() both conditions are not satisfying.");
		}
		return false;
	}
}
