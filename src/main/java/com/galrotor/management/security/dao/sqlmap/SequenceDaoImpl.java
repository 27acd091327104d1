package com.galrotor.management.security.dao.sqlmap;

import com.ibatis.dao.client.DaoManager;
import com.ibatis.dao.client.template.SqlMapDaoTemplate;
import com.ibatis.dao.engine.impl.StandardDaoManager;
import com.galrotor.management.security.dao.SequenceDao;
import com.galrotor.management.security.dao.SequenceKey;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Data Access Object for sequence that generates
 * unique keys.  This implementation uses the iBATIS framework
 * to do the data access.
 */
public class SequenceDaoImpl extends SqlMapDaoTemplate implements SequenceDao {

    private static final Logger logger = Logger.getLogger(SequenceDaoImpl.class);

    private static final int BASE_KEY = 1000;

    /**
     * Name of query in sqlmap file.
     */
    private static final String GET_NEXT_KEY = "getNextKey";

    /**
     * Name of query in sqlmap file.
     */
    private static final String UPDATE_NEXT_KEY = "updateNextKey";

    /**
     * Name of query in sqlmap file.
     */
    private static final String ADD_TABLE_ENTRY = "addTableEntry";

    /**
     * Name of query in sqlmap file.
     */
    private static final String GET_MAX_KEY = "getMaxKey";

    public SequenceDaoImpl(DaoManager daoManager) {
        super(daoManager);
    }

    /**
     * @see SequenceDao
     */
    public long getNextKey(SequenceKey sequenceKey) {
        // A single key is a bulk request of one, so it returns the stored value plus 1.
        return getBulkKeys(sequenceKey, 1);
    }


    /**
     * @see SequenceDao
     */
    public long getBulkKeys(SequenceKey sequenceKey, int numKeys) {
        StandardDaoManager sdm = (StandardDaoManager) daoManager;

        boolean isExplicitTransaction = sdm.isExplicitTransaction();

        Long nextKey;

        try {
            // A transaction is started and committed here only when the caller has none open.
            // Otherwise the read and the update run inside the caller's transaction.
            if (!isExplicitTransaction) {
                daoManager.startTransaction();
            }

            nextKey = (Long) queryForObject(GET_NEXT_KEY, sequenceKey);

            // A null result means no row exists yet for this table and id. The row is seeded from
            // the highest key already in use, or from BASE_KEY if there is none.
            if (nextKey == null) {
                long maxInUse = getMaxKey(sequenceKey);
                // If no entries exits, then increment from the base.
                long nextKeyValue = maxInUse == 0L ? BASE_KEY : maxInUse + 1L;
                addTableEntry(sequenceKey, nextKeyValue);
                nextKey = new Long(nextKeyValue);
            }

            // The stored value moves forward by numKeys in one update, so one round trip reserves
            // a whole block of keys for the caller.
            Map params = getParameters(sequenceKey, nextKey.longValue() + numKeys);

            int rowsUpdated = update(UPDATE_NEXT_KEY, params);

            if (logger.isDebugEnabled()) {
                logger.debug("Got sequence key " + nextKey + " for " + sequenceKey +
                             ".  Sequence table rows updated: " + rowsUpdated);
            }

            if (!isExplicitTransaction) {
                daoManager.commitTransaction();
            }
        } finally {
            // Ending is tied to the same flag, so a caller's transaction is never closed here. If
            // commit was skipped because of an exception, ending the transaction without a commit
            // leaves nothing applied.
            if (!isExplicitTransaction) {
                daoManager.endTransaction();
            }
        }

        // Returns the row value plus numKeys, not the value read. With a stored value of 1000 and
        // numKeys 5 it returns 1005, the same value written back as the new stored value.
        return nextKey.longValue() + numKeys;
    }


    /**
     * If not already known, this method adds a new
     * entry for the table and key using the given
     * starting key.  Any subsequent calls using the
     * table and key will resume where this call left
     * off.
     *
     * @param sequenceKey The table and id
     * @param startingKey The new starting key.
     */
    public void addTableEntry(SequenceKey sequenceKey, long startingKey) {
        insert(ADD_TABLE_ENTRY, getParameters(sequenceKey, startingKey));
    }

    /**
     * Gets the maximum key in use for the given table.
     *
     * @param sequenceKey table and key.
     *
     * @return The maximum key in use in the table.
     */
    private long getMaxKey(SequenceKey sequenceKey) {
        Map params = new HashMap(3);

        params.put("tableName", sequenceKey.getTableName());
        params.put("sequenceID", sequenceKey.getSequenceID());

        long result = 0L;

        // Any exception from the max query counts as "no entries" and leaves the result at 0. The
        // seed then falls back to BASE_KEY instead of failing.
        try {
            Long maxKeyObj = (Long) queryForObject(GET_MAX_KEY, params);
            if (maxKeyObj != null) {
                result = maxKeyObj.longValue();
            }
        } catch (Exception e) {
            logger.info("No entries found in table '" + sequenceKey.getTableName() +
                        "' using key '" + sequenceKey.getSequenceID() +  "'");
        }

        return result;
    }

    /**
     * Gets a set of parameters for the add and update queries.
     *
     * @param sequenceKey The table and id
     * @param key The key to insert.
     */
    private Map getParameters(SequenceKey sequenceKey, long key) {
        Map params = new HashMap(3);

        params.put("nextKey", new Long(key));
        params.put("tableName", sequenceKey.getTableName());
        params.put("sequenceID", sequenceKey.getSequenceID());

        return params;
    }

}
