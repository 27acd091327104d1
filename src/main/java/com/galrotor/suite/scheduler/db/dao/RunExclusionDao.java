/*
 * Stores and reads run exclusions. Entity saves, updates, lookups, counts and pages go through the
 * Hibernate template. The table that maps tasks to exclusions is read and cleared with plain JDBC
 * on a connection borrowed from a newly opened session. When the partition id equals the platform
 * administrator's id, the count and page queries drop the partition filter. The JDBC methods log
 * SQL errors to the inherited logger and swallow them, so callers get a partial or empty list, or
 * nothing deleted, rather than an exception.
 */
package com.galrotor.suite.scheduler.db.dao;

import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.suite.scheduler.beans.RunExclusion;
import com.galrotor.suite.scheduler.exceptions.SchedulerRunTimeException;
import com.galrotor.suite.scheduler.util.SchedulerUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.internal.SessionImpl;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

public class RunExclusionDao extends HibernateDaoSupport {
  
  private static final String GET_RUNEXCLUSION_FOR_TASK = "SELECT RUNEXCLUSION_ID FROM USCH_TASK_RUNEXCLUSION tr WHERE tr.TASK_ID= ?";

  /**
   * Joins the mapping table to the exclusion table so that only tasks whose exclusion belongs to
   * the given partition are returned. DISTINCT collapses duplicate mapping rows. Parameters are
   * bound as exclusion id first, then partition id.
   */
  private static final String GET_TASKS_FOR_RUNEXCLUSION = "SELECT DISTINCT(TASK_ID) FROM USCH_TASK_RUNEXCLUSION tr, USCH_RUN_EXCLUSION re WHERE tr.RUNEXCLUSION_ID= re.RUNEXCLUSIONID and tr.RUNEXCLUSION_ID= ? and re.PARTITIONID= ?";

  /**
   * Removes every task mapping row for one exclusion. The exclusion row itself is left in place.
   */
  private static final String DELETE_EXCLUSION_TASK_MAPPING = "DELETE FROM USCH_TASK_RUNEXCLUSION tr WHERE tr.RUNEXCLUSION_ID= ?";

  private static Logger LOG = Logger.getLogger(RunExclusionDao.class
      .getName());



  /**
   * Both timestamps are set to the current time before saving. save returns the generated
   * identifier, which is cast to Long and written back so the caller's bean also carries the new
   * id.
   */
  public long addRunExclusion(RunExclusion runExclusion) {
    LOG.debug("Adding new Run Exclusion: " + runExclusion);
    //Save the run exclusion to DB and get the run exclusion id from returned value
    runExclusion.setCreatedTime(new Date());
    runExclusion.setModifiedTime(new Date());
    long id= (Long) getHibernateTemplate().save(runExclusion); 
    runExclusion.setRunExclusionId(id);
    return id;
  }


  /**
   * Only the modified time is refreshed here; the created time keeps whatever value the bean
   * already holds.
   */
  public void updateRunExclusion(RunExclusion runExclusion) {
    LOG.debug("Updating Run Exclusion: " + runExclusion);
    runExclusion.setModifiedTime(new Date());
    getHibernateTemplate().update(runExclusion);
  }

  /**
   * Opens its own session rather than using the template's, and casts it to SessionImpl to reach
   * its JDBC connection. Any failure is logged and swallowed, so callers cannot tell whether rows
   * were deleted.
   */
  public void deleteExclusionTaskMapping(long runExclusionId){
    Connection conn = null;
    PreparedStatement stmt = null;

    List<RunExclusion> runExclusions = new ArrayList<RunExclusion>();
    Session session = getSessionFactory().openSession();
    SessionImpl sessionImpl = (SessionImpl) session;
    try {
      conn = sessionImpl.connection();
      stmt = conn.prepareStatement(DELETE_EXCLUSION_TASK_MAPPING);
      stmt.setLong(1, runExclusionId);
      stmt.executeUpdate();
    } catch (SQLException se) {
      logger.error("Error deleting run exclusion from DB in SQL JDBC" + se);
    } catch (Exception e) {
      logger.error("Error deleting run exclusion from DB." + e);
    } finally {
      // Statement, connection and session are closed in that order, each guarded separately, so a
      // failure closing one does not stop the next from being closed.
      try {
        if (stmt != null) {
          stmt.close();
        }
      } catch (SQLException e) {
        logger.error("SQLException : unable to close stmt");
      }
      try {
        if (conn != null) {
          conn.close();
        }
      } catch (SQLException se) {
        logger.error("SQLException : unable to close connection");
      }
      if (session != null && session.isOpen()) {
        session.close();
      }
    }
  }

  /**
   * To retrieve the run exclusion from Db
   * 
   * @param exclusionId
   * @return runExclusion
   */
  public RunExclusion getRunExclusion(long exclusionId) {
    // Hibernate's get returns null when no row has this id, so callers must handle a null result.
    return getHibernateTemplate().get(RunExclusion.class, new Long(exclusionId));
  }

  /**
   * To retrieve the run exclusion from Db
   * 
   * @param runExclusionName
   * @return runExclusion
   */
  public List<RunExclusion> getRunExclusionByName(String runExclusionName) {

    DetachedCriteria c = DetachedCriteria.forClass(RunExclusion.class, "runExclusion");
    // like adds no wildcards itself, so a plain name matches exactly. A caller passing "night%"
    // gets every exclusion whose name starts with "night".
    c.add(Restrictions.like("runExclusion.runExclusionName", runExclusionName));
    return (List<RunExclusion>) getHibernateTemplate().findByCriteria(c);
  }

  /**
   * Returns every exclusion id mapped to the task. For example, a task with two mapping rows
   * yields two ids. On a SQL error the list holds only the ids read before the failure.
   */
  public List<Long> getRunExclusionForTaskSQL(long taskId) {
    Connection conn = null;
    PreparedStatement stmt = null;
    long runExclusionId = 0;
    List<Long> runExclusionIds = new ArrayList<Long>();
    Session session = getSessionFactory().openSession();
    SessionImpl sessionImpl = (SessionImpl) session;
    try {
      conn = sessionImpl.connection();
      stmt = conn.prepareStatement(GET_RUNEXCLUSION_FOR_TASK);
      stmt.setLong(1, taskId);
      ResultSet rs = stmt.executeQuery();
      // The result set is not closed directly; under JDBC, closing the statement in the finally
      // block also closes it.
      while (rs.next()) {
        runExclusionId = rs.getLong("RUNEXCLUSION_ID");
        runExclusionIds.add(runExclusionId);
      }
    } catch (SQLException se) {
      logger.error("Error getting runExclusions from DB for the task" + se);
    } catch (Exception e) {
      logger.error("Error getting runExclusions from DB for the task" + e);
    } finally {
      try {
        if (stmt != null) {
          stmt.close();
        }
      } catch (SQLException e) {
        logger.error("SQLException : unable to close stmt");
      }
      try {
        if (conn != null) {
          conn.close();
        }
      } catch (SQLException se) {
        logger.error("SQLException : unable to close connection");
      }
      if (session != null && session.isOpen()) {
        session.close();
      }
    }
    return runExclusionIds;
  }

  /**
   * Counts run exclusions, not tasks. intResult expects exactly one row from the count query and
   * converts that number to an int.
   */
  public int getTaskCount(long partitionId){
    // partition id -1 denotes the platform admin, who sees all partitions
    boolean isPlaformAdmin = partitionId == Role.PLATFORM_ADMINISTRATOR_PARTITION_ID;
    if (isPlaformAdmin) {
      return DataAccessUtils.intResult(getHibernateTemplate().find(
          "select count(*) from RunExclusion re "));
    }
    return DataAccessUtils
        .intResult(getHibernateTemplate().find(
            "select count(*) from RunExclusion re where re.partitionId = ?0",
            new Object[] { partitionId }));
  }

  /**
   * startIndex is the zero-based offset of the first row and numResults caps the page size. For
   * example, 20 and 10 return the 21st to 30th exclusions in id order.
   */
  public List<RunExclusion> getRunExclusions(int startIndex, int numResults, Map<String, Boolean> sortCriteria, long partitionId) {
    boolean isPlaformAdmin = partitionId == Role.PLATFORM_ADMINISTRATOR_PARTITION_ID;

    if (LOG.isDebugEnabled()) {
      LOG.debug("Getting all Run exclusions page, firstResult=" + startIndex
          + " numResults=" + numResults);
    }
    List<RunExclusion> runExclusions = null;
    try {

      DetachedCriteria c = DetachedCriteria.forClass(RunExclusion.class);

      if (!isPlaformAdmin) {
        c.add(Restrictions.eq("partitionId", partitionId));
      }

      // Ascending id order keeps pages stable between calls, so consecutive offsets neither repeat
      // nor skip rows.
      c.addOrder(Order.asc("runExclusionId"));

      runExclusions = (List<RunExclusion>) getHibernateTemplate().findByCriteria(c,startIndex,numResults);
    } catch (DataAccessException dae) {
      LOG.error("Error getting all Run exclusions page :", dae);
      // Unlike the JDBC methods, failures here are rethrown as SchedulerRunTimeException rather
      // than swallowed.
      throw new SchedulerRunTimeException("Error getting all Run exclusions page", dae);
    }
    return runExclusions;
  }

  /**
   * The ids are concatenated directly into the IN clause. The query has no named parameters, so
   * the empty bean binds nothing.
   */
  public List<RunExclusion> getRunExclusions(long[] runExclusionIds) {
    RunExclusion runExclusion = new RunExclusion();
    return (List<RunExclusion>) getHibernateTemplate()
        .findByValueBean(
            "from RunExclusion re where re.runExclusionId IN ("
                + SchedulerUtil.getIdsAsString(runExclusionIds) + ")",
            runExclusion);
  }

  /**
   * To enable a run exclusion in the database. The status is set to 1 and
   * the modified time is updated.
   * 
   * @param runExclusion
   */
  public void enableRunExclusion(RunExclusion runExclusion) {
    LOG.info("Setting status flag in database to 1, to enable the Run exclusion" + runExclusion);

    runExclusion.setModifiedTime(new Date());
    runExclusion.setStatus(1L);
    getHibernateTemplate().update(runExclusion);
  }

  /**
   * To disable a run exclusion in the database. The status is set to 0 and
   * the modified time is updated.
   * 
   * @param runExclusion
   */
  public void disableRunExclusion(RunExclusion runExclusion) {
    LOG.info("Setting status flag in database to 0, to disable the run exclusion" + runExclusion);
    runExclusion.setModifiedTime(new Date());
    runExclusion.setStatus(0L);
    getHibernateTemplate().update(runExclusion);
  }

  /**
   * The partition filter is always bound here, with no platform-administrator branch as in the
   * count and page queries.
   */
  public List<String> getTasksForRunExclusionSQL(long runExclusionId, long partitionId) {
    Connection conn = null;
    PreparedStatement stmt = null;
    List<String> taskIds = new ArrayList<String>();
    Session session = getSessionFactory().openSession();
    SessionImpl sessionImpl = (SessionImpl) session;
    try {
      conn = sessionImpl.connection();
      stmt = conn.prepareStatement(GET_TASKS_FOR_RUNEXCLUSION);
      stmt.setLong(1, runExclusionId);
      stmt.setLong(2, partitionId);
      ResultSet rs = stmt.executeQuery();
      while (rs.next()) {
        long taskId = rs.getLong("TASK_ID");
        // Each id is returned as its decimal string, so 42 becomes "42".
        taskIds.add("" + taskId);
      }
    } catch (SQLException se) {
      logger.error("Error getting tasks from DB for the runexclusionId in SQL JDBC" + se);
    } catch (Exception e) {
      logger.error("Error getting tasks from DB for the runexclusionId" + e);
    } finally {
      try {
        if (stmt != null) {
          stmt.close();
        }
      } catch (SQLException e) {
        logger.error("SQLException : unable to close stmt");
      }
      try {
        if (conn != null) {
          conn.close();
        }
      } catch (SQLException se) {
        logger.error("SQLException : unable to close connection");
      }
      if (session != null && session.isOpen()) {
        session.close();
      }
    }
    return taskIds;
  }

  public void deleteRunExclusion(RunExclusion runExclusion){
    LOG.info("Deleting the run exclusion with ID"
        + runExclusion.getRunExclusionId());
    // The given entity must carry its identifier so Hibernate can find the row to delete.
    getHibernateTemplate().delete(runExclusion);
  }
}
