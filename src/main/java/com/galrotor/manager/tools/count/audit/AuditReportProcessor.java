/*
 * Returns stored usage-audit rows as JSON arrays, each row converted by Utility.countAuditToJson,
 * either for rows before a date or for rows between two dates. It runs as a Spring bean: the
 * container passes in the application context, which is kept in a static field, and
 * afterPropertiesSet then looks up the DAOs by bean name if the setters did not supply them.
 * getInstance gives static callers the bean registered as AuditCountProcessor, looked up once and
 * then cached.
 */
package com.galrotor.manager.tools.count.audit;

import com.galrotor.manager.tools.count.dao.hibernet.USMCountAuditDao;
import com.galrotor.manager.tools.count.dao.hibernet.USMCountQueueDao;
import com.galrotor.manager.tools.count.datamodel.USMCountAudit;
import com.galrotor.manager.tools.helper.Utility;

import java.sql.Date;
import java.util.List;

import org.apache.commons.json.JSONArray;
import org.apache.log4j.Logger;
import org.hibernate.SessionFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class AuditReportProcessor
  implements ApplicationContextAware, InitializingBean
{
  /**
   * Pattern uses a 12-hour hour field (hh) with an AM/PM marker (aa) and dots between the time
   * fields.
   */
  public static String DEFAULT_DATE_FORMAT = "dd/MM/yyyy hh.mm.ss aa";
  private static Logger logger = Logger.getLogger(AuditReportProcessor.class);
  /**
   * Static so that getInstance can reach the context without an instance; it is set by whichever
   * bean instance the container configures.
   */
  protected static ApplicationContext appContext;
  private USMCountQueueDao countQueueDao;
  private USMCountAuditDao countAuditDao;
  private static AuditReportProcessor auditProcessor = null;
  
  private SessionFactory sessionFactory;
  
  public void setCountQueueDao(USMCountQueueDao countQueueDao)
  {
    this.countQueueDao = countQueueDao;
  }
  
  public void setCountAuditDao(USMCountAuditDao countAuditDao)
  {
    this.countAuditDao = countAuditDao;
  }
  
  public void setSessionFactory(SessionFactory sessionFactory)
  {
    this.sessionFactory = sessionFactory;
  }
  
  /**
   * Returns null when the lookup fails, including when no context has been set yet; the cache then
   * stays null, so a later call tries again.
   */
  public static AuditReportProcessor getInstance()
  {
    if (auditProcessor == null) {
      synchronized (AuditReportProcessor.class)
      {
        if (auditProcessor == null) {
          try
          {
            auditProcessor = (AuditReportProcessor)appContext.getBean("AuditCountProcessor");
          }
          catch (Exception e)
          {
            logger.error("Cannot get the instance of AuditReportProcessor, cause: " + e.getMessage() + "\n\tSolution: Verify that it is defined in the manager-count.xml file");
            auditProcessor = null;
          }
        }
      }
    }
    return auditProcessor;
  }
  
  public JSONArray getReport(Date toDate)
    throws Exception
  {
    JSONArray arr = new JSONArray();
    // Rows are emitted in the order the DAO returns them, and an empty result gives an empty
    // array.
    List<USMCountAudit> audits = this.countAuditDao.getDateBefore(toDate);
    for (int i = 0; i < audits.size(); i++)
    {
      USMCountAudit auditRow = (USMCountAudit)audits.get(i);
      arr.add(Utility.countAuditToJson(auditRow));
    }
    return arr;
  }
  
  public void setApplicationContext(ApplicationContext applicationContext)
    throws BeansException
  {
    if (logger.isTraceEnabled()) {
      logger.trace("Entering ApplicationCountManager.setApplicationContext()...");
    }
    appContext = applicationContext;
  }
  
  /**
   * Spring calls this after setApplicationContext, so appContext is already set. Only
   * countQueueDao is checked, and when it is unset both DAOs are taken from the beans
   * USMCountQueueDao and USMCountAuditDao.
   */
  public void afterPropertiesSet()
    throws Exception
  {
    if ((appContext != null) && (this.countQueueDao == null))
    {
      this.countQueueDao = ((USMCountQueueDao)appContext.getBean("USMCountQueueDao"));
      this.countAuditDao = ((USMCountAuditDao)appContext.getBean("USMCountAuditDao"));
    }
  }

public JSONArray getReportBetween(Date startDate, Date endDate)
   throws Exception
 {
   JSONArray arr = new JSONArray();
   // Same conversion as getReport; which rows fall between the two dates, and whether the end
   // dates are included, is decided by getFilteredReport.
   List<USMCountAudit> audits = this.countAuditDao.getFilteredReport(startDate, endDate);
   for (int i = 0; i < audits.size(); i++)
   {
     USMCountAudit auditRow = (USMCountAudit)audits.get(i);
     arr.add(Utility.countAuditToJson(auditRow));
   }
   return arr;
 }
}
