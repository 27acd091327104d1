package com.galrotor.management.security.dao;

import com.galrotor.management.exceptions.DbAccessException;
import com.galrotor.management.security.datamodel.Function;
import com.galrotor.management.security.datamodel.impl.PermissionBean;

import java.util.List;

/**
 * Data Access Object (DAO) interface that can be used to manipulate {@link Function} objects.
 *
 */
public interface FunctionDao extends AsmDao
{
    /**
     * Selects a single function using its function ID.
     * 
     * @param functionId The (internal) function ID.
     * 
     * @return The <code>Function</code> with the target ID, or {@code null} if no
     *         function has the target ID.
     */
    Function getFunction(long functionId) throws DbAccessException;

    /**
     * Selects all registered functions.
     * 
     * 
     * @return A <code>List</code> of <code>Function</code>s, which may be empty if no
     *         functions are registered.
     */
    List getAllFunctions() throws DbAccessException;

    /**
     * Selects all functions that apply to the target role;
     * that is, all the functions that are directly mapped to the target role.
     * 
     * @param roleId The (internal) role ID.
     * 
     * @return A <code>List</code> of <code>Function</code>s, which may be empty if there
     *         are no mapped functions or the role is not found.
     */
    List getFunctionsForRole(long roleId) throws DbAccessException;

    /**
     * Selects a set of functions that apply to a given role;
     * that is, the functions that are directly mapped to the target role.
     * 
     * @param roleId The (internal) role ID.
     * 
     * @param partitionId The (internal) partition ID.
     * 
     * @return A <code>List</code> of <code>Function</code>s, which may be empty if there
     *         are no mapped functions or the role is not found.
     */
    List getFunctionsForRole(long roleId, long partitionId) throws DbAccessException;
    /** 
     * Selects a set of functions that apply to a given role list;
     * 
     * @param roleIds The list of internal role IDs.
     *  
     * @return A <code>List</code> of <code>Function</code>s, which may be empty if there
     *         are no mapped functions or the role is not found.
     */
    List getFunctionsForRoles(List roleIds) throws DbAccessException;

    /** 
     * Selects a set of functions that apply to the roles within the passed in partition;
     * 
     * @param roleIds The list of internal role IDs.
     * 
     * @param partitionId The (internal) partition ID.
     *  
     * @return A <code>List</code> of <code>Function</code>s, which may be empty if there
     *         are no mapped functions or the role is not found.
     */
    List getFunctionsForRoles(List roleIds, long partitionId) throws DbAccessException;
    /**
     * Selects all of the registered functions and aggregates them into their corresponding category.
     * 
     * @return A <code>List</code> of <code>FunctionCategory</code>s, each one with the correponding <code>Function</code>s
     *         contained inside. It may return<code>FunctionCategory</code>s with no <code>Function</code>s, 
     *         only if still no functions are registered.
     */
    List getFunctionCategories() throws DbAccessException;

    /**
     * Selects all of the function permissions that relate to a single function policy.
     * 
     * @param policyId The (internal) function policy ID.
     * 
     * @return A <code>List</code> of PermissionBean. i.e. a list of functions mapped to the roles.
     */
    List getAllFunctionPermissionsByPolicy(long policyId) throws DbAccessException;


    /**
     *  Select all the function permissions for a partition.
     *  
     * @param partitionId The (internal) partition ID.
     * @return A <code>List</code> of PermissionBean. i.e. a list of functions mapped to the roles.
     */
    List getAllFunctionPermissionsByPartition(long partitionId) throws DbAccessException;

    /**
     * removes permissions from a policy.
     * 
     * @param permissions An array containing Function permissions (roleId/functionId pairs).
     *
     */
    void removeFunctionPermissions(PermissionBean[] permissions) throws DbAccessException;



    /**
     * Adds permissions to a function policy.
     * 
     * @param permissions An array containing Function permissions (roleId/functionId pairs).
     *
     */
    void addFunctionPermissions(PermissionBean[] permissions) throws DbAccessException;
}
