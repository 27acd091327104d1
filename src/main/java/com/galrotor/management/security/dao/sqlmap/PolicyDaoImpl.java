package com.galrotor.management.security.dao.sqlmap;

import com.ibatis.dao.client.DaoManager;
import com.galrotor.management.exceptions.AMSExceptionEnum;
import com.galrotor.management.exceptions.DatamodelException;
import com.galrotor.management.exceptions.DbAccessException;
import com.galrotor.management.security.dao.PolicyDao;
import com.galrotor.management.security.dao.SequenceKey;
import com.galrotor.management.security.datamodel.Policy;
import com.galrotor.management.security.datamodel.impl.PolicyImpl;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Implementation of the Policy DAO backed by SQL map statements.
 * 
 */
public class PolicyDaoImpl extends BaseSqlMapDao implements PolicyDao {

    private static final Logger logger = Logger
            .getLogger(PolicyDaoImpl.class);

    /**
     * define the sequence key name and term.
     */
    public static final SequenceKey SEQUENCE_KEY = new SequenceKey("usm_policy", "policy_id");

    /**
     * define the sql string for getting certain policy, this name is the
     * statement ID as well.
     */
    private static final String GET_POLICY_BY_ID = "getPolicyByID";

    /**
     * define the sql string for getting all policies, this name is the
     * statement ID as well.
     */
    private static final String GET_ALL_POLICIES = "getAllPolicies";

    /**
     * define the sql string for getting policies via role, this name is the
     * statement ID as well.
     */
    private static final String GET_POLICIES_BY_ROLE = "getPoliciesByRole";

    /**
     * define the sql string for adding one new policy, this name is the
     * statement ID as well.
     */
    private static final String ADD_POLICY = "addPolicy";

    /**
     * define the sql string for editing the content of one existing policy, this
     * name is the statement ID as well.
     */
    private static final String EDIT_POLICY = "editPolicy";

    /**
     * define the sql string for deleting one policy, this name is the
     * statement ID as well.
     */
    private static final String DELETE_POLICY = "deletePolicy";


    /**
     * define the sql string for getting policies of a user in a partition, this name is the
     * statement ID as well.
     */
    private static final String GET_POLICIES_FOR_USER_FOR_PART = "getPoliciesForUserForPartition";


    /**
     * define the sql string for getting policies via partition ID, this name is the
     * statement ID as well.
     */
    private static final String GET_POLICIES_FOR_PART = "getPoliciesForPartition";

    /**
     * define the sql string for getting local policies of a user in a partition, this name is the
     * statement ID as well.
     */
    private static final String GET_LPOLICIES_FOR_USER_FOR_PART = "getLocalPoliciesForUserForPartition";

    
    /**
     * define the sql string for getting global policy for partition ID, this name is the
     * statement ID as well.
     */
    private static final String GET_GLOBAL_POLICY_FOR_PART = "getGlobalPolicyForPartition";
    
    /**
     * define the sql string for getting local policies for partition ID, this name is the
     * statement ID as well.
     */
    private static final String GET_LOCAL_POLICIES_FOR_PART = "getLocalPoliciesForPartition";

    
    /**
     * define the sql string for getting policies and roles, this name is the
     * statement ID as well.
     */
    private static final String GET_MAPPED_POLICYROLES = "getMappedPolicyRoles";

    

    
    /**
     * Constructor.
     * 
     * @param daoManager
     *            the DAO manager
     */
    public PolicyDaoImpl(DaoManager daoManager) {
        // Passing SEQUENCE_KEY ties assignNextID to the policy_id column of usm_policy.
        super(daoManager, SEQUENCE_KEY);
    }
    

    // ------------------------------------------------ Interface Methods
    /**
     * @see PolicyDao#getPolicy(long)
     */
    @Override
    public Policy getPolicy(long policyID) throws DbAccessException {
        logger.trace("Entering getPolicy(" + policyID + ")...");
        if (logger.isDebugEnabled()) {
            logger.debug("Getting Policy: " + policyID);
        }

        try {
            Policy result = (Policy) getSqlMapExecutor().queryForObject(
                    GET_POLICY_BY_ID, new Long(policyID));
            Locale loc = DaoI18NHelper.getInstance().getLocale();
            logger.debug("PolicyDaoImpl.getPolicy(): loc: "+loc);
            // Display names are localized after the query, using the locale held by DaoI18NHelper.
            // A missing ID yields a null result that is passed straight to setDisplayName.
            DaoI18NHelper.getInstance().setDisplayName(result, loc);
            return result;
        } catch (SQLException se) {
            // Every SQL failure is wrapped together with the statement ID, so the message names
            // the failing statement.
            throw DbAccessException.sql(GET_POLICY_BY_ID, se);
        }
    }

    /**
     * @see PolicyDao#getAllPolicies()
     */
    @Override
    public List getAllPolicies() throws DbAccessException {
        logger.debug("Getting all Policies");

        try {
            // The statement takes no parameter, so null is passed as the parameter object.
            List result = getSqlMapExecutor().queryForList(GET_ALL_POLICIES, null);
            Locale loc = DaoI18NHelper.getInstance().getLocale();
            DaoI18NHelper.getInstance()
                    .setDisplayNamesForList(result, loc);
            return result;
        } catch (SQLException se) {
            throw DbAccessException.sql(GET_ALL_POLICIES, se);
        }

    }

    /**
     * @see PolicyDao#getPoliciesByRole(long)
     */
    @Override
    public List getPoliciesByRole(long roleID) throws DbAccessException {
        if (logger.isDebugEnabled()) {
            logger.debug("Getting Policies by Role: " + roleID);
        }

        try {
            // Unlike the partition queries, results here are returned without localized display
            // names.
            return getSqlMapExecutor().queryForList(GET_POLICIES_BY_ROLE,
                    new Long(roleID));
        } catch (SQLException se) {
            throw DbAccessException.sql(GET_POLICIES_BY_ROLE, se);
        }

    }

    /**
     * @see PolicyDao#addPolicy(Policy)
     */
    @Override
    public void addPolicy(Policy newPolicy) throws DbAccessException,
            DatamodelException {
        if (logger.isDebugEnabled()) {
            logger.debug("Adding Policy: " + newPolicy);
        }

       try {
            // Duplicate detection is done in memory against every policy of the same partition, so
            // names only have to be unique within a partition. The same name may exist in another
            // partition.
            List policies = this.getPoliciesForPartition(newPolicy.getPartitionID());
            //Avoid duplicate policy,check the policy name
            for (int i = 0; i < policies.size(); i++) {
                Policy p = (Policy) policies.get(i);
                // Name comparison ignores case, so "Admin" and "admin" in the same partition count
                // as a duplicate and the insert is refused with MODEL_DUPNAME.
                if (p.getName().compareToIgnoreCase(newPolicy.getName()) == 0) {
                    throw new DatamodelException(AMSExceptionEnum.MODEL_DUPNAME,
                            new Serializable[] { newPolicy.getName() });
                }

            }

            // Names are checked for duplicates before an ID is assigned, so a rejected policy
            // never consumes a sequence value. The cast requires the PolicyImpl implementation;
            // any other Policy type fails here with a ClassCastException.
            assignNextID((PolicyImpl) newPolicy);
            newPolicy.setCreateDate(new Date());
            getSqlMapExecutor().insert(ADD_POLICY, newPolicy);
            return;
        } catch (SQLException se) {
            throw DbAccessException.sql(ADD_POLICY, se);
        }

    }

    /**
     * @see PolicyDao#editPolicy(Policy)
     */
    @Override
    public void editPolicy(Policy policy) throws DbAccessException,
            DatamodelException {
        if (logger.isDebugEnabled()) {
            logger.debug("Editing Policy: " + policy);
        }

        try {
            List policies = this.getPoliciesForPartition(policy.getPartitionID());
            //Avoid duplicate policy and duplicate names,check the policy name
            for (int i = 0; i < policies.size(); i++) {
                Policy p = (Policy) policies.get(i);
                // The policy being edited is skipped by ID, so saving it under its own unchanged
                // name (or a case-only change of it) is allowed. Only a different policy holding
                // the same name triggers MODEL_DUPNAME.
                if ((p.getID() != policy.getID())
                        && (p.getName().compareToIgnoreCase(policy.getName()) == 0)) {
                    throw new DatamodelException(AMSExceptionEnum.MODEL_DUPNAME,
                            new Serializable[] { policy.getName() });
                }

            }
            policy.setUpdateDate(new Date());
            // The row count is only logged. An edit that matches no row still returns normally.
            int rowsUpdated = getSqlMapExecutor().update(EDIT_POLICY, policy);
            logger.debug("Policies updated: " + rowsUpdated);
        } catch (SQLException se) {
            throw DbAccessException.sql(EDIT_POLICY, se);
        }
       
    }

    /**
     * @see PolicyDao#deletePolicy(long)
     */
    @Override
    public void deletePolicy(long policyID) throws DbAccessException,
            DatamodelException {
        if (logger.isDebugEnabled()) {
            logger.debug("Deleting Policy: " + policyID);
        }
        //Throw datamodel exception when deleting global policy (level 0)
        Policy policy = this.getPolicy(policyID);
        // Level 0 marks the partition's global policy, which may never be deleted. The lookup runs
        // before the try block, so a lookup failure surfaces as the DbAccessException thrown by
        // getPolicy itself.
        if(policy != null && policy.getPolicyLevel() == Policy.POLICY_LEVEL_GLOBAL) {
            throw new DatamodelException(AMSExceptionEnum.MODEL_GLOBALPOLICYDELETE);
        }

        try {
            // Deleting an ID with no row is not treated as an error; zero deleted rows is just
            // logged.
            int rowsDeleted = getSqlMapExecutor().delete(DELETE_POLICY, new Long(policyID));
            logger.debug("Policies deleted: " + rowsDeleted);
        } catch (SQLException se) {
            throw DbAccessException.sql(DELETE_POLICY, se);
        }

    }

    /**
     * @see PolicyDao#getPoliciesForPartition(long)
     */
    @Override
    public List getPoliciesForPartition(long partId) throws DbAccessException {
        if (logger.isDebugEnabled()) {
            logger.debug("Executing: getPoliciesForPartition " + partId);
        }        

        try {
            List result = getSqlMapExecutor().queryForList(GET_POLICIES_FOR_PART, new Long(partId));
            Locale loc = DaoI18NHelper.getInstance().getLocale();
            DaoI18NHelper.getInstance()
                    .setDisplayNamesForList(result, loc);
            return result;
        } catch (SQLException se) {
            throw DbAccessException.sql(GET_POLICIES_FOR_PART, se);
        }

    }
    
    
    /**
     * @see PolicyDao#getPoliciesForUserForPartition(long, long)
     */
    @Override
    @SuppressWarnings("unchecked")
    public List getPoliciesForUserForPartition(long userId, long partId) throws DbAccessException {
        if (logger.isDebugEnabled()) {
            logger.debug("Executing: getPoliciesForUserForPartition " + userId + "," + partId);
        }
        
        // The keys must match the parameter names of the mapped statement.
        Map params = new HashMap();
        params.put("user_id", new Long(userId));
        params.put("partition_id", new Long(partId));

        try {
            // No display-name localization is applied to this result, unlike
            // getLocalPoliciesForUserForPartition.
            return getSqlMapExecutor().queryForList(GET_POLICIES_FOR_USER_FOR_PART, params);
        } catch (SQLException se) {
            throw DbAccessException.sql(GET_POLICIES_FOR_USER_FOR_PART, se);
        }        
        
    }
    
    
    /**
     * @see PolicyDao#getMappedPolicyRoles(long)
     */
    @Override
    @SuppressWarnings("unchecked")
    public List getMappedPolicyRoles(long policyId) throws DbAccessException {
        try {
            // Raw rows are returned without display-name localization.
            return getSqlMapExecutor().queryForList(GET_MAPPED_POLICYROLES, new Long(policyId));
        } catch (SQLException se) {
            throw DbAccessException.sql(GET_MAPPED_POLICYROLES, se);
        }        
        
    }
    
    /**
     * @see PolicyDao#getLocalPoliciesForUserForPartition(long, long, int[])
     */
    @Override
    public List getLocalPoliciesForUserForPartition(long userId, long partitionId, int[] groupIds) throws DbAccessException {
        if (logger.isDebugEnabled()) {
            logger.debug("Executing: getLocalPoliciesForUserForPartition " + userId + "," + partitionId);
        }
        
        // an empty group list is passed to the statement as null
        if (groupIds!=null && groupIds.length == 0) groupIds = null;
        
        // The keys user_id, partition_id and groupIdList must match the parameter names used by
        // the mapped statement. groupIdList may be null, which is what an empty array is turned
        // into above.
        Map params = new HashMap();
        params.put("user_id", new Long(userId));
        params.put("partition_id", new Long(partitionId));
        params.put("groupIdList",groupIds);

        try {
            List result = getSqlMapExecutor().queryForList(GET_LPOLICIES_FOR_USER_FOR_PART, params);
            Locale loc = DaoI18NHelper.getInstance().getLocale();
            DaoI18NHelper.getInstance()
                    .setDisplayNamesForList(result, loc);
            return result;
        } catch (SQLException se) {
            throw DbAccessException.sql(GET_LPOLICIES_FOR_USER_FOR_PART, se);
        }        
        
    }    
    
    /**
     * @see PolicyDao#getGlobalPolicyForPartition(long)
     */
    @Override
    public List getGlobalPolicyForPartition(long partitionId) throws DbAccessException {
        if (logger.isDebugEnabled()) {
            logger.debug("Executing: getGlobalPolicyForPartition " + partitionId);
        }        

        try {
            // This still returns a List, even though a partition is expected to have one global
            // policy; callers pick the entry they need.
            List result = getSqlMapExecutor().queryForList(GET_GLOBAL_POLICY_FOR_PART, new Long(partitionId));
            Locale loc = DaoI18NHelper.getInstance().getLocale();
            DaoI18NHelper.getInstance()
                    .setDisplayNamesForList(result, loc);
            return result;
        } catch (SQLException se) {
            throw DbAccessException.sql(GET_GLOBAL_POLICY_FOR_PART, se);
        }

    }    
    
    /**
     * @see PolicyDao#getLocalPoliciesForPartition(long)
     */
    @Override
    public List getLocalPoliciesForPartition(long partId) throws DbAccessException {
        if (logger.isDebugEnabled()) {
            logger.debug("Executing: getLocalPoliciesForPartition " + partId);
        }        

        try {
            List result = getSqlMapExecutor().queryForList(GET_LOCAL_POLICIES_FOR_PART, new Long(partId));
            Locale loc = DaoI18NHelper.getInstance().getLocale();
            DaoI18NHelper.getInstance()
                    .setDisplayNamesForList(result, loc);
            return result;
        } catch (SQLException se) {
            throw DbAccessException.sql(GET_LOCAL_POLICIES_FOR_PART, se);
        }

    }    

}
