package com.galrotor.manager.security;

import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.MultivalueProperty;
import com.galrotor.manager.exceptions.AMSCheckedException;
import com.galrotor.manager.exceptions.AMSExceptionEnum;
import com.galrotor.manager.exceptions.AfcSecurityException;
import com.galrotor.manager.exceptions.ConfigurationElementException;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.exceptions.FrameworkErrorCodeEnum;
import com.galrotor.manager.security.datamodel.Permission;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.utils.AffiniumHelper;
import com.galrotor.manager.utils.i18n.I18nUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.User;

/**
 * AffiniumUser class.
 * 
 * This class is an extended implementation of an authenticated user. It represents a user who exists in the database and contains information
 * related to his user specific information such as the user's roles, policies, and partitions.
 * 
 * Effective permissions are calculated by populateSecurityContext(). Given that there is an inheritence relationship
 * between roles, policies, and partitions, it may be that a user inherits multiple permissions from multiple roles/policies for 
 * the same affinium object. Accordingly, merging effective permissions is needed to obtain what a user major permission.
 */
public class AffiniumUser extends User {
    
	private static final long serialVersionUID = 1L;
	
	/**
     * Reference to the security data model
     */
	private com.galrotor.manager.security.datamodel.User user;

    /**
     * User's preferences (locale)
     */
    private HashMap<String, Locale> userPreferences;

    /**
     * User's Roles
     */
    private List<Role> userRoles;

    /**
     * Application ID
     */
    private long applicationId;

    /**
     * User's partition id (note that type = Role)
     */
    private long userPartitionId;

    /**
     * User's partition name (note that type = Role)
     */
    private String userPartitionName;

    /**
     * Effective permissions at user's partition level (account level)
     */
    private Map<Long, Permission> userPartitionEffectivePermissions;

    /**
     * User's global policy id (role of type POLICY_GLOBAL).
     */
    private long userGlobalPolicyId;

    /**
     * User's global policy name (role of type POLICY_GLOBAL)
     */
    private String userGlobalPolicyName;

    /**
     * Indicates whether user preferences (locale) are initialized
     */
    private boolean userPreferencesInitialized;

    /**
     * Indicates whether the password for user is reset or not
     */
    private boolean passwordReset = false;

    /**
     * Indicates whether the user is platform administrator or not. 
     * More details: A user is treated as platform administrator if there is a permission 
     * with ID = 6005 present in the user's partition level. In case of a user being 
     * platform administrator, all partition permissions will be 'allowed'.
     */
    private boolean userPlatformAdmin = false;

    /**
     * User's global policy effective permissions
     */
    private Map<Long, Permission> userGlobalPolicyEffectivePermissions;

    /**
     * User's global policy Member roles (type GLOBAL_POLICY) effective permissions 
     */
    private Map<Long, Map<Long, Permission>> userGlobalPolicyMemberRolesPermissions;

    /**
     * User's policies (type POLICY) effective permissions
     */
    private Map<Long, Map<Long, Permission>> userPolicyEffectivePermissions;

    /**
     * User's policies (type POLICY) Member roles effective permissions
     */
    private Map<Long, Map<Long, Map<Long, Permission>>> userPolicyMemberRolesPermissions;

    /**
     * User's roles
     */
    private Map<Long, Role> userRoleCache;

    /**
     * User's Groups
     */
    private Map<Long, Role> userGroupCache;

    /**
     * Role manager reference
     */
    private static RoleManager roleManager;

    /**
     * Permission manager reference
     */
    private static PermissionManager permissionManager;

    /** 
     * Logger 
     */
    private static Logger logger = Logger.getLogger(AffiniumUser.class);

    /**
     * Constructs an AffiniumUser object
     * @param aUser User - User object
     * @param enabled enabled flag
     * @param accountNonExpired Account expired
     * @param credentialsNonExpired Credentials expired
     * @param accountNonLocked Account locked
     * @param grantedAuthorities GrantedAuthorities collection
     * @param applicationId ApplicationId value
     * @param userRoles User's roles
     * @throws IllegalArgumentException thrown if the parent user cannot be created from the given arguments
     */
    public AffiniumUser(com.galrotor.manager.security.datamodel.User aUser, boolean enabled, boolean accountNonExpired, boolean credentialsNonExpired, boolean accountNonLocked, Collection<? extends GrantedAuthority> grantedAuthorities, int applicationId, List<Role> userRoles) throws IllegalArgumentException {

        super(aUser.getName(), aUser.getPassword(), enabled, accountNonExpired, credentialsNonExpired, accountNonLocked, grantedAuthorities);
        this.user = aUser;
        this.applicationId = applicationId;
        this.userGlobalPolicyId = 0;
        this.userGlobalPolicyName = null;
        this.userPartitionId = 0;
        this.userPartitionName = null;
        // This list is kept by reference, and populateSecurityContext later appends inherited
        // policies to it before replacing it with a deduplicated copy.
        this.userRoles = userRoles;
        
        // These managers are static and are reassigned on every construction. They are shared by
        // all instances and by populatePolicyMemberRoles callers.
        roleManager = RoleManager.getInstance();
        permissionManager = PermissionManager.getInstance();

        this.userPolicyEffectivePermissions = new HashMap<Long, Map<Long, Permission>>();
        this.userGlobalPolicyMemberRolesPermissions = new HashMap<Long, Map<Long, Permission>>();
        this.userPolicyMemberRolesPermissions = new HashMap<Long, Map<Long, Map<Long, Permission>>>();
        this.userRoleCache = new HashMap<Long, Role>();
        this.userGroupCache = new HashMap<Long, Role>();
        this.userPreferencesInitialized = false; 
        this.userPreferences = new HashMap<String, Locale>();
        
    }

    /**
     * The User method, added as a security datamodel User object.
     * @return The User instance.
     */
    public com.galrotor.manager.security.datamodel.User getUser() {
    	return this.user;
    }
    
    /**
     * getPasswordReset method, which is used to get the passwordReset boolean value for the given user.
     * @return Indicate whether passwordReset is true or false .
     */
    public boolean isPasswordReset() {
        return passwordReset;
    }
    
    /**
     * setPasswordReset method, which is used to set the passwordReset value.
     * @param passwordReset A boolean value to be set.
     */
    public void setPasswordReset(boolean passwordReset) {
        this.passwordReset = passwordReset;
    }
    
    /**
     * getApplicationId method, which is used to get the long value of the ApplicationId.
     * @return The long value of the ApplicationId.
     */
    public long getApplicationId() {
        
    	if(logger.isTraceEnabled()) logger.trace("Entering getApplicationId()...");
        if(logger.isDebugEnabled()) logger.debug("applicationId: " + applicationId);
        
    	return this.applicationId;
    }
    
    /**
     * setApplicationId method, which is used to set the ApplicationId value.
     * @param applicationId ApplicationId value to be set.
     */
    public void setApplicationId(int applicationId) {
    	this.applicationId = applicationId;
    }
    
    /**
     * setApplicationId method, which is used to set the ApplicationId value.
     * @param applicationId ApplicationId value to be set.
     */
    public void setApplicationId(long applicationId) {
    	this.applicationId = applicationId;
    }

    /**
     * getAllUserRoles method, this method returns all roles defined for this object.
     * @return List<Role> - All the roles defined for the user
     */
    public List<Role> getAllUserRoles() {
        return this.userRoles;
    }

    /**
     * getUserRoles method, this method returns all member roles (not the roles acting as policies)
     * @return List<Role> - All user roles defined for this user
     */
    public List<Role> getUserRoles() {
        List<Role> roles = new ArrayList<Role>();
        for (Role role: userRoleCache.values()) {
            // Only type 0 roles present in the cache are returned, so the result is empty until
            // populateSecurityContext has run.
            if (Role.ROLETYPE_USERDEFINED == role.getType()) 
                roles.add(role); 
        }

        return roles;
    }

    /**
     * getUserRole method, which is used to get user role by id.
     * @param roleId The id of the role
     * @return The role of the user with the given id or null if the user doesn't have that role
     */
    public Role getUserRole(long roleId) {
       Role role = userRoleCache.get(roleId);

       if (role != null && Role.ROLETYPE_USERDEFINED == role.getType()) 
            return role;
       else 
            return null;
    }
    
    /**
     * setUserRoles method, which is used to set the user roles.
     * @param userRoles UserRoles values to be set.
     */
    public void setUserRoles(List<Role> userRoles) {
        this.userRoles = userRoles;
    }
    
    /**
     * getUserPartitionId method, which is used to get the user partition id.
     * @return The long value of the userPartitionId
     */
    public long getUserPartitionId() {
        return userPartitionId;
    }
    
    /**
     * getUserPartitionName method, which is used to get the user partition name.
     * @return The String value of the userPartitionName
     */
    public String getUserPartitionName() {
    	// "ROLE_" is stripped and the rest is lowercased, so "ROLE_Partition1" becomes
    	// "partition1". This requires populateSecurityContext to have set a partition name.
    	return (userPartitionName.startsWith("ROLE_")) ? userPartitionName.substring((userPartitionName.indexOf("ROLE_") + 5)).toLowerCase() : userPartitionName;
    }
    
    /**
     * getUserPartitionEffectivePermissions method, which is used to get the userPartitionPermissions value.
     * @return The partition effective permissions map in form <permission id, permission>
     */
    public Map<Long, Permission> getUserPartitionEffectivePermissions() {
       return userPartitionEffectivePermissions;
    }
    
    /**
     * setUserPartitionPermissions method, which is used to set the UserPartitionPermissions values.
     * @param userPartitionPermissions UserPartitionPermissions values to be set.
     */
    public void setUserPartitionEffectivePermissions(Map<Long, Permission> userPartitionPermissions) {
       this.userPartitionEffectivePermissions = userPartitionPermissions;
    }

    /**
     * getUserGlobalPolicyId method, which is used to get the user global policy id.
     * @return The long value of the UserGlobalPolicyId.
     */
    public long getUserGlobalPolicyId() {
        return userGlobalPolicyId;
    }
          
    /**
     * getUserGlobalPolicyName method, which is used to get the user global policy name.
     * @return The String value of the UserGlobalPolicyName.
     */
    public String getUserGlobalPolicyName() {
        return userGlobalPolicyName;
    }

    /**
     * getUserPolicies method, returns all user policies defined for this object.
     * @return All the user policies defined for the user object. Note that if user does not have any roles that are direct
     *              members of given global policy (type 101), this global policy is not returned in the list. 
     *              The only time a user has a global policy
     *              is when he has roles that are direct members of that global policy.
     * @throws DbAccessException thrown if there is any error when accessing the database
     */
    public List<Role> getUserPolicies() throws DbAccessException {
        List<Role> policies = new ArrayList<Role>();
        for (Role role: userRoleCache.values()) {
            // A global policy (101) counts only when the user holds one of its direct type 0
            // children. Each such check costs a database lookup.
            if (role.getType() == Role.ROLETYPE_POLICY_GLOBAL) {
                List<Role> gpUserRoles = getUserRolesForPolicy(role.getId());
                if (gpUserRoles.size() > 0) {
                    policies.add(role);
                }
            }

            if (role.getType() == Role.ROLETYPE_POLICY) {
                policies.add(role);
            }
        }
        
        return policies;
    }

    /**
     * getUserPolicy method, which is used to get user policy by id.
     * @param policyId The id of the user policy
     * @return The policy of the user with the given id or null if the user doesn't have that policy
     */
    public Role getUserPolicy(long policyId) {
        Role policy = userRoleCache.get(policyId);
       
        if (policy != null && ((policy.getType() == Role.ROLETYPE_POLICY) || (policy.getType() == Role.ROLETYPE_POLICY_GLOBAL)))
            return policy;
        else 
            return null;
    }

    /**
     * getUserGroups method, returns all user groups defined for this user.
     * @return All the user groups defined for the user
     */
    public List<Role> getUserGroups() {
        List<Role> retList = new ArrayList<Role>();
        
        Collection<Role> values = userGroupCache.values();
        Iterator iterator = values.iterator();
        while (iterator.hasNext()) {
            Role role = (Role)iterator.next();
            retList.add(role);
         }
        
        return retList;
    }

    /**
     * getUserGroup method, which is used to get user group by its id.
     * @param groupId The id of the group 
     * @return The group of the user with the given id or null if the user is not a member of that group
     */
    public Role getUserGroup(long groupId) { 
       return userGroupCache.get(groupId);
    }

    /**
     * getUserGlobalPolicyEffectivePermissions method, which is used to get the global policy effective permissions.
     * @return The global policy effective permissions in the form <permission id, permission>
     */
    public Map<Long, Permission> getUserGlobalPolicyEffectivePermissions() {
        return userGlobalPolicyEffectivePermissions;
    }
    
    /**
     * setUserGlobalPolicyEffectivePermissions method, which is used to set the UserGlobalPermissions values.
     * @param userGlobalPolicyPermissions UserGlobalEffectivePermissions values to be set.
     */
    public void setUserGlobalPolicyEffectivePermissions(Map<Long, Permission> userGlobalPolicyPermissions) {
        this.userGlobalPolicyEffectivePermissions = userGlobalPolicyPermissions;
    }
    
    /**
     * getUserPolicyPermissions method, which is used to get the user policies effective permissions.
     * @return The policies effective permissions in the form <policy id, <permission id, permission>>
     */
    public Map<Long, Map<Long, Permission>> getUserPolicyEffectivePermissions() {
        return userPolicyEffectivePermissions;
    }
    
    /**
     * setUserPolicyPermissions method, which is used to set the user policy permissions values. 
     * @param userPolicyPermissions The policies effective permissions in the form <policy id, <permission id, permission>>
     */
    public void setUserPolicyEffectivePermissions(Map<Long, Map<Long, Permission>> userPolicyPermissions) {
        this.userPolicyEffectivePermissions = userPolicyPermissions;
    }
    
    /**
     * The userCache method.
     * @return Map<Long, Role> The user cache list
     */
    public Map<Long, Role> getUserRoleCache() {
        return userRoleCache;
    }
    
    /**
     * isUserPreferencesInitialized method, which is used to indicate whether user preferences are initialized or not.
     * @return Indicate whether user preferences are initialized or not.
     */
    public boolean isUserPreferencesInitialized() {
           return userPreferencesInitialized;
    }
    
    /**
     * isPlatformAdmin method, which is used to return indicate whether user is platform admin or not.
     * @return Indicate whether user is platform admin or not.
     */
    public boolean isPlatformAdmin() {
     return this.userPlatformAdmin;
    }
    
    /**
     * populateSecurityContext method.
     * This method is used for populating security context (effective permissions etc.) for this user.
     * @throws AfcSecurityException thrown if there is any error when populating the security context
     */
    public void populateSecurityContext() throws AfcSecurityException
    {
        if (logger.isTraceEnabled()) logger.trace("Entering populateSecurityContext()...");
        
        boolean hasDirectGlobalPolicyRoles = false;
        List<Role> inheritedPolicies = null;
        List<Role> globalPolicyChildren = null;
        
        RoleManager rm = RoleManager.getInstance();
        
        //identify the type of global policy for a user. This is to apply the rule where
        //if a user has roles that are direct members of the global,
        //we add the inherited policies as his policies. Otherwise, we don't.
        try
        {
            // Scans only the first role of type 101 in the list, because of the break after it.
            // The flag is set only when one of that policy's children of type 0 also appears in
            // the user's own roles. The child list of that policy is kept for the next step.
            for (Role role: userRoles) {
                if (role.getType() == Role.ROLETYPE_POLICY_GLOBAL) {
                    
                    globalPolicyChildren = rm.getChildrenForRole(role.getId());
                    for (Role r1: globalPolicyChildren) {
                        for (Role r2: userRoles) {
                            if (r1.getId() == r2.getId() && r1.getType() == Role.ROLETYPE_USERDEFINED) {
                                hasDirectGlobalPolicyRoles = true;
                                break;
                            }
                        }

                        if (hasDirectGlobalPolicyRoles)
                            break;
                    }
                    break;
                }    
            }
            
            // Only when the user holds a direct member role of the global policy are its child
            // policies (type 102) added as the user's own policies. Otherwise globalPolicyChildren
            // may be null, and inheritedPolicies stays null.
            if (hasDirectGlobalPolicyRoles) {
                inheritedPolicies = new ArrayList<Role>();
                for (Role role: globalPolicyChildren) {
                    if (role.getType() == Role.ROLETYPE_POLICY)
                        inheritedPolicies.add(role);
                }
    
                //put all the child roles in the list of roles
                userRoles.addAll(inheritedPolicies);

                // Ensure that the roles list contains unique set of roles.
                userRoles = new ArrayList<Role>(new HashSet<Role>(userRoles));

                // Inherited policies go into the role cache now, so that getEffectivePermission
                // and print can resolve them by id even when no member role maps to them.
                for (Role policy: inheritedPolicies) {
                    userRoleCache.put(policy.getId(), policy);
                }
            }
        }
        catch (DbAccessException dae)
        {
        	throw new AfcSecurityException(AMSExceptionEnum.GENERIC_DB_ACCESS_ERROR, dae);
        }
        
        // This loop iterates the deduplicated list, so a policy inherited twice is handled once.
        // Only type 103 (groups) and type 0 roles are processed. Other types, such as policies
        // added above, are skipped here.
        for (Role role: userRoles) {
            long roleId = role.getId();
            int roleType = role.getType();
            
            //Collect user's groups for later API presentations
            if (roleType == Role.ROLETYPE_GROUP) {
                userGroupCache.put(roleId, role);
            }
            
            else if (role.getType() == Role.ROLETYPE_USERDEFINED)
            {
               // A type 0 role must have exactly one parent, as enforced by getParentRole. That
               // parent decides which effective-permission bucket its permissions merge into.
               userRoleCache.put(roleId, role);

               //Retrieve the parent of the current role
               Role parentRole = getParentRole(role.getId(), "POLICY, POLICY_GLOBAL or PARTITION");
	           int parentType = parentRole.getType();      
	           long parentId = parentRole.getId();
	
	           //Retrieve permissions for the current role
	           List<Permission> permissions = null;
	           try
	           {
	        	   permissions = permissionManager.getPermissionsForRole(role.getId());
	           }
	           catch (DbAccessException dbe)
	           {
	        	   throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_CONFIG_ERROR, dbe);
	           }
                  
	           //1. check if the parent role of this role is of type POLICY
	           if (parentType == Role.ROLETYPE_POLICY) {
                  //check to see if we already have an entry for this policy in the rolePolicyEffectivePermissions map
	    	      Map<Long, Permission> currentEffectivePermissionsEntry = userPolicyEffectivePermissions.get(parentId);
	    		  // The first role under a policy seeds that policy's map from its own permission
	    		  // list. Later roles under the same policy merge into it with deny-wins, so the
	    		  // Permission objects of the first role are mutated in place.
	    		  if (currentEffectivePermissionsEntry == null) {
	    		     //there is no entry for current role's parent policy in rolePolicyPermissions, add it and put the role permissions there
	                 userPolicyEffectivePermissions.put(parentId, createPermissionsMap(permissions));
	                 // The parent policy is cached only on first sight. Every later lookup by
	                 // policy id relies on this entry.
	                 userRoleCache.put(parentId, parentRole);
	    		  }
	              else {
	                 //equivalent entry already exists in the rolePolicyPermission table - and current entry permissions have been utilized in it
	                 //grant de-confliction
	                 AffiniumUser.this.applyPermissions(currentEffectivePermissionsEntry, permissions); 
	              }
	           }
	
	           //2. parent role not of type policy - is it of type global_policy?
	 	      else if (parentType == Role.ROLETYPE_POLICY_GLOBAL) {
                  //check to see if we already have an entry for this policy in the position permissions map
	    		  if (AffiniumUser.this.userGlobalPolicyId == 0) {
    			     //there is no entry for current role's global parent policy in globalPermissions, add it and put the role permissions there
	    			 AffiniumUser.this.userGlobalPolicyId = parentId;
	    			 // Only the first global policy seen is recorded. Roles under any other type
	    			 // 101 parent still merge into this same map, because the id is not compared.
	    			 AffiniumUser.this.userGlobalPolicyName = parentRole.getName();
	    			 AffiniumUser.this.userRoleCache.put(parentId, parentRole);
	                 AffiniumUser.this.userGlobalPolicyEffectivePermissions = createPermissionsMap(permissions);
	    		  }
	              else {
	    		     //equivalent entry already exists in the globalPermissions table - and current entry permissions have been utilized in it
	                 //grant de-confliction
	                 AffiniumUser.this.applyPermissions(AffiniumUser.this.userGlobalPolicyEffectivePermissions, permissions);
	              }
	           }
	           //3. parent role of type partition
	           else if (parentType == Role.ROLETYPE_PARTITION) {
	    		  // As with the global policy, the first partition parent fixes userPartitionId.
	    		  // Later partition-parent roles merge into the same map.
	    		  if (AffiniumUser.this.userPartitionId == 0) {
  			         AffiniumUser.this.userPartitionId = parentId;
  			         AffiniumUser.this.userPartitionName = parentRole.getName();
  			         AffiniumUser.this.userRoleCache.put(parentId, parentRole);

  			         //there is no entry for current role's partition parent policy in partitionPermissions, add it and put the role permissions there
                     AffiniumUser.this.userPartitionEffectivePermissions = createPermissionsMap(permissions);
	    		  }
	    		  else {
	                 // This relies on the map created when the partition id was first set. Both
	                 // happen together in the branch above.
	                 AffiniumUser.this.applyPermissions(AffiniumUser.this.userPartitionEffectivePermissions, permissions);
	    		  }
               }
               else {
                  //no other type of parents are allowed
	    	      throw new IllegalArgumentException("Internal Error: Role " + role + " does not have a parent role of POLICY, POLICY_GLOBAL or PARTITION type");
               }
            }
         }

        // Address case where user have only a single inherited global/virtual global
        // policy in their roles. 
        // Handle case where we would need to populate userPolicyEffectivePermissions 
        // with entries for each inherited policy; weather the policy is assigned to 
        // the role(s): Note policies are mapped, by default, to any global policy of 
        // that partition.  This check ensure that each inherited policy is mapped to 
        // an entry regardless if he actually has roles assigned to that policy
        if (inheritedPolicies != null && inheritedPolicies.size() > 0) {
            // Inherited policies that no member role mapped to still get an empty map. The global
            // policy merge below then gives each of them the global permissions. For example,
            // inherited policies 11 and 12, with only 11 having a member role, both end up keyed.
            Long roleId; 
            for (Role r: inheritedPolicies) {
                roleId = r.getId();
                if (userPolicyEffectivePermissions.get(roleId) == null) {
                    userPolicyEffectivePermissions.put(roleId, createPermissionsMap(new ArrayList<Permission>())); 
                }
            }
        }

        //get the ids of the roles that this user could assume as policies.
        Set<Long> rolePolicyIds = userPolicyEffectivePermissions.keySet();

        // merge the global policy permissions to the roles policies. If user only 
        // belong to virtual Global policy(Inherited Policies), don't perform any 
        // action
        if (userGlobalPolicyEffectivePermissions != null && !userGlobalPolicyEffectivePermissions.isEmpty() && !rolePolicyIds.isEmpty() )  {
            //append the global policy permissions to each role policy
            Collection<Permission> userGlobalPolicyPermissionsCol = userGlobalPolicyEffectivePermissions.values();
            List<Permission> userGlobalPolicyPermissionsList = new ArrayList<Permission>(userGlobalPolicyPermissionsCol);
            
            for (Long rolePolicyId: rolePolicyIds) {
                AffiniumUser.this.applyPermissions(userPolicyEffectivePermissions.get(rolePolicyId), userGlobalPolicyPermissionsList);
	        }
        }
        else if (userPartitionEffectivePermissions != null && userPartitionEffectivePermissions.isEmpty()
                && rolePolicyIds.isEmpty() && !hasDirectGlobalPolicyRoles
                && (userGlobalPolicyEffectivePermissions == null || userGlobalPolicyEffectivePermissions.isEmpty())) {
           if (logger.isInfoEnabled()) logger.info("User " + this.getUsername() + " does not have any permissions."); 
            
          //no other permissions to deconflict with
          return;
        }
        
        // Handle existing users that might have no required global or partition record(s).
        // Error that could occur if Permissions, required Global and Partition Roles, not 
        // assigned to User when created
        // Global Policy Role not assigned to User
        if (this.userGlobalPolicyId == 0) {
        	// Loop Roles
        	for(Role r: userRoles) {
        		if (r.getType() == Role.ROLETYPE_POLICY_GLOBAL) {
        			this.userGlobalPolicyId = r.getId();
        			this.userGlobalPolicyName = r.getName();
        			this.userRoleCache.put(r.getId(), r);
        			break; // break out of 'for' loop
        		}
        	}
        }
        // ...Partition Role not assigned to User
         if (this.userPartitionId == 0 && 
                (AffiniumUser.this.userGlobalPolicyId > 0)) {
                 // Get associate partition based on current global policy (parent)
                 Role parentRole = getParentRole(AffiniumUser.this.userGlobalPolicyId, "PARTITION");
                 // Is record null
                 if (parentRole == null) {
                     throw new IllegalArgumentException("Internal Error: role of type POLICY_GLOBAL does not have valid parent partition role for the user " + this.getUsername() + ".");            
                }
                AffiniumUser.this.userPartitionId = parentRole.getId();
                AffiniumUser.this.userPartitionName = parentRole.getName();
                AffiniumUser.this.userRoleCache.put(parentRole.getId(), parentRole);

                // Role is now mapped to Partition
        	}
        else if (this.userPartitionId == 0) {
            // Get associates partition for current logged in user
            for(Role r: userRoles) {
            if (r.getType() == Role.ROLETYPE_PARTITION) {
                this.userPartitionId = r.getId();
                this.userPartitionName = r.getName();
                this.userRoleCache.put(r.getId(), r);
                break; // break out of 'for' loop
            }
         }
        }

        // check existence of global policy effective permissions...
        if (userGlobalPolicyId == 0 || userGlobalPolicyEffectivePermissions == null) {
           userGlobalPolicyEffectivePermissions = new HashMap<Long, Permission>();
           if (logger.isInfoEnabled()) logger.info("global policy effective permissions table is empty for the user " + this.getUsername() + "."); 
        }
         
        // ...exists partition effective permissions
        if (userPartitionId == 0 || userPartitionEffectivePermissions == null) {
           userPartitionEffectivePermissions = new HashMap<Long, Permission>();
           if (logger.isInfoEnabled()) logger.info("partition effective permissions table is empty for the user " + this.getUsername() + "."); 
        }
 
        // Global policy member roles are loaded only for users holding a direct member of the
        // global policy, matching the rule at the top.
        if (hasDirectGlobalPolicyRoles) {
            populatePolicyMemberRoles(userGlobalPolicyMemberRolesPermissions, userGlobalPolicyId, userRoleCache, roleManager, permissionManager);
        }
        
        //Iterate through the user's rolePolicyIds
        Map<Long, Map<Long, Permission>> memberRolePermissions = null;
        // Each policy, including inherited ones, gets its own member-role map.
        // getPolicyMemberRolePermissionByType depends on an entry existing for every type 102
        // policy id.
        for (Long id: rolePolicyIds) {
        	memberRolePermissions = new HashMap<Long, Map<Long, Permission>>();
        	populatePolicyMemberRoles(memberRolePermissions, id, userRoleCache, roleManager, permissionManager); 
            userPolicyMemberRolesPermissions.put(id, memberRolePermissions);
        }
        
        //a user having permission 6005 at partition level is platform admin; all partition permissions become allowed
        if (userPartitionEffectivePermissions != null) {
           Permission platformAdminPermission = userPartitionEffectivePermissions.get(BaseSecurityManager.PLATFORM_ADMIN_PERMISSION_ID);
           if (platformAdminPermission != null) {
              userPlatformAdmin = true;
           
              Collection<Permission> userPartitionEffectivePermissionsCol = userPartitionEffectivePermissions.values();
              for (Permission p: userPartitionEffectivePermissionsCol) { 
                 p.setPermissionState(Permission.PERMISSION_ALLOWED);
              }
           }
        }
        
        // Output goes to stdout, but only at trace level. print also dereferences userRoleCache
        // entries for every policy and member role id, so those must be cached.
        if(logger.isTraceEnabled()) {
        	print();
        }
    }
    
    protected void print() {
    	// This dumps roles, groups and each permission map, sorted by id through TreeSet copies.
    	System.out.println("Affinuim User Summary");
        System.out.println("User ID=" + this.user.getId() + ", User Name=" + this.user.getName() + ", User Partition Name=" + userPartitionName);
        
        System.out.println("--------User Roles---------");
        System.out.println("Role ID         Role Name");
        System.out.println("---------------------------");
        List<Role> userRoles = getUserRoles();
        if(userRoles != null) {
        	for(Role r: userRoles) {
        		System.out.println(r.getId() + "           " + r.getName());
        	}
        }
        
        System.out.println("--------User Groups--------");
        System.out.println("Group ID         Group Name");
        System.out.println("---------------------------");
        if(userGroupCache != null) {
        	Set<Long> groupKeys = userGroupCache.keySet();
        	for(Long key: groupKeys) {
        		System.out.println(userGroupCache.get(key).getId() + "           " + userGroupCache.get(key).getName());
        	}
        }
        
        System.out.println("-----------User Partition Effective Permissions----------");
        System.out.println("Permission:");
        System.out.println("ID      Type   Object Required   State   Name");
        System.out.println("----------------------------------------------------------");
        if(userPartitionEffectivePermissions != null) {
        	Set<Long> permissionKeys = new TreeSet<Long>(userPartitionEffectivePermissions.keySet());
           if(permissionKeys != null) {
        	    for(Long key: permissionKeys) {
        	       Permission p = userPartitionEffectivePermissions.get(key);
                   System.out.println(p.getId() + "      " + p.getType() + "            " + p.getObjectInstanceCheck() + "          " + p.getPermissionState() + "        " + p.getName()); 		
        	    }
           }
        }
        
        System.out.println("-----------User Global Policy Effective Permissions----------");
        System.out.println("Permission:");
        System.out.println("ID      Type   Object Required   State   Name");
        System.out.println("----------------------------------------------------------");
        if(userGlobalPolicyEffectivePermissions != null) {
           Set<Long> permissionKeys = new TreeSet<Long>(userGlobalPolicyEffectivePermissions.keySet());
           if(permissionKeys != null) {
        	   for(Long key: permissionKeys) {
        		  Permission p = userGlobalPolicyEffectivePermissions.get(key);
                  System.out.println(p.getId() + "      " + p.getType() + "            " + p.getObjectInstanceCheck() + "          " + p.getPermissionState() + "        "+ p.getName());
        	   }
           }
        }
        
        System.out.println("-----------User Global Policy Member Roles Permissions----------");
        if(userGlobalPolicyMemberRolesPermissions != null) {
        	Set<Long> roleIds = new TreeSet<Long>(userGlobalPolicyMemberRolesPermissions.keySet());
        	if(roleIds != null) {
        	   for(Long id: roleIds) {
        		  System.out.println("Role ID=" + id +"   Role Name=" + userRoleCache.get(id).getName());
        		  System.out.println("Permission:");
                  System.out.println("ID      Type   Object Required   State   Name");
                  System.out.println("----------------------------------------------------------");

                  Map<Long, Permission> permissionMap = userGlobalPolicyMemberRolesPermissions.get(id);
                  Set<Long> permissionKeys = new TreeSet<Long>(permissionMap.keySet());
                  if(permissionKeys !=null) {
                      for(Long key: permissionKeys) {
                    	 Permission p = permissionMap.get(key);
                         System.out.println(p.getId() + "      " + p.getType() + "            " + p.getObjectInstanceCheck() + "          " + p.getPermissionState() + "        "+ p.getName());
                      }
                  }
               }
        	}
        }
        
        System.out.println("-----------User Policies Effective Permissions----------");
        if(userPolicyEffectivePermissions != null) {
           Set<Long> policyIds = new TreeSet<Long>(userPolicyEffectivePermissions.keySet());
         
           if(policyIds != null) {
        	  for(Long id: policyIds) {
        		 System.out.println("Policy ID=" + id +"   Policy Name=" + userRoleCache.get(id).getName());
        	     System.out.println("Permission:");
                 System.out.println("ID      Type   Object Required   State   Name");
                 System.out.println("----------------------------------------------------------");

                 Map<Long, Permission> permissionMap = userPolicyEffectivePermissions.get(id);
                 Set<Long> permissionKeys = new TreeSet<Long>(permissionMap.keySet());
        	     if(permissionKeys !=null) {
                     for(Long key: permissionKeys) {
                    	 Permission p = permissionMap.get(key);
                         System.out.println(p.getId() + "      " + p.getType() + "            " + p.getObjectInstanceCheck() + "          " + p.getPermissionState() + "        "+ p.getName());
                     }
                 }
        	     
        	     System.out.println("-----------User Policy Member Roles Permissions----------");
        	     if(userPolicyMemberRolesPermissions != null) {
                	 Map<Long, Map<Long, Permission>> policyMemberRolePermissions = userPolicyMemberRolesPermissions.get(id);
                	 Set<Long> roleIds = new TreeSet<Long>(policyMemberRolePermissions.keySet());
                	 
                	 if(roleIds != null) {
                		for(Long rId: roleIds) {
                	       System.out.println("Role ID=" + rId + "   Role Name=" + userRoleCache.get(rId).getName());
                	       System.out.println("Permission:");
                	       System.out.println("ID      Type   Object Required   State   Name");
                	       System.out.println("----------------------------------------------------------");
        
        	               Map<Long, Permission> memberPermissionMap =  policyMemberRolePermissions.get(rId);
        	               Set<Long> memberPermissionKeys = new TreeSet<Long>(memberPermissionMap.keySet());
        	               if(memberPermissionKeys !=null) {
                               for(Long key: memberPermissionKeys) {
                            	 Permission p = memberPermissionMap.get(key);
                                 System.out.println(p.getId() + "      " + p.getType() + "            " + p.getObjectInstanceCheck() + "          " + p.getPermissionState() + "        "+ p.getName());
                       
                               }
        	               }
                		}
                	 }
        	      } 
        	  }
           }
        }
    }

    /**
     * populatePolicyMemberRoles method, which is used to populate member roles and their permissions for a given policy.
     * Only child roles of type 1 or 2 are collected as member roles.
     * @param userPolicyMemberRolePermissions Map of the form <roleID, Map<permissionID, permission>>
     * @param policyRoleId the policy role id for which the member roles permissions need to be populated
     * @param cache the Role cache
     * @param rm the {@link RoleManager}
     * @param pm the {@link PermissionManager}
     * @throws AfcSecurityException thrown if there is any error populating the users roles for the given policy id.
     */
    public static void populatePolicyMemberRoles(Map<Long, Map<Long, Permission>> userPolicyMemberRolePermissions, long policyRoleId, Map<Long, Role> cache, RoleManager rm, PermissionManager pm) throws AfcSecurityException {
        // Only child roles of type 1 or 2 are collected. Each role's permissions are keyed by
        // permission id, and a duplicate id keeps the last one. Roles are cached so later lookups
        // by id succeed. Database failures are rethrown as AfcSecurityException.
        try
        {
           List<Role> pRoles = rm.getChildrenForRole(policyRoleId);
        
           for (Role role: pRoles) {
              int roleType = role.getType();
              long roleId = role.getId();
        	   
              if (roleType == Role.ROLETYPE_OBJECTOWNER || roleType == Role.ROLETYPE_FOLDEROWNER) {
                  List<Permission> permissions = pm.getPermissionsForRole(roleId);
                  
                  Map<Long, Permission> memberRolePermissions = new HashMap<Long, Permission>();
                  for (Permission p: permissions)
                        memberRolePermissions.put(p.getId(), p);
                  
                  userPolicyMemberRolePermissions.put(roleId, memberRolePermissions);
                  cache.put(roleId, role);
              }
           }
        }
        catch (DbAccessException dbe)
        {
        	throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_CONFIG_ERROR, dbe);
        }
    }
    
    /**
     * populateUserPreferences method, which is used to populate user preferences from the user configuration elements.
     * @throws AfcSecurityException thrown if there is any error when populating the user preferences
     */
    public void populateUserPreferences() throws AfcSecurityException {
        
    	if(logger.isTraceEnabled())
    		logger.trace("Entering populateUserPreferences()...");
    	
    	// This runs once per instance. The flag is set after success, including when the branch is
    	// skipped. A thrown exception leaves it false, so the call can be retried.
    	try 
        {
            if (!userPreferencesInitialized)
            {
                //1. retrieve the user's config properties from the AMS 
                IConfigurationManager configManager = ConfigurationManager.getInstance();
                
                // load locale for current user - get the user selected locale.
                MultivalueProperty usrLang = (MultivalueProperty)configManager.getElementForUserByPath(getUserId(), "Affinium|suite|regionSetting");
                if(usrLang!= null && !usrLang.getSelectedValues().isEmpty()){
                	// Only the first selected value is used. The part after the last dot becomes
                	// the locale string; "regionSetting.nl-BE" gives "nl-BE". A value without a
                	// dot is used whole, because lastIndexOf returns -1.
                	String usrLangStr = (String) usrLang.getSelectedValues().get(0);
                	//Unica.Campaign|Affinium|suite|regionSetting.nl-BE
                	usrLangStr = usrLangStr.substring(usrLangStr.lastIndexOf(".")+1);
                	userPreferences.put("pref.language",AffiniumHelper.getLocaleFromString(usrLangStr)); 
                }
                else {
                	// retrieve and use the default language for this application from the AMS configuration components
                	MultivalueProperty usrdefLang = (MultivalueProperty)configManager.getElementForUserByPath(0L, "Affinium|suite|regionSetting");
                	Locale languageLocaleForCurrentUser = I18nUtility.getLanguageLocaleForCurrentUser();
                	userPreferences.put("pref.language", languageLocaleForCurrentUser);
                }
            }
        }
        catch (AMSCheckedException ace)
        {
            throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_CONFIG_ERROR, ace);
        }
        catch (ConfigurationElementException cee)
        {
            throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_CONFIG_ERROR, cee);
        }

        userPreferencesInitialized = true;
    }
    
    
    /**
     * populateLocale method, which is used to populate user selected locale.
     * @throws AfcSecurityException thrown if there is any error when populating the locale
     */
    public void populateLocale() throws AfcSecurityException {
        if(logger.isTraceEnabled()) logger.trace("Entering populateLocale()...");
    	try 
        {
            // This shares the initialized flag with populateUserPreferences, so whichever runs
            // first wins, and the other does nothing.
            if (!userPreferencesInitialized)
            {
            	//1. retrieve the user's config properties from the AMS 
                IConfigurationManager configManager = ConfigurationManager.getInstance();
                
                ArrayList<Long> userIdList = new ArrayList<Long>();
                userIdList.add(getUserId());
                Map<Long, java.util.Locale> localeMap = configManager.getLocales(userIdList);
                // A missing map entry falls back to the locale of the current context, the same
                // fallback used by getUserLocale before initialization.
                if(localeMap.isEmpty() || null == localeMap.get(getUserId())){
                	//This user has no locale, get the locale for this context.
                	Locale languageLocaleForCurrentUser = I18nUtility.getLanguageLocaleForCurrentUser();
                	userPreferences.put("pref.language", languageLocaleForCurrentUser);
                }else{// user has a locale
                  userPreferences.put("pref.language",localeMap.get(getUserId()));
                }
            }
        }
        catch (AMSCheckedException ace)
        {
            throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_CONFIG_ERROR, ace);
        }
        catch (ConfigurationElementException cee)
        {
            throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_CONFIG_ERROR, cee);
        }
      userPreferencesInitialized = true;
    }
    
    /**
     * This merges role permissions into an effective map by permission id. An id already present
     * keeps the existing object, with its state set by the deny-wins rule. A new id is inserted as
     * the given object. The map is modified in place.
     */
    protected void applyPermissions(Map<Long, Permission> currentEffectivePermissions, List<Permission> permissions) {
        
        for (Permission currentRolePermission: permissions)
        {
            // get the permission state for current permission
            Long currentRolePermissionId = currentRolePermission.getId();
            Permission matchingEffectivePermission = currentEffectivePermissions.get(currentRolePermissionId);
           if (matchingEffectivePermission != null) {
                
                //apply the deny wins rule
                int effectivePermissionState = AbstractSuiteSecurityManager.getEffectivePermissionDenyWins(matchingEffectivePermission.getPermissionState(), currentRolePermission.getPermissionState());
                matchingEffectivePermission.setPermissionState(effectivePermissionState);
              }
              else {
                  //add the permission - it was not added before
                  currentEffectivePermissions.put(currentRolePermissionId, currentRolePermission);
              }
         }    
    }
    
    /**
     * createPermissionsMap method.
     * This method is used to turn the permissions list into a map.
     * @param permissions The permissions to be turned into a map
     * @return The map built from the permissions list
     */
    private static Map<Long, Permission> createPermissionsMap(List<Permission> permissions) {
       // A duplicate permission id in the list keeps the last element. An empty list yields an
       // empty map.
       Map<Long, Permission> permissionsMap = new HashMap<Long, Permission>();
       for (Permission p: permissions) {
          permissionsMap.put(p.getId(), p);
       }
        
       return permissionsMap;
    }
    
    /**
     * getParentRole method.
     * This method is used to retrieve the parent role of the given role.
     * @param roleId The id of the role for which to retrieve the parent
     * @param allowedParentRoleType The types of roles we are expecting 
     * @return The parent role of the given role
     * @throws AfcSecurityException thrown if there is any error when populating the parent role for the provided role id
     * @throws IllegalArgumentException thrown if the role does not have exactly one parent role
     */
    protected Role getParentRole(long roleId, String allowedParentRoleType) throws AfcSecurityException {
       List<Role> parents;
       
       try
       {
          parents = roleManager.getParentsForRole(roleId);
       }
       catch (DbAccessException dbe)
       {
    	  throw new AfcSecurityException(FrameworkErrorCodeEnum.SECURITY_CONFIG_ERROR, dbe);
       }
        
       // Zero parents or several parents are both rejected. Callers therefore never see null from
       // this method.
       if (parents.size() != 1) {
          throw new IllegalArgumentException("Internal Error: Role with id=" + roleId + " does not have a single parent role of " + allowedParentRoleType + " type");
       }
        
       return parents.get(0);
    }

    /**
     * The userGlobalPolicyMemberRolesPermissions method.
     * @return The userGlobalPolicyMemberRolesPermissions field
     */
    public Map<Long, Map<Long, Permission>> getUserGlobalPolicyMemberRolesPermissions() {
      return this.userGlobalPolicyMemberRolesPermissions;
    }
    
    /**
     * getUserPolicyMemberRolesPermissions method.
     * @return The user policy member roles permissions in the form <policy id, <role id, <permission id, permission>>>
     */
    public Map<Long, Map<Long, Map<Long, Permission>>> getUserPolicyMemberRolesPermissions() {
        return this.userPolicyMemberRolesPermissions;
    }
    
    /**
     * getPolicyMemberRolePermissionByType method.
     * This method retrieves the permission for the given permission id from the first policy member role
     * whose type matches the given member role type mask.
     * @param policyId the policy id for which to retrieve the permission
     * @param memberRoleType The type of the member role for which to retrieve the permission 
     * @param permissionId The permission id to retrieve the permissions information for
     * @return perm The permission for this specific member role
     * @throws IllegalArgumentException thrown if the role is neither a POLICY nor a POLICY_GLOBAL
     */
    public Permission getPolicyMemberRolePermissionByType(long policyId, int memberRoleType, long permissionId) {        			
 
       Long policyIdLong = Long.valueOf(policyId);
       Set<Long> memberRoleIds;
       Role role = null, rolePolicy;
       Permission perm = null;
       boolean isGlobalPolicy = false;
       
       // A policy not in the cache yields null, not an exception.
       rolePolicy = userRoleCache.get(policyIdLong);
       if (rolePolicy == null)
    	  return null;
       
       int rolePolicyType = rolePolicy.getType();
       if (rolePolicyType == Role.ROLETYPE_POLICY_GLOBAL) {
           memberRoleIds = userGlobalPolicyMemberRolesPermissions.keySet();
           isGlobalPolicy = true;
       }
       else if (rolePolicyType == Role.ROLETYPE_POLICY) {
           // For type 102 this assumes populateSecurityContext put an entry for this policy. A
           // policy without one fails here.
           memberRoleIds = userPolicyMemberRolesPermissions.get(policyIdLong).keySet();
       }
       else { //invalid policy type
           throw new IllegalArgumentException("Internal Error: Role with id=" + policyId + " does not have a type of POLICY or POLICY_GLOBAL type");
       }
       
       // The first member role whose type shares a bit with the mask wins. HashMap key order makes
       // the choice among several matches unspecified. With mask 3, for example, a role of type 1
       // or 2 matches.
       for (long id: memberRoleIds) {
    	  role = userRoleCache.get(id);
          if ((role.getType() & memberRoleType) > 0) {
        	  //found the role for the type
        	  if (isGlobalPolicy) 
        		  perm = userGlobalPolicyMemberRolesPermissions.get(id).get(permissionId);
        	  else 
        		  perm = userPolicyMemberRolesPermissions.get(policyIdLong).get(id).get(permissionId);
        		 
        	  break;
          }
       }
       
       return perm;
    }
    
    /**
     * getEffectivePermission method, which is used to return the user permission when the `permisionId` is passed.
     * Retrieves the effective permission for the specified permission id from the policy, global policy or partition
     * identified by the role id.
     * @param roleId The role id to retrieve the permission on
     * @param permissionId The permission id to check for on the role id 
     * @param checkPartition a flag that indicates whether a role id of a partition is accepted
     * @return perm The effective permission
     * @throws IllegalArgumentException thrown if the role id is invalid
     */
    public Permission getEffectivePermission(long roleId, long permissionId, boolean checkPartition) {
       Permission perm = null;
       // Only policy, global policy and partition roles are valid here. A partition is accepted
       // only when checkPartition is true, so a partition id with false throws.
       Role role = userRoleCache.get(roleId);

       if (role == null)
    	  return null;
       
       int roleType = role.getType();
       if (roleType == Role.ROLETYPE_POLICY) {
          // This assumes every cached type 102 role has a map entry, which populateSecurityContext
          // creates for each policy it caches.
          perm = (userPolicyEffectivePermissions == null) ? null : userPolicyEffectivePermissions.get(roleId).get(permissionId);
       }
       else if (roleType == Role.ROLETYPE_POLICY_GLOBAL) {
          perm = (userGlobalPolicyEffectivePermissions == null) ? null : userGlobalPolicyEffectivePermissions.get(permissionId);
       }
       else if (roleType == Role.ROLETYPE_PARTITION && checkPartition) {
    	  perm = (userPartitionEffectivePermissions == null) ? null : userPartitionEffectivePermissions.get(permissionId);
       }
       else { //invalid role type
          throw new IllegalArgumentException("Internal Error: Role with id=" + roleId + " does not have POLICY, POLICY_GLOBAL or PARTITION type");
       }
       if(logger.isDebugEnabled())
    	   logger.debug("AffiniumUser.getEffectivePermission(: perm: "+perm);
       
       return perm;
    }
    
    /**
     * getter to get the user Id.
     * @return long
     */
      public long getUserId() {
          return this.user.getId();
      }
    
    /**
     * getter to get the user name.
     * @return String
     */
      public String getUserName() {     
          return this.user.getName();
      }

    /**
     * getter to get user email.
     * @return String
     */
      public String getUserEmail() {    
          return this.user.getEmail();
      }

    /**
     * getter to get User first name.
     * @return String if set else null
     */
      public String getUserFirstName() {    
          return this.user.getFirstName();    
      }

    /**
     * getter to get user last name.
     * @return String if set. else null.
     */
      public String getUserLastName() {
          return this.user.getLastName();    
      }

    /**
     * getter user System defined.
     * @return int.
     */
      public int getUserSystemDefined() {    
          return this.user.getSystemDefined();
      }

    /**
     * getter to get the Locale.
     * @return Locale
     */
      public Locale getUserLocale() {
    	  Locale locale;
    	  // Before initialization, the locale of the current context is used without being stored.
    	  if(userPreferencesInitialized){
    		  locale = userPreferences.get("pref.language");// load user specific.
    	  }else{
    		//No User properties yet, load system locale
    		  locale = I18nUtility.getLanguageLocaleForCurrentUser();
    	  }
    	  return locale;
      }

    /**
     * getter to get User partition id set.
     * @return Set<Long>
     */
      public Set<Long> getUserPartitionsId() {    
          if(logger.isTraceEnabled()) logger.trace("Engering getUserPartitionsId()...");
          Set<Long> partitionsId = new HashSet<Long>();
          // This always returns a single-element set, and holds 0 when no partition was resolved.
          partitionsId.add(userPartitionId);
          if(logger.isDebugEnabled()) logger.debug("Partitions ID: " + partitionsId);
          return partitionsId;
      }
      
      /**
       * getUserRolesForPolicy method, which is used to return the user roles for a specified 
       * global policy from the list of all user roles.
       * @param policyId a long value of the provided policy ID
       * @return List<Role> a List of roles to return for the specified policy, given the list of user roles.
       * @throws DbAccessException thrown if there is any error when accessing the database
       */
      public List<Role> getUserRolesForPolicy(long policyId) throws DbAccessException {
          List<Role> globalPolicyRoles = roleManager.getChildrenForRole(policyId);
          List<Role> userRoles = this.getUserRoles();
          List<Role> userPolicyRoles = new ArrayList<Role>();
          for (Role r1: globalPolicyRoles) {
              for (Role r2: userRoles) {
                  // The type of the child role is checked, not the type of the user's role. Only
                  // children of type 0 that the user also holds are returned.
                  if (r1.getId() == r2.getId() && r1.getType() == Role.ROLETYPE_USERDEFINED) {
                      userPolicyRoles.add(r2);
                  }
              }
          }

          return userPolicyRoles;
      }
      
      /**
       * getUserPartitionsName method, which is used to return the User partition name set.
       * @return Set<String> - the set holding the user partition name
       */
      public Set<String> getUserPartitionsName() {
          if(logger.isTraceEnabled()) logger.trace("Engering getUserPartitionsName()...");
          // "ROLE_" is stripped and the remainder is lowercased, so "ROLE_Partition1" becomes
          // "partition1". Other names are returned unchanged. This requires a partition name to be
          // set.
          String partitionName = (userPartitionName.startsWith("ROLE_")) ? userPartitionName.substring((userPartitionName.indexOf("ROLE_") + 5)).toLowerCase() : userPartitionName;
          Set<String> partitionsName = new HashSet<String>();
          partitionsName.add(partitionName);
          if(logger.isDebugEnabled()) logger.debug("Partitions Name: " + partitionsName);
          return partitionsName;
      }
      
    public boolean isHighSevAccount()
    {
        boolean isHighSeverityAccount = false;
        RoleManager rm = RoleManager.getInstance();
        try
        {
            // The user counts as high severity only when they are in the group this partition
            // returns. A database error is logged and treated as false.
            Role highSevAccountforPartition = rm.getHighSevRoleForPartition(userPartitionId);
            if (highSevAccountforPartition != null)
            {
                isHighSeverityAccount = this.getUserGroup(highSevAccountforPartition.getId()) != null;
            }
        }
        catch (DbAccessException ex) {
            logger.error("Error getting high severity account for partition " + userPartitionId, ex);
            isHighSeverityAccount = false;
        }
        return isHighSeverityAccount;
    }
    
}
