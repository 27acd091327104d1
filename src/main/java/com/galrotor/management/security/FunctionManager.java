package com.galrotor.management.security;

import com.galrotor.management.exceptions.AMSExceptionEnum;
import com.galrotor.management.exceptions.DbAccessException;
import com.galrotor.management.security.dao.DaoFactory;
import com.galrotor.management.security.dao.FunctionDao;
import com.galrotor.management.security.datamodel.Function;
import com.galrotor.management.security.datamodel.impl.PermissionBean;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * A singleton to process objects for getting functions for roles
 * @see Function
 */
public class FunctionManager 
{
    /**
     * Logging object
     */
    private static final Logger logger=Logger.getLogger(FunctionManager.class);
    
    /**
     * Singleton for this manager
     */
    private static final FunctionManager theManager=new FunctionManager();
    
    /**
     * The DAO for the FunctionManager;
     */
    private final FunctionDao functionDao;
    
    /**
     * Protected Constructor
     */
    protected FunctionManager()
    {
        // The DAO is fixed at construction, so the singleton shares one FunctionDao instance.
        functionDao=DaoFactory.getFunctionDao();
    }
    
    /**
     * Get an instance of the FunctionManger
     * @return an instance of the FunctionManger
     */
    public static FunctionManager getManager()
    {
        // Traced on every call, even though it only returns the shared instance.
        logger.trace("Entering getManager()...");
        return theManager;
    }
    
    /**
     * Gets a function represented by the functionID
     * @param functionID  the function to get
     * @return a Function
     */
    public Function getFunction(long functionID)
    throws DbAccessException
    {
        logger.trace("Entering getFunction()...");
        try {
            return functionDao.getFunction(functionID);
        }
        catch (DbAccessException dae) {	        	
			logger.error("error :", dae);
        	// The original error is logged and replaced by a generic one, unlike most other
        	// methods here.
        	throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR); 
        }
    }
       
    /**
     * Gets all the functions
     * @return a List of Functions
     */
    public List getAllFunctions()
    throws DbAccessException
    {
        logger.trace("Entering getAllFunctions()...");
        try {
        return functionDao.getAllFunctions();
        }
        catch (DbAccessException dae) {	        	
			logger.error("error :", dae);
        	throw new DbAccessException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR); 
        }
    }
    
    /**
     * Gets all the functions for a role
     * @param roleID  the role to get functions for
     * @return a List of Functions
     */
    public List getFunctionsForRole(long roleID)
    throws DbAccessException
    {
        logger.trace("Entering getFunctionsForRole()...");
        // Unlike its overloads, DB errors here propagate without being logged.
        return functionDao.getFunctionsForRole(roleID);
    }
    
    /**
     * Gets all the functions in an application for a role
     * @param roleID  the role to get functions for
     * @param applicationID the application to get functions for
     * @return a List of Functions
     */
    public List getFunctionsForRole(long roleID, long applicationID)
    throws DbAccessException
    {
        logger.trace("Entering getFunctionsForRole()...");
        try {
            return functionDao.getFunctionsForRole(roleID, applicationID);
        }
        catch (DbAccessException dae) {	        	
			logger.error("error :", dae);
        	// Rethrows the original exception, keeping its details for the caller.
        	throw dae;
        }
    }
    
    /**
     * Gets all the functions for a list of roles
     * @param roleIDs  the roles to get functions for
     * @return a List of Functions
     */
    public List getFunctionsForRoles(List roleIDs)
    throws DbAccessException
    {
        logger.trace("Entering getFunctionsForRoles()...");
        try {
        return functionDao.getFunctionsForRoles(roleIDs);
        }
        catch (DbAccessException dae) {	        	
			logger.error("error :", dae);
        	throw dae; 
        }
    }
    
    /**
     * Gets all the functions for a list of roles in an application
     * @param roleIDs  the roles to get functions for
     * @param applicationID the application to get functions for
     * @return a List of Functions
     */
    public List getFunctionsForRoles(List roleIDs, long applicationID)
    throws DbAccessException
    {
        logger.trace("Entering getFunctionsForRoles()...");
        try {
            return functionDao.getFunctionsForRoles(roleIDs, applicationID);
        }
        catch (DbAccessException dae) {	        	
			logger.error("error :", dae);
        	throw dae;
        }
    }
    
    /**
     * Gets a list of all function categories
     * @return a List of FunctionCategories
     */
    public List getFunctionCategories()
    throws DbAccessException
    {
        logger.trace("Entering getFunctionCategories()...");
        try {
        return functionDao.getFunctionCategories();
    	}
        catch (DbAccessException dae) {	        	
			logger.error("error :", dae);
        	throw dae; 
        }
    }

    /**
     * Gets all permissions for a policy
     * @param PolicyID to pull permissions for
     * @return a List of functions that have permissions for the policy
     */
    public List getAllFunctionPermissionsByPolicy(long PolicyID)
    throws DbAccessException
    {
    	logger.trace("Entering getAllFunctionPermissionsByPolicy()...");
        try {
    		return functionDao.getAllFunctionPermissionsByPolicy(PolicyID);
    	}
        catch (DbAccessException dae) {	        	
			logger.error("error :", dae);
        	throw dae; 
        }
    }
    
    /**
     * Gets all permissions for a partition
     * @return a List of functions that have permissions for the partition
    
    @param PartitionID  PartitionID for which permissions are to be retrieved
     */
    public List getAllFunctionPermissionsByPartition(long PartitionID)
    throws DbAccessException
    {
    	logger.trace("Entering getAllFunctionPermissionsByPartition()...");
        try {
    		return functionDao.getAllFunctionPermissionsByPartition(PartitionID);
    	}
        catch (DbAccessException dae) {	        	
			logger.error("error :", dae);
        	throw dae; 
        }
    }
    
    /**
     * Remove all function permissions in the array
     * @param permissions An array of PermissionBeans to be deleted
     */
    public void removeFunctionPermissions(PermissionBean[] permissions) 
    throws DbAccessException
    {
        logger.trace("Entering removeFunctionPermissions()...");
        try {
            // Deletes every permission passed in regardless of its state; submitPermissions
            // depends on this before re-adding.
            functionDao.removeFunctionPermissions(permissions);
        }
        catch (DbAccessException dae) {	        	
			logger.error("error :", dae);
            throw dae; 
        }
    }
    
    /**
     * Add all function permissions in the array
     * @param permissions An array of PermissionBeans to be added
     */
    public void addFunctionPermissions(PermissionBean[] permissions) 
    throws DbAccessException
    {
        logger.trace("Entering addFunctionPermissions()...");
        try {
            // Called by submitPermissions with only permissions not in state 2; an empty array is
            // possible when all are state 2.
            functionDao.addFunctionPermissions(permissions);
        }
        catch (DbAccessException dae) {	        	
			logger.error("error :", dae);
            throw dae; 
        }
    }
}
