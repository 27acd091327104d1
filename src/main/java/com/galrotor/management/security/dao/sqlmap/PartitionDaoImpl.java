/*
 * Reads and writes partition rows through named iBatis SQL map statements, and turns each
 * SQLException into a DbAccessException carrying the statement id. New partitions draw their id
 * from the sequence key given to the base class and get a create date before the insert; edits
 * stamp an update date. getPartitionsForUserIncludeGroups sends a user id together with an array
 * of group ids, and getPartitionsForGroup picks one of two statements based on a flag.
 * getPartitionId is the one method that turns a missing row into a DatamodelException instead of
 * returning nothing.
 */
package com.galrotor.management.security.dao.sqlmap;

import com.ibatis.dao.client.DaoManager;
import com.galrotor.management.exceptions.AMSExceptionEnum;
import com.galrotor.management.exceptions.DatamodelException;
import com.galrotor.management.exceptions.DbAccessException;
import com.galrotor.management.security.dao.PartitionDao;
import com.galrotor.management.security.dao.SequenceKey;
import com.galrotor.management.security.datamodel.Partition;
import com.galrotor.management.security.datamodel.impl.PartitionImpl;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Database Access Class for the Partition model object. This object contains all
 * db access methods for Partition handling
 * 
 * 
 */
public class PartitionDaoImpl extends BaseSqlMapDao implements PartitionDao
{

        /**
         * Messages that concatenate an argument are built only when debug output is enabled.
         */
        private static final Logger logger = Logger.getLogger(PartitionDaoImpl.class);

        /*
         * Static constants defining the sequence key to use to generate new
         * partition ids
         */
        public static final SequenceKey SEQUENCE_KEY = new SequenceKey(
                        "usm_partition", "partition_id");

        /*
         * Static constants defining SqlMap operations used by this Dao.
         */
        private static final String GET_PARTITION_BY_ID = "getPartitionByID";
        /**
         * Each constant is the id of a mapped statement for the sql map executor, and it is also
         * the label on a DbAccessException when that statement fails.
         */
        private static final String GET_PARTITION_ID_FROM_NAME = "getPartitionIdFromName";
        private static final String GET_ALL_PARTITIONS = "getAllPartitions";
        private static final String GET_PARTITIONS_BY_NAME = "getPartitionsByName";
        private static final String GET_PARTITIONS_FOR_USER = "getPartitionsForUser";
        /**
         * The statement used when partitions for a user are looked up together with a list of
         * group ids.
         */
        private static final String GET_PARTITIONS_FOR_USER_INCLUDE_BY_GROUPS = "getPartitionsForUserIncludeByGroups";
        private static final String GET_PARTITIONS_FOR_GROUP = "getPartitionsForGroup";
        /**
         * The statement chosen in place of GET_PARTITIONS_FOR_GROUP when includeByUsers is true.
         */
        private static final String GET_PARTITIONS_FOR_GROUP_INCLUDE_BY_USERS = "getPartitionsForGroupIncludeByUsers";
        private static final String ADD_PARTITION = "addPartition";
        private static final String EDIT_PARTITION = "editPartition";
        private static final String DELETE_PARTITION = "deletePartition";

        /**
         * Constructor - Uses the DaoManager to get a sql map executor. See iBatis
         * doc for more details on this
         * 
         * @param daoManager
         */
        public PartitionDaoImpl(DaoManager daoManager)
        {
                // Passing SEQUENCE_KEY lets the base class's assignNextID draw new ids for
                // addPartition from the usm_partition / partition_id key.
                super(daoManager, SEQUENCE_KEY);
        }

        /**
         * getPartitionByID
         * 
         * @param partitionID
         * @return Partition
         * @throws DbAccessException
         */
        public Partition getPartition(long partitionID) throws DbAccessException
        {
                if (logger.isDebugEnabled())
                {
                        logger.debug("Getting Partition: " + partitionID);
                }
                try
                {
                        // iBatis returns null when no row matches, so a missing id gives null here
                        // rather than an exception, unlike getPartitionId.
                        return (Partition) getSqlMapExecutor().queryForObject(
                                        GET_PARTITION_BY_ID, new Long(partitionID));
                } catch (SQLException ex)
                {
                        throw DbAccessException.sql(GET_PARTITION_BY_ID, ex);
                }
        }

        /**
         * getAllPartitions
         * 
         * @return List of total Partitions
         * @throws DbAccessException
         */
        public List getAllPartitions() throws DbAccessException
        {
                logger.debug("Getting all Partitions");
                try
                {
                        // The statement takes no parameter and returns every mapped partition row.
                        return getSqlMapExecutor()
                                        .queryForList(GET_ALL_PARTITIONS, null);
                } catch (SQLException ex)
                {
                        throw DbAccessException.sql(GET_ALL_PARTITIONS, ex);
                }
        }

        /**
         * getPartitionsByName
         * 
         * @param names
         * @return List
         * @throws DbAccessException
         */
        public List getPartitionsByName(List names) throws DbAccessException
        {
                if (logger.isDebugEnabled())
                {
                        logger.debug("Getting Partitions for Names: " + names);
                }
                try
                {
                        // The list itself is the parameter object, so the mapped statement reads
                        // the names directly from it.
                        return getSqlMapExecutor().queryForList(
                                        GET_PARTITIONS_BY_NAME, names);
                } catch (SQLException ex)
                {
                        throw DbAccessException.sql(GET_PARTITIONS_BY_NAME, ex);
                }
        }

        /**
         * getPartitionsForUser
         * 
         * @param userID
         * @return List
         * @throws DbAccessException
         */
        public List getPartitionsForUser(long userID) throws DbAccessException
        {
                if (logger.isDebugEnabled())
                {
                        logger.debug("Getting Partitions for User: " + userID);
                }
                try
                {
                        // The user id is boxed as the only parameter.
                        return getSqlMapExecutor().queryForList(
                                        GET_PARTITIONS_FOR_USER, new Long(userID));
                } catch (SQLException ex)
                {
                        throw DbAccessException.sql(GET_PARTITIONS_FOR_USER, ex);
                }
        }

        /**
         * 
         * @param userID
         * @param groupIds
         * @return
         * @throws DbAccessException
         */
        public List getPartitionsForUserIncludeGroups(long userID, int[] groupIds)
                        throws DbAccessException
        {
                if (logger.isDebugEnabled())
                {
                        logger.debug("Getting Partitions for User Include Groups: "
                                        + userID);
                }
                // An empty array is turned into null so the statement sees the same value for "no
                // groups" whether the caller passed null or an empty array. For example, new
                // int[0] becomes null, while {4, 9} is passed through unchanged.
                int[] groupArr = groupIds;
                if (groupArr != null && (groupArr.length == 0))
                {
                        groupArr = null;
                }
                // The keys user_id and groupIdList are the names the mapped statement reads from
                // this map.
                Map params = new HashMap();
                params.put("user_id", new Long(userID));
                params.put("groupIdList", groupArr);
                try
                {
                        return getSqlMapExecutor().queryForList(
                                        GET_PARTITIONS_FOR_USER_INCLUDE_BY_GROUPS,
                                        params);
                } catch (SQLException ex)
                {
                        throw DbAccessException.sql(
                                        GET_PARTITIONS_FOR_USER_INCLUDE_BY_GROUPS, ex);
                }
        }

        /**
         * getPartitionsForGroup
         * 
         * @param groupID
         * @param includeByUsers
         * @return List
         * @throws DbAccessException
         */
        public List getPartitionsForGroup(long groupID, boolean includeByUsers)
                        throws DbAccessException
        {
                if (logger.isDebugEnabled())
                {
                        logger.debug("Getting Partitions for Group: " + groupID);
                }
                try
                {
                        // The flag only chooses which statement runs; both take the same boxed
                        // group id.
                        return getSqlMapExecutor()
                                        .queryForList(
                                                        includeByUsers ? GET_PARTITIONS_FOR_GROUP_INCLUDE_BY_USERS
                                                                        : GET_PARTITIONS_FOR_GROUP,
                                                        new Long(groupID));
                } catch (SQLException ex)
                {
                        throw DbAccessException.sql(GET_PARTITIONS_FOR_GROUP, ex);
                }
        }

        /**
         * addPartition
         * 
         * @param newPartition
         * @throws DbAccessException
         */
        public void addPartition(Partition newPartition) throws DbAccessException
        {
                try
                {
                        // assignNextID needs the concrete PartitionImpl, so any other Partition
                        // implementation fails with ClassCastException. The id and create date are
                        // set on the caller's object before the insert.
                        assignNextID((PartitionImpl) newPartition);
                        newPartition.setCreateDate(new Date());
                        getSqlMapExecutor().insert(ADD_PARTITION, newPartition);
                } catch (SQLException ex)
                {
                        throw DbAccessException.sql(ADD_PARTITION, ex);
                }
        }

        /**
         * editPartition
         * 
         * @param partition
         * @throws DbAccessException
         */
        public void editPartition(Partition partition) throws DbAccessException
        {
                try
                {
                        // The update date is set on the caller's object before the statement runs
                        // and stays set even if the update fails.
                        partition.setUpdateDate(new Date());
                        int rowsUpdated = getSqlMapExecutor().update(EDIT_PARTITION,
                                        partition);
                        // Zero updated rows is only logged, not reported as an error.
                        logger.debug("Partitions updated: " + rowsUpdated);
                } catch (SQLException ex)
                {
                        throw DbAccessException.sql(EDIT_PARTITION, ex);
                }
        }

        /**
         * deletePartition
         * 
         * @param partitionID
         * @throws DbAccessException
         */
        public void deletePartition(long partitionID) throws DbAccessException
        {
                try
                {
                        // Deletes only the partition row, in a single statement without the
                        // transaction handling that deleteGroup uses.
                        int rowsDeleted = getSqlMapExecutor().delete(DELETE_PARTITION,
                                        new Long(partitionID));
                        logger.debug("Partitions deleted: " + rowsDeleted);
                } catch (SQLException ex)
                {
                        throw DbAccessException.sql(DELETE_PARTITION, ex);
                }
        }

        /**
         * getPartitionId
         * 
         * @param partitionName
         * @return long
         * @throws DbAccessException
         * @throws DatamodelException
         */
        public long getPartitionId(String partitionName) throws DbAccessException,
                        DatamodelException
        {
                if (logger.isDebugEnabled())
                {
                        logger.debug("Getting Partition ID: " + partitionName);
                }
                try
                {
                        // The result is kept as an Object so that a missing row can be detected
                        // before the cast.
                        Object result = getSqlMapExecutor().queryForObject(
                                        GET_PARTITION_ID_FROM_NAME, partitionName);
                        if (result == null)
                        {
                                // No row for the name is reported as MODEL_NAMENOTFOUND, with the
                                // name as its argument. The catch below handles only SQLException,
                                // so this exception reaches the caller unchanged.
                                throw new DatamodelException(
                                                AMSExceptionEnum.MODEL_NAMENOTFOUND,
                                                new Serializable[] { partitionName });
                        }
                        // The result is cast to Long and unboxed to the primitive return type.
                        return (Long) result;
                } catch (SQLException ex)
                {
                        throw DbAccessException.sql(GET_PARTITION_ID_FROM_NAME, ex);
                }
        }

}
