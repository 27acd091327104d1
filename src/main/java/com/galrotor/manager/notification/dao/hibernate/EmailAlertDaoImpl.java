/*
 * Manages per-user email delivery rows keyed by user id and alert id. It lists undelivered rows
 * under a retry limit, sends a batch of them, and moves rows between the queued, in-process and
 * delivered status codes. reserveForProcessing claims one row with a conditional bulk update.
 * recoverUndelivered puts rows stuck in process since a given time back to queued so they can be
 * claimed again. deliverBatchEmails takes a different route: it locks candidate rows and changes
 * them in place inside a single template callback.
 */
package com.galrotor.manager.notification.dao.hibernate;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.notification.dao.EmailAlertDao;
import com.galrotor.manager.notification.datamodel.EmailAlert;
import com.galrotor.manager.notification.datamodel.UserAlertMapId;
import com.galrotor.manager.notification.datamodel.impl.EmailAlertImpl;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.utils.EmailVo;
import com.galrotor.manager.utils.MailSender;
import com.galrotor.manager.utils.StringUtil;
import com.galrotor.manager.utils.dao.hibernate.BaseDaoImpl;

import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.orm.hibernate5.HibernateTemplate;

public class EmailAlertDaoImpl extends BaseDaoImpl<EmailAlert, UserAlertMapId> implements EmailAlertDao {
    private final static String NAMED_QUERY_REF_GET_UNDELIVERED = "EmailAlert.GetUndelivered";

    /**
     * gets all email alerts that are undelivered (by worker ) up to a message number of tries
     *
     * @param maxRetry
     * @throws com.galrotor.manager.exceptions.DbAccessException
     */
    @Override
    public List<EmailAlert> getUndeliveredAlerts(int maxRetry) throws DbAccessException {
        if (logger.isDebugEnabled()) {
            logger.debug("Getting EmailAlerts undelivered with num retry <: [" + maxRetry + "]");
        }
        try {
            HibernateTemplate template = getHibernateTemplate();
            // maxRetry is bound as retryCutOff; how it compares with the retry count is defined by
            // the named query itself.
            return (List<EmailAlert>) template.findByNamedQueryAndNamedParam(NAMED_QUERY_REF_GET_UNDELIVERED, "retryCutOff", maxRetry);
        } catch (DataAccessException dae) {
            logger.error("Error :", dae);
            throw DbAccessException.sql("getUndeliveredAlerts", dae);
        }
    }
    
    public void deliverBatchEmails(MailSender mailSender){
    	HibernateCallback callback = new HibernateCallback() {
            public Object doInHibernate(Session session) throws HibernateException {
            	// Picks rows with fewer than 5 retries whose delivered flag is 0; a row at 4
            	// retries still matches, a row at 5 does not.
            	Criteria queryCriteria = session.createCriteria(EmailAlertImpl.class);
                queryCriteria.add(Restrictions.lt("numRetries", 5));
                queryCriteria.add(Restrictions.eq("delivered", 0));
                // LockMode.UPGRADE on the root alias requests a pessimistic row lock (SELECT ...
                // FOR UPDATE where the database supports it), so a concurrent batch reading the
                // same rows waits until this transaction ends.
                queryCriteria.setLockMode("this", LockMode.UPGRADE);
                List<EmailAlertImpl> userEmailAlerts=queryCriteria.list();
                new MailSender();
                for(EmailAlertImpl userEmailAlertImpl: userEmailAlerts){
                	// Each row has its own try block, so a failed send marks only that row and the
                	// loop moves on to the next.
                	try{
                	  UserManager userManager=UserManager.getInstance();
                      User user=userManager.getUser(userEmailAlertImpl.getId().getUserId());
                      // A user with no email address is skipped and the row is left as it was, so
                      // it keeps matching on later runs; a null user throws inside the try and is
                      // treated like a send failure.
                      if(StringUtil.isBlank(user.getEmail())){
                    	  continue;
                      }
                      EmailVo emailVo=new EmailVo();
                      emailVo.setBody(userEmailAlertImpl.getAlert().getMessage().getBody());
                      emailVo.setTo(new String[]{user.getEmail()});
                      emailVo.setSubject(userEmailAlertImpl.getAlert().getMessage().getHeader());
                      
                      // The row is marked delivered only after sendEmail returns; if sendEmail
                      // throws, the status lines below are skipped and the catch handles the row.
                      mailSender.sendEmail(emailVo);
                      userEmailAlertImpl.setStatus(Status.DELIVERED.getStatusCode());
                      userEmailAlertImpl.setDeliveryInfo("Delivered");
                	} catch (Exception e) {
                		logger.error("Error sending batch emails",e);
                		// A failed row goes back to queued with the exception text and one more
                		// retry; starting from 0, the fifth failure brings it to 5, and it then
                		// stops matching the criteria above.
                		userEmailAlertImpl.setStatus(Status.QUEUED.getStatusCode());
                		userEmailAlertImpl.setDeliveryInfo(e.getMessage());
                		userEmailAlertImpl.setUpdateDate(new Date());
                		userEmailAlertImpl.setNumRetries(userEmailAlertImpl.getNumRetries()+1);
                	 }
                }

                // There is no explicit save because the rows were loaded in this session; their
                // changes are written when the session flushes.
                return null;
            }
        };
        getHibernateTemplate().execute(callback);
    }

    @Override
    protected Class<? extends EmailAlert> getEntityClass() {
        return EmailAlertImpl.class;
    }

    @Override
    public boolean reserveForProcessing(EmailAlert emailAlert) throws DbAccessException {

        if (logger.isInfoEnabled()) {
            logger.info("Attempting to reserve email alert : [" + emailAlert.getId() + "] for processing");
        }

        // The update only applies to a row that is neither in process nor delivered. It reports
        // true when the key matches exactly one such row.
        int count = getHibernateTemplate().bulkUpdate("update EmailAlertImpl ea set status = ?0, updateDate=?1 where ea.id.userId = ?2 and ea.id.alertId = ?3 and ea.status <> ?4 and ea.status <> ?5",
                new Object[]{Status.IN_PROCESS.getStatusCode(), new Date(), emailAlert.getId().getUserId(), emailAlert.getId().getAlertId(), Status.IN_PROCESS.getStatusCode(), Status.DELIVERED.getStatusCode()});

        if (logger.isInfoEnabled()) {
            logger.info("Reserve " + count + " record(s) for processing");
        }
        // The status test and the status change happen in one UPDATE with no separate read, so 0
        // means the row is already in process, already delivered or absent.
        return count == 1;
    }

    @Override
    public void recoverUndelivered(Date undeliveredSince) throws DbAccessException {
        if (logger.isInfoEnabled()) {
            logger.info("Attempting to recover email alerts that are in non-queued, not delivered state since : [" + undeliveredSince + "] for processing");
        }
        // A null date skips the update completely and only logs a warning, so nothing is
        // recovered.
        if (undeliveredSince != null) {
            // Only in-process rows are reset, when updateDate is missing or not later than
            // undeliveredSince. With undeliveredSince at 10:00, a row reserved at 09:55 is reset
            // and one reserved at 10:05 stays in process. updateDate becomes the current time.
            int count = getHibernateTemplate().bulkUpdate("update EmailAlertImpl ea set status = ?0, updateDate=?1 where status = ?2 and (updateDate is null or updateDate <= ?3)",
                    new Object[]{Status.QUEUED.getStatusCode(), new Date(), Status.IN_PROCESS.getStatusCode(), undeliveredSince});
            if (logger.isInfoEnabled()) {
                logger.info("Recovered " + count + " record(s) for processing");
            }
        } else {
            logger.warn("undeliveredSince date argument specified as null");
        }
    }
}
