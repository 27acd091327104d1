package com.galrotor.manager.security;

import com.galrotor.manager.exceptions.DatamodelException;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.dao.PwHistoryDao;
import com.galrotor.manager.security.datamodel.PwHistory;
import com.galrotor.manager.security.datamodel.impl.PwHistoryImpl;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.Assert;

/**
 * Primary class for the Password History service layer.
 */

public class PwHistoryManager implements InitializingBean, ApplicationContextAware {
    /**
     * Constants
     */
    final public static java.lang.String PW_HISTORY_MANAGER_BEAN = "PwHistoryManager";
    
    /** The PwHistoryManager singleton instance. */
    private static PwHistoryManager pwHistoryManager = null;

    /**
     * Log4j logger
     */
    private static Logger logger = Logger.getLogger(PwHistoryManager.class);

    /**
     * Injected by Spring through setPwHistoryDao; afterPropertiesSet rejects a null value, so
     * every DAO call below assumes it is set.
     */
    private PwHistoryDao pwHistoryDao;
    
    /**
     * Static, so the static getInstance can reach the context; the last context handed to any
     * instance wins.
     */
    private static ApplicationContext appContext;

    /**
     * Protected so instances come from the Spring container rather than direct construction;
     * getInstance returns the container's bean.
     */
    protected PwHistoryManager() {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PwHistoryManager()...");
        }
    }

    /**
     * @param pwHistoryDao
     *            The pwHistoryDao to set.
     */
    public void setPwHistoryDao(PwHistoryDao pwHistoryDao) {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PwHistoryManager.setPwHistoryDao(" + pwHistoryDao + ")...");
        }

        this.pwHistoryDao = pwHistoryDao;

        if (logger.isDebugEnabled()) {
            logger.debug("this.pwHistoryDao: " + this.pwHistoryDao);
        }
    }
    
    /**
     * Stores the application context used to look up the singleton bean.
     * 
     * @param applicationContext
     *            - Application context
     * @exception BeansException
     *            - Exception raised if bean does not exist or cannot be
     *            instantiated
     */
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering RoleManager.afterPropertiesSet()...");
        }

        // Stores into the static field, so setting the context on one bean makes it visible to
        // getInstance for the whole class.
        appContext = applicationContext;
    }
    
    /**
     * (non-Javadoc)
     * 
     * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
     */
    public void afterPropertiesSet() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PwHistoryManager.afterPropertiesSet()...");
        }

        // Both checks run after Spring has injected properties, so a missing DAO or context fails
        // at startup rather than on first use.
        Assert.notNull(appContext, "PwHistoryManager.afterPropertiesSet(): appContext cannot be null");
        Assert.notNull(pwHistoryDao, "PwHistoryManager.afterPropertiesSet(): pwHistoryDao cannot be null");
    }
    
    /**
     * Retrieves a singleton of this class from the Spring ApplicationContext.
     * 
     * @return PwHistoryManager - The service layer instance, or null if it cannot be obtained.
     */
    public static PwHistoryManager getInstance() {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PwHistoryManager.getInstance()...");
        }

        // Lazy and unsynchronized: two threads may both fetch the bean, which is harmless only
        // because the container returns the same singleton for this name.
        if (pwHistoryManager == null) {

            try {
                // Throws NullPointerException, caught below, if called before
                // setApplicationContext has run.
                pwHistoryManager = (PwHistoryManager) appContext.getBean(PW_HISTORY_MANAGER_BEAN);
            } catch (Exception e) {
                logger.error("Cannot get the instance of " + PW_HISTORY_MANAGER_BEAN + ", cause: " + e.getMessage()
                        + "\n\tSolution: Verify that it is defined in the manager-service.xml file");
                // A failed lookup leaves the field null, so the next call tries the lookup again
                // instead of caching the failure.
                pwHistoryManager = null;
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("pwHistoryManager: " + pwHistoryManager);
        }

        // Callers must handle null when the bean is not defined or the context is not yet set.
        return pwHistoryManager;
    }
    
    /**
     * Creates a new PwHistory object and populates its fields from parameters
     * 
     * @param userId
     *            the user ID
     * @param seqNum
     *            the sequence number
     * @param password
     *            the password
     * @param archiveDate
     *            the date
     * @return A new instance of a PwHistory
     */
    public PwHistory makePwHistory(long userId, long seqNum, String password, Date archiveDate) {

        if (logger.isTraceEnabled()) {
            // The password is left out of the trace message on purpose alongside the other fields.
            logger.trace("Entering PwHistoryManager.makePwHistory(" + userId + ", " + seqNum + ", " + archiveDate + ")...");
        }


        PwHistoryImpl pwHistoryImpl = new PwHistoryImpl();
        // Only userId is validated; seqNum, password and archiveDate pass through unchecked,
        // including null or negative values.
        if(userId<=0) {
        	throw new IllegalArgumentException("userId should be > 0");
        }
        pwHistoryImpl.setUserId(userId);
        pwHistoryImpl.setSeqNum(seqNum);
        pwHistoryImpl.setPassword(password);
        pwHistoryImpl.setArchiveDate(archiveDate);

        return pwHistoryImpl;
    }
    
    /**
     * Calls the DAO to add a new PwHistory, archived with the current time.
     * 
     * @param userId
     *            the user ID
     * @param seqNum
     *            the sequence number
     * @param password
     *            the password
     * @param archiveDate
     *            the date
     * @throws DbAccessException 
     * @throws DatamodelException
     */
    public void addPwHistory(long userId, long seqNum, String password, Date archiveDate) throws DbAccessException, DatamodelException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PwHistoryManager.addPwHistory(" + userId + ", " + seqNum + ", " + archiveDate + ")...");
        }
        
        // The archiveDate argument is ignored; the record is always stamped with the current time
        // at this call.
        PwHistory pwHistory = new PwHistoryImpl(userId, seqNum, password, Calendar.getInstance().getTime());
        
        if (logger.isDebugEnabled()) {
            logger.debug("pwHistory: " + pwHistory);
        }

        pwHistoryDao.addPwHistory(pwHistory);

    }
    
    /**
     * Calls the DAO to add a new PwHistory.
     * 
     * @param pwHistory
     *            the PwHistory to add
     * @throws DbAccessException
     * @throws DatamodelException
     */
    public void addPwHistory(PwHistory pwHistory) throws DbAccessException, DatamodelException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PwHistoryManager.addPwHistory(" + pwHistory + ")...");
        }

        pwHistoryDao.addPwHistory(pwHistory);

    }
    
    /**
     * Gets the specified PwHistory object, based on user id and sequence number.
     * 
     * @param userId
     *            the user id
     * @param seqNum
     *            the sequence number
     * @return the PwHistory with the specified input parameters, or null
     * @throws DbAccessException
     */
    public PwHistory getPwHistoryByUserIdAndSeqNum(long userId, long seqNum) throws DbAccessException {

        if (logger.isTraceEnabled()) {
            logger.trace("Entering PwHistoryManager.getPwHistoryByUserIdAndSeqNum(" + userId + "," + seqNum + ")...");
        }
        // Rejects zero and negative IDs before reaching the DAO, unlike getAllPwHistoryByUserId
        // and deletePwHistory, which pass any ID through.
        if(userId<=0) {
        	throw new IllegalArgumentException("userId should be > 0");
        }

        PwHistory pwHistory = null;

        pwHistory = pwHistoryDao.getPwHistoryByUserIdAndSeqNum(userId, seqNum);

        if (logger.isDebugEnabled()) {
            logger.debug("pwHistory: " + pwHistory);
        }

        return pwHistory;

    }
    
    /**
     * Gets the list of all PwHistory objects.
     * 
     * @return the list of PwHistory objects
     * @throws DbAccessException
     */
    public List<PwHistory> getAllPwHistory() throws DbAccessException {

        if (logger.isTraceEnabled()) {
            logger.trace("Entering PwHistoryManager.getAllPwHistory()...");
        }

        List<PwHistory> pwHistories = pwHistoryDao.getAllPwHistory();

        if (logger.isDebugEnabled()) {
            logger.debug("pwHistories: " + pwHistories);
        }

        return pwHistories;

    }
    
    /**
     * Gets the list of all PwHistory objects for the user ID.
     * 
     * @param userId
     *            the user ID.
     * @return the list of PwHistory objects for the user ID
     * @throws DbAccessException
     */
    public List<PwHistory> getAllPwHistoryByUserId(long userId) throws DbAccessException {

        if (logger.isTraceEnabled()) {
            logger.trace("Entering PwHistoryManager.getAllPwHistoryByUserId(" + userId + ")...");
        }

        List<PwHistory> pwHistories = pwHistoryDao.getAllPwHistoryByUserId(userId);

        if (logger.isDebugEnabled()) {
            logger.debug("pwHistories: " + pwHistories);
        }

        return pwHistories;

    }
    
    /**
     * Calls the DAO to update a PwHistory, based on the fields passed as input
     * 
     * @param userId
     *            the user ID
     * @param seqNum
     *            the sequence number
     * @param password
     *            the password
     * @param archiveDate
     *            the date
     * @throws DbAccessException
     */
    public void updatePwHistory(long userId, long seqNum, String password, Date archiveDate) throws DbAccessException {
        
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PwHistoryManager.udpatePwHistory(" + userId + ", " + seqNum + ", " + archiveDate + ")...");
        }
        // Reuses makePwHistory so the userId > 0 check also applies to updates; an invalid ID
        // throws IllegalArgumentException before the DAO is touched.
        PwHistory pwHistory = makePwHistory(userId, seqNum, password, archiveDate);

        pwHistoryDao.editPwHistory(pwHistory);
        
    }
    
    /**
     * Deletes the specified PwHistory, based on user ID and sequence number.
     * 
     * @param userId
     *            the user ID
     * @param seqNum
     *            the sequence number
     * @throws DbAccessException
     */
    public void deletePwHistory(long userId, long seqNum) throws DbAccessException {
        
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PwHistoryManager.deletePwHistory(" + userId + ", " + seqNum + ")...");
        }

        pwHistoryDao.deletePwHistory(userId, seqNum);

    }
    
    /**
     * @return the pwHistoryDao
     */
    protected PwHistoryDao getPwHistoryDao() {
        return pwHistoryDao;
    }
}
