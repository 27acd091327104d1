package com.galrotor.manager.security;

import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.audit.Audit;
import com.galrotor.manager.audit.utils.AuditUtil;
import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.exceptions.AMSExceptionEnum;
import com.galrotor.manager.exceptions.DatamodelException;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.exceptions.SuiteSecurityException;
import com.galrotor.manager.security.dao.PermissionDao;
import com.galrotor.manager.security.dao.RoleDao;
import com.galrotor.manager.security.dao.UserDao;
import com.galrotor.manager.security.dao.hibernate.RoleDaoImpl;
import com.galrotor.manager.security.datamodel.Application;
import com.galrotor.manager.security.datamodel.Permission;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.security.datamodel.impl.RoleImpl;
import com.galrotor.manager.security.datamodel.impl.UserRoleMap;
import com.galrotor.manager.security.utils.UIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.util.Assert;

/**
 * Defines the business functions that are related to roles, policies, partitions and groups.
 * 
 */
public class RoleManager implements InitializingBean, ApplicationContextAware 
{
    //	constants ----------------------------------------------------------------------------------------
	public static final String ROLE_MANAGER_BEAN = "RoleManager";

    //	statics ------------------------------------------------------------------------------------------

    /** roleManager is the singleton roleManager instance. */
    private static RoleManager roleManager = null;
    private static Logger logger = null;

    static 
    {
        logger = Logger.getLogger(RoleManager.class);
    }
    // local vars ---------------------------------------------------------------------------------------

    /** roleDao is the role roleDao object. */
    private RoleDao roleDao;
    private PermissionDao permissionDao;
    private UserDao userDao;
    /**
     * deleteRoleFromAllUsers fills this list with the members before they are removed.
     * addUsersToRole compares the new members against it to audit removals and additions, and it
     * is only refreshed when the matching audit event is enabled.
     */
    private List<User> usersAssignedToGroup = new ArrayList<User>();
    /**
     * Several methods pass state through this list: deleteUserFromAllRoles,
     * deleteUserFromAllGroups and deleteGroupFromAllRoles fill it with the "before" snapshot.
     * addRolesToUser and addRolesToGroup then diff it against the new set to audit removals, so
     * the delete call must come before the add call.
     */
    private List<Role> rolesOrGroupsAssignedToUser = new ArrayList<Role>();
    private ApplicationEnum appEnum;
	private Role partitionExist;
	/**
	 * Together with partitionExist, isPartitionExist and appEnum, this field holds state for one
	 * partition clone at a time on the shared singleton. It is set in validateRequest and read
	 * later by clonePartition and deepClone, so those calls must run in that order on one thread.
	 */
	Long partitionExist_id;
	/**
	 * This is set by validateRequest only when adminUserName is non-null. Otherwise it keeps the
	 * value from the previous call, and deepClone and validateRequest read that leftover value.
	 */
	User  userByName;
	/** springFramework.applicationContext is the Spring Framework Application context object.*/
    private static ApplicationContext appContext;
	private boolean isPartitionExist=false;
    
    
    //Constructors
    // ------------------------------------------------------------------------------------------
    
    /**
     * Constructor-protected to enforce singleton
     * 
     */
    protected RoleManager() 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager()...");}
    }

    //	public ------------------------------------------------------------------------------------------

    /**
     * Sets the role roleDao.
     * 
     * @param roleDao
     *            the role roleDao. cannot be null.
     *            
     */
    public void setRoleDao(RoleDao roleDao) 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.setRoleDao("+roleDao+")...");}
        this.roleDao = roleDao;
    }

    /**
     * Sets the permission roleDao.
     * 
     * @param permissionDao
     *            the permission roleDao. cannot be null.
     *            
     */
    public void setPermissionDao(PermissionDao permissionDao) 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.setPermissionDAO("+permissionDao+")...");}
        this.permissionDao = permissionDao;
    }
    
    /**
     * Sets the user dao.
     * 
     * @param userDao
     *            the user dao.
     *            
     */
    public void setUserDao(UserDao userDao) 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.setUserDAO("+userDao+")...");}
        this.userDao = userDao;
    }

    /**
     * Sets the Spring Framework Application context.
     * 
     * @param applicationContext
     *            the Spring Framework Application context.
     *             
     */
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException 
	{
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.afterPropertiesSet()...");}
        
		appContext = applicationContext;		
	}

	/**
	 * Validate all injected properties are set properly after setting the bean properties.
	 */
	public void afterPropertiesSet() throws Exception 
	{
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.afterPropertiesSet()...");}
        Assert.notNull(appContext,              "RoleManager.afterPropertiesSet(): appContext cannot be null");
        Assert.notNull(roleDao,             "RoleManager.afterPropertiesSet(): roleDao cannot be null");
	}

    // static --------------------------------------------------------------------------------------------
	
    /**
     * Get an instance of the RoleManager.
     * 
     * @return RoleManager, the RoleManager instance.
     */
    public static RoleManager getInstance() 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.getInstance()...");}

        // do only if RoleManager is not yet created...
		if (roleManager == null)
		{
            try 
            {
            	roleManager = (RoleManager)appContext.getBean(ROLE_MANAGER_BEAN);
            }
            catch(Exception e) 
            {
            	logger.error("Cannot get the instance of RoleManager, cause: " + e.getMessage() + "\n\tSolution: Verify that it is defined in the manager-service.xml file");            	
            	roleManager = null;
            }
		}
		
        if(logger.isDebugEnabled()) {logger.debug("roleManager: " + roleManager);}            

		return(roleManager);
	}

    // Methods --------------------------------------------------------------------------------------------

    
    /**
     * Creates a new role object.
     * 
     * @param name
     *            name of the role.           
     * @param type
     *            type of role.
     * @param state
     *            state of the role.
     * @return Role, the role object.
     */
    public Role makeRole(String name, int type, int state) 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.makeRole("+name+", "+type+", "+state+")...");}

        //TODO: verify correct state value
        return makeRole(type, 0, 0L, state, name, name,0);
    }

    /**
     * Creates a new role object.
     * 
     * @param type
     *            type of role.
     * @param application
     *            application id in which role resides.
     * @param partitionId
     *            partition id of the role.
     * @param state
     *            state of the role.
     * @param displayName
     *            display name of role.
     * @param name
     *            name of the role.          
     * @param systemDefined
     *            system defined flag of the role.
     * @return Role, the role object.
     */
    public Role makeRole(int type, int application, long partitionId, int state, String displayName, String name, int systemDefined) 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.makeRole("+name+", "+type+", "+state+", "+displayName+", "+systemDefined+")...");}

        RoleImpl roleImpl = new RoleImpl();

        //	TODO: verify correct state value
        if (name == null || name.trim().length() == 0) 
        {
            throw new IllegalArgumentException( "name parameter must be specified");
        }

        Date now = new Date();
        roleImpl.setName(name);
        roleImpl.setType(type);
        roleImpl.setApplication(application);
        roleImpl.setPartitionId(partitionId);
        roleImpl.setState(state);
        roleImpl.setCreateDate(now);
        roleImpl.setUpdateDate(now);
        roleImpl.setSystemDefined(systemDefined);
        roleImpl.setDisplayName(displayName);
          
        if(logger.isDebugEnabled()) {logger.debug("RoleManager.makeRole(): roleImpl: " + roleImpl);}            

        return(roleImpl);
    }


    /**
     * Checks whether a role exists.
     * 
     * @param roleName
     *            the role name.
     * @return true if a role with that name exists, false otherwise or on a database error.
     * 
     */
    public boolean roleExists(String roleName) 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.roleExists("+roleName+")...");}

        boolean roleExist = false;
        try 
        {
            Role role = roleDao.getRoleByName(roleName);
            
            if (role != null)
            {
            	roleExist = true;	
            }            
        }
        catch (DbAccessException dae) 
        {
            logger.error("error :",dae);
            roleExist = false;
        }
        
        if(logger.isDebugEnabled()) {logger.debug("RoleManager.roleExists(): roleExist: " + roleExist);}            
        return (roleExist);
    }
    
    /**
     * Return role.
     * 
     * @param roleId
     *            the role id.
     * @return The role identified by id or null.
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public Role getRole(long roleId)  throws DbAccessException 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.getRole("+roleId+")...");}

        Role role = roleDao.getRole(roleId);
        
        if(logger.isDebugEnabled()) {logger.debug("RoleManager.getRole(): role: " + role);}            

        return (role);
    }

    /**
     * Return role.
     * 
     * @param roleName
     *            the role name.
     * @return The role identified by role name or null.
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public Role getRoleByName(String roleName)  throws DbAccessException 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.getRoleByName("+roleName+")...");}

        Role role = roleDao.getRoleByName(roleName);
        
        if(logger.isDebugEnabled()) {logger.debug("RoleManager.getRoleByName(): role: " + role);}            

        return (role);
    }
    
    /**
     * Return roles.
     * 
     * @param roleName
     *            the role name.
     * @return The roles identified by role name.
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public List<Role> getRolesByName(String roleName)  throws DbAccessException 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.getRoleByName("+roleName+")...");}

        List<Role> roles = roleDao.getRolesByName(roleName);
        
        if(logger.isDebugEnabled()) {logger.debug("RoleManager.getRolesByName(): roles: " + roles);}            

        return (roles);
    }
    

    /**
     * Returns a list of all the  role objects.
     * 
     * @return List<Role> .
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public List<Role> getAllRoles() throws DbAccessException 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.getAllRoles()...");}

        List<Role> roles = roleDao.getAllRoles();

        if(logger.isDebugEnabled()) {logger.debug("RoleManager.getAllRoles(): roles: " + roles);}            
        return (roles);
    }

    /**
     * Returns a list of the root role objects.
     * 
     * @return List<Role> .
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public List<Role> getRootRoles() throws DbAccessException 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.getRootRoles()...");}

        List<Role> roles = roleDao.getRootRoles();

        if(logger.isDebugEnabled()) {logger.debug("RoleManager.getRootRoles(): roles: " + roles);}            
        return (roles);
    }


    /**
     * Returns a list of  Roles  for a role objects.
     * 
     * @param roleId
     *            role record id.
     * @return List<Role> .
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public List<Role> getChildrenForRole(long roleId) throws DbAccessException 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.getChildrenForRole("+roleId+")...");}

        List<Role> roles = roleDao.getChildrenForRole(roleId);
        
        if(logger.isDebugEnabled()) {logger.debug("RoleManager.getChildrenForRole(): roles: " + roles);}            
        return (roles);
    }

    /**
     * Returns the child roles of a role that have the given type.
     * 
     * @param roleId
     *            role record id.
     * @param type
     *            role type.
     * @return List<Role> .
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public List<Role> getChildrenForRoleByType(long roleId, int type) throws DbAccessException 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.getChildrenForRoleByType("+roleId+","+type+")...");}

    	List<Role> roles = roleDao.getChildrenForRoleByType(roleId, type);

        if(logger.isDebugEnabled()) {logger.debug("RoleManager.getChildrenForRoleByType(): roles: " + roles);}            
        return (roles);
    }
    
    /**
     * Returns the parent roles of a role.
     * 
     * @param roleId
     *            role record id.
     * @return List<Role> .
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public List<Role> getParentsForRole(long roleId) throws DbAccessException 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.getParentsForRole("+roleId+")...");}

    	List<Role> roles = roleDao.getParentsForRole(roleId);

        if(logger.isDebugEnabled()) {logger.debug("RoleManager.getParentsForRole(): roles: " + roles);}            
        return (roles);
    }
    
    /**
     * For a group (103), this returns the last parent of type 103, or null if there is none. For a
     * partition (100), it returns null. For any other type, there must be exactly one parent, or
     * IllegalStateException is thrown.
     */
    public Role getParentForRole(long roleId) throws DbAccessException
    {
    	  List<Role> parents = getParentsForRole(roleId);
    	  Role role = getRole(roleId);		 
    	  Role parent = null;
    	  
    	  if (role.getType() == Role.ROLETYPE_GROUP)
    	  {
    		  // get the Parent for Role ! which can only be a partition or group
    		  for(Role groupParent: parents)
    		  {
    			  if (groupParent.getType() == Role.ROLETYPE_GROUP)
    			  {
    				  parent = groupParent;
    			  }  			  
    		  }  		   		    		  
    	  }
    	  else if(role.getType() == Role.ROLETYPE_PARTITION)
    	  {
    		  parent = null;    		  
    	  }
    	  else
    	  {
    		  if ((parents != null) && (parents.size() == 1))
    		  {
        		  parent = parents.get(0);    			  
    		  }
    		  else
    		  {
 				throw new java.lang.IllegalStateException("Parent of Role Cannot be determined "+roleId);	
    		  }
    	  }
    	  
    	  return parent;
    }
    
    /**
     * Creates a role.
     * 
     * @param newRole
     *            role object to create.
     * @return none.
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public void addRole(Role newRole) throws DbAccessException, DatamodelException 
    {
    	
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.addRole("+newRole+")...");}
        
        roleDao.addRole(newRole);
    }

    /**
     * Creates a role.
     * 
     * @param newRole
     *            role object to create.
     * @return none.
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     * @exception DatamodelException
     *                when there is not enough privilege.
     */
    public void addRoleAndAssignDefaultPermissions(Role newRole) throws DbAccessException, DatamodelException 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.addRoleAndAssignDefaultPermissions("+newRole+")...");}
        
        roleDao.addRole(newRole);            	
        // The default permissions are granted only if permission 20005 exists. Permission 20012 is
        // then assumed to exist as well.
        if (permissionDao.getPermission(Permission.PERMISSION_URL_INDEX_JSP) != null)
        {
        	//assign the default permissions with "Granted" permission state
        	permissionDao.addRoleToPermission( newRole.getId(), Permission.PERMISSION_URL_INDEX_JSP, Permission.PERMISSION_ALLOWED);
        	
        	
        	permissionDao.addRoleToPermission( newRole.getId(), Permission.PERMISSION_URL_ALL, Permission.PERMISSION_ALLOWED);
        	
        }
    }

    /**
     * Edits a role.
     * 
     * @param role
     *            role object to value
     * @return none.
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public void editRole(Role role) throws DbAccessException 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.editRole("+role+")...");}

        logger.debug("Check whether the role/policy name is changed or not...");
        Boolean isNameChanged = Boolean.FALSE;
        Boolean isDescChanged = Boolean.FALSE;
        String oldName = "";
        // Old values are read back from the database before the edit, so renames and description
        // changes can be audited. Groups skip this step.
        if (role.getType() != Role.ROLETYPE_GROUP)
	    {
        	Map<String, String> roleMap = roleDao.getRoleMapFromDatabase (role.getId());
        	oldName = roleMap.get("DISPLAY_NAME");
            if (!role.getDisplayName().equalsIgnoreCase(oldName))
            {
                isNameChanged = Boolean.TRUE;                              
            }
			String desc = roleMap.get("DESCRIPTION");
            if (!StringUtils.equalsIgnoreCase(role.getDescription(), desc))
            {
            	isDescChanged = Boolean.TRUE;
            }
	    }
        
        logger.debug("Now editing the role/group...");
        roleDao.editRole(role);
        // The node path of this role and its subtree is rebuilt after the edit, because the
        // display name is part of the descendants' paths.
        updateNodePathForMeAndAllDescendants(role.getId());
    	// The && binds tighter than ||, so the group branch audits even when global auditing is
    	// off. The same grouping appears in addRoleInheritance and addUsersToRole.
    	if (AuditUtil.isGlobalAuditingEnabled() &&
                (!AMConfigDB.getInstance().isAuditEventDisabled("roleCreationEvent") && role.getType() != Role.ROLETYPE_GROUP) 
                    || (!AMConfigDB.getInstance().isAuditEventDisabled("groupCreationEvent") && role.getType() == Role.ROLETYPE_GROUP))
        {
    		Long partitionId = role.getPartitionId();
    		if (role.getType() == Role.ROLETYPE_GROUP)
    		{
    			String severity = AMConfigDB.getInstance().getAuditEventSeverityLevel("groupCreationEvent");
    			String displayName = UIUtil.getRoleDisplayNameWithNodePath(role);
    			logger.debug("Auditing a group edit event, if an event is enabled...");
    			String description = "audit.groupModifiedDesc-@@-"+displayName;
    			if (StringUtils.isNotEmpty(role.getNodePath()))
    			{
    				// This uses the static singleton, not this instance. It relies on getInstance
    				// having run first.
    				Role parent = roleManager.getParentForRole(role.getId());
    				displayName = "(" + parent.getDisplayName();
    				if (StringUtils.isNotEmpty(parent.getNodePath()))
    				{
    					displayName = displayName + "|" + parent.getNodePath(); 
    				}
    				displayName = displayName + ")";
        			description = "audit.subgroupModifiedDesc-@@-"+role.getDisplayName()+"-##-"+displayName;   				
    			}
    			Audit.getInstance().logEvent("N/A", severity, description, "GroupChanged", 10, partitionId);
    		}
    		else
    		{
    			String severity = AMConfigDB.getInstance().getAuditEventSeverityLevel("roleCreationEvent");
    			String applicationName = ApplicationEnum.getById(role.getApplication()).getDisplayName();
    			logger.debug("Auditing a role edit event, if an event is enabled...");
                String description = "audit.roleNameChangeDesc-@@-"+oldName+"-##-"+role.getDisplayName()+"-##-"+applicationName;	
                if (isNameChanged)
                {
                	if ((role.getType() == Role.ROLETYPE_POLICY) || (role.getType() == Role.ROLETYPE_POLICY_GLOBAL))
                	{
                		description = "audit.policyNameChangeDesc-@@-"+oldName+"-##-"+role.getDisplayName()+"-##-"+applicationName;
                	}                	                	
                	Audit.getInstance().logEvent("N/A", severity, description, "RoleOrPolicyChanged", 13, partitionId);
                }
    			description = "audit.roleModifiedDesc-@@-"+role.getDisplayName()+"-##-"+applicationName;
    			if ((role.getType() == Role.ROLETYPE_POLICY) || (role.getType() == Role.ROLETYPE_POLICY_GLOBAL))
            	{
            		description = "audit.policyModifiedDesc-@@-"+role.getDisplayName()+"-##-"+applicationName;
            	}
    			if (isDescChanged)
                {
    				Audit.getInstance().logEvent("N/A", severity, description, "RoleOrPolicyChanged", 13, partitionId);
                }
    		}
    		
        }
    }


    /**
     * Removes a role.
     * 
     * @param roleId
     *            role id to delete.
     * @return none.
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public void deleteRole(long roleId) throws DbAccessException 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.deleteRole("+roleId+")...");}

        // Users and groups are read before the delete, because afterwards the associations no
        // longer exist to audit.
        Role role = getRole(roleId);
        Long partitionId = role.getPartitionId();
        List<Role> groupsForRole = getGroupsForRole(roleId);
	    List<User> users = userDao.getUsersForRole(roleId);
        roleDao.deleteRole(roleId);
        
        if(logger.isDebugEnabled()) {logger.debug("Auditing a role deletion event, if an event is enabled...");}
	        if(AuditUtil.isGlobalAuditingEnabled() && !AMConfigDB.getInstance().isAuditEventDisabled("roleCreationEvent"))
	       	{
	        	String severity = AMConfigDB.getInstance().getAuditEventSeverityLevel("roleCreationEvent");
	        	logger.debug("Auditing users from where this role is removed...");
	        	auditRemovedUsers(users, role, 14, "RoleAssignmentChanged");
	        	List<Role> roles = new ArrayList<Role>();
	        	roles.add(role);
	        	for (Role group: groupsForRole)
	        	{
	    			auditRemovedRoles(roles, group);
	    		}
	        	// Auditing role purged event
	        	int eventType = 13;
	        	String eventName = "RoleOrPolicyDeleted";
	        	String applicationName = ApplicationEnum.getById(role.getApplication()).getDisplayName();
	        	String description = "audit.rolePurgedDesc-@@-"+role.getDisplayName()+"-##-"+applicationName;
	        	Audit.getInstance().logEvent("N/A", severity, description, eventName, eventType, partitionId);         	 
	       	}
    }

    /**
     * Adds a user to a Role.
     *
     * @param userId
     *            User id to add.
     * @param roleId
     *            role id to add to.
     * @return none.
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public void addUserToRole(long userId, long roleId) throws DbAccessException 
    {    	
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.addUserToRole("+userId+", "+roleId+")...");}
        roleDao.addUserToRole(userId, roleId);
    }
    
    /**
     * Add Multiple Users to Roles
     * 
     * @param userIds,
     * @param roleIds.
     * @return none.
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public void addUsersToRoles(Set<Long> userIds, Set<Long> roleIds) throws DbAccessException
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.addUsersToRoles("+userIds+", "+roleIds+")...");}
        for (Iterator<Long> roleIdsIterator = roleIds.iterator( ); roleIdsIterator.hasNext( ); ) 
        {
            Long roleId = roleIdsIterator.next( );
        	for (Iterator<Long> userIdsIterator = userIds.iterator( ); userIdsIterator.hasNext( ); ) 
        	{
                Long userId = userIdsIterator.next( );
                roleDao.addUserToRole( userId, roleId);
        	}        	
        }        
    }
    
    /**
     * Adds a role inheritance.
     * 
     * @param parentRoleId
     *            parent role id to inherit.
     * @param roleId
     *            role id to inherit from.
     * @return none.
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public void addRoleInheritance(long parentRoleId, long roleId) throws DbAccessException 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.addRoleInheritance("+parentRoleId+", "+roleId+")...");}

        //adding role inheritance
        roleDao.addRoleInheritance(parentRoleId, roleId);
        
        //update nodepath for me and all of my descendants
        updateNodePathForMeAndAllDescendants(roleId);
        //auditing Group or subgroup added event 
        if(logger.isDebugEnabled()){logger.debug("Auditing a group or subgroup edition event, if an event is enabled...");}
        Role role = getRole(roleId);
        Long partitionId = role.getPartitionId();
        if(AuditUtil.isGlobalAuditingEnabled() && 
        	(!AMConfigDB.getInstance().isAuditEventDisabled("groupCreationEvent") && role.getType() == Role.ROLETYPE_GROUP) 
      		|| 
      		(!AMConfigDB.getInstance().isAuditEventDisabled("roleCreationEvent") && role.getType() != Role.ROLETYPE_GROUP))
        {
	    	Role parentRole = getRole(parentRoleId);
	    	String nodePath = "";
	    	if (parentRole.getType() != Role.ROLETYPE_PARTITION)
			{
				nodePath = " ("+parentRole.getDisplayName()+")";
	    		if (StringUtils.isNotEmpty(parentRole.getNodePath()))
	    		{
					nodePath = " ("+parentRole.getNodePath() + " | "+parentRole.getDisplayName()+")";	    			
	    		}
			}
	    	if (role.getType() == Role.ROLETYPE_GROUP)
	    	{
    			String severity = AMConfigDB.getInstance().getAuditEventSeverityLevel("groupCreationEvent");
	    		String displayName = UIUtil.getRoleDisplayNameWithNodePath(role) + nodePath;
	    		String description = "audit.groupAddedDesc-@@-"+displayName;
	    		if (parentRole.getType() == Role.ROLETYPE_GROUP)
	    		{
	    			description = "audit.subgroupAddedDesc-@@-"+displayName;
	    		}
	    		Audit.getInstance().logEvent("N/A", severity, description, "GroupCreated", 10, partitionId);
	    	}
	    	else
	    	{
    			String severity = AMConfigDB.getInstance().getAuditEventSeverityLevel("roleCreationEvent");
	    		String applicationName = ApplicationEnum.getById(role.getApplication()).getDisplayName();
				String description = "audit.roleAddedDesc-@@-"+role.getDisplayName()+"-##-"+applicationName;
				if ((role.getType() == Role.ROLETYPE_POLICY) || (role.getType() == Role.ROLETYPE_POLICY_GLOBAL))
				{
					description = "audit.policyAddedDesc-@@-"+role.getDisplayName()+"-##-"+applicationName;
				}
				Audit.getInstance().logEvent("N/A", severity, description, "RoleOrPolicyCreated", 13, partitionId);				
	    	} 	
	    	
	    }
    }

    /**
     * Adds roles to a user by name.
     *
     * @param roleNames
     *            names of the roles to add to.
     * @param userName
     *            name of the user to add to roles.
     * @return none.
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public void addRolesToUserByName(String[] roleNames, String userName) throws DbAccessException 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.addRolesToUserByName("+roleNames+", "+userName+")...");}
        roleDao.addRolesToUserByName(roleNames, userName);
    }

    /**
     * Adds a user to a Role.
     *
     * @param roleIds
     *            role ids to add to.
     * @param userId
     *            User id to add to roles.
     * @return none.
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public void addRolesToUser(long[] roleIds, long userId) throws DbAccessException 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.addRolesToUserByName("+roleIds+", "+userId+")...");}
        List<Role> roles = new ArrayList<Role>();
       	List<Role> groups = new ArrayList<Role>();
        if (roleIds != null)
        {
	        for(long roleId :roleIds)
	        {
	        	addUserToRole(userId, roleId);
	        	Role role = getRole(roleId);
	        	if (role.getType() == Role.ROLETYPE_GROUP)
	        	{
	        		groups.add(role);
	        	}
	        	else
	        	{
	        		roles.add(role);
	        	}
	        }        	
        }	
        if(logger.isDebugEnabled()){logger.debug("Start auditing of a group or role, if an event is enabled...");}
        
        if(AuditUtil.isGlobalAuditingEnabled() && !AMConfigDB.getInstance().isAuditEventDisabled("roleMembershipEvent"))
   		{    		
	       	auditAddedGroupsAndRoles(roles, userId);
	       	// Removals are audited for the role list only when the snapshot holds roles, and for
	       	// the group list only when it holds groups. The first element decides which kind it
	       	// is.
	       	if(!rolesOrGroupsAssignedToUser.isEmpty() && rolesOrGroupsAssignedToUser.iterator().next().getType() != Role.ROLETYPE_GROUP)
	       	{
	       		auditRemovedGroupsAndRoles(roles, userId);
	       	}
   		}
        if(AuditUtil.isGlobalAuditingEnabled() && !AMConfigDB.getInstance().isAuditEventDisabled("groupMembershipEvent"))
	    {
	    	auditAddedGroupsAndRoles(groups, userId);
		    if(!rolesOrGroupsAssignedToUser.isEmpty() && rolesOrGroupsAssignedToUser.iterator().next().getType() == Role.ROLETYPE_GROUP)
		    {
		    	auditRemovedGroupsAndRoles(groups, userId);
		    }
	    }
    	
    }
    
    private void auditAddedGroupsAndRoles(List<Role> roles, long userId) throws DbAccessException
	{
		if (logger.isTraceEnabled()) {logger.trace("Entering RoleManager.auditAddedGroupsAndRoles("+roles+", "+userId+")...");}
    	String userName = userDao.getUser(userId).getName();
		for(Role role:roles)
	    {
	    	// This audits an addition only when the role was not in the before snapshot.
	    	if(rolesOrGroupsAssignedToUser.isEmpty() || !(rolesOrGroupsAssignedToUser.contains(role)))
	    	{
	    		auditInstance(userName, role, Boolean.TRUE);
	    	}	       	    	
	    } 		
	}
	private void auditRemovedGroupsAndRoles(List<Role> roles, long userId) throws DbAccessException
	{
		if (logger.isTraceEnabled()) {logger.trace("Entering RoleManager.auditRemovedGroupsAndRoles("+roles+", "+userId+")...");}
    	String userName = userDao.getUser(userId).getName();
		// An empty new list means every role in the snapshot was removed.
		if(roles.isEmpty())
		{
			for(Role role:rolesOrGroupsAssignedToUser)
	    	{
	    		auditInstance(userName, role, Boolean.FALSE);
	    	}
		}		
		else
		{
	    	for(Role role:rolesOrGroupsAssignedToUser)
	    	{
	    		if(!(roles.contains(role)))
	    		{
	    			auditInstance(userName, role, Boolean.FALSE);
	    		}
	    	}
		}
	}
	private void auditInstance(String userName, Role role, Boolean isAddOp) throws DbAccessException
	{
		if (logger.isTraceEnabled()) {logger.trace("Entering RoleManager.auditInstance("+userName+", "+role+", "+isAddOp+")...");}
		int eventType = 14;
    	String auditEventName = "RoleAssignmentChanged";
		String applicationName = ApplicationEnum.getById(role.getApplication()).getDisplayName();
		String severity = AMConfigDB.getInstance().getAuditEventSeverityLevel("roleMembershipEvent");
		String displayName = UIUtil.getRoleDisplayNameWithNodePath(role);
    	String description = "audit.roleUserRemovedDesc-@@-"+userName+"-##-"+role.getDisplayName()+"-##-"+applicationName;
		if (role.getType() == Role.ROLETYPE_GROUP)
		{
			eventType = 11;
			auditEventName = "GroupUsersChanged";
			severity = AMConfigDB.getInstance().getAuditEventSeverityLevel("groupMembershipEvent");
			description = "audit.groupUserRemovedDesc-@@-"+userName+"-##-"+displayName;
			if (StringUtils.isNotEmpty(role.getNodePath()))
			{
				// A subgroup display name is expected to contain "(". Without it, indexOf returns
				// -1 and substring throws.
				description = "audit.subgroupUserRemovedDesc-@@-"+userName+"-##-"+displayName.substring(0, displayName.indexOf("("))+"-##-"+displayName.substring(displayName.indexOf("("));
			}
		}
		if (isAddOp)
		{
			description = "audit.roleUserAssignedDesc-@@-"+userName+"-##-"+role.getDisplayName()+"-##-"+applicationName;	
			if (role.getType() == Role.ROLETYPE_GROUP)
			{
				severity = AMConfigDB.getInstance().getAuditEventSeverityLevel("groupMembershipEvent");
				description = "audit.groupUserAssignedDesc-@@-"+userName+"-##-"+displayName;
				if (StringUtils.isNotEmpty(role.getNodePath()))
				{
					description = "audit.subgroupUserAssignedDesc-@@-"+userName+"-##-"+displayName.substring(0, displayName.indexOf("("))+"-##-"+displayName.substring(displayName.indexOf("("));
				}
			}
		}		
		if (logger.isDebugEnabled()) {logger.debug("Auditing an event, eventType: "+eventType+", description: "+description+"auditEventName: "+auditEventName);}
		Audit.getInstance().logEvent("N/A", severity, description, auditEventName, eventType, role.getPartitionId());
	}
	

    /**
     * Adds users to a role by name.
     *
     * @param userNames
     *            names of the users to add.
     * @param roleName
     *            name of the role to add to.
     * @return none.
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public void addUsersToRoleByName(String[] userNames, String roleName) throws DbAccessException 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.addUsersToRoleByName("+userNames+", "+roleName+")...");}
        roleDao.addUsersToRoleByName(userNames, roleName);
    }


    /**
     * Deletes a role inheritance.
     *
     * @param parentRoleId
     *            parent role id to inherit.
     * @param roleId
     *            role id to inherit from.
     * @return none.
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public void deleteRoleInheritance(long parentRoleId, long roleId) throws DbAccessException 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.deleteRoleInheritance("+parentRoleId+", "+roleId+")...");}
        roleDao.deleteRoleInheritance(parentRoleId, roleId);
    }

    /**
     * Removes a user from all the roles it is associated with.
     *
     * @param userId
     *            id of the user.
     * @return none.
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public void deleteUserFromAllRoles(long userId) throws DbAccessException 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.deleteUserFromAllRoles("+userId+")...");}
        logger.debug("Clear all the data from rolesOrGroupsAssignedToUser and fill with new data...");
    	if(rolesOrGroupsAssignedToUser != null && !rolesOrGroupsAssignedToUser.isEmpty())
    	{
    		rolesOrGroupsAssignedToUser.clear();
    	}
    	List<Role> rolesForUser = getRolesForUser(userId); 
        for (Role role: rolesForUser) 
        {
        	if (role.getType() != Role.ROLETYPE_GROUP)
        	{
        		rolesOrGroupsAssignedToUser.add(role);	
        	}        	
        }

        roleDao.deleteUserFromAllRoles(userId);
    }

    /**
     * Removes a user from a role.
     *
     * @param roleId
     *            id of the role.
     * @param userId
     *            id of the user.
     * @return none.
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public void deleteUserFromRole(long roleId, long userId) throws DbAccessException 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.deleteUserFromRole("+roleId+", "+userId+")...");}
   	
        roleDao.deleteUserFromRole(roleId, userId);        
    }

    /**
     * Deletes a User from all Groups currently associated.
     *
     * @param userId
     *            User id to delete from groups.
     * @return none.
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public void deleteUserFromAllGroups(long userId) throws DbAccessException 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.deleteUserFromAllGroups("+userId+")...");}
    	rolesOrGroupsAssignedToUser = getGroupsForUser(userId);
        roleDao.deleteUserFromAllGroups(userId);
    }


    /**
     * Deletes Mulitple Users from all Roles currently they are members of.
     *
     * @param userIds
     *            User ids to delete from the roles.
     * @return none.
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */  
    public void deleteUsersFromAllGroups(List<Long> userIds) throws DbAccessException
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.deleteUsersFromAllGroups("+userIds+")...");}
        roleDao.deleteUsersFromAllGroups(userIds);
    }
    
    /**
     * Deletes User and Role map from User_Role_Map.
     *
     * @param urms
     *           Collection of user and role maps
     *           
     * @return none
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */  
    public void deleteUserRoleMaps(Collection<UserRoleMap> urms) throws DbAccessException
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.deleteUserRoleMaps("+urms+")...");}
        roleDao.deleteUserRoleMaps(urms);
    }

    /**
     * Remove a Role Id from all User's Listing.
     *
     * @param roleId
     *            Role id to remove.
     * @return none.
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public void deleteRoleFromAllUsers(long roleId) throws DbAccessException 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.deleteRoleFromAllUsers("+roleId+")...");}
        // Only the matching membership event decides whether the old members are snapshotted into
        // usersAssignedToGroup. When the event is disabled, the snapshot from the previous call
        // remains.
        Boolean eventDisabled = Boolean.TRUE;
        Role role = getRole(roleId);
        if (role.getType() == Role.ROLETYPE_GROUP)
        {
        	eventDisabled = AMConfigDB.getInstance().isAuditEventDisabled("groupMembershipEvent");
        }
        else
        {
        	eventDisabled = AMConfigDB.getInstance().isAuditEventDisabled("roleMembershipEvent");
        }
        if(AuditUtil.isGlobalAuditingEnabled() && !eventDisabled)
   		{
	    	
	        usersAssignedToGroup = userDao.getUsersForRole(roleId);
	        
   		}
        roleDao.deleteRoleFromAllUsers(roleId);
    }

    /**
     * Returns a list of all Role  that belongs to a user and policy and permissions
     * 
     * @param userId
     *            user record id.
     * @return List<Role> .
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public List<Role> getAllRolesForUser(long userId) throws DbAccessException 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.getAllRolesForUser("+userId+")...");}
        return (roleDao.getAllAncestorRolesForUser(userId));
    }
    
    /**
     * Returns a list of all Role  that belongs to a user and policy and permissions
     * including the role itself
     * 
     * @param userId
     *            user record id.
     * @return List<Role> .
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public List<Role> getAllDescendantRolesForUser(long userId) throws DbAccessException 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.getAllRolesForUser("+userId+")...");}
        return (roleDao.getAllDescendantRolesForUser(userId));
    }
    
    /**
     * Returns a list of all Role  that belongs to a user and policy and permissions
     * 
     * @param userId
     *            user record id.
     * @return List<Role> .
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public List<Role> getAllAncestorRolesForUser(long userId) throws DbAccessException 
    {   
    	
    	if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.getAllRolesForUser("+userId+")...");}
    	
        List<Role> allAncestorRolesForUser=roleDao.getAllAncestorRolesForUser(userId);
        // If no ancestors are found, the user's partition role is used instead. This assumes the
        // dao returned a mutable list, because a null list would throw on add.
        if (allAncestorRolesForUser==null||allAncestorRolesForUser.size()==0)
        {
        	User user=UserManager.getInstance().getUser(userId);
        	if (user!=null)
        	{
        		Long partitionId=user.getPartitionId();  
        		Role role=roleManager.getRole(partitionId);
        		allAncestorRolesForUser.add(role);
        	}
        }
        return (allAncestorRolesForUser);
    }
    
    /**
     * Returns a list of all Role  that belongs to a user and policy and permissions
     * including the role itself
     * 
     * @param userId
     *            user record id.
     * @return List<Role> .
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public List<Role> getAllDescendantRolesForUserByType(long userId, int type) throws DbAccessException 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.getAllRolesForUser("+userId+", "+type+")...");}
        return (roleDao.getAllDescendantRolesForUserByType(userId, type));
    }
    
    /**
     * Returns a list of all Role  that belongs to a user and policy and permissions
     * 
     * @param userId
     *            user record id.
     * @return List<Role> .
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public List<Role> getAllAncestorRolesForUserByType(long userId, int type) throws DbAccessException 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.getAllRolesForUser("+userId+", "+type+")...");}
       	 return (roleDao.getAllAncestorRolesForUserByType(userId, type));
       
    }
    
    /**
     * Returns a list of  Roles for a given type
     * 
     * @param type
     *            role type.
     * @return List<Role> .
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public List<Role> getAllRolesForType(int type) throws DbAccessException 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.getAllRolesForType("+type+")...");}
        return (roleDao.getAllRolesForType(type));       
    }
    /**
     * Returns a list of  Roles for an application
     * 
     * @param applicationID
     *            application id.
     * @return List<Role> .
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public List<Role> getAllRolesForApplication(int applicationID) throws DbAccessException 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.getAllRolesForApplication("+applicationID+")...");}
        return (roleDao.getAllRolesForApplication(applicationID));       
    }
    
    /**
     * Returns a list of all Role  that belongs to a role and policy and permissions
     * 
     * @param roleId
     *            role record id.
     * @return List<Role> .
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public List<Role> getAllDescendantRoles(long roleId) throws DbAccessException 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.getAllDescendantRoles("+roleId+")...");}
        return (roleDao.getAllDescendantRoles(roleId));
    }
  
    /**
     * Returns a list of Roles and membership groups for a user.
     * 
     * @param userId
     *            user record id.
     * @return List<Role> .
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public List<Role> getRolesForUser(long userId) throws DbAccessException 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.getRolesForUser("+userId+")...");}
        
        return (roleDao.getRolesForUser(userId));
    }

    /**
     * Creates a new group
     * 
     * @param groupName
     *            name of the group to create.
     * @param displayName
     *            display name of the group.
     * @return none.
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     * @exception DatamodelException
     *                when there is not enough privilege.
     */
    public void addGroup(String groupName, String displayName) throws DbAccessException, DatamodelException 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.addGroup("+groupName+", "+displayName+")...");}

        int application = 0;
        int partitionId = 0;
        int state = 0;
        Role newGroup = makeRole(Role.ROLETYPE_GROUP, application, partitionId, state, displayName, groupName, 0);
        
        if(logger.isDebugEnabled()) {logger.debug("newGroup: " + newGroup);}
        
        roleDao.addRole(newGroup);
        updateNodePathForMeAndAllDescendants(newGroup.getId());
    }

    /**
     * Returns a list of all userGroup objects.
     * 
     * @return List of User Group
     */
    public List<Role> getAllGroups() throws DbAccessException
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.getAllGroups()...");}

        return(roleDao.getAllRolesForType(Role.ROLETYPE_GROUP));
    }

    /**
     * This function returns a list of all groups for a role
     * 
     * @param roleId
     *      the role record id in a database
     * 
     * @return list
     *      the list with all group units
     */
    public List<Role> getGroupsForRole(long roleId) throws DbAccessException
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering getGroupsForRole("+roleId+")...");}

        List<Role> roles = roleDao.getChildrenForRole(roleId);
        
        return(RoleDaoImpl.filterGroups(roles));
    }


    /**
     * This function returns a list of all roles for a group id
     * 
     * @param groupId
     *      the group record id in a database
     * 
     * @return list
     *      the list with all user defined roles of the group
     */
    public List<Role> getRolesForGroup(long groupId) throws DbAccessException
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering getRolesForGroup("+groupId+")...");}

        List<Role> roles = roleDao.getParentsForRole(groupId);

        return(RoleDaoImpl.filterUserDefinedRoles(roles));
    }


    /**
     * This function adds a group to a role by group id and a role id
     * 
     * @param roleId
     *      the role record id in a database
     * @param groupId
     *      the group record id in a database
     * @return none.
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public void addGroupToRole(long roleId, long groupId) throws DbAccessException
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering addGroupToRole("+roleId+","+groupId+")...");}

        roleDao.addRoleInheritance(roleId, groupId);
    }


    /**
     * This function removes a group from a role by group id and a role id
     * 
     * @param roleId
     *      the role record id in a database
     * @param groupId
     *      the group record id in a database
     * @return none.
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */

    public void deleteGroupFromRole(long roleId, long groupId) throws DbAccessException
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering deleteGroupFromRole("+roleId+","+groupId+")...");}

        roleDao.deleteRoleInheritance(roleId, groupId);
    }



    /**
     * This function deletes a group by group id
     * 
     * @param groupId
     *      the group unit record id in a database
     *  @return none.
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public void deleteGroup(long groupId) throws DbAccessException
    {
        // Descendant groups are deleted before the group itself. Their members are captured in a
        // TreeMap keyed by display name with node path, so the audit runs in sorted order after
        // the rows are gone.
        if(logger.isTraceEnabled()) {logger.trace("Entering deleteGroup("+groupId+")...");}
        
        //declaring map for auditing
    	Map<String, List<String>> userGroupMap = new TreeMap<String, List<String>>();
    	// first get and delete the descendant groups
    	List<Role> descendantGroups = roleDao.getAllDescendantRolesByType(groupId, Role.ROLETYPE_GROUP);
    	for (Role group: descendantGroups)
    	{
    		List<User> usersForGroup = getUsersForGroup(group.getId());
    		List<String> userNames = new ArrayList<String>();
    		for (User user: usersForGroup)
    		{
    			userNames.add(user.getName());
    		}
    		userGroupMap.put(UIUtil.getRoleDisplayNameWithNodePath(group), userNames);
    	    roleDao.deleteRole(group.getId());
    	}
    	// last delete self
    	Role group = getRole(groupId);
    	String mainGroupName = UIUtil.getRoleDisplayNameWithNodePath(group);
    	List<User> usersForGroup = getUsersForGroup(groupId);
    	List<String> userNames = new ArrayList<String>();
		for (User user: usersForGroup)
		{
			userNames.add(user.getName());
		}
		roleDao.deleteRole(groupId);
        if(logger.isDebugEnabled()) {logger.debug("Auditing a group or subgroup deletion event, if an event is enabled...");}
        if(AuditUtil.isGlobalAuditingEnabled() && !AMConfigDB.getInstance().isAuditEventDisabled("groupCreationEvent"))
        {
        	Long partitionId = group.getPartitionId();
        	String userSeverity = AMConfigDB.getInstance().getAuditEventSeverityLevel("groupMembershipEvent");
        	String groupSeverity = AMConfigDB.getInstance().getAuditEventSeverityLevel("groupCreationEvent");
        	Set<Map.Entry<String, List<String>>> entrySet = userGroupMap.entrySet();
        	for(Map.Entry<String, List<String>> entry:entrySet){
        		String key = entry.getKey();
        		String description ="";
        		// Subgroup keys contain "(" from the node path. Without it, substring(0, -1)
        		// throws.
        		String subGroupName = key.substring(0, key.indexOf("("));
        		String parentGroupName = key.substring(key.indexOf("("));
           		for(String userName: entry.getValue())
           		{
           			description = "audit.subgroupUserRemovedDesc-@@-"+userName+"-##-"+subGroupName+"-##-"+parentGroupName;
           			Audit.getInstance().logEvent("N/A", userSeverity, description, "GroupUsersChanged", 11, partitionId);                	 
           		}
           		description = "audit.subgroupPurgedDesc-@@-"+subGroupName+"-##-"+parentGroupName;
       		    Audit.getInstance().logEvent("N/A", groupSeverity, description, "GroupDeleted", 10, partitionId);
        	}
        	String description ="";
        	for(String userName: userNames)
       		{
       			description = "audit.groupUserRemovedDesc-@@-"+userName+"-##-"+mainGroupName;
       			Audit.getInstance().logEvent("N/A", userSeverity, description, "GroupUsersChanged", 11, partitionId);                	 
       		}
        	description = "audit.groupPurgedDesc-@@-"+mainGroupName;
   		    Audit.getInstance().logEvent("N/A", groupSeverity, description, "GroupDeleted", 10, partitionId);
       	}         	      	    	
      	 		       
    }

    public void deletePolicy(long policyId) throws DbAccessException
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering deletePolicy("+policyId+")...");}
        Role policy = getRole(policyId);
        Long partitionId = policy.getPartitionId();
        String applicationName = ApplicationEnum.getById(policy.getApplication()).getDisplayName();
        List<String> roleNames = new ArrayList<String>(); 
        // Child roles are deleted before the policy. Their names are kept only for the purge
        // audit.
        List<Role> childrenRoles = roleDao.getChildrenForRole(policyId);
        for(Role role:childrenRoles)
        {
        	roleNames.add(role.getDisplayName());
        	roleDao.deleteRole(role.getId());
        	
        } 
        roleDao.deleteRole(policyId);
        if(logger.isDebugEnabled()) {logger.debug("Auditing a group or subgroup deletion event, if an event is enabled...");}
        if(AuditUtil.isGlobalAuditingEnabled() && !AMConfigDB.getInstance().isAuditEventDisabled("roleCreationEvent"))
       	{
        	String severity = AMConfigDB.getInstance().getAuditEventSeverityLevel("roleCreationEvent");
        	int eventType = 13;
        	String eventName = "RoleOrPolicyDeleted";
        	String description = "";
        	for (String displayName:roleNames)
        	{
        		description = "audit.rolePurgedDesc-@@-"+displayName+"-##-"+applicationName;
        		Audit.getInstance().logEvent("N/A", severity, description, eventName, eventType, partitionId);
        	}               
            description = "audit.policyPurgedDesc-@@-"+policy.getDisplayName()+"-##-"+applicationName;                
        	Audit.getInstance().logEvent("N/A", severity, description, eventName, eventType, partitionId);

       	}       	
    }    
    /**
     * This function returns a list of all groups for a user id
     * 
     * @param userId
     *      the user record id in a database
     *  @return the groups of the user.
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public List<Role> getGroupsForUser(long userId) throws DbAccessException
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering getGroupsForUser("+userId+")...");}


        List<Role> roles = roleDao.getRolesForUser(userId);

        return(RoleDaoImpl.filterGroups(roles));
    }
    
    /**
     * This function returns all ancestor roles of the user, traversing the entire inheritance tree upwards
     * 
     * @param userId
     *      the user record id in a database
     *  @return the ancestor roles of the user.
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public List<Role> getAllAncestorGroupsForUser(long userId) throws DbAccessException
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering getGroupsForUser("+userId+")...");}

        List<Role> allAncestorRolesForUser = roleDao.getAllAncestorRolesForUser(userId);
   	 
   	 	 if (allAncestorRolesForUser==null||allAncestorRolesForUser.size()==0)
   	 	 {
   	 		 User user=UserManager.getInstance().getUser(userId);
   	 		 if (user!=null)
   	 		 {
   	 			 Long partitionId=user.getPartitionId();  
   	 			 Role role=roleManager.getRole(partitionId);
   	 			 allAncestorRolesForUser.add(role);
   	 		 }
   	 	 }
   	 	 
        return allAncestorRolesForUser;
    }


    /**
     * This function returns a list of all users of a group
     * 
     * @param groupId
     *      the group record id in a database
     *  @return the users of the group, or an empty list if the id is not a group.
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public List<User> getUsersForGroup(long groupId) throws DbAccessException
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.getUsersForGroup("+groupId+")...");}

        Role role =  roleDao.getRole(groupId);

        // An id that is not a group yields an empty list instead of an error. A missing id causes
        // a NullPointerException on role.
        if (role.getType() != Role.ROLETYPE_GROUP)
        {
            return(Collections.emptyList());
        }

        return(userDao.getUsersForRole(groupId));
    }


    /**
     * Adds a user to a group
     * 
     * @param userId
     *      the user record id in a database
     * @param groupId
     *      the group record id in a database
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public void addUserToGroup(long userId, long groupId) throws DbAccessException, SuiteSecurityException
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.addUserToRole("+userId+", "+groupId+")...");}

        Role role =  roleDao.getRole(groupId);

        if (role.getType() != Role.ROLETYPE_GROUP)
        {
        	  throw new SuiteSecurityException(AMSExceptionEnum.ROLE_TYPE_ERROR);
        }

        roleDao.addUserToRole(userId, groupId);
    }


    /**
     * Adds users to a group
     * 
     * @param userNames
     *           array of user names
     * @param groupName
     *      the group name in a database
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public void addUsersToGroup(String[] userNames, String groupName) throws DbAccessException
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.addUsersToGroup("+userNames+", "+groupName+")...");}
        roleDao.addUsersToRoleByName(userNames, groupName);
    }

    /**
     * Updates the users of a group
     * 
     * @param userIds
     *           list of user ids, duplicates are removed
     * @param groupId
     *      the group id in a database
     * @param isCheckBeforeSave
     *      passed on to the dao
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public void updateUsersToGroup(List<Long> userIds, Long groupId, boolean isCheckBeforeSave) throws DbAccessException
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.addUsersToGroup("+userIds+", "+groupId+")...");}
        
        // Duplicate ids are removed through a HashSet, so the order given to the dao is not
        // preserved.
        Set<Long> uniqueUserIds = new HashSet<Long>();  
        uniqueUserIds.addAll(userIds);
        userIds = new ArrayList<Long>();
        userIds.addAll(uniqueUserIds);
        roleDao.editUsersToRole(userIds, groupId, isCheckBeforeSave);
    }
    
    /**
     * Returns a list of all ancestor Roles of a role.
     * 
     * @param roleId
     *            role record id.
     * @return List<Role> .
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public List<Role> getAllAncestorRoles(long roleId) throws DbAccessException
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering getAllAncestorRoles("+roleId+")...");}

   	 	List<Role> roles = roleDao.getAllAncestorRoles(roleId);
        
        if(logger.isDebugEnabled()) {logger.debug("RoleManager.getAllAncestorRoles(): roles: " + roles);}            
        
        return (roles);    	
    }
    
    /**
     * Returns a list of all ancestor Roles of a specific Type of a role.
     * 
     * @param roleId
     *            role record id.
     * @return List<Role> .
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public List<Role> getAllAncestorRolesByType(long roleId, int type) throws DbAccessException
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering getAllAncestorRolesByType("+roleId+","+type+")...");}

   	 	List<Role> roles = roleDao.getAllAncestorRolesByType(roleId, type);
        
        if(logger.isDebugEnabled()) {logger.debug("RoleManager.getAllAncestorRolesByType(): roles: " + roles);}            
        
        return (roles);    	
    }
    
    /**
     * Returns a list of all descendant Roles of a specific Type of a role.
     * 
     * @param roleId
     *            role record id.
     * @return List<Role> .
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public List<Role> getAllDescendantRolesByType(long roleId, int type) throws DbAccessException
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering getAllAncestorRolesByType("+roleId+","+type+")...");}

   	 	return(roleDao.getAllDescendantRolesByType(roleId, type));
    }
    

    /**
     * Returns the user roles for the parition .
     * 
     * @param partitionId
     *            partition id.
     * @return role list.
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public List<Role> listPartitionRoles(long partitionId) throws DbAccessException
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.listPartitionRoles("+partitionId+")...");}

   	 	List<Role> roles = roleDao.getChildrenForRoleByType(partitionId, Role.ROLETYPE_USERDEFINED);
        if(logger.isDebugEnabled()) {logger.debug("RoleManager.listPartitionRoles(): roles: " + roles);}  
        
        return (roles);    	
    }
     
    /**
     * Returns the user roles without Roles that were created by other Applications for the parition .
     * 
     * @param partitionId
     *            partition id.
     *            application
     * @return role list.
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     * @exception DatamodelException
     *                when there is not enough privilege.
     */
    public List<Role> listPartitionUserRolesExcludeAppsRoles(long partitionId,String application) throws DbAccessException, DatamodelException
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.listPartitionUserRolesExcludeAppsRoles("+partitionId+")...");}

        List<Role> roles = getChildrenForRole(partitionId);

        //check if the Role belongs to the application
        long appId=ApplicationManager.getInstance().getApplicationByName(application).getAppId();

        // The loop runs backwards, so remove(i) does not shift the indexes still to be visited.
        // The second branch only matters when appId is -1.
        for (int i=roles.size()-1;i>=0;i--)
        {
        	Role r=roles.get(i);
        	if (r.getApplication().intValue()!=appId)
        	{
        		roles.remove(i);
        	}
        	else if (r.getApplication()==Role.APPLICATION_IS_NOT_SPECIFIED&&(r.getType()!= Role.ROLETYPE_POLICY)&&(r.getType()!= Role.ROLETYPE_POLICY_GLOBAL)&&(r.getType()!= Role.ROLETYPE_PARTITION))
    		{
        		roles.remove(i);
    		}
 
        }
        if(logger.isDebugEnabled()) {logger.debug("RoleManager.listPartitionUserRolesExcludeAppsRoles(): roles: " + roles);}
        return (roles);
    }
    
    public Application getApplicationForRole(long roleId) throws DbAccessException{
    	    Role role=getRole(roleId);
    		return ApplicationManager.getInstance().getApplication(role.getApplication());
    }
    
    /**
     * Returns the user roles without Roles that were created by other Applications for the parition .
     * 
     * @param partitionId
     *            partition id.
     *            application id
     * @return role list.
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public List<Role> listPartitionRolesExcludeAppsRoles(long partitionId,Integer applicationId) throws DbAccessException
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.listPartitionRolesExcludeAppsRoles("+partitionId+")...");}

        List<Role> roles = getChildrenForRole(partitionId);
        //check if the Role belongs to the application
        for (int i=roles.size()-1;i>=0;i--)
        {
        	Role r=roles.get(i);
            //remove the roles that don't belong to any application but are still in the parition.
        	if (r.getApplication()==Role.APPLICATION_IS_NOT_SPECIFIED&&(r.getType()!= Role.ROLETYPE_POLICY)&&(r.getType()!= Role.ROLETYPE_POLICY_GLOBAL)&&(r.getType()!= Role.ROLETYPE_PARTITION))
    		{
        		roles.remove(i);
    		}
        	//filter out the roles that don't belong to this application unless it is a policy
    		else if (r.getApplication().intValue()!=applicationId.intValue()&&r.getType()!= Role.ROLETYPE_POLICY&&r.getType()!= Role.ROLETYPE_POLICY_GLOBAL)
    		{
        		roles.remove(i);	
    		}
    		//if the app is not campaign we will filter out the policies Role associated with the application
    		else if (applicationId.intValue()!=SuiteSecurityManager.CAMPAIGN_APP_ID&&
    				(r.getType()== Role.ROLETYPE_POLICY||r.getType()== Role.ROLETYPE_POLICY_GLOBAL))
    		{
    				roles.remove(i);
    		 
    		}
        }
 
        if(logger.isDebugEnabled()) {logger.debug("RoleManager.listPartitionRolesExcludeAppsRoles(): roles: " + roles);}
        return (roles);    	
    }

    /**
     * Returns a list of of policies that belongs to a partition.
     * 
     * @param partitionName
     *            the valid  partition  name  .
     * @return List<Role> .
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public List<Role> listPoliciesForPartition(String partitionName) throws DbAccessException 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.listPoliciesForPartition("+partitionName+")...");}

        Role partition =  getRoleByName(partitionName);
        UserManager userManager=UserManager.getInstance();
        
        if(partition == null) 
        {
            partition = getRoleByName(userManager.getRolePrefix() + partitionName);
        }    	
        
        List<Role>policies = getChildrenForRole(partition.getId());
 
        // Cleanup any types that are not policies.
        for(int i = policies.size() - 1; i >= 0; i--)
        {
            int roleType = policies.get(i).getType();
            if (roleType != Role.ROLETYPE_POLICY && roleType != Role.ROLETYPE_POLICY_GLOBAL)
            {
                policies.remove(i);
            }
        }
        
        if(logger.isDebugEnabled()) {logger.debug("RoleManager.listPoliciesForPartition(): policies: " + policies);}
        return (policies);    	
    }
    
    /**
     * Returns the roles that belong to a policy.
     * 
     * @param policyId
     *            the policy id.
     * @return List<Role> .
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public List<Role> listPolicyRoles(long policyId) throws DbAccessException 
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.listPolicyRoles("+policyId+")...");}
         
        List<Role>roles = getChildrenForRole(policyId);
        
        //cleanup
        Iterator<Role> iterator=roles.iterator();
        while(iterator.hasNext())
        {
        	   Role role=iterator.next();
        	   // Only the leaf role types 0, 1 and 2 are kept.
        	   if ((role.getType()!=Role.ROLETYPE_USERDEFINED)&&(role.getType()!=Role.ROLETYPE_FOLDEROWNER)&&(role.getType()!=Role.ROLETYPE_OBJECTOWNER))
               {
            	   iterator.remove();
               }
        }
        if(logger.isDebugEnabled()) {logger.debug("RoleManager.listPolicyRoles(): roles: " + roles);}
        return (roles);    	
    }
    /**
     * Returns a list of all Partitions   to which role belongs .
     * 
     * @param roleId
     *            the valid  role id.
     * @return List<Role> .
     * 
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public List<Role> getPartitionsForRole(long roleId) throws DbAccessException
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.getPartitionsForRole("+roleId+")...");}

        List<Role> partitions = roleDao.getAllAncestorRolesByType(roleId,Role.ROLETYPE_PARTITION);        
        if(logger.isDebugEnabled()) {logger.debug("RoleManager.getPartitionsForRole(): partitions: " + partitions);}
        return partitions;    	
    }
    
    /**
     * Removes a group from all the roles it belongs to.
     * 
     * @param groupId
     *      the group unit record id in a database
     * 
     * @return none.
     * @exception DbAccessException
     *                when there is a problem with the database.
     */
    public void deleteGroupFromAllRoles(long groupId) throws DbAccessException
    {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.deleteGroupFromAllRoles("+groupId+")...");}

        List<Role> roles = getRolesForGroup(groupId);
        rolesOrGroupsAssignedToUser = roles;
        for (Role role: roles)
        {
            deleteGroupFromRole(role.getId(), groupId);
        }
    }
    
    /**
     * This method clones a partition subtree (all non-group roles plus their permissions) under a
     * new name. It then sets up the admin user, the admin group and the highSeverityAccounts
     * group. With isPartitionExist and appEnum set, it only adds missing application roles to the
     * existing partition and skips creating the admin role assignment and the groups.
     */
    public Role clonePartition (String sourcePartitionName, String newPartitionName, String newPartitionDescription, String adminGroupName, String adminUserName, String namePostfix) throws DbAccessException, DatamodelException {
        if(logger.isTraceEnabled()) {logger.trace("Entering RoleManager.clonePartition("+sourcePartitionName+", "+newPartitionName+", "+newPartitionDescription+", "+adminGroupName+", "+adminUserName+")...");}        
    	
    	if (sourcePartitionName == null || sourcePartitionName.length() == 0) {
            throw new IllegalArgumentException("sourcePartitionName must be specified!");
        }
        if (newPartitionName == null || newPartitionName.length() == 0) {
            throw new IllegalArgumentException("partitionName must be specified!");
        }
        
        if (adminGroupName == null || adminGroupName.trim().length() == 0) {
            adminGroupName = newPartitionName + "AdminGroup";
        }
        
    
          //Check if user exist and  is not defined on any other partition  
	   	  String fAdminUserName = validateRequest( newPartitionName,  adminUserName);
          User adminUser = userDao.getUserByName(fAdminUserName);
            
      	  if (adminUser == null)
            {
                String password = newPartitionName;  // TODO - add password encryption logic
                adminUser = UserManager.getInstance().makeUser(fAdminUserName, password);  
                adminUser.setFirstName(newPartitionName);  // TODO: is this the correct value to assign.
                adminUser.setLastName("admin");            // TODO: is this the correct value to assign.
                adminUser.setPasswordReset(User.RESET_PASSWORD);
                adminUser.setSystemDefined(User.SYSTEM_DEFINED);
                userDao.addUser(adminUser);
                adminUser.setCreateBy(adminUser.getId());
                userDao.editUser(adminUser);
            }
            
            Role sourcePartition = getRoleByName(sourcePartitionName);
            if(sourcePartition == null) 
            {
                // This is a fallback lookup with the "ROLE_" prefix, for partitions stored under
                // their prefixed name.
                sourcePartition = getRoleByName("ROLE_"+sourcePartitionName);
            }
            
            if (sourcePartition == null || sourcePartition.getType() != Role.ROLETYPE_PARTITION) {
                throw new DatamodelException(AMSExceptionEnum.PARTITION_ACCESS_ERROR);
            }

            Role newPartition = deepClone(sourcePartition.getId(),namePostfix);
            Long newPartitionId = null;
            // In the existing-partition mode, newPartitionId stays null unless the returned copy
            // is the existing partition. Later calls then receive null.
            if(isPartitionExist && appEnum != null){
                    Long id = newPartition.getId();
                    if(id.equals(partitionExist_id)){
                            newPartitionId = partitionExist_id;
                    }
            }
            else{
                     newPartitionId = newPartition.getId();
                     newPartition.setName(newPartitionName);
                     newPartition.setDisplayName(newPartitionName);
                     newPartition.setDescription(newPartitionDescription);
                     newPartition.setPartitionId(newPartitionId);     
                     roleDao.editRole(newPartition);            
            }
            updateNodePathForMeAndAllDescendants(newPartition.getId());
            adminUser.setPartitionId(newPartitionId);
            userDao.editUser(adminUser);
            
            //Set all the roles to the correct Patition ID
            List<Role> partitionRoles = getAllDescendantRoles(newPartitionId);
            for (Role role : partitionRoles) {
                role.setPartitionId(newPartitionId);
                roleDao.editRole(role);
            }
            
            //Assign the partition's manager_admin role to the admin user
           
            if(!isPartitionExist || appEnum == null){
            		Role partitionAdminRole = getSystemDefinedRole("manager_admin", newPartitionId);
            	    addUserToRole (adminUser.getId(), partitionAdminRole.getId());
            }

            Role   adminGroup =null;
            
          //  TODO: Check for duplicate group name.
            if(isPartitionExist && appEnum != null){
            		Role roleByName = roleManager.getRoleByName(adminGroupName);
            		// This matches only a group in the new partition. If it fails, adminGroup stays
            		// null and the getId call below fails.
            		if(newPartitionId.equals(roleByName.getPartitionId()))
            			adminGroup = roleByName;
            }else{
	            adminGroup = new RoleImpl();
	            adminGroup.setType(Role.ROLETYPE_GROUP);
	            adminGroup.setApplication(Role.APPLICATION_IS_NOT_SPECIFIED);
	            adminGroup.setName(adminGroupName);
	            adminGroup.setDisplayName(adminGroupName);
	            adminGroup.setDescription(newPartitionName);  // TODO: What to use for description of Group ?
	            adminGroup.setCreateBy(adminUser.getId());
	            adminGroup.setSystemDefined(Role.SYSTEM_DEFINED);
	            adminGroup.setPartitionId(newPartitionId);
	            
	            roleDao.addRole (adminGroup);
          
            }
            updateNodePathForMeAndAllDescendants(adminGroup.getId());

            // This condition matches the neighbouring checks.
            if(!isPartitionExist || appEnum == null){
	            //set the new group as the inherited role for the partition
	            roleDao.addRoleInheritance(newPartitionId, adminGroup.getId());
	            
	            // Add user to group role       
		        roleDao.addUserToRole( adminUser.getId(), adminGroup.getId());
            }

            // Any cloned platform_admin role is removed, so the new partition gets no
            // platform-level role.
            Role platformAdminRole = getSystemDefinedRole("platform_admin", newPartitionId);
            if (platformAdminRole != null) {
            	roleDao.deleteRole(platformAdminRole.getId());
            }

            if (logger.isDebugEnabled()) {
            	logger.debug("Partition ["+newPartitionName+"] created successfully");
        		logger.debug("newPartition: " + newPartition);	
            }
            
            // Create the 'highSeverityAccounts' group
        	if(!isPartitionExist || appEnum == null){
	            if (logger.isDebugEnabled()) 
	            {
	    			logger.debug("Attempting to create high severity group for new partition.");
	                logger.debug("newPartition: " + newPartition);
	            }
	            try
	            {
	            	Role highSevAccountsGroup = new RoleImpl();
	            	highSevAccountsGroup.setType(Role.ROLETYPE_GROUP);
	            	highSevAccountsGroup.setApplication(Role.APPLICATION_IS_NOT_SPECIFIED);
	            	highSevAccountsGroup.setName("highSeverityAccounts");
	            	highSevAccountsGroup.setDisplayName("High Severity Accounts");
	            	highSevAccountsGroup.setDescription("A group containing high severity accounts");
	            	highSevAccountsGroup.setCreateBy(adminUser.getId());
	            	highSevAccountsGroup.setSystemDefined(Role.SYSTEM_DEFINED);
	            	highSevAccountsGroup.setPartitionId(newPartitionId);
	            	
	            	roleDao.addRole (highSevAccountsGroup);
	            	updateNodePathForMeAndAllDescendants(highSevAccountsGroup.getId());
	            	
	            	//set the new group as the inherited role for the partition
	            	roleDao.addRoleInheritance(newPartitionId, highSevAccountsGroup.getId());
	            	
	            	if (logger.isDebugEnabled()) {
	        			logger.debug("Successfully Created high severity group for new partition .");
	        	        logger.debug("newPartition: " + newPartition);
	                }
	            }
	            catch(Exception e)
	            {
	            	// Any failure while creating the group is rethrown without its cause, and the
	            	// roles created earlier stay in place.
	            	throw new IllegalArgumentException("Could not create High severity group for new partition " + newPartitionId);
	        	}
        	}
            return (newPartition);
    }
		/**
		 * This method sets userByName and partitionExist_id as side effects. It returns the admin
		 * user name to use: the given name, or newPartitionName + "AdminUser" when none is given.
		 * For newPartitionName "p2" with no admin name, the result is "p2AdminUser".
		 */
		private String validateRequest(String newPartitionName, String adminUserName)
				throws DbAccessException {
			if(adminUserName != null)
				 userByName = userDao.getUserByName(adminUserName);
			
			String sAdminUserName = null;
			// When cloning into an existing partition, the named admin user must already belong to
			// that partition, and an application must be chosen.
			if(isPartitionExist && userByName != null){
				   Long partitionId = userByName.getPartitionId();
		    	   Long existingPartitionId = partitionExist.getId();
						if(!partitionId.equals(existingPartitionId) ){
			    			throw new IllegalArgumentException("User " +userByName.getName()
			    					+ " does not belong to partition: "+partitionExist.getName()
			    					+ " and ID: "+partitionExist.getId()+" please provide valid user.");
					}
    			  if(appEnum == null)
      			    throw new IllegalArgumentException(
      					"Please provide Application name for which you want to clone partition "+newPartitionName + " with Option {-a [application]}"); 

			   }
			
			 if(adminUserName != null && adminUserName.trim().length() != 0)
		            sAdminUserName =adminUserName;
		          else{
		        	  // For an existing partition with an application chosen, an admin user must
		        	  // be named explicitly, because the default name would not exist there.
		        	  if(isPartitionExist && appEnum != null){
								throw new IllegalArgumentException("Please provide admin user for partition "+newPartitionName);  
		        	  }
			    	  adminUserName = newPartitionName + "AdminUser";
			    	    sAdminUserName = adminUserName;
			    	  if((userDao.getUserByName(adminUserName))!= null){
			    		throw new IllegalArgumentException("user " +adminUserName+" already exists in database. Provide another user!");
			    	}
		    }
			
			// If the user exists and the target partition exists, the user's partition name must
			// equal newPartitionName. Its id becomes the target for the clone. If the user exists
			// and the partition is new, the request is rejected.
			if(userByName != null && isPartitionExist){
				   Long partitionId = userByName.getPartitionId();
				   Role role = roleManager.getRole(partitionId);
					if(!role.getName().equals( newPartitionName)){
	    			throw new IllegalArgumentException("Partition "+role.getName()+" dose not" +
	    					" have user "+adminUserName+". Please provide partition admin user !");
			     }
					partitionExist_id = partitionId;
			}else if(userByName != null && !isPartitionExist){
				throw new IllegalArgumentException("user " +adminUserName+" already exists in database. Provide another user!");
			}
		    
			return sAdminUserName;
			
		}
    
     /**
      * This method recursively copies a role and its non-group descendants, together with the
      * permissions of leaf roles (types 0, 1 and 2). A copy with type 103 returns null, and the
      * caller skips groups before recursing. The copy is persisted only after its children, so the
      * child ids exist when the inheritance links are added at the end.
      */
     public Role deepClone (long sourceRoleId, String namePostfix)
      throws DbAccessException, DatamodelException 
     {
         if (logger.isTraceEnabled()) {
             logger.debug("Entering RoleManager.deepClone("+
                     sourceRoleId+", "+namePostfix+")...");
         }
         
         Role copy = null;
         // When cloning into an existing partition with a known admin user, the existing partition
         // row is reused and later edited instead of inserted.
         if(isPartitionExist && roleDao.getRole(sourceRoleId).getType()== Role.ROLETYPE_PARTITION){
        	 	
        	    if(userByName != null)
        	    	copy = roleManager.getRole(partitionExist_id);
        	    else
        		 copy = clone(sourceRoleId, namePostfix);
         }else{
        	 	copy = clone(sourceRoleId, namePostfix);
         }
         int copyType = copy.getType();
         
         //Groups are not cloned
         if (copyType == Role.ROLETYPE_GROUP) 
         {           
             return null;
         }
         
         List<Role> children = null;
         // When an application is chosen, only that application's source roles whose names are
         // missing in the target are cloned.
         if(copyType == Role.ROLETYPE_PARTITION && appEnum != null){
        	 List<Role> sourceChildrenForApplication = getAllRolesForApplicationAndPartition(sourceRoleId, appEnum.getAppId());
        	 List<Role> existingChildrenForApplication = getAllRolesForApplicationAndPartition(copy.getId(), appEnum.getAppId());
        	 	 	
        	 	children = removeExistingRole(sourceChildrenForApplication,
					existingChildrenForApplication);
        	 	if(children.isEmpty()){
 	        	 		logger.warn("Same roles has been found in "+roleManager.getRole(sourceRoleId).getName()
	        	 			+" and "+roleManager.getRole(copy.getId()).getName()+", hence no cloning is required");
	        	 		//Nothing left to clone, so terminating the CLI.
	        		System.exit(0);
        	 	}
         }
         	else{
         		children = getChildrenForRole(sourceRoleId);
         	}
         	 
         List<Role> childrenClone = new ArrayList<Role>();
      
         
         for (Role role : children) {
             // Clone full sub-tree except for groups below the partition.
             // For partition, we clone its full subtree:
             if (role.getType() != Role.ROLETYPE_GROUP) {
                 childrenClone.add(deepClone(role.getId(),namePostfix));
             }
         }
 
         
         if (isPartitionExist && roleDao.getRole(sourceRoleId).getType()== Role.ROLETYPE_PARTITION && userByName != null  ) {               	
        	
             roleDao.editRole (copy); 
             
         } else {            
             roleDao.addRole (copy);
         }
         updateNodePathForMeAndAllDescendants(copy.getId());
         long copyId = copy.getId();
 
         if (logger.isDebugEnabled()) {
             logger.debug(" roleDao.addRole(copy)="+copy);
         }
         
         // roles are the only ones that have permissions.
         if (copyType == Role.ROLETYPE_USERDEFINED || copyType == Role.ROLETYPE_FOLDEROWNER || copyType == Role.ROLETYPE_OBJECTOWNER) {
             List<Permission> permissions = 
                 permissionDao.getPermissionsForRole(sourceRoleId);
 
             for (Permission permission : permissions) {
                 
                 permissionDao.addRoleToPermission(copyId, permission.getId(), permission.getPermissionState());
                 if (logger.isDebugEnabled()) {
                     logger.debug("   permissionDao.addRoleToPermission(sourceRoleId, " +
                             "permission.getId(), permission.getPermissionState());="+copyId+
                             ","+permission.getId());
                 }
             }
         }
         for (Role child : childrenClone) {
             roleDao.addRoleInheritance(copyId, child.getId());
             if (logger.isDebugEnabled()) {
                 logger.debug(" roleDao.addRoleInheritance(copyId, child.getId())=" +
                 		copyId+","+child.getId());
             }
         }
         return copy;
     }
     
        /**
         * This keeps the source roles whose name matches no existing role, comparing names exactly
         * and case-sensitively. Each source role is checked against each existing role, so the
         * cost is O(n*m).
         */
        private List<Role> removeExistingRole(
				List<Role> sourceChildrenForApplication,
				List<Role> existingChildrenForApplication) {
	    List<Role> finalChildrenForApplication = new ArrayList<Role>();
		boolean isRolePresent = false;
        	 	for(Role role : sourceChildrenForApplication){
        	 			isRolePresent = false;
	        	 		for(Role existingRole : existingChildrenForApplication){
	        	 			if(role.getName().equals(existingRole.getName())){	
	        	 				isRolePresent = true;
	        	 				break;
	        	 			}
	        	 		}
        	 			if(!isRolePresent){
    	 					finalChildrenForApplication.add(role);
        	 			}
        	 	}
        	 	
        	 	return finalChildrenForApplication;
	}

	private List<Role> getAllRolesForApplicationAndPartition(
				long sourceRoleId, int appId) throws DbAccessException  {

             if (logger.isTraceEnabled()) {logger.trace("Entering RoleManager.getAllRolesForApplicationAndPartition("+sourceRoleId+","+appId+")...");}
        
             List<Role> roles = roleDao.getAllRolesForApplicationAndPartition(sourceRoleId, appId);
        
             if (logger.isDebugEnabled()) {logger.debug("RoleManager.getChildrenForRole(): roles: " + roles);}
        
             return roles;    	
		}

	/**
	 * This builds an unsaved copy of a role. The name gets namePostfix appended, and the display
	 * name, type, application, partitionId and dates are copied unchanged. The caller must persist
	 * the copy.
	 */
	public Role clone (long sourceRoleId, String namePostfix)
            throws DbAccessException, DatamodelException
    {

        if (logger.isTraceEnabled()) {logger.debug("Entering RoleManager.clone("+sourceRoleId+", "+namePostfix+")...");}

        Role source = getRole (sourceRoleId);

        Role target = new RoleImpl();
        // TODO: Do we eliminate the name and possibly displayName? Or make them
        // unique to the partition?
    	target.setName(source.getName() + namePostfix);
    	
        target.setDescription(source.getDescription());
        target.setDisplayName(source.getDisplayName());
        target.setType(source.getType());
        target.setApplication(source.getApplication());
        target.setPartitionId(source.getPartitionId());
        target.setState(source.getState());
        target.setSystemDefined(source.getSystemDefined());
        target.setCreateBy(source.getCreateBy());
        target.setCreateDate(source.getCreateDate());
        target.setUpdateDate(source.getUpdateDate());

        if (logger.isDebugEnabled()) {logger.debug("RoleManager.clone(): target: " + target);}

        return(target);
    }
	
	
/**
     * Determines whether the role is a policy record or a plain role record. 
     * @param role  - The Role whose type is being queried.
     * @return True if the role is a policy otherwise False.
     */
    public boolean isPolicyRole(Role role) throws DbAccessException 
	{
        boolean isPolicyRole = false;

        // Partitions and groups are never policy roles. Other roles need at least one parent, or
        // get(0) throws.
        if(role.getType() != Role.ROLETYPE_PARTITION && role.getType() != Role.ROLETYPE_GROUP) 
        {
            List<Role> parents = getParentsForRole(role.getId());
            if (parents.size() > 1)
            {
                throw new IllegalStateException("Role cannot have more than one parent");
            }

            Role parent = parents.get(0);

            if(parent.getType() == Role.ROLETYPE_POLICY || parent.getType() ==  Role.ROLETYPE_POLICY_GLOBAL)
            {
                isPolicyRole = true;
            }
        }

        return isPolicyRole;
    }
    
    /**
     * Determine what partition a role belongs to.
     * @param roleId - The id of the role.
     * @return Role  - the partition the role belongs too.
     * @exception DbAccessException -
     *
     */
    public Role getPartitionForRole(long roleId) throws DbAccessException 
	{
        List<Role> partitions = getPartitionsForRole(roleId);
        
        // A role under more than one partition is an error. A role under none returns null.
        if (partitions == null || partitions.size() > 1) 
        {
            throw new IllegalStateException ("Invalid state : Roles can have only one partition ");
        }
        
        return partitions.size() == 0 ? null : partitions.get(0);
    }
    
    /**
     * This finds the single partition named "partition1". It throws if there are none or several.
     */
    public long getDefaultPartitionId() throws DbAccessException 
	{
        List<Role> partitions = getAllRolesForType(Role.ROLETYPE_PARTITION);
        
        long partition1Id = -1;
        boolean found = false;
        for(Role role : partitions)
        {
            if ("partition1".equals(role.getName()))
            {
                partition1Id = role.getId();
                if (!found)
                {
                   found = true; 
                }
                else
                {
                    throw new IllegalStateException("Duplicate partitions found for partition1");
                }
            }
        }
        
         if(partition1Id == -1)
         {
             throw new IllegalStateException("Failed to look up the default partition partition1");                     
         }
        return partition1Id; 
    }

    /**
     * Checks the Role name is duplicated within the parent role.
     *  A role must be checked for duplication against its siblings sharing the same parent, irrespective of its type.
     * @param parentRoleId
     * @param name
     *
     * @exception DbAccessException -
     */
    // Assumes parent type is known to legit parent.
    public boolean isRoleDuplicate(long parentRoleId, String name) throws DbAccessException {
        List<Role> brothers = getChildrenForRole(parentRoleId);
        for(Iterator<Role> roleIterator = brothers.iterator(); roleIterator.hasNext();){
            Role brother = roleIterator.next();
            if (brother.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Given a role id, check if there is any duplicate roles
     * @param roleId
     *
     * @exception DbAccessException -
     */
    //assumes parent type is not known
    public boolean isRoleDuplicate(long roleId) throws DbAccessException {
        Role role = getRole(roleId);
        Role partition = getPartitionForRole(roleId);
        long partitionId = -1;
        if(partition == null)
        {
            partitionId = getDefaultPartitionId();
        }
        else
        {
            partitionId = partition.getId();
        }
        return isRoleDuplicate(partitionId, role);
    } 
         
    
    /**
     * Given a role return true if the role is duplicate.
     * @param role - The role to be checked for a duplicate.
     * @exception DbAccessException -
     */
    public boolean isRoleDuplicate(long partitionId,  Role role) throws DbAccessException
    {
        boolean isRoleDuplicate = false;
        Assert.notNull(role);

        // Partitions must be unique by name globally and policies within the partition, ignoring
        // case. Other non-group roles must be unique among their single parent's children. A role
        // that is already saved is not compared with itself.
        if (role.getType() == Role.ROLETYPE_PARTITION) 
        {
            // check global unique for partition.
            List<Role> partitions = getAllRolesForType(Role.ROLETYPE_PARTITION);
            long partition1Id = -1;
            for(Role r : partitions) 
            {
                if (r.getName().equalsIgnoreCase(role.getName()) && !isSameSavedRole(role, r)) 
                {
                    isRoleDuplicate = true;
                }
            }
        } 
        else if (role.getType() == Role.ROLETYPE_POLICY || role.getType() == Role.ROLETYPE_POLICY_GLOBAL) 
        {
            // check unique amongst sibling policies in the partition.
            List<Role> policies = getAllDescendantRolesByType(partitionId, Role.ROLETYPE_POLICY);
            List<Role> globalPolicies = getAllDescendantRolesByType(partitionId, Role.ROLETYPE_POLICY_GLOBAL);
            policies.addAll(globalPolicies);
            for(Role r : policies) 
            {
                if (r.getName().equalsIgnoreCase(role.getName()) && !isSameSavedRole(role, r)) 
                {
                    isRoleDuplicate = true;
                }
            }
        } 
        else if (role.getType() != Role.ROLETYPE_GROUP) 
        {
            // check unique amongst sibling roles in the policy.
            List<Role> parents = getParentsForRole(role.getId());
            if (parents.size() > 1)
            {
                throw new IllegalStateException("Role cannot have more than one parent");
            }

            Role parent = parents.get(0);
            List<Role> brothers = getChildrenForRole(parent.getId());
            for(Role brother: brothers)
            {
                if (brother.getName().equalsIgnoreCase(role.getName()) && !isSameSavedRole(role, brother)) 
                {
                    isRoleDuplicate = true;
                }
            }
        } 
        else if (role.getType() != Role.ROLETYPE_GROUP) 
        {

            // check for duplicate groups by looking at parent and checking among children.
            List<Role> parents = getParentsForRole(role.getId());
            for(Role parent: parents) 
            {
                if (parent.getType() == Role.ROLETYPE_GROUP) 
                {
                    List<Role> brothers = getChildrenForRole(parent.getId());
                    for(Role brother: brothers)
                    {
                        if (brother.getName().equalsIgnoreCase(role.getName())) 
                        {
                            isRoleDuplicate = true;
                        }
                    } 
                }
            }
        }

        return isRoleDuplicate;
    }

    private boolean isSameSavedRole(Role role, Role other)
    {
        return role.getId() == other.getId();
    }

    public Role getPartitionByName(String partitionName)
	throws DbAccessException {
		Role partition = null;
		List<Role> roles = getRolesByName(partitionName);
		boolean found =false;
		for(Iterator<Role> roleIterator = roles.iterator(); roleIterator.hasNext();){
			Role role = roleIterator.next();
			if (role.getType() == Role.ROLETYPE_PARTITION && role.getName().equals(partitionName)) {
				if (!found) {
					partition = role;
					found = true;
				} else {
					throw new IllegalStateException ("Duplicate Partition Exists " + partitionName);
				}
			}
		}
		return partition;
	}
    
    public void addRolesToGroup(long []roleIdsAsLong, long groupId) throws DbAccessException
    {

        if(logger.isTraceEnabled()) {logger.trace("Entering addRolesToGroup("+roleIdsAsLong+","+groupId+")...");}

        if (roleIdsAsLong != null)
        {
            for (long roleId : roleIdsAsLong)
            {
                addGroupToRole(roleId, groupId);
            }
        }
        
        //add auditing for Role Or Group Changed event
        if(AuditUtil.isGlobalAuditingEnabled() && !AMConfigDB.getInstance().isAuditEventDisabled("groupPermissionEvent")) {	
	        Role group = getRole(groupId);
	        
	        if (roleIdsAsLong != null && roleIdsAsLong.length > 0)
			{
	        	List<Role> removedRoles = new ArrayList<Role>();
	        	List<String> assignedRoles = new ArrayList<String>();
	        	// With no snapshot from deleteGroupFromAllRoles, every role is audited as newly
	        	// assigned. Otherwise the roles are split into kept and removed.
	        	if(rolesOrGroupsAssignedToUser.isEmpty())
	    		{
	        		addGroupToRoleAndAudit(roleIdsAsLong, group, assignedRoles);
	    		}
	        	else
	        	{
	        		List<Role> newRoles = new ArrayList<Role>();
	        		for(long roleId: roleIdsAsLong)
	        		{
	        			newRoles.add(getRole(roleId));
	        		}
	        		for(Role role: rolesOrGroupsAssignedToUser)
	        		{
	        			if(newRoles.contains(role))
	        			{
	        				assignedRoles.add(role.getDisplayName());
	        			}
	        			else
	        			{
	        				removedRoles.add(role);
	        			}
	        		}
	        		if (logger.isDebugEnabled()) { logger.debug("Auditing removed roles: " + removedRoles + " from group: " + group);}
	        		auditRemovedRoles(removedRoles, group);
	        		if (logger.isDebugEnabled()) { logger.debug("Auditing added roles: " + assignedRoles + " to group: " + group);}
	        		addGroupToRoleAndAudit(roleIdsAsLong, group, assignedRoles);
	        	}
			}
	        else
	        {
	        	auditRemovedRoles(rolesOrGroupsAssignedToUser, group);
	        }
        }
    }
    
    private void auditRemovedRoles(List<Role> roles, Role group) throws DbAccessException
	{
		if (logger.isTraceEnabled()) {logger.trace("Entering auditRemovedRoles("+roles+","+group+")...");}
		String groupName = UIUtil.getRoleDisplayNameWithNodePath(group);
		if(!roles.isEmpty())
		{
			int eventType = 12;
			String eventName = "GroupPermissionsChanged";
			for(Role role:roles)
	    	{
	    		String severity = AMConfigDB.getInstance().getAuditEventSeverityLevel("groupPermissionEvent");
	    		String displayName = UIUtil.getRoleDisplayNameWithNodePath(role);
	    		String description = "audit.groupRoleRemovedDesc-@@-"+displayName+"-##-"+groupName;
	    		if (StringUtils.isNotEmpty(group.getNodePath()))
	    		{
					description = "audit.subgroupRoleRemovedDesc-@@-"+displayName+"-##-"+groupName.substring(0, groupName.indexOf("("))+"-##-"+groupName.substring(groupName.indexOf("("));
	    		}
	       		Audit.getInstance().logEvent("N/A", severity, description, eventName, eventType, role.getPartitionId());                	 
	    	}
		}		
		
	}
    private void addGroupToRoleAndAudit(long []roleIdsAsLong, Role group, List<String> assignedRoles)
	throws DbAccessException
    {
		if (logger.isTraceEnabled()) 
		{
			logger.trace("Entering addGroupToRoleAndAudit("+roleIdsAsLong+","+group+","+assignedRoles+")...");
		}
		String groupName = UIUtil.getRoleDisplayNameWithNodePath(group);
		if (roleIdsAsLong != null && roleIdsAsLong.length > 0)
		{
			int eventType = 12;
			String eventName = "GroupPermissionsChanged";
	        for (long roleId : roleIdsAsLong)
	    	{
		    	Role role = getRole(roleId);
		    	String severity = AMConfigDB.getInstance().getAuditEventSeverityLevel("groupPermissionEvent");
		    	String displayName = UIUtil.getRoleDisplayNameWithNodePath(role);
		    	// Assigned roles are matched by display name, so roles sharing a display name
		    	// count as already assigned.
		    	if(assignedRoles.isEmpty()||!(assignedRoles.contains(role.getDisplayName())))
		    	{
		    		String description = "audit.groupRoleAssignedDesc-@@-"+displayName+"-##-"+groupName;
		    		if (StringUtils.isNotEmpty(group.getNodePath()))
		    		{
						description = "audit.subgroupRoleAssignedDesc-@@-"+displayName+"-##-"+groupName.substring(0, groupName.indexOf("("))+"-##-"+groupName.substring(groupName.indexOf("("));
		    		}
		    		Audit.getInstance().logEvent("N/A", severity, description, eventName, eventType, role.getPartitionId());
		    	}	       	
	    	} 
		}
		
	}
    
    /**
     * Gets the system defined role when the name specified. 
     * When The name is null an IllegalArgumentException is thrown.
     * @param roleName - The name of the system defined role.
     * @return The system defined role or null if role is not found.
     * @exception DbAccessException -
     */
	public Role getSystemDefinedRole (String roleName, long partitionId)
			throws DbAccessException {
		Role admin = null;
		Assert.notNull(roleName);
		List<Role> roles = getChildrenForRole(partitionId);

		// If several children share the name, the last match wins.
		for(Role role : roles) {
			if (role.getName().equals(roleName)) {
				admin = role;
			}
		}
		return  admin;
	}

	/**
	 * 
	 * @param partitionId the partition id
	 * @param roleName  - The name of the system defined role.
	 * @return The system defined role or null if role is not found.
	 * @throws DbAccessException 
	 */
	public Role getSystemDefinedPolicyRole (long partitionId, String roleName) throws DbAccessException {
		Role systemDefinedRole = null;
        Assert.notNull(roleName);
        
        List<Role> policies = getAllRolesByTypeAndPartition(Role.ROLETYPE_POLICY_GLOBAL, partitionId);

        // Each partition must have exactly one global policy (type 101), or IllegalStateException
        // is thrown.
        if (policies == null || policies.size() != 1) {
        	throw new IllegalStateException("Global policy not found or multiple global policies found for partition with id " + partitionId);
        }

        Role globalPolicy = policies.get(0); // There is only one global policy for each partition
        List<Role> children = getChildrenForRole(globalPolicy.getId());

        for(Role role : children) {
            if (role.getName().equals(roleName)) {
                return role;
            }
        }
		return systemDefinedRole;
	}

	public void addUsersToRole(String[] userLogins, long roleId) throws DbAccessException
	{
		Assert.notNull(userLogins);
		if (logger.isTraceEnabled()){logger.trace("Adding user " + userLogins + " to role " + roleId);}

		Set<User> users = userDao.getUsersByName(new HashSet<String>(Arrays.asList(userLogins)));
		for (User user : users)
		{
			addUserToRole(user.getId(), roleId);
		}
		Role role = getRole(roleId);
        if(AuditUtil.isGlobalAuditingEnabled() && 
            	(!AMConfigDB.getInstance().isAuditEventDisabled("roleMembershipEvent") && role.getType() != Role.ROLETYPE_GROUP) 
            		|| (!AMConfigDB.getInstance().isAuditEventDisabled("groupMembershipEvent") && role.getType() == Role.ROLETYPE_GROUP))
		{
			int eventType = 14;
	    	String auditEventName =  "RoleAssignmentChanged";
	    	List<User> removedUsers = new ArrayList<User>();
        	List<String> assignedUsers = new ArrayList<String>();
	    	String description = "";
	    	if (role.getType() == Role.ROLETYPE_GROUP)
			{
				eventType = 11;
				auditEventName = "GroupUsersChanged";
				
			}
			// A single "''" login means the caller cleared all members. Every previously
			// snapshotted member is then audited as removed.
			if(userLogins.length ==1 && userLogins[0].equals("''"))
			{
				if (logger.isDebugEnabled()){logger.debug("Auditing removed users: " + usersAssignedToGroup + " from group: " + role + " if an event is enabled...");}
				auditRemovedUsers(usersAssignedToGroup, role, eventType, auditEventName);
			}
			else
			{
				for(User user: usersAssignedToGroup)
		        {
		        	if(users.contains(user))
		        	{
		        		assignedUsers.add(user.getName());
		        	}
		        	else
		        	{
		        		removedUsers.add(user);
		        	}
		    	}
				if (logger.isDebugEnabled()){logger.debug("Auditing removed users: " + removedUsers + " from group: " + role + " if an event is enabled...");}
				auditRemovedUsers(removedUsers, role, eventType, auditEventName);
				if (logger.isDebugEnabled()){logger.debug("Auditing added users: " + users + " to group: " + role + " if an event is enabled...");}
				for (User user: users)
		    	{
					// This audits only users that were not already members, so unchanged members
					// produce no event.
					if(usersAssignedToGroup.isEmpty() || !(assignedUsers.contains(user.getName())))
					{
						String displayName = UIUtil.getRoleDisplayNameWithNodePath(role);
						String applicationName = ApplicationEnum.getById(role.getApplication()).getDisplayName();
						description = "audit.roleUserAssignedDesc-@@-"+user.getName()+"-##-"+role.getDisplayName()+"-##-"+ applicationName;	
						String severity = AMConfigDB.getInstance().getAuditEventSeverityLevel("roleMembershipEvent");
						if (role.getType() == Role.ROLETYPE_GROUP)
					    {
							severity = AMConfigDB.getInstance().getAuditEventSeverityLevel("groupMembershipEvent");
							description = "audit.groupUserAssignedDesc-@@-"+user.getName()+"-##-"+displayName;
							if (StringUtils.isNotEmpty(role.getNodePath()))
							{
								description = "audit.subgroupUserAssignedDesc-@@-"+user.getName()+"-##-"+displayName.substring(0, displayName.indexOf("("))+"-##-"+displayName.substring(displayName.indexOf("("));
							}
					    }
						Audit.getInstance().logEvent("N/A", severity, description, auditEventName, eventType, role.getPartitionId());                	 
					}		        		       		        
		        }
			}        
 
   
		}
	}
    private void auditRemovedUsers(List<User> removedUsers, Role role, int eventType, String auditEventName)
		throws DbAccessException
	{
		if (logger.isTraceEnabled()){logger.trace("Entering auditRemovedUsers("+removedUsers+","+role+","+eventType+","+auditEventName+")...");}
		if (logger.isDebugEnabled()){logger.debug("Auditing removed users: " + removedUsers + " from group: " + role + " if an event is enabled...");}
        if(!removedUsers.isEmpty())
        {
	        for (User removedUser: removedUsers)
	    	{
	    		String displayName = UIUtil.getRoleDisplayNameWithNodePath(role);
	    		String applicationName = ApplicationEnum.getById(role.getApplication()).getDisplayName();
	        	String description = "audit.roleUserRemovedDesc-@@-"+removedUser.getName()+"-##-"+role.getDisplayName()+"-##-"+applicationName;	
	       		String severity = AMConfigDB.getInstance().getAuditEventSeverityLevel("roleMembershipEvent");
				if (role.getType() == Role.ROLETYPE_GROUP)
				{
					description = "audit.groupUserRemovedDesc-@@-"+removedUser.getName()+"-##-"+displayName;
					severity = AMConfigDB.getInstance().getAuditEventSeverityLevel("groupMembershipEvent");
					if (StringUtils.isNotEmpty(role.getNodePath()))
					{
						description = "audit.subgroupUserRemovedDesc-@@-"+removedUser.getName()+"-##-"+displayName.substring(0, displayName.indexOf("("))+"-##-"+displayName.substring(displayName.indexOf("("));
					}
				}
				Audit.getInstance().logEvent("N/A", severity, description, auditEventName, eventType, role.getPartitionId());                	 
	        }
        }
        
		
	}
	
	/**
	 * Returns the roles visible to the authenticated user; platform admins see all partitions.
	 */
	public List<Role> getVisibleRoles() throws DbAccessException
	{
		if (logger.isTraceEnabled()){logger.trace("RoleManager.getVisibleRoles()...");}
		
		AffiniumUser affiniumUser = null;
		Authentication auth = SecurityContextHolder.getContext().getAuthentication();
		if ( auth != null )
		{
			affiniumUser = (AffiniumUser)auth.getPrincipal();
		}
		if (affiniumUser!=null) {
			Long partitionId = affiniumUser.getUserPartitionId();
			if (affiniumUser.isPlatformAdmin())
			{
				 // -1 is passed as the partition for platform admins. Per the javadoc, they then
				 // see all partitions.
				 partitionId = -1L; 	
			}
			return roleDao.getAllRolesForTypeAndPartition(Role.ROLETYPE_USERDEFINED, partitionId);
		}
		else
		{
			return Collections.emptyList();
		}
	}

	public List<Role> getVisibleGroups() throws DbAccessException
	{
		if (logger.isTraceEnabled()){logger.trace("RoleManager.getVisibleGroups()...");}
		
		AffiniumUser affiniumUser = null;
		Authentication auth = SecurityContextHolder.getContext().getAuthentication();
		if ( auth != null )
		{
			affiniumUser = (AffiniumUser)auth.getPrincipal();
		}
		if (affiniumUser!=null) {
			Long partitionId = affiniumUser.getUserPartitionId();
			if (affiniumUser.isPlatformAdmin())
			{
				 partitionId = -1L; 	
			}
			return roleDao.getAllRolesForTypeAndPartition(Role.ROLETYPE_GROUP, partitionId);
		}
		else
		{
			return Collections.emptyList();
		}
	}
	
	public List<Role> getAllRolesByTypeAndPartition(int type, long partitionId) throws DbAccessException
	{		
		logger.trace("RoleManager.getAllRolesByTypeAndPartition()...");
		return roleDao.getAllRolesForTypeAndPartition(type, partitionId);
	}
	/**
	 * This recomputes node_path for the role and recursively for all children. The path lists
	 * display names joined with " | ", for example "Campaign | GlobalPolicy". Any exception is
	 * only logged, so paths can be left partly updated.
	 */
	public void updateNodePathForMeAndAllDescendants(long roleId) throws DbAccessException{
		Role role = getRole(roleId);
		try {
			List<Role> ancestors = new ArrayList<Role>();
			if (role.getType() == Role.ROLETYPE_USERDEFINED || role.getType() == Role.ROLETYPE_FOLDEROWNER || role.getType() == Role.ROLETYPE_OBJECTOWNER) {
				Role application = new RoleImpl();
				Application roleApplication =ApplicationManager.getInstance().getApplication(role.getApplication());
				if(roleApplication != null){
					application.setDisplayName(roleApplication.getDisplayName());
					ancestors.add(application);
				}
				ancestors.addAll(getAllAncestorRolesByType(roleId, Role.ROLETYPE_POLICY_GLOBAL));
				ancestors.addAll(getAllAncestorRolesByType(roleId, Role.ROLETYPE_POLICY));
				editNodePath(role, ancestors);
			} else {
				if (role.getType() == Role.ROLETYPE_POLICY_GLOBAL) {
					Role application = new RoleImpl();
					Application roleApplication =ApplicationManager.getInstance().getApplication(role.getApplication());
					if(roleApplication != null){
						application.setDisplayName(roleApplication.getDisplayName());
						ancestors.add(application);
					}else{
						roleApplication =ApplicationManager.getInstance().getApplication(SuiteSecurityManager.CAMPAIGN_APP_ID);
						if(roleApplication != null){
							application.setDisplayName(roleApplication.getDisplayName());
							ancestors.add(application);
						}
					}
					editNodePath(role, ancestors);
					List<Role> children = getChildrenForRole(role.getId());
					for(Role child: children){
						updateNodePathForMeAndAllDescendants(child.getId());
					}
				} else {
					if (role.getType() == Role.ROLETYPE_POLICY) {
						Role application = new RoleImpl();
						Application roleApplication =ApplicationManager.getInstance().getApplication(role.getApplication());
						application.setDisplayName(roleApplication.getDisplayName());
						ancestors.add(application);
						ancestors.addAll(getAllAncestorRolesByType(roleId, Role.ROLETYPE_POLICY_GLOBAL));
						editNodePath(role, ancestors);
						List<Role> children = getChildrenForRole(role.getId());
						for(Role child: children){
							updateNodePathForMeAndAllDescendants(child.getId());
						}
					} else {
						if (role.getType() == Role.ROLETYPE_PARTITION) {
							// Partitions are roots, so their path is empty.
							editNodePath(role, null);
							List<Role> children = getChildrenForRole(role.getId());
							for(Role child: children){
								updateNodePathForMeAndAllDescendants(child.getId());
							}
						} else {
							if (role.getType() == Role.ROLETYPE_GROUP) {
								List<Role> parents = getAllAncestorRolesByType(roleId, Role.ROLETYPE_GROUP);
								ancestors.addAll(parents);
								editNodePath(role, ancestors);
								List<Role> children = getChildrenForRole(role.getId());
								for(Role child: children){
									updateNodePathForMeAndAllDescendants(child.getId());
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			logger.warn("Problem updating nodepath for role "+role.getId());
		}
	}

	public void editNodePath(Role role, List<Role> ancestors) throws DbAccessException{
		logger.trace("RoleManager.updateNodePath..."+role.getId());
		role.setNodePath(getNodePath(ancestors));
		roleDao.editRole(role);
	}
	/**
	 * For ancestors named A and B, this returns "A | B". A null or empty list returns "".
	 */
	public String getNodePath(List<Role> ancestors){
		StringBuffer nodePath = new StringBuffer("");
		if(ancestors!=null && ancestors.size()>0){
			Iterator<Role> roleIterator = ancestors.iterator();
			while(roleIterator.hasNext()){
				Role role = roleIterator.next();
				nodePath.append(role.getDisplayName());
				if (roleIterator.hasNext()){
					nodePath.append(" | ");
				}
			}
		}
		return nodePath.toString();
	}
	public UserRoleMap getUserRoleMap(long userId, long roleId) throws DbAccessException
	{
		return roleDao.getUserRoleMap(userId, roleId);
	}

    /**
     * Gets a list of partition roles that have been updated between the time range specified.
     * 
     * @param partitionId  - The partition ID
     * @param startTime    - The start time as the number of millis since 1969
     * @param endTime      - The end time as the number of millis since 1969
     * 
     * @return List<Role>  - List of roles updated in the given time range, possibly return empty list.
     * 
     * @exception DbAccessException
     */
    public List<Role> getUpdatedRoles(long partitionId, long startTime, long endTime) 
    	throws DbAccessException
    {
        return roleDao.getUpdatedRoles(partitionId, startTime, endTime);
    }

    /**
     * Get the specific highsevaccounts pre-defined group created during creation of partition  
     * @param partitionId
     * @return
     * @throws DbAccessException
     */
	public Role getHighSevRoleForPartition(long partitionId) throws DbAccessException 
	{
		Role highSevGroup  = null;
		
    	List<Role> highSevGroupsForPartition = roleDao.getAllRolesForTypeAndPartitionForName("highSeverityAccounts", Role.ROLETYPE_GROUP, partitionId);
		
    	for(Role r: highSevGroupsForPartition)
    	{
	    	   List<Role> parents = roleDao.getParentsForRole(r.getId());
	    	   for(Role parent: parents)
	    	   {
	    		   if (parent.getId() == partitionId)
	    		   {
	    			highSevGroup = r;
	    			break;
	    		   }
	    	   }
	    	   if (highSevGroup != null)
	    	   {
	    		   break;
	    	   }	    	   
    	}
    	
    	return highSevGroup ;
	}
	
	public Role getUserGroup(String groupName, long partitionId) throws DbAccessException
	{
	     Role userGroup  = null;
	     List<Role> userGroups = roleDao.getAllRolesForTypeAndPartitionForName(groupName, Role.ROLETYPE_GROUP, partitionId);
	     for(Role role: userGroups)
	     {  	    	    
	         List<Role> parents = roleDao.getParentsForRole(role.getId());
	   	     for(Role parent: parents)
	    	 {
	    		if (parent.getId() == partitionId)
	    		{
		    		userGroup = role;
		    		break;
	    		}
	    	 }
	   }    	   
	   return userGroup ;
	}
	
	 /**
     * Gets a list of policies belonging to partition.
     * 
     * @param partitionName  - The partition Name
     *    
     * @return List<Role>  - List of policies for the partition, possibly return empty list.
     * 
     * @exception Exception when the partition is not present
     */
    
    public List<Role> getRolesByPartitionName(String partitionName) throws Exception
    {
    	Long partitionId = null;
    	   
    	if(logger.isTraceEnabled()) {logger.trace("Entering UserManager.getAllUsersByPartition("+partitionName+")...");}

		List<Role> allRolesForType = RoleManager.getInstance().getAllRolesForType(Role.ROLETYPE_PARTITION);
		
		for(Role role:allRolesForType)
		{
			if(role.getName().equals(partitionName)){
				// This returns the partition role's partitionId, not its id, and the policies are
				// looked up by that value.
				partitionId = role.getPartitionId();
				break;
			}
			
		}
		if(partitionId!= null)
		{
			 List<Role> policies = new ArrayList<Role> ();
	    	    
	    	 policies.addAll(roleDao.getAllRolesForTypeAndPartition(Role.ROLETYPE_POLICY_GLOBAL, partitionId));
	    	 policies.addAll(roleDao.getAllRolesForTypeAndPartition(Role.ROLETYPE_POLICY, partitionId));
        return (policies);
	}
	
		throw new Exception("Partition : "+partitionName+" not present");
	}
	
	public void setPartitionCloneApplication(ApplicationEnum application) {
		this.appEnum = application;
	}
	public void isPartitionExist(boolean partitionExists) {
		isPartitionExist = partitionExists;
	}
	
	public void setTargetPartition (Role partitionExist) {
		this.partitionExist = partitionExist;
	}
  
}
