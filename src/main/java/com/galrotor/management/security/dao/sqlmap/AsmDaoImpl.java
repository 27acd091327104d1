package com.galrotor.management.security.dao.sqlmap;

import com.ibatis.dao.client.DaoManager;
import com.galrotor.management.security.dao.AsmDao;
import com.galrotor.management.security.dao.SequenceKey;

import org.apache.log4j.Logger;

/**
 * SqlMap implementation of the <code>AsmDao</code> interface.  This
 * class is thread-safe. It does not maintain a reference to a SqlMap instance
 * but obtains one from the <code>DaoManager</code> at the start of each
 * method.
 *
 * @see com.galrotor.management.security.dao.AsmDao
 */

public class AsmDaoImpl extends BaseSqlMapDao implements AsmDao
{
    private static final Logger logger =
                    Logger.getLogger(AsmDaoImpl.class);

    // Sequence key for asm table
    public static final SequenceKey SEQUENCE_KEY = new SequenceKey("usm_asm", "no_id");

    /**
     * The constructor uses the specified <code>DaoManager</code> to establish
     * a connection to the database.
     *
     * @param daoManager A valid daoManager.
     */
    public AsmDaoImpl(DaoManager daoManager) {
    	// Binds this DAO to the no_id sequence of usm_asm, so getNextKey draws keys from that row.
    	super(daoManager,SEQUENCE_KEY);
    	// The key is only logged here; building the message string happens even when trace is
    	// disabled.
    	logger.trace("Created "+this.getClass().getName()+" with key "+SEQUENCE_KEY);
    }
}
