/*
 * Stores, updates, searches, counts and deletes scheduler Run records through Spring's
 * HibernateTemplate, joining each Run to its Task for partition, product, object and visibility
 * filters. Callers create a run with addNewRun, then push state changes through updateRun, which
 * stops accepting changes once a run is completed with a known status. Listing and counting
 * methods build HQL or Criteria queries, and any partition other than the platform administrator
 * partition is limited to its own tasks. Paged grid views are expected to pair getRunCount with
 * the getRuns overload that takes the same filters.
 */
package com.galrotor.suite.scheduler.db.dao;

import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.suite.scheduler.beans.Run;
import com.galrotor.suite.scheduler.beans.Task;
import com.galrotor.suite.scheduler.exceptions.SchedulerRunTimeException;
import com.galrotor.suite.scheduler.util.SchedulerUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

/**
 * Data access for Run entities; the inherited Spring logger handles debug and error output, while
 * LOG is a separate log4j logger used for info messages about completed runs and deletions.
 */
public class RunDao extends HibernateDaoSupport{

	private static Logger LOG = Logger.getLogger(RunDao.class.getName());	

	/**
	 * Create new run.
	 * @return the id of the saved run
	 */
	public long addNewRun(Run run){	
		if(logger.isDebugEnabled())
			logger.debug("Adding new Run: " + run);		
		// Both timestamps come from separate clock reads, so lastUpdate and startDate may differ
		// by a few milliseconds.
		run.setLastUpdate(Calendar.getInstance().getTime());
		run.setStartDate(Calendar.getInstance().getTime());
		// The generated identifier is written back onto the bean so that the caller's object
		// carries its database id after the save.
		long id = (Long) getHibernateTemplate().save(run);		
		run.setRunId(id);
		return id;
	}	

	/**
	 * Update a Run.
	 * @param run
	 * @return the updated run, or null if it was already marked complete
	 */
	public Run updateRun(Run run){

		if(logger.isDebugEnabled())
			logger.debug("Updating Run: " + run);

		// A fresh Run holding only the id is refreshed from the database, so the checks below
		// compare against the stored row rather than the caller's copy.
		Run storedRun = new Run();

		storedRun.setRunId(run.getRunId());
		getHibernateTemplate().refresh(storedRun);
				
		// Check whether the update is already done
		if("completed".equalsIgnoreCase(storedRun.getTaskState()) && 
			!storedRun.getStatus().equalsIgnoreCase("unknown")){
			
			LOG.info("Run already marked Complete " + run);
			storedRun = null;
		}else{
		
			// statusChangedDate moves only on a real state transition, for example stored running
			// to incoming completed; an update that keeps the state as running leaves it
			// unchanged.
			if(!storedRun.getTaskState().equals(run.getTaskState()) )
				storedRun.setStatusChangedDate(new Date());
		
			// Only the state, status, detail and lastUpdate are copied from the caller; all other
			// stored fields keep their database values.
			storedRun.setTaskState(run.getTaskState());

			storedRun.setStatus(run.getStatus());
			storedRun.setStatusDetail(run.getStatusDetail());			
			storedRun.setLastUpdate(Calendar.getInstance().getTime());

			getHibernateTemplate().update(storedRun);
		}
		
		return storedRun;
	}
	
	/**
	 * Query by example on taskState; the other properties of the bean are set by this method only
	 * through the Run constructor.
	 */
	public List getRuns(String state){
	
		Run run = new Run();	
		run.setTaskState(state);
	
		return getHibernateTemplate().findByExample(run);
	}

	public List getAllRuns(long partitionId) {
		// The platform administrator partition sees runs of every partition; any other partition
		// is restricted to runs whose task belongs to it.
		if(partitionId==Role.PLATFORM_ADMINISTRATOR_PARTITION_ID)
			return getAllRuns();
		Run run = new Run();
		Task task=new Task();
		task.setPartitionId(partitionId);
		run.setTask(task);
		return getHibernateTemplate().findByValueBean("from Run r where r.task.partitionId = :partitionId order by r.startDate desc", run );
	}

	public List getAllRuns() {
		Run run = new Run();	
		return getHibernateTemplate().findByValueBean("from Run r order by r.startDate desc", run );
	}

	public List getRunsForGroup(String groupId, String state, String productId, String objectType){
		// Because the HQL names two entities and has no select clause, each element of the
		// returned list is an array of a Run and a Task, ordered oldest start first.
		return getHibernateTemplate().findByNamedParam("from Run r,Task t where r.taskState = :taskState and r.task.productId = :productId and r.task.objectType = :objectType and r.task.taskId =t.taskId and t.groupId = :groupId order by r.startDate ",
				new String[] {"taskState", "productId", "objectType", "groupId"},
				new Object[] {state, productId, objectType, groupId});		
	}
	
	public List getRunsForGroupByStatus(String groupId, String status, String productId, String objectType) {
		// Same join and result shape as getRunsForGroup, but matches on the run's status instead
		// of its taskState.
		return getHibernateTemplate().findByNamedParam("from Run r,Task t where r.status = :status and r.task.productId = :productId and r.task.objectType = :objectType and r.task.taskId =t.taskId and t.groupId = :groupId order by r.startDate ",
				new String[] {"status", "productId", "objectType", "groupId"},
				new Object[] {status, productId, objectType, groupId});		
	}

	public int getAllRunCount(long partitionId) {
		
		// Runs whose task has isHidden stored as the string FALSE are counted; runs of hidden
		// tasks are excluded.
		if(partitionId == Role.PLATFORM_ADMINISTRATOR_PARTITION_ID)
			return DataAccessUtils.intResult(getHibernateTemplate().find("select count(*) from Run r where r.task.isHidden= ?0", new Object[] {"FALSE"}));
		return DataAccessUtils.intResult(getHibernateTemplate().find("select count(*) from Run r where  r.task.partitionId= ?0 and r.task.isHidden= ?1", new Object[] {partitionId, "FALSE" }));	
	}
	/**
	 * Gets count of all the Runs with search string and grid filters.
	 * @param product
	 * @param objectType
	 * @param objectId
	 * @param partitionId 
	 * @param searchString
	 * @return
	 */
	public int getRunCount(String product, String objectType, String objectId,long partitionId, String searchString) {
		// Without a search string the exact-match count is used only when product, objectType and
		// objectId are all present; if any one is empty, for example product set but objectType
		// empty, the count falls back to getAllRunCount for the partition.
		if (StringUtils.isEmpty(searchString))
		{
			if(!StringUtils.isEmpty(objectId)&&!StringUtils.isEmpty(objectType)&&!StringUtils.isEmpty(product)) {
				if(partitionId == Role.PLATFORM_ADMINISTRATOR_PARTITION_ID)
					return DataAccessUtils.intResult(getHibernateTemplate().find("select count(*) from Run r where r.task.productId = ?0 and r.task.objectType = ?1 and r.task.objectId = ?2 and r.task.isHidden = ?3 ", new Object[] {product, objectType, objectId, "FALSE"}));
				return DataAccessUtils.intResult(getHibernateTemplate().find("select count(*) from Run r where r.task.partitionId = ?0 and r.task.productId = ?1 and r.task.objectType = ?2 and r.task.objectId = ?3 and r.task.isHidden = ?4 ", 
						new Object[] { partitionId,product, objectType, objectId, "FALSE"}));
			}
			return getAllRunCount(partitionId);
		}
		if (logger.isDebugEnabled())
			logger.debug("Getting count of Runs with searchString..");
		try {
			// The alias lets restrictions reach Task properties as task.name, task.productId and
			// so on.
			DetachedCriteria c = DetachedCriteria.forClass(Run.class);
			c.createAlias("task", "task");
			if (StringUtils.isNotEmpty(searchString)) {
				// The search term matches case-insensitively anywhere in any of seven task or run
				// text fields, so a term such as "fail" matches a status detail containing
				// "Failed".
				c.add(Restrictions
						.disjunction()
						.add(Restrictions.ilike("task.name", searchString,
								MatchMode.ANYWHERE))
						.add(Restrictions.ilike("task.description",
								searchString, MatchMode.ANYWHERE))
						.add(
								Restrictions.ilike("task.objectType",
										searchString, MatchMode.ANYWHERE))
						.add(
								Restrictions.ilike("task.objectName",
										searchString, MatchMode.ANYWHERE))
						.add(
								Restrictions.ilike("taskState", searchString,
										MatchMode.ANYWHERE))
						.add(
								Restrictions.ilike("status", searchString,
										MatchMode.ANYWHERE))
						.add(
								Restrictions.ilike("statusDetail", searchString,
										MatchMode.ANYWHERE)));
			}
			if(StringUtils.isNotEmpty(product))
				c.add(Restrictions.eq("task.productId", product));
			if(StringUtils.isNotEmpty(objectType))
				c.add(Restrictions.eq("task.objectType", objectType));
			if(StringUtils.isNotEmpty(objectId))
				c.add(Restrictions.eq("task.objectId", objectId));
			if (partitionId != Role.PLATFORM_ADMINISTRATOR_PARTITION_ID)
				c.add(Restrictions.eq("task.partitionId", partitionId));
			c.add(Restrictions.eq("task.isHidden", "FALSE"));
			c.setResultTransformer(Criteria.ROOT_ENTITY);
			// The count is the size of the fully loaded result list rather than a SQL count.
			return getHibernateTemplate().findByCriteria(c).size();

		} catch (DataAccessException dae) {
			logger.error("Error getting Task Runs  :", dae);
			throw new SchedulerRunTimeException("Error getting Task Runs", dae);
		}
	}

	public int getRunCount(String filterQuery, long partitionId, int startIndex, int occurrenceCount,Date startDate,Date endDate, String product,String objectType, String objectId) {
		
		// With no filter, no occurrence count and no dates, this delegates to getAllRunCount;
		// otherwise the criteria below are used.
		if(StringUtils.isEmpty(filterQuery) && occurrenceCount == 0 && startDate == null && endDate == null)
			return getAllRunCount(partitionId);
		
		DetachedCriteria c = DetachedCriteria.forClass(Run.class);
		c.createAlias("task", "task");
		if(partitionId!=Role.PLATFORM_ADMINISTRATOR_PARTITION_ID)
			c.add(Restrictions.eq("task.partitionId", partitionId));	
		// The date range applies only when both ends are given; here both bounds on lastUpdate are
		// inclusive.
		if(startDate!=null && endDate !=null){
			c.add(Restrictions.ge("lastUpdate", startDate));
			c.add(Restrictions.le("lastUpdate", endDate));
		}
		
		if(StringUtils.isNotEmpty(product))
			c.add(Restrictions.eq("task.productId", product));
		
		if(StringUtils.isNotEmpty(objectType))
			c.add(Restrictions.eq("task.objectType", objectType));
		
		if(StringUtils.isNotEmpty(objectId))
			c.add(Restrictions.eq("task.objectId", objectId));
		
	    if (filterQuery != null) {
			// filterQuery is a raw SQL fragment appended to the WHERE clause, so it must be
			// written against database column names rather than entity properties.
			c.add(Restrictions.sqlRestriction(filterQuery));
		}	
		
		c.addOrder(Order.desc("lastUpdate").ignoreCase());
		// Rows are loaded and counted in memory; startIndex and occurrenceCount only take part in
		// the shortcut above.
		return getHibernateTemplate().findByCriteria(c).size();	
	}

	@SuppressWarnings("unchecked")
	public List<Run> getRuns(String filterQuery, long partitionId, int startIndex, int numResults, Date startDate,Date endDate, String product,String objectType, String objectId) {
		
		DetachedCriteria c = DetachedCriteria.forClass(Run.class);
		c.createAlias("task", "task");
		if(partitionId!=Role.PLATFORM_ADMINISTRATOR_PARTITION_ID)
			c.add(Restrictions.eq("task.partitionId", partitionId));		
		
		// Here the end date is exclusive: runs updated exactly at endDate are left out of this
		// list.
		if(startDate!=null && endDate !=null){
			c.add(Restrictions.ge("lastUpdate", startDate));
			c.add(Restrictions.lt("lastUpdate", endDate));
		}
		
		if(StringUtils.isNotEmpty(product))
			c.add(Restrictions.eq("task.productId", product));
		
		if(StringUtils.isNotEmpty(objectType))
			c.add(Restrictions.eq("task.objectType", objectType));
		
		if(StringUtils.isNotEmpty(objectId))
			c.add(Restrictions.eq("task.objectId", objectId));
		
	    if (filterQuery != null) {
			c.add(Restrictions.sqlRestriction(filterQuery));
		}		
		
		c.addOrder(Order.desc("lastUpdate").ignoreCase());
		// startIndex is the first row and numResults the maximum rows, passed to Hibernate as
		// paging limits.
		return (List<Run>) getHibernateTemplate().findByCriteria(c, startIndex, numResults);		
	}
	
	/**
	 * @param startIndex
	 * @param numResults
	 * @param sortCriteria
	 * @param product
	 * @param objectType
	 * @param objectId
	 * @param partitionId
	 * @param searchString
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<Run> getRuns(int startIndex, int numResults,
			Map<String, Boolean> sortCriteria, String product, String objectType, String objectId, long partitionId, String searchString) {
		if (logger.isDebugEnabled())
			logger.debug("Getting all Runs page, firstResult=" + startIndex
					+ " numResults=" + numResults);
		try {
			DetachedCriteria c = DetachedCriteria.forClass(Run.class);
			c.createAlias("task", "task");
			if (StringUtils.isNotEmpty(searchString)) {
				c.add(Restrictions
						.disjunction()
						.add(Restrictions.ilike("task.name", searchString,
								MatchMode.ANYWHERE))
						.add(Restrictions.ilike("task.description",
								searchString, MatchMode.ANYWHERE))
						.add(
								Restrictions.ilike("task.objectType",
										searchString, MatchMode.ANYWHERE))
						.add(
								Restrictions.ilike("task.objectName",
										searchString, MatchMode.ANYWHERE))
						.add(
								Restrictions.ilike("taskState", searchString,
										MatchMode.ANYWHERE))
						.add(
								Restrictions.ilike("status", searchString,
										MatchMode.ANYWHERE))
						.add(
								Restrictions.ilike("statusDetail", searchString,
		MatchMode.ANYWHERE)));
			}
			if(StringUtils.isNotEmpty(product))
				c.add(Restrictions.eq("task.productId", product));
			if(StringUtils.isNotEmpty(objectType))
				c.add(Restrictions.eq("task.objectType", objectType));
			if(StringUtils.isNotEmpty(objectId))
				c.add(Restrictions.eq("task.objectId", objectId));			
			if(partitionId!=Role.PLATFORM_ADMINISTRATOR_PARTITION_ID)
				c.add(Restrictions.eq("task.partitionId", partitionId));
			c.add(Restrictions.eq("task.isHidden", "FALSE"));
			// Sort keys are Criteria property paths such as lastUpdate or task.name, and the map's
			// iteration order sets their priority, so an ordered map is needed for a defined
			// multi-column sort; TRUE means ascending and FALSE descending.
			for (String sortProperty : sortCriteria.keySet()) {
				Boolean sortPropertyOrder = sortCriteria.get(sortProperty);
				if (sortPropertyOrder.equals(Boolean.TRUE))
				{
					c.addOrder(Order.asc(sortProperty).ignoreCase());
				} 
				else 
				{
					c.addOrder(Order.desc(sortProperty).ignoreCase());
				}
			}
			// runId is always the last sort key, giving a stable order between pages when the
			// earlier keys tie.
			c.addOrder(Order.asc("runId"));
			// DISTINCT_ROOT_ENTITY removes duplicate Run instances in memory after the page has
			// been fetched.
			c.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
			return (List<Run>) getHibernateTemplate().findByCriteria(c, startIndex, numResults);
		} catch (DataAccessException dae) {
			logger.error("Error getting Task Runs  :", dae);
			throw new SchedulerRunTimeException("Error getting Task Runs", dae);
		}
	}
	/**
	 * @param ids
	 */
	public void deleteRuns(long[] ids) {
		// The id list produced by SchedulerUtil is placed directly inside the IN clause of the
		// HQL.
		String idsAsString = SchedulerUtil.getIdsAsString(ids);		
		Run run = new Run();		
		List runs = getHibernateTemplate().findByValueBean("from Run r where r.id IN (" + idsAsString  + ")", run);
		LOG.info("Deleting Runs with ids " + idsAsString);
		LOG.debug("Deleting Runs " + run);
		// Runs are loaded first and then deleted as entities, so Hibernate's entity delete
		// handling applies to each one.
		getHibernateTemplate().deleteAll(runs);
		
	}
	/**
	 * @param ids
	 */
	@SuppressWarnings("unchecked")
	public void markAsCancelled(long[] ids){
		
		String idsAsString = SchedulerUtil.getIdsAsString(ids);		
		
		List<Run> runs = (List<Run>) getHibernateTemplate().findByValueBean("from Run r where r.id IN (" + idsAsString  + ")",  new Run());

		for (Run r : runs) {
			// Only running or queued runs change; runs in any other state, such as completed, are
			// left untouched.
			if(r.getTaskState().equals("running") || r.getTaskState().equals("queued")){
				
				r.setTaskState("canceled");
				r.setLastUpdate(Calendar.getInstance().getTime());
				r.setStatus("canceled");
				
				// The cancelling user's first and last name are recorded in the status detail, so
				// this needs an authenticated user on the current thread.
				AffiniumUser affiniumUser = BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser();
				r.setStatusDetail("Run was cancelled by "+affiniumUser.getUserFirstName()+" "+affiniumUser.getUserLastName());
				
				getHibernateTemplate().update(r);// update in DB
			}			
		}
	}

	@SuppressWarnings("unchecked")
	public List<Run> getRunsFor(long taskId, String taskState, String status) {
		DetachedCriteria c = DetachedCriteria.forClass(Run.class);
		
		// The association's id is addressed directly as task.taskId, so no alias is created here.
		c.add(Restrictions.eq("task.taskId", taskId));
		// A null or empty taskState or status leaves that field unfiltered, for example
		// getRunsFor(5, null, null) returns every run of task 5, newest lastUpdate first.
		if (!StringUtils.isEmpty(taskState)) {
			c.add(Restrictions.eq("taskState", taskState));
		}
		if (!StringUtils.isEmpty(status)) {
			c.add(Restrictions.eq("status", status));
		}
		
		c.addOrder(Order.desc("lastUpdate"));		

		return (List<Run>) getHibernateTemplate().findByCriteria(c);
	}

	public void updateRunStatusDetail(Run run) {
		// Loads the stored row by id and changes only statusDetail, unlike updateRun this applies
		// whatever the run's current state is.
		Run runToUpdate = new Run();
		runToUpdate.setRunId(run.getRunId());
		getHibernateTemplate().refresh(runToUpdate);
		
		runToUpdate.setStatusDetail(run.getStatusDetail());
		
		getHibernateTemplate().update(runToUpdate);
	}

	public Run getRunById(long id) {
		// Hibernate's get returns null when no Run with that id exists.
		return getHibernateTemplate().get(Run.class, new Long(id));
	}
	
	/**
	 * Get the Runs of the Task whose TaskState and Status are among 
	 * the provided values, latest first.
	 * 
	 * @param taskId
	 * @param taskStates
	 * @param runStatus
	 * @param afterDate only runs started after this date, if given
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<Run> getRunsForTask(Long taskId, String[] taskStates, String[] runStatus, Date afterDate) {
		DetachedCriteria c = DetachedCriteria.forClass(Run.class);
		
		c.add(Restrictions.eq("task.taskId", taskId));
		
		Disjunction taskDisJunction = Restrictions.disjunction();
		// Blank entries are skipped, so the states combine as OR, for example running or queued,
		// while the whole group is ANDed with the task id.
		for(String taskState : taskStates)	
			if (!StringUtils.isEmpty(taskState)) {
				taskDisJunction.add(Restrictions.eq("taskState", taskState));
			}
		c.add(taskDisJunction);
		
		// The status disjunction is added to the criteria before it is filled; it is held by
		// reference, so the statuses added in the loop still apply.
		if(runStatus != null && runStatus.length != 0){
			Disjunction runDisJunction = Restrictions.disjunction();
			c.add(runDisJunction);
			for(String runState : runStatus)
				if (!StringUtils.isEmpty(runState))
					runDisJunction.add(Restrictions.eq("status", runState));
		}
		
		if(afterDate != null){
			// The start-date bound is strict, so a run started exactly at afterDate is not
			// returned.
			c.add(Restrictions.gt("startDate", afterDate));
		}
		
		c.addOrder(Order.desc("lastUpdate"));		

		return (List<Run>) getHibernateTemplate().findByCriteria(c);
	}
}
