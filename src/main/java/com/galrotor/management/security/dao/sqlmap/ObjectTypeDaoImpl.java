package com.galrotor.management.security.dao.sqlmap;

import com.ibatis.dao.client.DaoException;
import com.ibatis.dao.client.DaoManager;
import com.ibatis.dao.client.template.SqlMapDaoTemplate;
import com.galrotor.management.security.dao.ObjectTypeDao;
import com.galrotor.management.security.datamodel.ObjectType;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Database Access Class for the ObjectType model object. This object contains all
 * db access methods for ObjectType handling
 * 
 * 
 */
public class ObjectTypeDaoImpl extends SqlMapDaoTemplate implements ObjectTypeDao
{

        private static final Logger logger = Logger.getLogger(ObjectTypeDaoImpl.class);

        /*
         * Static constants defining SqlMap operations used by this Dao.
         */
        private static final String GET_OBJECTTYPE_BY_ID = "getObjectTypeByID";
        private static final String GET_ALL_OBJECTTYPES = "getAllObjectTypes";

        /**
         * Constructor - Uses the DaoManager to get a sql map executor. See iBatis
         * doc for more details on this
         * 
         * @param daoManager
         */
        public ObjectTypeDaoImpl(DaoManager daoManager)
        {
                // Unlike the other DAOs here, no sequence key is passed, since object types are
                // only read, never created.
                super(daoManager);
        }

        /**
         * getObjectTypeByID
         * 
         * @param objectTypeID
         * @return ObjectType
         */
        public ObjectType getObjectType(long objectTypeID)
        {
                if (logger.isDebugEnabled())
                {
                        logger.debug("Getting ObjectType: " + objectTypeID);
                }
                try
                {
                        return (ObjectType) getSqlMapExecutor().queryForObject(
                                        GET_OBJECTTYPE_BY_ID, new Long(objectTypeID));
                } catch (SQLException ex)
                {
                        // SQL failures are wrapped in an unchecked DaoException instead of
                        // DbAccessException, so callers are not forced to catch them.
                        throw new DaoException("Error getting ObjectType: "
                                        + ex.getMessage(), ex);
                }
        }

        /**
         * getAllObjectTypes
         * 
         * @return List of ObjectTypes
         */
        public List getAllObjectTypes()
        {
                logger.debug("getting all ObjectTypes");
                try
                {
                        // A null parameter object is passed because the statement takes no
                        // arguments.
                        return getSqlMapExecutor().queryForList(GET_ALL_OBJECTTYPES,
                                        null);
                } catch (SQLException ex)
                {
                        throw new DaoException("Error getting all ObjectTypes: "
                                        + ex.getMessage(), ex);
                }
        }

}
