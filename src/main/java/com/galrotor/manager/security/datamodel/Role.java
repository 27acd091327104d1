package com.galrotor.manager.security.datamodel;

import com.galrotor.manager.security.datamodel.impl.RoleRoleMap;
import com.galrotor.manager.security.datamodel.impl.UserRoleMap;
import com.galrotor.platform.dashboard.datamodel.impl.DashboardGroupMap;

import java.util.Set;

public interface Role extends Auditable, Displayable {
	/**
	 * The type indicates whether a role type is used to apply "N/A"
	 * policy and partition ceiling policy. 
	 * 	 
	 * ROLETYPE_USERDEFINED: Role is not used as ObjectOwner and FolderOwner.
	 *                       Therefore permission defined for this role can only be 
	 *                       set to "A/D" for partition or policy 
	 *                       role.
	 * ROLETYPE_OBJECTOWNER: Role is used as ObjectOwner. Permission defined for this role
	 *                       can be set to "N/A" for partition role or policy role
	 *                       but not for global policy role.
	 * ROLETYPE_FOLDEROWNER: Role is used as FolderOwner. Permission defined for this role
	 *                       can be set to "N/A" for partition role or policy role
	 *                       but not for global policy role.
	 * ROLETYPE_FOLDEROWNER_AND_OBJECTOWNER: Permission defined for this role
	 *                       can be set to "N/A" for partition role or policy role
	 *                       but not for global policy role.
	 *                   
	 */
	public static final int ROLETYPE_USERDEFINED = 0;
	/**
	 * Owner types 1 to 3 may be set to N/A for partition and policy roles but never for the global
	 * policy role. 3 equals 1 + 2.
	 */
	public static final int ROLETYPE_OBJECTOWNER = 1;
	public static final int ROLETYPE_FOLDEROWNER = 2;
	public static final int ROLETYPE_FOLDEROWNER_AND_OBJECTOWNER = 3;
	
	/**
	 * Role kinds 100 to 103 are kept apart from the owner types 0 to 3.
	 */
	public static final int ROLETYPE_PARTITION = 100;
	public static final int ROLETYPE_POLICY_GLOBAL = 101;
	public static final int ROLETYPE_POLICY = 102;
	public static final int ROLETYPE_GROUP = 103;
	
	// policy level
	public static final int POLICY_LEVEL_GLOBAL = 0;
	public static final int POLICY_LEVEL_USER = 1;

	public static final int ROLE_ACTIVE = 0;
	public static final int ROLE_DEACTIVATED = 1;

	/**
	 * This value is a role name string, not a numeric type.
	 */
	public static final String ROLE_ANONYMOUS = "IS_AUTHENTICATED_ANONYMOUSLY";
	public static final String DEFAULT_PARTITION_NAME = "partition1";
	public static final String PLATFORM_ADMIN_ROLE = "platform_admin";
	/**
	 * The platform_admin value is used both as a role name and as a user name.
	 */
	public static final String MANAGER_ADMIN_ROLE = "manager_admin";
	public static final String MANAGER_USER_ROLE = "manager_user";
	public static final String PLATFORM_ADMIN_USER = "platform_admin";	
	public static final String ASM_ADMIN_USER = "asm_admin";	
	public static final String DEMO_USER = "demo";	

	/**
	 * A partition id of -1 is reserved for platform administrators and lies outside normal
	 * positive ids.
	 */
	public static final int PLATFORM_ADMINISTRATOR_PARTITION_ID = -1;
	public static final String PLATFORM_ADMINISTRATOR_PARTITION_NAME = "PlatformAdminPartition";

	/**
	 * A value of -1 means no application is set on the role.
	 */
	public static final int APPLICATION_IS_NOT_SPECIFIED = -1;
	
	/**
	 * @return Returns the type.
	 */
	public int getType();

	/**
	 * @param type The type to set.
	 */
	public void setType(int type);

	/**
	 * @return Returns the application.
	 */
	public Integer getApplication();

	/**
	 * @param application The application to set.
	 */
	public void setApplication(Integer application);

	/**
	 * @return Returns the partitionId.
	 */
	public Long getPartitionId();

	/**
	 * @param partitionId The partitionId to set.
	 */
	public void setPartitionId(Long partitionId);

	/**
	 * @return Returns the state.
	 */
	public int getState();

	/**
	 * @param state The state to set.
	 */
	public void setState(int state);

	/**
	 * @return Returns the nodePath.
	 */
	public String getNodePath();
	/**
	 * @param nodePath The nodePath to set.
	 */
	public void setNodePath(String nodePath);

	/**
	 * @return Returns the userRoleMap.
	 */
	public Set<UserRoleMap> getUserRoleMap();

	/**
	 * @param userRoleMap The userRoleMap to set.
	 */
	public void setUserRoleMap(Set<UserRoleMap> userRoleMap);

	/**
	 * @return Returns the roleRoleMap.
	 */
	public Set<RoleRoleMap> getRoleRoleMap();

	/**
	 * @param roleRoleMap The roleRoleMap to set.
	 */
	public void setRoleRoleMap(Set<RoleRoleMap> roleRoleMap);
	
	//associates a role to dashboard groups
	public Set<DashboardGroupMap> getDashboardGroupMap();
	
	//associates a role to dashboard groups
	public void setDashboardGroupMap(Set<DashboardGroupMap> dashboardGroupMaps);
}
