package com.galrotor.manager.security;

import com.galrotor.manager.security.datamodel.Securable;
import com.galrotor.manager.security.datamodel.SecurityFunctionPermission;
import com.galrotor.manager.web.auth.data.USMUser;

import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * A SuiteSecurityManager that treats every user as an administrator and checks permissions
 * through the policy authorization of the parent class, denying everything to disabled users.
 */
public class OfferSecurityManager extends BaseSecurityManager 
{
    /**
     * Permission checks here go through the parent's policy authorization after a disabled-user
     * check.
     */
    private static Logger logger = Logger.getLogger(OfferSecurityManager.class);

    /**
     * Default constructor.
     */
    public OfferSecurityManager()
    {
        if(logger.isDebugEnabled())
        {
            logger.debug("Entering OfferSecurityManager()...");
        }
    } //constructor()
    
    /**
     * {@inheritDoc}<br/>
     * <br/>
     * For this SuiteSecurityManager all users are treated as administrators.
     */
    @Override
    public boolean isUserAdmin(long userId) 
    {
        // Always true regardless of the user id.
        if(logger.isTraceEnabled())
        {
            logger.trace("Entering isUserAdmin(" + userId + ")...");
        }

        return true;
    }
    
    @Override
    public boolean hasPermission(AffiniumUser affiniumUser, long securityFunctionId, boolean checkMemberRoles)
    {
        // Each hasPermission overload checks disabled status first, so a disabled user is refused
        // before any permission or policy lookup.
        if(isUserDisabled(affiniumUser)){
        	return false;
        }
        SecurityFunctionPermission permission = getPermission(securityFunctionId);
        // Now check if there is a policy authorizes the permission - pass checkMember role
        boolean hasAuthorization = hasPolicyAuthorization(affiniumUser, permission, checkMemberRoles);
        
        if(logger.isDebugEnabled())
        {
            logger.debug("hasPermission(): hasAuthorization: " + hasAuthorization);
        }

        return hasAuthorization;
    }
    
    @Override
    public boolean hasPermission(AffiniumUser affiniumUser, long securityFunctionId, long policyId, boolean checkMemberRoles)
    {
        if(isUserDisabled(affiniumUser)){
        	return false;
        }
        SecurityFunctionPermission permission = getPermission(securityFunctionId);
        // Now check if there is a policy authorizes the permission - pass checkMember role
        boolean hasAuthorization = hasPolicyAuthorization(affiniumUser, permission, policyId, checkMemberRoles);
        
        if(logger.isDebugEnabled())
        {
            logger.debug("hasPermission(): hasAuthorization: " + hasAuthorization);
        }

        return hasAuthorization;
    }
    
    @Override
    public boolean hasPermission(AffiniumUser affiniumUser, long securityFunctionId, Securable object)
    {
        if(isUserDisabled(affiniumUser)){
        	return false;
        }
        SecurityFunctionPermission permission = getPermission(securityFunctionId);
        // Now check if there is a policy authorizes the permission on the object
        boolean hasAuthorization = hasPolicyAuthorization(affiniumUser, permission, object);

        if(logger.isDebugEnabled())
        {
            logger.debug("hasPermission(): hasAuthorization: " + hasAuthorization);
        }

        return hasAuthorization;
    }
    
    @Override
    public boolean hasPermission(AffiniumUser affiniumUser, long securityFunctionId, Collection<Securable> objects)
    {
        if(isUserDisabled(affiniumUser)){
        	return false;
        }
        SecurityFunctionPermission permission = getPermission(securityFunctionId);
        // Now check if there is a policy authorizes the permission on the objects
        boolean hasAuthorization = hasPolicyAuthorization(affiniumUser, permission, objects);

        if(logger.isDebugEnabled())
        {
            logger.debug("hasPermission(): hasAuthorization: " + hasAuthorization);
        }

        return hasAuthorization;
    }

    /**
     * Returns true if the user's status is 2 (disabled) or the status cannot be read.
     */
    private boolean isUserDisabled(AffiniumUser affiniumUser){
    	// Starts as disabled so that a failure reading the status, such as a null user or null
    	// status, denies access.
    	boolean userDisabled = true;
    	try{
    		Integer status = affiniumUser.getUser().getStatus();
    		// Unboxing a null status throws here and is caught, leaving the user treated as
    		// disabled; only status 2 is disabled, every other value is enabled.
    		if(status == USMUser.STATUS_DISABLED){
    			userDisabled = true;
    		}
    		else{
    			userDisabled = false;
    		}
    	    if(logger.isDebugEnabled())
    	    {
    	    	if(userDisabled){
    	    		 logger.debug("hasPermission(): the user " + affiniumUser.getUserName()+" is disabled ");
    	    	}
    	    	else{
    	    		logger.debug("hasPermission(): the user " + affiniumUser.getUserName()+" is not disabled ");
    	    	}
    	    	
    	    }
    	}catch(Exception e){
           logger.error("Unable to determine the User is disabled or not "+e.getMessage(),e);
    	}
    	return userDisabled;
    }
}
