/*
 * Stores, updates, deletes and queries scheduler tasks through Spring's Hibernate template, using
 * HQL value-bean queries, Criteria queries with paging, and raw SQL on the task, dependency and
 * Quartz trigger tables. Before a task is saved or updated, its listening trigger and every
 * outgoing trigger string are trimmed, so exact-match lookups by trigger string find it. Partition
 * filters are skipped when the caller passes the platform administrator partition id. The raw-SQL
 * methods each open a separate session, run one statement and close it in a finally block. On
 * failure they log and return an empty, partial or null result instead of throwing.
 */
package com.galrotor.suite.scheduler.db.dao;

import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.suite.scheduler.beans.Task;
import com.galrotor.suite.scheduler.beans.TriggerEventMap;
import com.galrotor.suite.scheduler.exceptions.SchedulerRunTimeException;
import com.galrotor.suite.scheduler.util.SchedulerUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.dialect.Dialect;
import org.hibernate.internal.SessionFactoryImpl;
import org.hibernate.internal.SessionImpl;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

public class TaskDao extends HibernateDaoSupport {
	
	/**
	 * The positional parameters ?0 and ?1 are bound by index 0 and 1 in getQurtzTriggerDates. Each
	 * returned row holds the previous fire time, next fire time and end time, in that order.
	 */
	private static final String SELECT_QRTZ_TRIGGERS_="select PREV_FIRE_TIME, NEXT_FIRE_TIME, END_TIME  from QRTZ_TRIGGERS where TRIGGER_NAME = ?0 and TRIGGER_GROUP = ?1";
	
	private static Logger LOG = Logger.getLogger(TaskDao.class.getName());
	/**
	 * Finds scheduled tasks in one partition with no schedule and no schedule end. The NOT EXISTS
	 * clause also excludes any task that appears as a dependant (TASK_ID) in the dependency table.
	 * Rows come back newest first, and only NAME, TASKID and OBJECTTYPE are read from them.
	 */
	private static final String GET_ALL_TASKS_FOR_SCHEDULER = "SELECT NAME, TASKID,OBJECTTYPE FROM   USCH_TASK t "+
			"WHERE  t.PARTITIONID= ? "+
			"and t.STATUS='scheduled' "+
			"and SCHEDULE IS NULL and SCHEDULEEND IS NULL "+
			"and "+
			"NOT EXISTS "+
			"( SELECT TASK_ID FROM  USCH_TASK_DEPENDANCY td  WHERE  t.TASKID = td.TASK_ID ) "+
			"order by CREATEDTIME desc";

	/**
	 * JDBC parameter 1 is the run exclusion id and parameter 2 is the task id.
	 */
	private static final String DELETE_TASKS_FOR_EXCLUSION = "DELETE FROM USCH_TASK_RUNEXCLUSION WHERE RUNEXCLUSION_ID= ? and TASK_ID=?";

	public TaskDao() {
		super();
	}
	
	/**
	 * Sets the created and modified times to now and forces the status to "scheduled", overwriting
	 * whatever the caller set. save returns the generated identifier, which is also written back
	 * onto the task so the caller's instance carries it.
	 */
	public long addNewTask(Task task) {
		LOG.debug("Adding new Task: "+ task);
		task.setCreatedTime(new Date());
		task.setModifiedTime(new Date());
		task.setStatus("scheduled");
		if(!StringUtils.isEmpty(task.getListeningTrigger())) {
			task.setListeningTrigger(task.getListeningTrigger().trim());
		}
		Set<TriggerEventMap> triggers = task.getTriggers();
		if(triggers != null) {
			for(TriggerEventMap trigger : triggers) {
				if(!StringUtils.isEmpty(trigger.getTriggerString())) {
					trigger.setTriggerString(trigger.getTriggerString().trim());
				}
			}
		}
		// The cast assumes the mapped identifier is a Long; it is unboxed into the primitive
		// return value.
		long id = (Long)getHibernateTemplate().save(task);
		task.setTaskId(id);
		return id;
	}
	
	/**
	 * Applies the same trimming as addNewTask and refreshes only the modified time; the created
	 * time and status keep whatever values the passed task holds.
	 */
	public void updateTask(Task task) {
		LOG.debug("Updating Task: "+ task);
		task.setModifiedTime((new Date()));
		if(!StringUtils.isEmpty(task.getListeningTrigger())) {
			task.setListeningTrigger(task.getListeningTrigger().trim());
		}
		Set<TriggerEventMap> triggers = task.getTriggers();
		if(triggers != null) {
			for(TriggerEventMap trigger : triggers) {
				if(!StringUtils.isEmpty(trigger.getTriggerString())) {
					trigger.setTriggerString(trigger.getTriggerString().trim());
				}
			}
		}
		// Turns off the template's check that rejects writes when the session flush mode is
		// MANUAL. The setting stays on the shared template for every later call.
		getHibernateTemplate().setCheckWriteOperations(false);
		getHibernateTemplate().update(task);
	}
	
	@SuppressWarnings("unchecked")
	public List<Task> getTasksListeningForTrigger(String triggerString) {
		Task task = new Task();
	  	task.setListeningTrigger(triggerString);
	  	// Trimming the argument means " nightly " matches a stored "nightly". A null or empty
	  	// argument is bound as is, and an HQL equality against null matches no rows.
	  	if(!StringUtils.isEmpty(task.getListeningTrigger())) {
			task.setListeningTrigger(task.getListeningTrigger().trim());
		}
	  	task.setStatus("scheduled");
	  	// findByValueBean binds :listeningTrigger and :status from the bean's properties of the
	  	// same names; results are oldest first.
	  	return (List<Task>)getHibernateTemplate().findByValueBean("from Task t where t.listeningTrigger=:listeningTrigger and t.status= :status order by t.createdTime", task);
	}

	public Task refreshTask(Task task) {
		// Reloads the instance's state from the database in place, so any unsaved changes on it
		// are discarded.
		getHibernateTemplate().refresh(task);
		return task;
	}
	
	@SuppressWarnings("unchecked")
	public List<Task> getAllTasks(long partitionId) {
		Task task = new Task();
		task.setPartitionId(partitionId);
	  	task.setStatus("scheduled");
	  	task.setIsHidden("FALSE");
		// Unlike getTasks, there is no administrator bypass here: the partition is always matched
		// exactly, hidden tasks ("FALSE" is compared as a string) are dropped, and results are
		// oldest first.
		return (List<Task>)getHibernateTemplate().findByValueBean("from Task t where t.status = :status and t.partitionId = :partitionId and t.isHidden = :isHidden  order by t.createdTime", task);
	}

	@SuppressWarnings("unchecked")
	public List<String> getDistinctOutGoingTriggers(String product, long partitionId) {
		// Collects distinct outgoing trigger strings across every task of the product and
		// partition, whatever the task's status.
		return (List<String>)getHibernateTemplate().find("select DISTINCT(t.triggerString ) from TriggerEventMap t where t.task.productId=?0 and t.task.partitionId= ?1", new Object[] {product, partitionId});
	}
	
	@SuppressWarnings("unchecked")
	public List<String> getDistinctListeningTriggers(String product, long partitionId) {
		return (List<String>)getHibernateTemplate().find("select DISTINCT(t.listeningTrigger) from Task t where t.productId= ?0 and t.partitionId= ?1", new Object[] {product, partitionId});
	}
	
	@SuppressWarnings("unchecked")
	public List<Task> getTasks(int startIndex, int numResults, Map<String, Boolean> sortCriteria, String product,String objectType, String objectId, long partitionId) {
		// True only when partitionId equals the administrator partition id; that caller sees tasks
		// from every partition.
		boolean isPlaformAdmin = (partitionId == Role.PLATFORM_ADMINISTRATOR_PARTITION_ID) ? true : false;
		
		if (LOG.isDebugEnabled()) {
			LOG.debug("Getting all Tasks page, firstResult=" + startIndex
					+ " numResults=" + numResults);
		}
		try {
			DetachedCriteria c = DetachedCriteria.forClass(Task.class);
			c.createAlias("user", "user",DetachedCriteria.LEFT_JOIN);
			// These aliases are inner joins, so combined with the event restrictions below, a task
			// is returned only if it has a "succeeded" mapping in triggers and a "failed" mapping
			// in triggers1. The user join is a left join, so tasks with no user still appear.
			c.createAlias("triggers", "TR_succeeded");
			c.createAlias("triggers1", "TR_failed");
			
			c.add(Restrictions.eq("TR_succeeded.event", "succeeded"));
			c.add(Restrictions.eq("TR_failed.event", "failed"));

			if (StringUtils.isNotEmpty(product))
				c.add(Restrictions.eq("productId", product));

			if (StringUtils.isNotEmpty(objectType))
				c.add(Restrictions.eq("objectType", objectType));

			if (StringUtils.isNotEmpty(objectId))
				c.add(Restrictions.eq("objectId", objectId));

			if (!isPlaformAdmin)
				c.add(Restrictions.eq("partitionId", partitionId));

			//Add in status restriction
			c.add(Restrictions.eq("status", "scheduled"));

			//Add in is hidden restriction
			c.add(Restrictions.eq("isHidden","FALSE"));
			
			// Sorting by displayName orders by the user's first name, then last name.
			for (String sortProperty : sortCriteria.keySet()) {
				Boolean sortPropertyOrder = sortCriteria
						.get(sortProperty);

				if (sortProperty.equalsIgnoreCase("displayName")) {
					if (sortPropertyOrder.equals(true)) {
						c.addOrder(Order.asc("user.firstName").ignoreCase());
						c.addOrder(Order.asc("user.lastName").ignoreCase());

					} else {
						c.addOrder(Order.desc("user.firstName").ignoreCase());
						c.addOrder(Order.desc("user.lastName").ignoreCase());
					}
				} else {

					if (sortPropertyOrder.equals(true)) {
						// Any key other than displayName is used directly as a property path, so
						// it must name a mapped Task property.
						c.addOrder(Order.asc(sortProperty).ignoreCase());
					} else {
						c.addOrder(Order.desc(sortProperty).ignoreCase());
					}

				}
			}
			// Sorting by taskId last breaks ties, so the same row does not drift between pages
			// when earlier sort values are equal.
			c.addOrder(Order.asc("taskId"));
			// startIndex is the zero-based first row and numResults is the page size; for example,
			// 20 and 10 return rows 21 to 30.
			return (List<Task>)getHibernateTemplate().findByCriteria(c, startIndex,numResults);
		} catch (DataAccessException dae) {
			LOG.error("Error getting all Tasks page :", dae);
			// Data access errors are logged, then rethrown wrapped in the scheduler's runtime
			// exception, so callers see a single exception type.
			throw new SchedulerRunTimeException("Error getting all Tasks page",
					dae);
		}

	}
		
	/**
	 * Counts tasks of every status and hidden flag. DataAccessUtils.intResult expects exactly one
	 * row from the count query.
	 */
	public int getAllTaskCount(long partitionId) {
		boolean isPlaformAdmin = (partitionId == Role.PLATFORM_ADMINISTRATOR_PARTITION_ID) ? true : false;
		
		if(isPlaformAdmin) {
			return DataAccessUtils.intResult((List<?>) getHibernateTemplate().find("select count(*) from Task t ",new Object[] {}));
		} else {
			return DataAccessUtils.intResult((List<?>) getHibernateTemplate().find("select count(*) from Task t where t.partitionId = ?0",new Object[] {partitionId}));
		}
	}

	public int getTaskCount(String product, String objectType,
			String objectId, long partitionId) {
		// If any one of the three identifiers is empty, the result falls back to the
		// partition-wide count, which ignores status. Only when all three are given are just the
		// scheduled tasks counted.
		if(StringUtils.isEmpty(objectId) || StringUtils.isEmpty(objectType) || StringUtils.isEmpty(product)) {
			return getAllTaskCount(partitionId);
		}
		else {
			if (partitionId == Role.PLATFORM_ADMINISTRATOR_PARTITION_ID) {
				return DataAccessUtils.intResult((List<?>) getHibernateTemplate().find("select count(*) from Task t where t.productId = ?0 and t.objectType = ?1 and t.objectId = ?2 and t.status = ?3 ",new Object[] {product, objectType, objectId, "scheduled"}));
			}
			return DataAccessUtils.intResult((List<?>) getHibernateTemplate().find("select count(*) from Task t where t.partitionId = ?0 and t.productId = ?1 and t.objectType = ?2 and t.objectId = ?3 and t.status = ?4 ",new Object[] {partitionId, product, objectType, objectId, "scheduled"}));
		}
	}	

	public int getTaskCount(String[] tags, String filterQueryOtherCriteria, String product,  String objectType, String objectId, long partitionId){
		LOG.info("enter getTaskCount with filter and objects");
		
		// A null tags array combined with a null or empty filter goes to the unfiltered partition
		// count.
		if(tags==null && StringUtils.isEmpty(filterQueryOtherCriteria))
		{
			LOG.info("enter the filter criteria empty");
			return getAllTaskCount(partitionId);
		}
		else {
			LOG.info("enter the else loop");
			DetachedCriteria c = DetachedCriteria.forClass(Task.class, "task");
			if (partitionId != Role.PLATFORM_ADMINISTRATOR_PARTITION_ID)
				c.add(Restrictions.eq("task." + "partitionId", partitionId));

			//Add in product id restriction
			if (StringUtils.isNotEmpty(product)) {
				LOG.info("enter the productid");
				c.add(Restrictions.eq("productId", product));
			}
			//Add in object type restriction
			if (StringUtils.isNotEmpty(objectType)) {
				LOG.info("enter the objecttype");
				c.add(Restrictions.eq("objectType", objectType));
			}
			//Add in object id restriction
			if (StringUtils.isNotEmpty(objectId)) {
				LOG.info("enter the objectid");
				c.add(Restrictions.eq("objectId", objectId));
			}
			
			//Add in the tag restriction
			if(tags!=null){
				LOG.info("enter tags");
				c.add(Restrictions.in("task.tag",tags));
			}
			//Add in the filter query other criteria restriction
			if(filterQueryOtherCriteria!=null){
				LOG.info("enter filterquerycriteria");
				// sqlRestriction inserts the caller's text into the WHERE clause as raw SQL, so it
				// must use column names rather than property names.
				c.add(Restrictions.sqlRestriction(filterQueryOtherCriteria));
			}
			
			// The count is the size of the fully loaded result list, so every matching task is
			// read into memory.
			return getHibernateTemplate().findByCriteria(c).size();
		}
	}

	@SuppressWarnings("unchecked")
	public List<Task> getTasks(String[] tags, String filterQueryOtherCriteria, String product,String objectType, String objectId, long partitionId){
		LOG.info("enter the getTasks");
		DetachedCriteria c = DetachedCriteria.forClass(Task.class, "task");
		if (partitionId != Role.PLATFORM_ADMINISTRATOR_PARTITION_ID)
		{
			LOG.info("enter the partition");
			c.add(Restrictions.eq("task." + "partitionId", partitionId));
		}
		//Add in the tag restriction
		if(tags!=null){
			LOG.info("enter the tags");
			c.add(Restrictions.in("task.tag",tags));
		}
		//Add in product id restriction
		if (StringUtils.isNotEmpty(product)) {
			LOG.info("enter the product");
			c.add(Restrictions.eq("productId", product));
		}

		//Add in object type restriction
		if (StringUtils.isNotEmpty(objectType)) {
			LOG.info("enter the objecttype");
			c.add(Restrictions.eq("objectType", objectType));
		}

		//Add in object id restriction
		if (StringUtils.isNotEmpty(objectId)) {
			LOG.info("enter the objectid");
			c.add(Restrictions.eq("objectId", objectId));
		}
		//Add in the tag restriction
		if(tags!=null){
			LOG.info("enter the tags");
			c.add(Restrictions.in("task.tag",tags));
		}
		//Add in the filter query other criteria restriction
		if(filterQueryOtherCriteria!=null){
			LOG.info("enter the filterquery");
			c.add(Restrictions.sqlRestriction(filterQueryOtherCriteria));
		}
		
		return (List<Task>)getHibernateTemplate().findByCriteria(c);
		
	}
	
	public Task getTask(long id) {
		// get returns null when no row has this id; in that case no collection copying is
		// attempted.
		Task aTask = getHibernateTemplate().get(Task.class, new Long(id));
		if (aTask != null) {
			convertToHashSet(aTask);
		}
		return aTask;
	}
	
	public void enableTask(Task task) {
		LOG.info("Setting schedulestate flag in database to 1, to enable the schedule" + task);
		task.setModifiedTime(new Date());
		// 1 marks the schedule as enabled in the schedule state column; disableTask writes 0.
		task.setScheduleState(1l);
		getHibernateTemplate().update(task);
	}
	
	public void disableTask(Task task) {
		LOG.info("Setting schedulestate flag in database to 0, to disable the schedule" + task);
		task.setModifiedTime(new Date());
		task.setScheduleState(0l);
		getHibernateTemplate().update(task);
	}
	
	public void deleteTask(Task task) {
		getHibernateTemplate().delete(task);
	}
	
	public void deleteTasks(long[] ids) {
		String idsAsString = SchedulerUtil.getIdsAsString(ids);
		Task task = new Task();
		@SuppressWarnings("unchecked")
		List<Task> tasks = (List<Task>)getHibernateTemplate().findByValueBean("from Task t where t.taskId IN (" + idsAsString + ")", task);
		LOG.info("Deleting tasks with ids " + idsAsString);
		LOG.debug("Deleting tasks " + tasks);
		// The matching tasks are loaded first and then deleted as entities through the template,
		// not with a bulk delete statement.
		getHibernateTemplate().deleteAll(tasks);
		
	}

	public void deleteDependency(long id)
	{
		// Removes the rows in which the given task is the parent (DEPENDS_ON_TASK_ID). Tasks that
		// depended on it keep their own task rows.
		String sql = "delete from USCH_TASK_DEPENDANCY td where td.DEPENDS_ON_TASK_ID="+id;
		SQLQuery query = null;
		Session session = getSessionFactory().openSession();
		Transaction tx = null;
		try
		{
			tx = session.beginTransaction();
			query = session.createSQLQuery(sql);
			query.executeUpdate();
			tx.commit();
		}catch (Exception e)
		{
			// Errors are logged through the logger inherited from the DAO support base class, not
			// LOG. The transaction is rolled back and the method returns quietly, so callers get
			// no signal that it failed.
			logger.error("Error while deleting the dependency for the parent task "+ e);
			if (tx != null ) tx.rollback();
			return;
		}finally {
			if (session!=null && session.isOpen() )session.close();
		}
		
	}

	public void deleteExcludedTasks(long runExclusionId, long taskId) {
		Connection conn= null;
		PreparedStatement stmt= null;
		List<String> idsList = new ArrayList<String>();
		Session session= this.getSessionFactory().openSession();
		SessionImpl sessionImpl=(SessionImpl) session;

		try
		{
			// Borrows the new session's JDBC connection. No transaction is begun, so whether the
			// delete is committed depends on the connection's auto-commit setting.
			conn=	sessionImpl.connection();
			stmt =conn.prepareStatement(DELETE_TASKS_FOR_EXCLUSION);
			stmt.setLong(1,runExclusionId);
			stmt.setLong(2,taskId);
			stmt.executeUpdate();
		} catch (SQLException se) {
			logger.error("Error deleting tasks from DB in SQL JDBC" + se);
			return ;
		} catch (Exception e) {
			logger.error("Error deleting tasks from DB." +e);
			return ;
		} finally {
			// Resources are closed in reverse order of opening: the statement, then the
			// connection, then the session. Each close failure is logged separately, so one
			// failure does not stop the next close.
			if (stmt!=null)
			{
				try {
					stmt.close();
				} catch (SQLException e) {
					logger.error("SQLException : unable to close stmt");
				}
			}
			if (conn!=null)
			{
				try {
					conn.close();
				} catch (SQLException se) {
					logger.error("SQLException : unable to close connection");
				}

			}
			if (session!=null && session.isOpen() ){
				session.close();
			}
		}

	}

	@SuppressWarnings("unchecked")
	public List<Task> getTasks(long[] ids) {
		Task task = new Task();
		// Returns the tasks with the given ids whatever their status; ids with no matching row are
		// simply absent.
		return (List<Task>)getHibernateTemplate().findByValueBean("from Task t where t.taskId IN (" + SchedulerUtil.getIdsAsString(ids) + ")", task);
	}
	
	@SuppressWarnings("unchecked")
	public List<Task> getTasks(long partitionId, String productId, String objectType, String objectId) {
		Task task = new Task();
		task.setPartitionId(partitionId);
		task.setProductId(productId);
		task.setObjectId(objectId);
		task.setObjectType(objectType);
		task.setStatus("scheduled");
		// Requires an exact match on all four identifiers plus the scheduled status. A null
		// argument is bound as a null equality and matches nothing. Results are oldest first.
		return (List<Task>)getHibernateTemplate().findByValueBean("from Task t where t.status = :status and t.partitionId = :partitionId and t.productId = :productId and t.objectId = :objectId and t.objectType = :objectType  order by t.createdTime", task);
	}
	
	@SuppressWarnings("unchecked")
	public List<Task> getTasks(long partitionId, String productId, String objectType, String objectId, int maxResults) {
		DetachedCriteria c = DetachedCriteria.forClass(Task.class);
		
		c.add(Restrictions.eq("partitionId", partitionId));
		c.add(Restrictions.eq("productId", productId));
		c.add(Restrictions.eq("objectType", objectType));
		c.add(Restrictions.eq("objectId", objectId));
		c.add(Restrictions.eq("status", "scheduled"));
		// Unlike the four-argument overload, results here are newest first and limited to the
		// first maxResults rows.
		c.addOrder(Order.desc("createdTime"));
		
		return (List<Task>)getHibernateTemplate().findByCriteria(c, 0, maxResults);
	}
		
	public List<String> getChildTaskIds(long dependsOnTaskId)
	{
		// Selects the tasks that depend on the given task, meaning its children in the dependency
		// table.
		String sql = "select DISTINCT(TASK_ID) from USCH_TASK_DEPENDANCY td where td.DEPENDS_ON_TASK_ID="+dependsOnTaskId;
		List<String> idsList = new ArrayList<String>();
		List distinctTaskIds= null;
		SQLQuery query = null;
		Session session= getSessionFactory().openSession();
		Transaction tx = null;
		try
		{
			tx = session.beginTransaction();
			query = session.createSQLQuery(sql);
			distinctTaskIds = query.list();

			tx.commit();
			if(distinctTaskIds!=null && distinctTaskIds.size()>0)
			{
				for(int i=0; i<distinctTaskIds.size();i++)
				{
					// Concatenating with "" turns each id, in whatever numeric type the driver
					// returns, into its toString form, for example 42 becomes "42".
					idsList.add(distinctTaskIds.get(i)+"");
				}
			}
		}catch(Exception e)
		{
			logger.error("Error getting child tasks from DB." +e);
			if (tx != null ) tx.rollback();
			// On failure the transaction is rolled back and the list built so far is returned;
			// normally that list is empty, because conversion happens only after a successful
			// query.
			return idsList;
		} finally
		{
			if (session!=null && session.isOpen() )session.close();
		}

		return idsList;
	}

	/**
	 * Returns the driver's rows as Object arrays in the column order of SELECT_QRTZ_TRIGGERS_. The
	 * result is an empty list when no trigger matches, and null on any error, so callers must
	 * handle both.
	 */
	public List getQurtzTriggerDates(String jobName, String groupName){
		Session session=getSessionFactory().openSession();
		Transaction tx=null;
		try{
			tx= session.beginTransaction();
			SQLQuery query = session.createSQLQuery(SELECT_QRTZ_TRIGGERS_);
			query.setString(0, jobName);
			query.setString(1, groupName);
			List list = query.list();
			tx.commit();
			return list;
		}catch(Exception e){
			logger.error("Error getting triggers from Database " + e);
			if(tx !=null) tx.rollback();
			return null;
		}finally{
			if(session !=null && session.isOpen()) session.close();
		}
		
	}
	
	public boolean isDB2() {
		SessionFactoryImpl factory = (SessionFactoryImpl) getSessionFactory(); 
		Dialect dialect = factory.getDialect();
		String name = dialect.getClass().getName();
		 // Matches case-insensitively on the dialect class name; for example, a class named
		 // DB2Dialect yields true.
		 return ( name.toLowerCase().indexOf("db2") >= 0);
	}
		       
	/**
	 * Builds lightweight Task objects holding only name, id and object type, in the newest-first
	 * order of GET_ALL_TASKS_FOR_SCHEDULER. On an error, the tasks read so far are returned after
	 * logging.
	 */
	public List<Task> getAllTasksForSchedulerSQL(long partitionId)
	{
		Connection conn=null;
		PreparedStatement stmt = null;
		List<Task> taskList=new ArrayList<Task>();
		Session session= this.getSessionFactory().openSession();
		SessionImpl sessionImpl=(SessionImpl) session;

		try
		{
			conn=	sessionImpl.connection();
			stmt =conn.prepareStatement(GET_ALL_TASKS_FOR_SCHEDULER);
			stmt.setLong(1,partitionId);
			ResultSet rs= stmt.executeQuery();
			while ( rs.next() )  {
				Task t = new Task();
				t.setName(rs.getString("NAME"));
				t.setTaskId(rs.getLong("TASKID"));
				t.setObjectType(rs.getString("OBJECTTYPE"));
				taskList.add(t);
			}		

		} catch (SQLException se) {
			logger.error("Error getting child tasks from DB in SQL JDBC" + se);
			 return taskList;
		} catch (Exception e) {
			logger.error("Error getting child tasks from DB." +e);
			return taskList;
		} finally {
			if (stmt!=null)
			{
				try {
					stmt.close();
				} catch (SQLException e) {
					logger.error("SQLException : unable to close stmt");
				}
			}
			if (conn!=null)
			{
				try {
					conn.close();
				} catch (SQLException se) {
					logger.error("SQLException : unable to close connection");
				}

			}
			if (session!=null && session.isOpen() ){
				session.close();
			}
		}
		return taskList;
	}


	// Replaces the task's trigger and dependency sets with plain HashSet copies.
	private void convertToHashSet(Task aTask)
	{
		// Afterwards, callers receive java.util.HashSet instances rather than the collection
		// objects Hibernate placed on the entity. A set that is null stays null.
		Set<TriggerEventMap> triggerSet= aTask.getTriggers();
		if(triggerSet!=null){
			HashSet<TriggerEventMap> newTriggerSet = new HashSet<TriggerEventMap>(triggerSet);
			aTask.setTriggers(newTriggerSet);
		}

		Set<String> dependsOn = aTask.getDependsOn();
		if(dependsOn!=null){
			HashSet<String> newDependsOn = new HashSet<String>(dependsOn);
			
			aTask.setDependsOn(newDependsOn);
		}
	}


}
