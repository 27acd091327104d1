/*
 * Base class for Hibernate data access objects of one entity type, which subclasses supply through
 * getEntityClass. The add, update, delete, lookup and bulk-save methods go through Spring's
 * HibernateTemplate and turn each DataAccessException into a logged DbAccessException. Queries
 * take an ICondition, which must be a HibernateConditionImpl, plus optional sort fields.
 * getDetachedCriteria asks getAliasMap for one join alias per dotted property path, creates those
 * aliases, adds the condition's restriction built against the same map, and rewrites sort fields
 * onto the aliases; getAll and getCount run the resulting criteria.
 */
package com.galrotor.manager.utils.dao.hibernate;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.utils.SortInfo;
import com.galrotor.manager.utils.dao.BaseDao;
import com.galrotor.manager.utils.dao.criteria.ICondition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

public abstract class BaseDaoImpl<E, ID extends Serializable> extends HibernateDaoSupport implements BaseDao<E, ID> {
	
	public static final int MAX_IN_CLAUSE_PARAMS = 2000;
	/**
	 * Aliases are this prefix plus a running number, e.g. ALIAS_1, ALIAS_2.
	 */
	protected static final String ALIAS_PREFIX = "ALIAS_";
	
	/**
	 * Class used for criteria, lookups, proxies and new instances; it may be a subtype of E.
	 */
	protected abstract Class<? extends E> getEntityClass();
	
	/**
	 * Replaces the projection on the passed criteria, so the query returns only identifier values.
	 */
	protected List<ID> projectIdColumn(Criteria c) {
		c.setProjection(Projections.id());
		return c.list();
	}
	
    public ID add(E obj) throws DbAccessException {
    	ID generatedId = null;
		if (logger.isDebugEnabled()) {
			logger.debug("Adding new Entity of type: [" + getEntityClass() + "]");
		}
		try {
			// save() returns the generated identifier, which is cast to the DAO's ID type.
			generatedId = (ID)getHibernateTemplate().save(obj);
		} catch (DataAccessException dae) {
			logger.error("error :",dae);
			throw DbAccessException.sql("add" + getEntityClass(), dae);
		}
    	return generatedId;
    }

    /**
     * Does a Hibernate merge() based update of the given in-memory object and flushes the session.
     */
	public E update(E obj) throws DbAccessException {
		E result = null;
		if (logger.isDebugEnabled()) {
			logger.debug("Updating entity of type: [" + getEntityClass() + "]");
		}
		try {
			// merge copies the object's state onto a persistent instance and returns that
			// instance; the passed object stays detached, so callers should use the returned
			// value.
			result = getHibernateTemplate().merge(obj);
			// Flushing now sends the SQL while still inside the try, so database errors are
			// wrapped here rather than at a later flush.
			getHibernateTemplate().flush();
		} catch (DataAccessException dae) {
			logger.error("error :",dae);
			throw DbAccessException.sql("update" + getEntityClass(), dae);
		}
    	return result;
	}

	public void delete(E obj) throws DbAccessException {
		if (logger.isDebugEnabled()) {
			logger.debug("Deleting entity of type: [" + getEntityClass() + "]");
		}
		try {
			HibernateTemplate template = getHibernateTemplate();
			template.delete(obj);
		} catch (DataAccessException dae) {
			logger.error("error :",dae);
			throw DbAccessException.sql("delete" + getEntityClass(), dae);
		}
	}

	public void deleteAll(Collection<E> objs) throws DbAccessException {
		// Used only for the log line; the collection itself is passed on unchanged.
		int numEntries = (objs != null ? objs.size() : 0);
		if (logger.isDebugEnabled()) {
			logger.debug("Deleting " + numEntries + " entities of type: [" + getEntityClass() + "]");
		}
		try {
			HibernateTemplate template = getHibernateTemplate();
			template.deleteAll(objs);
		} catch (DataAccessException dae) {
			logger.error("error :",dae);
			throw DbAccessException.sql("deleteAll" + getEntityClass(), dae);
		}
	}
	
	public void deleteById(ID id) throws DbAccessException {
		// Reads the entity with getById first, then removes it through delete.
		delete(getById(id));
	}

	/**
	 * Fetches the entity with Hibernate get().
	 */
	public E getById(ID id) throws DbAccessException {
		if (logger.isDebugEnabled()) {
			logger.debug("Getting Entity of type: [" + getEntityClass() + ", By Id : [" + id + "]");
		}
		try {
			HibernateTemplate template = getHibernateTemplate();
			// get() reads from the session or database and yields null when no row has this id.
			return (E)template.get(getEntityClass(), id);
		} catch (DataAccessException dae) {
			logger.error("Error :",dae);
			throw DbAccessException.sql("get" + getEntityClass() + "ById", dae);
		}
	}

	/**
	 * Fetches the entities whose id is in the given collection.
	 */
	public Set<E> getByIds(Collection<ID> ids) throws DbAccessException {
		if (logger.isDebugEnabled()) {
			logger.debug("Getting Entities of type: [" + getEntityClass() + ", By Ids : [" + ids + "]");
		}
		try {
			 DetachedCriteria crit = DetachedCriteria.forClass(getEntityClass());
			 // A single IN restriction holds every given id.
			 crit.add(Restrictions.in(getIdProperty(), ids));
			 List<E> result = (List<E>) getHibernateTemplate().findByCriteria(crit);
			 // Copied into a set, so entities that are equal by equals/hashCode appear once.
			 Set<E> rSet = new HashSet<E>();
			 rSet.addAll(result);
			 return rSet;
		} catch (DataAccessException dae) {
			logger.error("Error :",dae);
			throw DbAccessException.sql("get" + getEntityClass() + "ById", dae);
		}
	}

	protected long deleteAllById(Collection<ID> ids) throws DbAccessException {
		long deletedCount = 0;
		// Null or empty input returns 0 without touching the session.
		if (CollectionUtils.isNotEmpty(ids)) {
			List<E> entities = new ArrayList<E>();
			HibernateTemplate template = getHibernateTemplate();
			for(ID id : ids) {
				//load() returns a proxy without reading the entity from the database
				entities.add(template.load(getEntityClass(), id));
			}
			// The count is the number of ids passed, duplicates included, not a count reported by
			// the database.
			deletedCount = entities.size();
			this.deleteAll(entities);
		}
		return deletedCount;
	}
	
	/**
	 * Property name used in the IN restriction of getByIds; it is taken from the string form of
	 * Hibernate's identifier projection, and subclasses can override it.
	 */
	protected String getIdProperty() {		
		return Projections.id().toString();
	}

	public void bulkSave(Collection<E> objs) throws DbAccessException {		
		bulkAddOrUpdate(objs);		
	}
	
	private void bulkAddOrUpdate(Collection<E> objs) throws DbAccessException {
		if (logger.isDebugEnabled()) {
			logger.debug("Bulk Adding/Updating all Entities of type: [" + getEntityClass() + "]");
		}
		try {
			// Each element is inserted or updated depending on whether Hibernate sees it as new;
			// the first failure stops the loop, leaving the earlier elements in the session.
			for (E e : objs) {
				getHibernateTemplate().saveOrUpdate(e);
			}
		} catch (DataAccessException dae) {
			logger.error("error :",dae);
			throw DbAccessException.sql("bulkSaveOrUpdate" + getEntityClass(), dae);
		}
	}

	/**
	 * Builds one alias for each leading part of each dotted property used in the condition or the
	 * sort order.
	 */
	protected Map<String, String> getAliasMap(final HibernateConditionImpl hbc, SortInfo[] order) {
		List<String> propertyNames = new ArrayList<String>();
		Map<String, String> aliasMap = new HashMap<String, String>();
		Set<String> uniqPropertyNamePrefix = new HashSet<String>();
		if (hbc != null) {
			propertyNames.addAll(hbc.getPropertyNames());
		}
		if (order != null) {
			for (SortInfo si : order) {
				if (si.getField().getName() != null) {
					propertyNames.add(si.getField().getName());
				}
			}
		}
		// Only the part before the last dot is kept: "owner.address.city" gives "owner.address",
		// while a name with no dot, or one starting with a dot, adds nothing.
		for (String pName : propertyNames) {
			if (pName.lastIndexOf(".") > 0 && pName.lastIndexOf(".") <  pName.length()) {
				String prefix = pName.substring(0, pName.lastIndexOf("."));
				//weed out the id property name as it is actually a subproperty name on the same bean
				if (!prefix.equalsIgnoreCase("id")) {
					uniqPropertyNamePrefix.add(prefix);
				}
			}
		}
		int aliasIndex = 1;
		// Example: if "owner.address" comes first, "owner" maps to ALIAS_1 and "owner.address" to
		// ALIAS_2; if "owner" comes next it is put again as ALIAS_3. HashSet order is unspecified,
		// so the numbers can vary between calls, but each path ends with one alias.
		for (String prop : uniqPropertyNamePrefix) {
			String[] fields = prop.split("\\.");
			if (fields != null && fields.length > 0) {
				String toBeAliased = null;
				for (String f : fields) {
					toBeAliased = (toBeAliased == null) ? f : toBeAliased + "." + f;
					aliasMap.put(toBeAliased, ALIAS_PREFIX + aliasIndex);
					aliasIndex++;
				}
			}
		}
		return aliasMap;
	}

	public long getCount(ICondition criteria) throws DbAccessException {
		final DetachedCriteria crit = getDetachedCriteria(criteria, null);
		// Row-count projection; getCount passes no sort order, so no joins come from sort fields.
		crit.setProjection(Projections.rowCount());
		// The native session, as in findByCriteria: getExecutableCriteria needs the session itself.
		Number result = (Number)getHibernateTemplate().executeWithNativeSession(new HibernateCallback() {
				public Object doInHibernate(Session session) throws HibernateException {
					return crit.getExecutableCriteria(session).uniqueResult();
				}
			});
		// A null result counts as zero.
		return (result != null ? result.longValue() : 0L);
	}

    protected DetachedCriteria getDetachedCriteria(ICondition criteria, SortInfo[] order) throws DbAccessException {
 		// A null condition is allowed and gives an unrestricted query over the entity class.
 		if (criteria != null && !(criteria instanceof HibernateConditionImpl)) {
 			throw new RuntimeException("Only Hibernate Condition implementation is supported by this Dao");
 		}
 		HibernateConditionImpl hbc = (HibernateConditionImpl)criteria;
 		DetachedCriteria crit = DetachedCriteria.forClass(getEntityClass());
 		Map<String, String> aliasMap = getAliasMap(hbc, order);
 		for (String key : aliasMap.keySet()) {
 			// Creates each alias, so restrictions and orders can name ALIAS_n.property.
 			crit.createAlias(key, aliasMap.get(key));
 		}
 		if (hbc != null) {
 			// The restriction is built against the same alias map, so its dotted names refer to
 			// the joined aliases.
 			crit.add(hbc.getHibernateRestriction(aliasMap));
 		}
 		if (order != null) {
 			for (SortInfo si : order) {
 				String sortAlias = null;
 				if (si.getField() != null) {
 					String sortPropertyName = si.getField().getName();
 					sortAlias = si.getField().getName();
 					String sortAliasPrefix = "";
 					// Example: "owner.name" with owner mapped to ALIAS_1 sorts on "ALIAS_1.name";
 					// a plain "name" is used unchanged.
 					if (sortPropertyName.lastIndexOf(".") > 0 && sortPropertyName.lastIndexOf(".") <  sortPropertyName.length()) {
 						sortAliasPrefix = sortPropertyName.substring(0, sortPropertyName.lastIndexOf("."));
 						sortAliasPrefix = aliasMap.get(sortAliasPrefix);
 						sortAlias = sortAliasPrefix + "." + sortPropertyName.substring(sortPropertyName.lastIndexOf(".")+1);
 					}
 					// Any direction other than ASC sorts descending.
 					if (si.getDirection() == SortInfo.SortDir.ASC) {
 						crit.addOrder(Order.asc(sortAlias));
 					} else { 
 						crit.addOrder(Order.desc(sortAlias));
 					}
 				}
 			}
 		}
 		return crit;
 	}
	
	public List<E> getAll(final ICondition criteria, SortInfo[] order)
																			throws DbAccessException {
		DetachedCriteria crit = getDetachedCriteria(criteria, order);
		return (List<E>) getHibernateTemplate().findByCriteria(crit);
	}

	public E createNewInMemoryEntity() {
		E result = null;
		try {
			// Needs an accessible no-argument constructor, and the instance is not saved; checked
			// reflection errors are rethrown unchecked.
			result = getEntityClass().newInstance();
		} catch (IllegalAccessException iae) {
			throw new RuntimeException(iae);
		} catch (InstantiationException ie) {
			throw new RuntimeException(ie);
		}
		return result;
	}

}
