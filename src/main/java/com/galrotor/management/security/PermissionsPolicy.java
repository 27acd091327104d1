package com.galrotor.management.security;

import com.galrotor.management.config.ConfigurationException;
import com.galrotor.management.exceptions.DbAccessException;
import com.galrotor.management.security.datamodel.Function;
import com.galrotor.management.security.datamodel.Role;

import java.security.GeneralSecurityException;
import java.util.List;

/**
 * PermissionsPolicy determines what functions are supported by the current context.
 */
public interface PermissionsPolicy {
    /**
     * initializes the policy before its functions are called.
     * @throws ConfigurationException
     */
    public void initialize() throws ConfigurationException;

    /**
     * create the set of permissions for the given user.
     * @param roles the roles of the user.
     * @return a List of #Function.
     * @throws GeneralSecurityException
     * @throws DbAccessException
     */
    public List<Function> getEffectiveRole(List<Role> roles) throws GeneralSecurityException, DbAccessException;

    /**
     * Set the effective Roles for the given applicationId.
     *
     * @param roles the source list of roles.
     * @param applicationId an application id.
     * @return a filtered list of functions.
     * @throws GeneralSecurityException
     * @throws DbAccessException
     */
    public List<Function> getEffectiveRoleForApplication(List<Role> roles, long applicationId) throws GeneralSecurityException, DbAccessException;

    /**
     * Set the effective Roles for the given applicationId.
     *
     * @param roles
     * @param applicationId
     * @param isFiltered whether functions are merged across roles.
     * @return a filtered list of functions.
     * @throws GeneralSecurityException
     * @throws DbAccessException
     */
    public List<Function> getEffectiveRoleForApplication(List<Role> roles, long applicationId, boolean isFiltered) throws GeneralSecurityException, DbAccessException;

    /**
     * Given an input list of functions, return a filtered set of functions.
     * typically the filter removes functions which the policy disallows.
     * @param functions the source list of functions.
     * @param roleSpecific whether the key of a kept function includes its related role or only the
     * function ID.
     * @return the resulting list of functions.
     */
    public List<Function> filterFunctionList(List<Function> functions, boolean roleSpecific);
}
