/*
 * Stores and queries TaskNotification rows through the Hibernate template inherited from
 * BaseDaoImpl. Each row's processing column moves through a small cycle. saveOrUpdate sets QUEUED
 * on a new row, getActiveTaskNotifications picks Active rows that are still QUEUED,
 * reserveForProcessing moves one row to IN_PROCESS only if it is still QUEUED, and markAsQueued
 * sets it back to QUEUED. The paged listing and the count both filter by user, and optionally by
 * task. The read methods that catch DataAccessException log it and rethrow it as
 * DbAccessException.
 */
package com.galrotor.suite.scheduler.db.dao;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.notification.dao.EmailAlertDao;
import com.galrotor.manager.utils.dao.hibernate.BaseDaoImpl;
import com.galrotor.suite.scheduler.beans.TaskNotification;
import com.galrotor.suite.scheduler.util.SchedulerUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.hibernate5.HibernateTemplate;

public class TaskNotificationDaoImpl extends
		BaseDaoImpl<TaskNotification, Long> implements TaskNotificationDao {

	private Logger logger = Logger.getLogger(TaskNotificationDaoImpl.class);

	@Override
	protected Class<? extends TaskNotification> getEntityClass() {
		return TaskNotification.class;
	}
	
	@Override
	public boolean reserveForProcessing(TaskNotification taskNotification)
	throws DbAccessException {
	    if (logger.isInfoEnabled()) {
	        logger.info("Attempting to reserve Task Notification: [" + taskNotification.getId() + "] for processing");
	    }
        
        // The extra condition processing = QUEUED turns the update into a compare-and-set. If two
        // workers race for the same row, only the first update matches, and the second gets a
        // count of 0.
        int count = this.getHibernateTemplate()
                .bulkUpdate("update TaskNotification taskNotification set processing = ?0  "
                        + "where taskNotification.userId = ?1 and taskNotification.id = ?2 and taskNotification.processing = ?3"
                        , new Object[] { EmailAlertDao.Status.IN_PROCESS.name(), taskNotification.getUserId(), taskNotification.getId(), EmailAlertDao.Status.QUEUED.name()});
        
        if (logger.isInfoEnabled()) {
            logger.info("Reserve " + count + " record(s) for processing");
        }
        
        // Zero means no QUEUED row matched this user and id pair; the caller must not process it.
        return count == 1;
	}
	
    @Override
    public void markAsQueued(TaskNotification taskNotification)
    throws DbAccessException {
        if (logger.isInfoEnabled()) {
            logger.info("Attempting to reserve Task Notification: [" + taskNotification.getId() + "] for processing");
        }
        
        // Unlike reserveForProcessing, this has no condition on the current processing value, so
        // it re-queues the row whatever state it is in. Both userId and id must match, or no row
        // changes.
        this.getHibernateTemplate()
                .bulkUpdate("update TaskNotification taskNotification set processing = ?0 "
                           + "where taskNotification.userId = ?1 and taskNotification.id = ?2"
                        , new Object[] { EmailAlertDao.Status.QUEUED.name(), taskNotification.getUserId(), taskNotification.getId()});
                
        if (logger.isInfoEnabled()) {
            logger.info("Marked " + taskNotification.getId() + " record as queued");
        }
    }

	@Override
	public List<TaskNotification> getAllTaskNotifications() throws DbAccessException {
		if (logger.isDebugEnabled()) {
			logger.debug("Getting All TaskNotifications");
		}

		try {
			HibernateTemplate template = getHibernateTemplate();
			return (List<TaskNotification>) template.loadAll(getEntityClass());

		} catch (DataAccessException dae) {
			logger.error("Error :",dae);
			throw DbAccessException.sql("getAllTaskNotifications", dae);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<TaskNotification> getActiveTaskNotifications() throws DbAccessException {
		if (logger.isDebugEnabled()) {
			logger.debug("Getting All Active TaskNotification");
		}

		try {
			// Uses the session bound to the current context, so a session or transaction context
			// must already be open when this is called.
			Session currentSession = getHibernateTemplate().getSessionFactory().getCurrentSession();		
			Criteria criteria = currentSession.createCriteria(TaskNotification.class);
			// Both restrictions must hold. Rows reserved by reserveForProcessing drop out of this
			// list until markAsQueued sets them back to QUEUED.
			criteria.add(Restrictions.eq("status", "Active"));
            criteria.add(Restrictions.eq("processing", EmailAlertDao.Status.QUEUED.name()));
			
			return criteria.list();

		} catch (DataAccessException dae) {
			logger.error("Error :",dae);
			throw DbAccessException.sql("getActiveTaskNotifications", dae);
		}
	}
	

	@SuppressWarnings("unchecked")
	@Override
	public List<TaskNotification> getAllTaskNotifications(long taskId, long userId, int start, int count, Map<String, Boolean> sortCriteria) 
	throws DbAccessException{
		if (logger.isDebugEnabled()) {
			logger.debug("Getting All getAllTaskNotifications for task "+taskId + " and userId "+userId);
		}

		try {
			DetachedCriteria criteria = org.hibernate.criterion.DetachedCriteria.forClass(TaskNotification.class);
			
			// A taskId of 0 means no task filter, so all of the user's notifications are returned.
			// The userId filter is applied in every case.
			if(taskId != 0) {
				criteria.add(Restrictions.eq("taskId", taskId));
			}
			
			criteria.add(Restrictions.eq("userId", userId));

		      // Orders are added in the map's iteration order, so the first key is the primary
		      // sort only if the map keeps insertion order. TRUE gives ascending, any other value
		      // descending, and a null value throws NullPointerException. All comparisons ignore
		      // case.
		      for(String sortProperty :sortCriteria.keySet())
		      {
		         Boolean sortPropertyOrder = sortCriteria.get(sortProperty);
		         if(sortPropertyOrder.equals(Boolean.TRUE))
		        	 criteria.addOrder(Order.asc(sortProperty).ignoreCase());
		         else
		        	 criteria.addOrder(Order.desc(sortProperty).ignoreCase());     
		      }
		      
		      // Ascending id is the last tie-breaker, so rows whose sort keys tie keep the same
		      // order from call to call and page boundaries stay stable.
		      criteria.addOrder(Order.asc("id"));
			
			// start is the zero-based first row and count the maximum number of rows. For example,
			// start 20 and count 10 return the 21st to 30th rows of the sorted result.
			return (List<TaskNotification>) getHibernateTemplate().findByCriteria
			(criteria, start, count);

		} catch (DataAccessException dae) {
			logger.error("Error :",dae);
			throw DbAccessException.sql("getAllTaskNotifications", dae);
		}
	}

	@Override
	public void deleteTaskNotifications(long[] taskNotificationIds) throws DbAccessException{
		// The ids are joined into the text of an IN list. The matching entities are loaded and
		// then deleted through deleteAll rather than by a bulk HQL delete. Ids that match no row
		// are simply absent from the list.
		String idsAsString = SchedulerUtil.getIdsAsString(taskNotificationIds);
		TaskNotification taskNotification = new TaskNotification();
		@SuppressWarnings("unchecked")
		List<TaskNotification> taskNotifications= (List<TaskNotification>) getHibernateTemplate().findByValueBean
			("from TaskNotification tn where tn.id IN (" + idsAsString + ")", taskNotification);
		logger.info("Deleting TaskNotification with ids "+idsAsString);
		getHibernateTemplate().deleteAll(taskNotifications);
	}
	
	@Override
	public void saveOrUpdate(TaskNotification taskNotification) {
		if (logger.isDebugEnabled()) {
			logger.debug("Trying to save or update TaskNotification in saveOrUpdate(taskNotification)");
		}
		
		TaskNotification taskNotificationToUpdate = new TaskNotification();
	    // An id of 0 marks a new notification. Stamping the created date and QUEUED state before
	    // saving is what lets getActiveTaskNotifications pick it up.
	    if(taskNotification.getId() == 0) {
	    	if (logger.isDebugEnabled()) {
				logger.debug("Trying to save a new Task Notification with for task "+taskNotification.getTaskId());
			}
	    	taskNotification.setCreatedDate(new Date());
            taskNotification.setProcessing(EmailAlertDao.Status.QUEUED.name());
	    	getHibernateTemplate().save(taskNotification);
	    }
	    else {
	    	if (logger.isDebugEnabled()) {
				logger.debug("Trying to update Task Notification with id "+taskNotification.getId()+" for task Id "+
						taskNotification.getTaskId()+" and condition "+taskNotification.getCondition());
			}
	    	// The update path refreshes a fresh object with this id from the stored row, then
	    	// copies only title, hours, status, condition, delivery and last-modified date onto
	    	// it. userId, taskId, createdDate and processing keep their stored values.
	    	taskNotificationToUpdate.setId(taskNotification.getId());
	    	getHibernateTemplate().refresh(taskNotificationToUpdate);
	    	taskNotificationToUpdate.setTitle(taskNotification.getTitle());
	    	taskNotificationToUpdate.setNoOfHours(taskNotification.getNoOfHours());
	    	taskNotificationToUpdate.setStatus(taskNotification.getStatus());
	    	taskNotificationToUpdate.setCondition(taskNotification.getCondition());
	    	taskNotificationToUpdate.setDelivery(taskNotification.getDelivery());
	    	taskNotificationToUpdate.setLastModifiedDate(taskNotification.getLastModifiedDate());

	    	getHibernateTemplate().update(taskNotificationToUpdate);
	    }
	}

	@SuppressWarnings("unchecked")
	@Override
	public int getTaskNotificationsCount(long taskId, long userId)  throws DbAccessException{
		// A positive taskId limits the count to that task, while zero or a negative id counts all
		// of the user's rows. intResult expects the single row that count(*) returns.
		if(taskId > 0)
			return DataAccessUtils.intResult(getHibernateTemplate().find("select count(*) from TaskNotification tn" +
					" where tn.userId = ?0 and tn.taskId = ?1",
					new Object[] {userId,taskId}));
		else 
			return DataAccessUtils.intResult(getHibernateTemplate().find("select count(*) from TaskNotification tn" +
					" where tn.userId = ?0",
					new Object[] {userId}));
	}
}
