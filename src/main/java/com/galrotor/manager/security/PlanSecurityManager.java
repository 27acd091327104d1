package com.galrotor.manager.security;

import com.galrotor.manager.exceptions.AMSExceptionEnum;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.exceptions.SuiteSecurityException;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.Securable;

import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Plan implementation for SuiteSecurityManager. Only the admin check is supported; the permission checks throw
 * <code>UnsupportedOperationException</code>.
 */
public class PlanSecurityManager extends BaseSecurityManager {
    /**
     * Logger obtained from Log4j
     */
	private static Logger logger = Logger.getLogger(PlanSecurityManager.class);
    /**
     * This is the message carried by every permission check this class refuses.
     */
    protected static final String UNSUPPORTED_OPERATION = "Operation is not supported";

    /**
     * Creates the security manager.
     */
	public PlanSecurityManager() {
		logger.debug("Entering PlanSecurityManager()...");
	}// PlanSecurityManager() ends

    /**
     * This method determines whether or not a given user is an admin in the Marketing Platform, i.e. holds the role
     * of type 0 with id 150.
     * 
     * @param userId
     *            The user Id
     * @return <code>true</code> If the user is an ADMIN user.<br>
     *         <code>false</code> If the user is not an ADMIN user.
     * @throws SuiteSecurityException
     */
    @Override
    public boolean isUserAdmin(long userId) throws SuiteSecurityException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering isUserAdmin(" + userId + ")...");
        }

        // A user counts as admin only when they hold a role that is both type 0 and has id 150.
        // Either condition alone is not enough.
        try {
        	List<Role> roles = roleManager.getRolesForUser(userId);

            for (Role role : roles) {
            	if (role.getType() == Role.ROLETYPE_USERDEFINED && role.getId() == 150L) {
                    return true;
                }
            }
            // A user with no roles is not an admin.
            return false;
        } catch (DbAccessException dae) {
        	logger.error("error :", dae);
            // Database failures are wrapped so callers only need to handle SuiteSecurityException.
            throw new SuiteSecurityException(AMSExceptionEnum.ROLE_ACCESS_ERROR, dae);
        }
    }

    /**
     * Not supported.
     * 
     * @param affiniumUser
     *            the user which is requesting the operation
     * @param permissionId
     *            The ID of the <code>Permission</code> to check for.
     * @param checkmemberroles
     *            whether member roles are checked
     * @return never returns
     */
    @Override
    public boolean hasPermission(AffiniumUser affiniumUser, long permissionId, boolean checkmemberroles) {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering hasPermission(" + affiniumUser + ", " + permissionId + ", " + checkmemberroles + ")...");
        }

        // This check always throws, whatever the arguments are. Callers must not route permission
        // checks to this manager.
        throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);  
    }

    /**
     * Not supported.
     * 
     * @param affiniumUser
     *            the <code>AffiniumUser</code> which is requesting the operation
     * @param securityFunctioinId
     *            The ID of the <code>Permission</code> to check for.
     * @param policyId
     *            The policy id
     * @param checkMemberRoles
     *            whether member roles are checked
     * @return never returns
     */
    @Override
    public boolean hasPermission(AffiniumUser affiniumUser, long securityFunctioinId, long policyId,
			boolean checkMemberRoles) {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering hasPermission(" + affiniumUser + ", " + securityFunctioinId + ", " + policyId + ", "
                    + checkMemberRoles + ")...");
        }
        
        throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
    }

    /**
     * Not supported.
     * 
     * @param affiniumUser the <code>AffiniumUser</code> which is requesting the operation
     * @param securityFunctioinId The ID of the <code>Permission</code> to check for.
     * @param securable The <code>Securable</code> instance
     * @return never returns
     */
	@Override
	public boolean hasPermission(AffiniumUser affiniumUser, long securityFunctioinId, Securable securable) {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering hasPermission(" + affiniumUser + ", " + securityFunctioinId + ", " + securable + ")...");
        }

        throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
    }

    /**
     * Not supported; this check always throws, whatever the arguments are.
     */
    @Override
    public boolean hasPermission(AffiniumUser user, long permissionId, Collection<Securable> securables) {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering hasPermission(" + user + ", " + permissionId + ", " + securables + ")...");
        }

        throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
    }

    /**
     * Not supported.
     * @param userId
     * @param objectRoleId
     * @param permissionId
     * @return never returns
     */
    public boolean hasPermission(int userId, int objectRoleId, int permissionId) {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering hasPermission(" + userId + ", " + objectRoleId + ", " + permissionId + ")...");
        }

        throw new UnsupportedOperationException(UNSUPPORTED_OPERATION);
    }



}
