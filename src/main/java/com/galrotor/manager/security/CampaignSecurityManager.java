/*
 * Refuses any user whose account status reads as disabled, and otherwise defers permission checks
 * to the policy logic of BaseSecurityManager. Each hasPermission overload first calls
 * isUserDisabled. It then turns the security function ID into a permission through getPermission.
 * That permission goes to the matching hasPolicyAuthorization, together with the policy ID,
 * securable object or collection where one is given. isUserAdmin is overridden to answer true for
 * every user ID.
 */
package com.galrotor.manager.security;

import com.galrotor.manager.security.datamodel.Securable;
import com.galrotor.manager.security.datamodel.SecurityFunctionPermission;
import com.galrotor.manager.web.auth.data.USMUser;

import java.util.Collection;

import org.apache.log4j.Logger;

public class CampaignSecurityManager extends BaseSecurityManager {

	private static Logger logger = Logger.getLogger(CampaignSecurityManager.class);

	/**
	 * Constructor
	 */
	public CampaignSecurityManager() {
		super();
		if (logger.isDebugEnabled())
			logger.debug("Entering CampaignSecurityManager()...");

	}
	
	/**
	 * Answers true for any userId without a lookup, so every user ID is reported as an
	 * administrator.
	 */
	@Override
	public boolean isUserAdmin(long userId) {
		if (logger.isTraceEnabled())
			logger.trace("Entering isUserAdmin(" + userId + ")...");
		return true;
	}

	/**
	 * Disabled users are refused before the permission is looked up; otherwise the result is
	 * whatever the base policy check returns for the function, with member roles included when
	 * checkMemberRoles is set.
	 */
	@Override
	public boolean hasPermission(AffiniumUser affiniumUser, long securityFunctionId, boolean checkMemberRoles) {
		if(isUserDisabled(affiniumUser)){
			return false;
		}
		SecurityFunctionPermission permission = getPermission(securityFunctionId);
		boolean hasAuthorization = hasPolicyAuthorization(affiniumUser, permission, checkMemberRoles);
		if (logger.isDebugEnabled()) logger.debug("hasPermission(): hasAuthorization: " + hasAuthorization);
		
		return hasAuthorization;
	}

	/**
	 * Same flow as the overload above, but the base check is limited to the given policy ID.
	 */
	@Override
	public boolean hasPermission(AffiniumUser affiniumUser, long securityFunctionId, long policyId,	boolean checkMemberRoles) {
		if(isUserDisabled(affiniumUser)){
			return false;
		}
		SecurityFunctionPermission permission = getPermission(securityFunctionId);
		boolean hasAuthorization = hasPolicyAuthorization(affiniumUser, permission, policyId, checkMemberRoles);
		if (logger.isDebugEnabled()) logger.debug("hasPermission(): hasAuthorization: " + hasAuthorization);
		return hasAuthorization;
	}
	
	/**
	 * Same flow, checking the permission against one securable object.
	 */
	@Override
	public boolean hasPermission(AffiniumUser affiniumUser, long securityFunctionId, Securable object) {
		if(isUserDisabled(affiniumUser)){
			return false;
		}
		SecurityFunctionPermission permission = getPermission(securityFunctionId);
		boolean hasAuthorization = hasPolicyAuthorization(affiniumUser, permission, object);
		if (logger.isDebugEnabled()) logger.debug("hasPermission(): hasAuthorization: " + hasAuthorization);
		
		return hasAuthorization;
	}

	/**
	 * Same flow for a collection of securable objects; how the per-object results combine is
	 * decided by the base class.
	 */
	@Override
    public boolean hasPermission(AffiniumUser affiniumUser, long securityFunctionId, Collection<Securable> objects) {
		if(isUserDisabled(affiniumUser)){
			return false;
		}
    	SecurityFunctionPermission permission = getPermission(securityFunctionId);
    	boolean hasAuthorization = hasPolicyAuthorization(affiniumUser, permission, objects);
    	if (logger.isDebugEnabled()) logger.debug("hasPermission(): hasAuthorization: " + hasAuthorization);
    	return hasAuthorization;
    }
	
	/**
	 * Starts from true so that any exception while reading the status is logged and leaves the
	 * user treated as disabled. A missing user, or a null status that fails on intValue, raises
	 * such an exception, and every hasPermission overload then returns false.
	 */
	private boolean isUserDisabled(AffiniumUser affiniumUser){
		boolean userDisabled = true;
		try {
			Integer status = affiniumUser.getUser().getStatus();
			// status 2 marks a disabled user
			if (status.intValue() == USMUser.STATUS_DISABLED) {
				userDisabled  = true;
			}
			else {
				userDisabled = false;
			}
            if(logger.isDebugEnabled()){
    	          if(userDisabled){
    	            logger.debug("hasPermission(): the user "+affiniumUser.getUserName()+" is disabled " );
    	          }else{
  	            logger.debug("hasPermission(): the user "+affiniumUser.getUserName()+" is not disabled " );
    	          }
  			}
		}
		catch (Exception e) {
			logger.error("Unable to determine the User is disabled or not " + e.getMessage(), e);
		}
		return userDisabled;
	}
	
}
