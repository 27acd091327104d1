package com.galrotor.manager.security;

import com.galrotor.manager.exceptions.SuiteSecurityException;
import com.galrotor.manager.security.datamodel.Securable;
import com.galrotor.manager.security.datamodel.SecurityFunctionPermission;
import com.galrotor.manager.web.auth.data.USMUser;

import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * The Platform's own SuiteSecurityManager: permissions are granted through the policies (security
 * policies and their member roles) of the user. The application specific managers
 * (Campaign, Plan, Offer) extend it.
 */
public class BaseSecurityManager extends AbstractSuiteSecurityManager {

	private static Logger logger = Logger.getLogger(BaseSecurityManager.class);

	/**
	 * Global permission that makes a user a platform administrator.
	 */
	protected static final long PLATFORM_ADMIN_PERMISSION_ID = 6005L;

	/**
	 * Constructor
	 */
	public BaseSecurityManager() {
		super();
		if (logger.isDebugEnabled())
			logger.debug("Entering BaseSecurityManager()...");
	}

	/**
	 * Return the manager instance registered as the "SuiteSecurityManager" bean.
	 *
	 * @return	the singleton manager instance
	 */
	public static BaseSecurityManager getInstance() {
		return (BaseSecurityManager) AbstractSuiteSecurityManager.getInstance();
	}

	/**
	 * A user is an administrator when he holds the platform administrator permission.
	 */
	@Override
	public boolean isUserAdmin(long userId) throws SuiteSecurityException {
		if (logger.isTraceEnabled())
			logger.trace("Entering isUserAdmin(" + userId + ")...");
		return hasGlobalPermission(userId, PLATFORM_ADMIN_PERMISSION_ID);
	}

	@Override
	public boolean hasPermission(AffiniumUser affiniumUser, long securityFunctionId, boolean checkMemberRoles) {
		if (isUserDisabled(affiniumUser)) {
			return false;
		}
		SecurityFunctionPermission permission = getPermission(securityFunctionId);
		boolean hasAuthorization = hasPolicyAuthorization(affiniumUser, permission, checkMemberRoles);
		if (logger.isDebugEnabled()) logger.debug("hasPermission(): hasAuthorization: " + hasAuthorization);
		return hasAuthorization;
	}

	@Override
	public boolean hasPermission(AffiniumUser affiniumUser, long securityFunctionId, long policyId, boolean checkMemberRoles) {
		if (isUserDisabled(affiniumUser)) {
			return false;
		}
		SecurityFunctionPermission permission = getPermission(securityFunctionId);
		boolean hasAuthorization = hasPolicyAuthorization(affiniumUser, permission, policyId, checkMemberRoles);
		if (logger.isDebugEnabled()) logger.debug("hasPermission(): hasAuthorization: " + hasAuthorization);
		return hasAuthorization;
	}

	@Override
	public boolean hasPermission(AffiniumUser affiniumUser, long securityFunctionId, Securable object) {
		if (isUserDisabled(affiniumUser)) {
			return false;
		}
		SecurityFunctionPermission permission = getPermission(securityFunctionId);
		boolean hasAuthorization = hasPolicyAuthorization(affiniumUser, permission, object);
		if (logger.isDebugEnabled()) logger.debug("hasPermission(): hasAuthorization: " + hasAuthorization);
		return hasAuthorization;
	}

	@Override
	public boolean hasPermission(AffiniumUser affiniumUser, long securityFunctionId, Collection<Securable> objects) {
		if (isUserDisabled(affiniumUser)) {
			return false;
		}
		SecurityFunctionPermission permission = getPermission(securityFunctionId);
		boolean hasAuthorization = hasPolicyAuthorization(affiniumUser, permission, objects);
		if (logger.isDebugEnabled()) logger.debug("hasPermission(): hasAuthorization: " + hasAuthorization);
		return hasAuthorization;
	}

	/**
	 * A user of status 2 is disabled; a user whose status cannot be read counts as disabled.
	 */
	private boolean isUserDisabled(AffiniumUser affiniumUser) {
		boolean userDisabled = true;
		try {
			Integer status = affiniumUser.getUser().getStatus();
			userDisabled = (status.intValue() == USMUser.STATUS_DISABLED);
			if (logger.isDebugEnabled()) {
				logger.debug("hasPermission(): the user " + affiniumUser.getUserName() + (userDisabled ? " is disabled" : " is not disabled"));
			}
		} catch (Exception e) {
			logger.error("Unable to determine the User is disabled or not " + e.getMessage(), e);
		}
		return userDisabled;
	}
}
