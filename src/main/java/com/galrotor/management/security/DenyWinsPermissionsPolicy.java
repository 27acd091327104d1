package com.galrotor.management.security;

import com.galrotor.management.config.ConfigurationException;
import com.galrotor.management.exceptions.DbAccessException;
import com.galrotor.management.security.dao.DaoFactory;
import com.galrotor.management.security.dao.FunctionDao;
import com.galrotor.management.security.datamodel.Function;
import com.galrotor.management.security.datamodel.Role;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * DenyWinsPermissionsPolicy implements a permissions policy using the DENY wins granting scheme.
 */
public class DenyWinsPermissionsPolicy implements PermissionsPolicy {

    /**
     * Set up logging for this class
     */
    private static Logger logger = 
        Logger.getLogger(DenyWinsPermissionsPolicy.class.getName());

    /**
     * instantiate the objects used in this class
     */
    private final FunctionDao functionDao_ = DaoFactory.getFunctionDao();

    /**
     * declare constants used in this class
     */
    public static final String FUNCTION_STATE_ALLOW = "1";
    /**
     * States are compared case-insensitively against these strings; any other value counts as
     * neither allow nor deny.
     */
    public static final String FUNCTION_STATE_DENY  = "0";
    
    /**
     * Filters a list of functions so that only one entry is kept per key,
     * where a DENY state wins over any other state.
     *
     * @return the filtered list of functions.
     * @param fncList The set of functions to filter
     * @param roleSpecific Whether the key includes the related role or only the function ID
     */
    @Override
    public List<Function> filterFunctionList(final List<Function> fncList, final boolean roleSpecific) {

        logger.trace("Entering filterFunctionList()...");

        // A key->Function mapping, in case there is a duplicate function 
        // in the fncList
        HashMap<Object, Function> result = new HashMap<Object, Function>();

        // Precedence per key: deny beats everything, allow beats any non-deny state, otherwise the
        // first one seen is kept.
        Iterator<Function> scan = fncList.iterator();
        while (scan.hasNext()) {

            Function seek = scan.next();
            Object key = null;

            if (roleSpecific) {
                // The tab separator keeps keys distinct; e.g. function 12 with role 3 gives
                // "12\t3", never colliding with function 1 and role 23.
                key = seek.getFunctionID() + "\t" + seek.getRelatedRoleId();
            } else {
                // Without role specificity, all entries for one function ID collapse into a single
                // result.
                key = new Long(seek.getFunctionID());
            }

            Function olde = result.get(key);
            // if it is not in the result yet, we must add it for sure
            if (olde == null) {
                result.put(key, seek);
                continue;
            }

            String oldeState = olde.getFunctionState();
            // if the old is denied, then there is no way to do anything
            if (FUNCTION_STATE_DENY.equalsIgnoreCase(oldeState)) {
                // A deny already held is final, so later entries for that key are skipped.
                continue;
            }
            String seekState = seek.getFunctionState();
            // if the new one is denied, then we must take it
            if (FUNCTION_STATE_DENY.equalsIgnoreCase(seekState)) {
                result.put(key, seek);
                continue;
            }
            // if the new one is allowed and the old one is not, then we must
            // replace the old with the new one
            if (FUNCTION_STATE_ALLOW.equalsIgnoreCase(seekState) &&
                !FUNCTION_STATE_ALLOW.equalsIgnoreCase(oldeState)) {
                // Two entries of equal non-deny state leave the first one in place.
                result.put(key, seek);
                continue;
            }

        }

        // Result order follows the HashMap, not the input list.
        return new ArrayList(result.values());

    }
    /**
     * Initializes the PermissionsPolicy
     *
     * @throws ConfigurationException if the permissions policy wasn't initialized
     */
    @Override
    public void initialize() 
        throws com.galrotor.management.config.ConfigurationException {

        logger.trace("Entering initialize()...");

        logger.debug("using DenyWinsPermissionsPolicy");

    }

    /**
     * Given a list of roles, returns the list of all the functions available to these roles.
     *
     * @return a list of all the functions available to these roles.
     * @param roleList The list of roles to evaluate
     * @throws GeneralSecurityException when things go wrong
     */
    @Override
    public List<Function> getEffectiveRole(List<Role> roleList) throws GeneralSecurityException, DbAccessException {
        logger.trace("Entering getEffectiveRole()...");
        
        List<Function> fncList = functionDao_.getFunctionsForRoles(roleList);
        return filterFunctionList(fncList, true);
    }
    
    /**
     * Given a list of roles for an application, returns the list of all the functions available to these roles.
     *
     * @return a list of all the functions available to these roles.
     * @param roleList The list of roles to evaluate
     * @throws GeneralSecurityException when things go wrong
     */
    @Override
    public List<Function> getEffectiveRoleForApplication(List<Role> roleList, long appId) 
        throws GeneralSecurityException, DbAccessException {

        return getEffectiveRoleForApplication(roleList, appId, true);
        
    }

    /**
     * Return the effective role for an application
     * @param roleList The list of roles to evaluate
     * @param appId The application to get functions for
     * @param isFiltered Whether functions are merged across roles
     * @return List of filtered functions for the application
     * @throws GeneralSecurityException when things go wrong
     * @throws DbAccessException if the functions could not be read
     */
    @Override
    public List<Function> getEffectiveRoleForApplication(List<Role> roleList, long appId, boolean isFiltered)
    	throws GeneralSecurityException, DbAccessException {
    	
        List<Function> fncList = functionDao_.getFunctionsForRoles(roleList, appId);
        // The flag is inverted: a filtered result merges across roles by function ID, while
        // unfiltered keeps one entry per function and role.
        return filterFunctionList(fncList, !isFiltered);
      
    }
}
