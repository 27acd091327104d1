/*
 * Hibernate-backed storage for per-user password history records, found by user id and sequence
 * number through the HibernateTemplate inherited from HibernateDaoSupport. Lookups use named
 * queries with the query cache switched on, or loadAll for every row, and edits stamp an archive
 * date before update. Failures are rethrown as DbAccessException with an operation label, and only
 * getAllPwHistory also logs them. deletePwHistory relies on getPwHistoryByUserIdAndSeqNum to find
 * the row it removes.
 */
package com.galrotor.manager.security.dao.hibernate;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.dao.PwHistoryDao;
import com.galrotor.manager.security.datamodel.PwHistory;
import com.galrotor.manager.security.datamodel.impl.PwHistoryImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

/**
 * Implementation of <strong>PwHistoryDao</strong> based on the Hibernate
 * persistence framework.
 * 
 */
public class PwHistoryDaoImpl extends HibernateDaoSupport implements PwHistoryDao {

	private static final Logger logger = Logger.getLogger(PwHistoryDaoImpl.class);

	private static final String ADD_PW_HISTORY = "addPwHistory";
	private static final String EDIT_PW_HISTORY = "editPwHistory";
	private static final String DELETE_PW_HISTORY = "deletePwHistory";
	/**
	 * Named-query names, also reused as the error labels thrown when those queries fail.
	 */
	protected static final String GET_ALL_PW_HISTORY_BY_USER_ID_AND_SEQ_NUM = "PwHistory.GetAllPwHistoryByUserIdAndSeqNum";
	protected static final String GET_ALL_PW_HISTORY_BY_USER_ID = "PwHistory.GetAllPwHistoryByUserId";

	/**
	 * <p>The default constructor for the {@link PwHistoryDaoImpl} class.</p>
	 *
	 */
	public PwHistoryDaoImpl() {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering PwHistoryDaoImpl()...");
		}
	}
    /* (non-Javadoc)
     * @see com.galrotor.manager.security.dao.PwHistoryDao#addPwHistory(com.galrotor.manager.security.datamodel.PwHistory)
     */
    public void addPwHistory(PwHistory pwHistory) throws DbAccessException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering PwHistoryDaoImpl.addPwHistory("
					+ pwHistory + ")...");
		}

        try {
        	// No date is stamped here, so the record is persisted with whatever dates it already
        	// holds.
        	getHibernateTemplate().save(pwHistory);
        } catch (DataAccessException dae) {
            throw DbAccessException.sql(ADD_PW_HISTORY, dae);
        }
        
    }
    
    public PwHistory getPwHistoryByUserIdAndSeqNum(long userId, long seqNum) throws DbAccessException {
    	if (logger.isDebugEnabled()) {
    		logger.debug("Entering PwHistoryDaoImpl.getPwHistoryByUserIdAndSeqNum(" + userId + ")...");
    	}
    	PwHistory pwHistory = null;

    	try {
    		String[] paramNames = {"userId", "seqNum"};
    		Object[] values = {new Long(userId), new Long(seqNum)};
    		HibernateTemplate template = this.getHibernateTemplate();
    		// The query-cache flag stays on for the shared template after this call.
    		template.setCacheQueries(true);
    		List pwHistoryList = template.findByNamedQueryAndNamedParam(
    				PwHistoryDaoImpl.GET_ALL_PW_HISTORY_BY_USER_ID_AND_SEQ_NUM, paramNames, values);
    		// Returns the first matching record, or null when the list is null or empty.
    		if ((pwHistoryList != null) && (pwHistoryList.size() != 0)) {
    			pwHistory = (PwHistory) pwHistoryList.get(0);
    		}
    	} catch (DataAccessException dae) {
    		throw DbAccessException.sql(PwHistoryDaoImpl.GET_ALL_PW_HISTORY_BY_USER_ID_AND_SEQ_NUM, dae);
    	}
    	
    	return pwHistory;
    }
    
    @SuppressWarnings("unchecked")
	public List<PwHistory> getAllPwHistoryByUserId(long userId) throws DbAccessException {
    	if (logger.isTraceEnabled()) {
    		logger.trace("Entering PwHistoryDaoImpl.getAllPwHistoryByUserId("
    				+ userId + ")...");
    	}
    	
    	List<PwHistory> pwHistoryList = null;
    	try {
    		HibernateTemplate template = getHibernateTemplate();
    		template.setCacheQueries(true);
    		// The user id is the only parameter; every record of that user comes back, in the
    		// order the named query defines.
    		pwHistoryList = (List<PwHistory>) template.findByNamedQueryAndNamedParam(GET_ALL_PW_HISTORY_BY_USER_ID, "userId", new Long(userId));
    	} catch (DataAccessException dae) {
    		throw DbAccessException.sql(PwHistoryDaoImpl.GET_ALL_PW_HISTORY_BY_USER_ID, dae);
    	}
    	// Logged only after a successful query, since a failure has already left through the throw
    	// above.
    	if (logger.isDebugEnabled()) {
    		logger.debug("pwHistoryList: "+pwHistoryList);
    	}
    	return pwHistoryList;
    }
    
	/* (non-Javadoc)
	 * @see com.galrotor.manager.security.dao.PwHistoryDao#getAllPwHistory()
	 */
	@SuppressWarnings("unchecked")
	public List<PwHistory> getAllPwHistory() throws DbAccessException {
		if(logger.isDebugEnabled()) {
			logger.debug("Getting all PwHistory");
		}

		try {
			HibernateTemplate template = this.getHibernateTemplate();
			List<PwHistoryImpl> pwHistoryList = template.loadAll(PwHistoryImpl.class);

			// loadAll returns PwHistoryImpl elements, and the copy widens the list to the
			// interface type.
			return new ArrayList<PwHistory>(pwHistoryList);
		} catch (DataAccessException dae) {
			logger.error("error :", dae);
			throw DbAccessException.sql("Error getting all pw history", dae);
		}
	}

    
    /* (non-Javadoc)
     * @see com.galrotor.manager.security.dao.PwHistoryDao#editPwHistory(com.galrotor.manager.security.datamodel.PwHistory)
     */
    public void editPwHistory(PwHistory pwHistory) throws DbAccessException {
		if (logger.isTraceEnabled()) {
			logger
					.trace("Entering PwHistoryDaoImpl.editPwHistory("
							+ pwHistory + ")...");
		}

        try {
            // The archive date is overwritten with the current time on every edit, whatever the
            // caller set.
            pwHistory.setArchiveDate(new Date());
            getHibernateTemplate().update(pwHistory);
        } catch (DataAccessException dae) {
            throw DbAccessException.sql(EDIT_PW_HISTORY, dae);
        }        
    }
    
    /* (non-Javadoc)
     * @see com.galrotor.manager.security.dao.PwHistoryDao#deletePwHistory(long, long)
     */
    public void deletePwHistory(long userId, long seqNum) throws DbAccessException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering PwHistoryImpl.deletePwHistory("
					+ userId + ", " + seqNum + ")...");
		}
		// The lookup runs outside the try, so its own DbAccessException, labelled with the query
		// name, reaches the caller unwrapped.
		PwHistory pwHistory = getPwHistoryByUserIdAndSeqNum(userId, seqNum);

        try {
            getHibernateTemplate().delete(pwHistory);
            logger.debug("PwHistory deleted: " + userId);
        } catch (DataAccessException dae) {
            throw DbAccessException.sql(DELETE_PW_HISTORY, dae);
        }
    }
}
