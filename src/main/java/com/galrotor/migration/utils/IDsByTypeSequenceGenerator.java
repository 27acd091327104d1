/*
 * Hands out sequence numbers per entity type, kept in a table, using select, insert and update
 * statements built once through DBUtil from the master map. All state is static: init(MigConfig)
 * stores the configuration and constructs the instance, which creates and initializes a DBUtil and
 * caches the three queries, and init throws if any query is missing or blank. getInstance needs
 * that to have succeeded. getNextID reads the current value for a type, returns it raised to the
 * configured lower limit, and writes back that value plus one, or inserts a first row when none
 * exists.
 */
package com.galrotor.migration.utils;

import com.galrotor.migration.common.DBEntity;
import com.galrotor.migration.common.MigConfig;
import com.galrotor.migration.common.MigLogger;
import com.galrotor.migration.common.MigrationConstants;
import com.galrotor.migration.common.ServerUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;

public class IDsByTypeSequenceGenerator
{
    static MigLogger logger = (MigLogger) MigLogger.getLogger(IDsByTypeSequenceGenerator.class);

    /**
     * Shared by all instances: each construction replaces dbUtil and the cached queries.
     */
    private static IDsByTypeSequenceGenerator seqGenerator = null;
    private static boolean queryInitialized = false;
    private static MigConfig migrationConfig = null; 
    private static DBUtil dbUtil = null;
    
    private static String cachedSelectQuery = null;
    private static String cachedInsertQuery = null;
    private static String cachedUpdateQuery = null;
	
    /**
     * Reads migrationConfig, so init must set it before construction; a failed DBUtil.init or any
     * blank query leaves queryInitialized false.
     */
    private  IDsByTypeSequenceGenerator()
    {
    	dbUtil = new DBUtil(migrationConfig);
	    if (dbUtil.init()) {
			cachedSelectQuery = dbUtil.getSQLQuery(MigrationConstants.RETRIEVE_IDS_BY_TYPE);
			cachedInsertQuery = dbUtil.getSQLQuery(MigrationConstants.INSERT_IDS_BY_TYPE);
			cachedUpdateQuery = dbUtil.getSQLQuery(MigrationConstants.UPDATE_IDS_BY_TYPE);
	
			if ((cachedSelectQuery == null || cachedSelectQuery.trim().length() <= 0) ||
				(cachedInsertQuery == null || cachedInsertQuery.trim().length() <= 0) ||
				(cachedUpdateQuery == null || cachedUpdateQuery.trim().length() <= 0) ) {
				queryInitialized = false;
			}
			else {
				logger.debug("Caching the Select Query=***"+cachedSelectQuery+"***");
				logger.debug("Caching the Insert Query=***"+cachedInsertQuery+"***");
				logger.debug("Caching the Update Query=***"+cachedUpdateQuery+"***");
				queryInitialized = true;
			}
	    } else {
	    	logger.debug("DBUtil initialization failure...");
	    	queryInitialized = false;
	    }
    }

    /**
     * Each call builds a fresh instance and DBUtil, with a new connection, replacing the previous
     * ones; it returns true or throws, and never returns false.
     */
    public static boolean init(MigConfig migConfig)
    {
        migrationConfig = migConfig;
        
        //call the constructor - may be the first time invocation
        seqGenerator = new IDsByTypeSequenceGenerator();

        if (queryInitialized)
        {
            return true;
        }
        else
        {
            throw new RuntimeException("IDsByTypeSequenceGenerator is not initialized propertly...");
        }
    }

    /**
     * True only after a successful init, because migrationConfig is set only there.
     */
    public static boolean isInitialized()
    {
        if (queryInitialized && (migrationConfig != null)) 
        {
            return true;
        } else {
        	return false;
        }
    }

    /**
     * Throws a checked Exception, unlike the RuntimeException from init, when init has not
     * succeeded.
     */
    public static IDsByTypeSequenceGenerator getInstance() throws Exception
    {
    	if(!isInitialized()) {
    		throw new Exception("IDsByTypeSequenceGenerator is not initialized property. Call IDsByTypeSequenceGenerator.init (MigConfig) first"); 
    	}
        if (seqGenerator == null) //call the constructor
        {
            seqGenerator = new IDsByTypeSequenceGenerator();
        }
        return seqGenerator;
    }
    
    /**
     * Example with lower limit -1, treated as 0: with no row for type 7 it inserts (7, 1) and
     * returns 0, and the next call reads 1, updates the row to 2 and returns 1. With lower limit
     * 1000 and a stored 5, it returns 1000 and stores 1001.
     */
    public long getNextID(long entityType) throws Exception
    {
        ArrayList<DBEntity> dbEntityList = new ArrayList<DBEntity>();
        DBEntity dbEntity = null;

        dbEntity = new DBEntity(Types.BIGINT, new Long(entityType));
        dbEntityList.add(dbEntity);
        
        long nextId = 0;

        long cfgLowerLimit = migrationConfig.getTargetInternalIDLowerLimit(); 
        if (cfgLowerLimit == -1) {
			cfgLowerLimit = 0;
		}
        
		long INITIAL_NEXT_ID = cfgLowerLimit;
        ResultSet resultSet = null;
        try
        {
            // Passing null makes DBUtil use, and commit, its own shared connection for the select
            // and the write; the select binds only the entity type.
            resultSet = dbUtil.getResultSet(null, cachedSelectQuery, dbEntityList);                   
            if (resultSet.next())
            {                
                nextId = resultSet.getLong(1);
                if (nextId < INITIAL_NEXT_ID) {
                    logger.debug("Next value for type " + entityType + " in IDsByType was lower than the minimum ID value.");
                    logger.debug("  Db value is " + nextId + ", using " + INITIAL_NEXT_ID);
                    nextId = INITIAL_NEXT_ID;
                }
                logger.debug("EntityType="+entityType+", Next Id="+nextId);

                // increment the record...
	                        
                dbEntityList.clear();
                dbEntity = null;
                
                // release memory taken up by the cleared 'dbEntityList'
                System.gc();
                long incrNextId = nextId + 1;
                        
                // The update binds the new value first and the entity type second, while the
                // insert below binds the type first and the value second; each order must match
                // the placeholder order in its cached SQL.
                dbEntity = new DBEntity(Types.BIGINT, new Long(incrNextId));
                dbEntityList.add(dbEntity);
                dbEntity = new DBEntity(Types.BIGINT, new Long(entityType));
				dbEntityList.add(dbEntity);
				
				int updateCount = dbUtil.executeUpdateQuery(null, cachedUpdateQuery, dbEntityList);
				if (updateCount < 1) {
					throw new Exception ("ERROR: Unable to INCREMENT the sequence count for Entity: " + entityType);
				}
			}
            else
            {                
            	// 1st time. So initialize that single record here ...
	            // go and initialize a single record for the given entity
	                        
	            // Next id set the specified min starting value
	            nextId = INITIAL_NEXT_ID;
	            
                dbEntityList.clear();                    
                dbEntity = new DBEntity(Types.BIGINT, new Long(entityType));
                dbEntityList.add(dbEntity);
                dbEntity = new DBEntity(Types.BIGINT, new Long(INITIAL_NEXT_ID+1));
                dbEntityList.add(dbEntity);
                
				int updateCount = dbUtil.executeUpdateQuery(null, cachedInsertQuery, dbEntityList);
				if (updateCount < 1) {
					throw new Exception ("ERROR: Unable to INSERT the record for Entity: " + entityType);
				}
            }
        }
        finally
        {
            // Closes the select's statement and result set, which DBUtil.getResultSet leaves open;
            // if getStatement fails, rsStmt stays null and only the result set is passed on.
            Statement rsStmt = null;
            if (resultSet != null) {
                try {
                    rsStmt = resultSet.getStatement();
                } catch (SQLException sqle) {
                    //ignore - do nothing..
                }
            }

            ServerUtils.closeStatement(rsStmt, resultSet);            
        }
        return nextId;
    }

}
