package com.galrotor.manager.security;

import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.audit.Audit;
import com.galrotor.manager.audit.utils.AuditUtil;
import com.galrotor.manager.exceptions.AMSExceptionEnum;
import com.galrotor.manager.exceptions.DatamodelException;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.exceptions.SuiteSecurityException;
import com.galrotor.manager.security.dao.PermissionDao;
import com.galrotor.manager.security.dao.RoleDao;
import com.galrotor.manager.security.datamodel.Permission;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.impl.PermissionImpl;
import com.galrotor.manager.security.datamodel.impl.RolePermissionMap;
import com.galrotor.manager.security.utils.UIUtil;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.Assert;

/**
 * Marketing Platform manager for permissions. This is a Singleton class. The instance of this class must be received
 * from spring bean factory. This spring bean provides all supporting service for permission management.
 * 
 */
public class PermissionManager implements ApplicationContextAware, InitializingBean {
	/**
	 * This constant contains name of the bean of this class in Spring bean factory.
	 */
	protected static final String PERMISSION_MANAGER_BEAN = "PermissionManager";	

	/**
	 * The singleton instance of the PermissionManager
	 */
	private static PermissionManager permissionManager = null;

	/**
	 * log4j logger
	 */
	private static Logger logger = Logger.getLogger(PermissionManager.class);

	/**
	 * The instance of the <code>PermissionDao</code>
	 */
	private PermissionDao permissionDao;

	/**
	 * The instance of the <code>RoleDao</code>
	 */
	private RoleDao roleDao;
	
	/**
	 * Instance of Spring application context
	 */
	private static ApplicationContext appContext;

	/**
	 * Protected constructor that implements for singleton class.
	 * 
	 */
	protected PermissionManager() {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering PermissionManager()...");
		}
	}// PermissionManager() ends

	/**
	 * Sets the instance of <code>PermissionDao</code>
	 * 
	 * @param permissionDao
	 */
	public void setPermissionDao(PermissionDao permissionDao) {
		this.permissionDao = permissionDao;
	}// setPermissionDao() ends

	/**
	 * Sets the instance of <code>RoleDao</code>
	 * 
	 * @param roleDao
	 */
	public void setRoleDao(RoleDao roleDao) {
		this.roleDao = roleDao;
	}

	/**
	 * Reference to Spring application context. Will be automatically set by container at startup.
	 */
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		// The context is kept in a static field because getInstance() is static and must reach it
		// without an instance.
		PermissionManager.appContext = applicationContext;
	}

	/**
	 * Initializing check of dependent components. Will be called automatically by container class.
	 */
	public void afterPropertiesSet() throws Exception {
		// Spring calls this after the setters run, so a missing context or DAO fails at startup
		// instead of on first use. roleDao is not checked here, but the role mapping methods
		// dereference it.
		Assert.notNull(PermissionManager.appContext, "PermissionManager.afterPropertiesSet(): appContext cannot be null");
		Assert.notNull(this.permissionDao, "PermissionManager.afterPropertiesSet(): permissionDao cannot be null");
	}

    /**
     * Returns the singleton instance of the PermissionManager
     * 
     * @return the permission manager
     */
	public static PermissionManager getInstance() {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering PermissionManager.getInstance()...");
		}

		// The instance is resolved lazily from the Spring context, so appContext must already have
		// been set by the container before the first call. If the lookup fails, null is returned
		// and the lookup is retried on the next call.
		if (permissionManager == null) {
			try {
				// Get the instance from spring bean factory
				permissionManager = (PermissionManager) appContext.getBean(PermissionManager.PERMISSION_MANAGER_BEAN);
			} catch (Exception e) {
				logger.error("Cannot get the instance of PermissionManager, cause: " + e.getMessage() 
						+ "\n\tSolution: Verify that it is defined in the manager-service.xml file"); // can't do anything else
				// Leaving the field null means later calls try the bean lookup again instead of
				// caching the failure.
				permissionManager = null;
			}
		}

		if (logger.isDebugEnabled()) {
            logger.debug("permissionManager: " + permissionManager);
        }

		return permissionManager;
	}// getinstance() ends

	/**
	 * Returns a <code>Permission</code> object that represents a fact about a Marketing Platform operation known to the
	 * Marketing Platform.
	 * 
	 * @param name
	 *            The name of the operation represented by the permission.
	 * @param objectName
	 *            The name of the object displayed in the UI
	 * @param permissionId
	 *            The unique identifier from the product's XML file.
	 * @return the <code>Permission</code> that represents the <code>operation</code>.
	 */
	public Permission makePermission(String name, String objectName, int permissionId) {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering PermissionManager.makePermission(" + name + ", " + objectName + "...)");
		}
		
		if(name == null || name.trim().length()== 0){
			throw new IllegalArgumentException("name parameter must be specified");
		}
		
		// Delegates with no operation name, type and instance check of -1, and no valid member
		// role types. The permissionId check in the overload still applies, so an id of 0 or below
		// is rejected.
		return makePermission(name, objectName, null, -1, -1, permissionId, 0);
	}

    /**
     * Returns a <code>Permission</code> object that represents a fact about a Marketing Platform operation known to the
     * Marketing Platform, used for validation.
     * 
     * @param name
     *            The name of the operation represented by the permission.
     * @param objectName
     *            The name of the object displayed in the UI
     * @param operationName
     *            The name of the operation represented by the permission.
     * @param type
     *            This integer obeys the model constant values specified within
     *            <code>com.affinium.campaign.datamodel.security.Permission</code>
     * @param objectInstanceCheck
     *            This integer obeys the model constant values specified within
     *            <code>com.affinium.campaign.datamodel.security.Permission</code>
     * @param permissionId
     *            The unique identifier from the product's XML file.
	 * @param validMemberRoleTypes
	 *            This integer value can be used to specify which member roles are valid.
     * @return the <code>Permission</code> that represents the <code>operation</code>.
     */
	public Permission makePermission(
			String name,
			String objectName,
			String operationName,
			int type,
			int objectInstanceCheck,
			int permissionId,
			int validMemberRoleTypes)
	{
		if (logger.isTraceEnabled()) {
			logger.trace("Entering PermissionManager.makePermission(" + name + ", " + objectName + ", " + type + ", , " + objectInstanceCheck + ", " + permissionId + "...)");
		}
		
		if(name == null || name.trim().length() ==0){
			throw new IllegalArgumentException("name parameter must be specified");
		}
		// Ids must be positive; 0 and negative values are refused before any object is built.
		if(permissionId <=0){
			throw new IllegalArgumentException("permissionId must be specified");
		}
		
		PermissionImpl permImpl = new PermissionImpl();
		// A single Date instance is used so that the create and update timestamps of a new
		// permission are identical.
		Date now = new Date();

		// Setting permission with the name, objectName, operation, type,
		// objectInstanceCheck and permissionID
		permImpl.setId(permissionId);
		permImpl.setName(name);
		permImpl.setObjectName(objectName);
		permImpl.setOperationName(operationName);
		permImpl.setType(type);
		permImpl.setObjectInstanceCheck(objectInstanceCheck);
		permImpl.setValidMemberRoleTypes(validMemberRoleTypes);
		permImpl.setCreateDate(now);
		permImpl.setUpdateDate(now);
		// Permissions built here are always marked as not system defined.
		permImpl.setSystemDefined(Permission.USER_DEFINED);

		return permImpl;
	}

	/**
	 * Gets the <code>Permission</code> uniquely identified with the passed <code>permissionId</code>.
	 * 
	 * @param permissionId
	 *            The <code>PermissionId</code> of the <code>Permission</code> to return
	 * @return The <code>Permission</code> uniquely identified with the passed <code>PermissionId</code>
	 * @throws DbAccessException
	 *             if there is database access problem
	 */
    public Permission getPermission(long permissionId) throws DbAccessException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PermissionManager.getPermission(" + permissionId + "...)");
        }

        // The result and any null handling for an unknown id come straight from the DAO.
        return permissionDao.getPermission(permissionId);
    }

	/**
     * Gets the <code>Permission</code> uniquely identified with the passed 
     * <code>permissionName</code>.
     * 
     * @param permissionName 
     *              The name of the <code>Permission</code> to return
     * @return The <code>Permission</code> uniquely identified with the passed name
	 * @throws DbAccessException if there is database access problem
	 */
    public Permission getPermissionByName(String permissionName) throws DbAccessException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PermissionManager.getPermissionByName(" + permissionName + "...)");
        }

        return permissionDao.getPermissionByName(permissionName);
    }

	/**
     * Gets the <code>Permission</code> corresponding to an operation name.
     * 
     * @param operationName
     *            The name of the operation associated with the <code>Permission</code>.
     * @return The <code>Permission</code> corresponding to the <code>operationName</code>
	 * @throws DbAccessException if there is database access problem
	 */
    public Permission getPermissionForOperation(String operationName) throws DbAccessException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PermissionManager.getPermissionForOperation(" + operationName + "...)");
        }

        return permissionDao.getPermissionForOperation(operationName);
    }

	/**
	 * Gets all the <code>Permission</code> associated with the Marketing Platform
	 * 
	 * @return A <code>List</code> of <code>Permission</code> associated with the Marketing Platform
	 * @throws DbAccessException
	 *             if there is database access problem
	 */
    public List<Permission> getAllPermissions() throws DbAccessException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PermissionManager.getAllPermissions()...)");
        }

        return permissionDao.getAllPermissions();
    }

	/**
	 * Gets all <code>Permission</code>s of the passed type associated with the Marketing Platform.
	 * 
	 * @param type
	 *            The security define type of the permissions to get.
	 * @return A <code>List</code> of <code>Permission</code>s of the passed type associated with the Marketing Platform
	 * @throws DbAccessException
	 *             if there is database access problem
	 */
	public List<Permission> getAllPermissionsForType(int type) throws DbAccessException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering PermissionManager.getAllPermissionsForType(" + type + "...)");
		}

		return permissionDao.getAllPermissionsForType(type);
	}

	/**
     * Gets all <code>Permission</code>s associated with the Marketing Platform for a given functional category on an
     * application.
     * 
     * @param appId
     *            the application identifier
     * @param productCategoryName
     *            the product category
     * @return A <code>List</code> of <code>Permission</code>s of the passed type associated with the Marketing Platform
     * 
     * @throws DbAccessException
     *             if there is database access problem
     */
    public List<Permission> getAllPermissionsForProductCategory(int appId, String productCategoryName)
            throws DbAccessException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PermissionManager.getAllPermissionsForCategory(" + productCategoryName + "...)");
        }

        return permissionDao.getAllPermissionsForProductCategory(appId, productCategoryName);
    }

	/**
	 * Gets the <code>List&lt;Permission&gt;</code> available for the user with the passed id.
	 * 
	 * @param userId
	 *            The user id
	 * @return <code>List&lt;Permission&gt;</code> of <code>Permission</code> possessed by the user.
	 * @throws DbAccessException
	 *             if there is database access error
	 */
    public List<Permission> getPermissionsForUser(long userId) throws DbAccessException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PermissionManager.getPermissionsForUser(" + userId + "...)");
        }

        return permissionDao.getPermissionsForUser(userId);
    }

	/**
	 * Gets a <code>List</code> of <code>Role</code>s that have the supplied <code>permission</code>.
	 * 
	 * @param permissionID
	 *            The permission ID
	 * @return A <code>List</code> of <code>Role</code>s that have the supplied permission
	 * @throws DbAccessException
	 *             if there is database access error
	 */
    public List<Role> getRolesForPermission(long permissionID) throws DbAccessException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PermissionManager.getRolesForPermission(" + permissionID + "...)");
        }

        return permissionDao.getRolesForPermission(permissionID);
    }

	/**
	 * Gets a <code>List</code> of <code>Role</code>s that have the supplied <code>permission</code>.
	 * 
	 * @param permissionId
	 *            The permission ID
	 * @param roleQueryType
	 *            The value representing the type of query to perform to fetch the roles with the given permission
	 * @return A <code>List</code> of <code>Role</code>s that have the supplied permission
	 * @throws DbAccessException
	 *             if there is database access error
	 */
    public List<Role> getRolesForPermission(long permissionId, int roleQueryType) throws DbAccessException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PermissionManager.getRolesForPermission(" + permissionId + "...)");
        }

        return permissionDao.getRolesForPermission(permissionId, roleQueryType);
    }

    /**
     * Gets all <code>Permissions</code> associated with the passed <code>Role</code>.
     * 
     * @param roleID
     *            The role ID
     * @return A <code>List</code> of <code>Permissions</code> associated with the passed <code>Role</code>
     * @throws DbAccessException
     *             if there is database access problem
     */
    public List<Permission> getPermissionsForRole(long roleID) throws DbAccessException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PermissionManager.getPermissionsForRole(" + roleID + "...)");
        }

        return permissionDao.getPermissionsForRole(roleID);
    }

    /**
     * Adds the <code>Permission</code>
     * 
     * @param permission
     *            The <code>Permission</code> to add to the persistence directly.
     * @throws DbAccessException
     *             if there is database access error
     * @throws DatamodelException 
     * 				if db does not support required DB operation on the datamodel i.e Permission 
     */
	public void addPermission(Permission permission) throws DbAccessException, DatamodelException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering PermissionManager.addPermission(" + permission + "...)");
		}

		// add permission to the persistence
		permissionDao.addPermission(permission);
	}

    /**
     * Edits the supplied Permission.
     * 
     * @param permission
     *            The <code>Permission</code> permission
     * @throws DbAccessException
     *             if there is database access problem
     */
    public void editPermission(Permission permission) throws DbAccessException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PermissionManager.editPermission(" + permission + "...)");
        }

        permissionDao.editPermission(permission);
    }

    /**
     * Deletes the Permission uniquely identified with the passed <code>PermissionId</code>.
     * 
     * @param permissionId
     *            The id of the <code>permission</code> to delete
     * @throws DbAccessException
     *             if there is database access problem
     */
    public void deletePermission(long permissionId) throws DbAccessException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PermissionManager.deletePermission(" + permissionId + "...)");
        }

        permissionDao.deletePermission(permissionId);
    }

    /**
     * Assigns the <code>role</code> to the <code>permission</code>
     * 
     * @param roleId
     *            The role id
     * @param permissionId
     *            The permission id
     * @param grantedStatus
     *            For this role and permission, the granted status of the permission
     * @throws DbAccessException
     *             if there is database access error
     * @throws SuiteSecurityException
     *             if the role type cannot hold permissions
     */
    public void addRoleToPermission(long roleId, long permissionId, int grantedStatus) throws DbAccessException, SuiteSecurityException {
        if (logger.isTraceEnabled()) {
        	logger.trace("Entering PermissionManager.addRoleToPermission(" + roleId + ", " + permissionId + "...)");
        }

        // only roles of types 0, 1 and 2 can be mapped to permissions
        int roleTypefromDB = this.roleDao.getRole(roleId).getType();
        if (roleTypefromDB != Role.ROLETYPE_USERDEFINED &&
        		roleTypefromDB != Role.ROLETYPE_FOLDEROWNER &&
        		roleTypefromDB != Role.ROLETYPE_OBJECTOWNER)
        {
        	throw new SuiteSecurityException(AMSExceptionEnum.ROLE_TYPE_ERROR);
        }

        // The mapping is written before auditing, so a failure while auditing surfaces after the
        // database change has already been made.
        permissionDao.addRoleToPermission(roleId, permissionId, grantedStatus);
        
        // Auditing requires both the global switch and the per-event switch for
        // "rolePermissionEvent".
        if (AuditUtil.isGlobalAuditingEnabled()) {
			if (!AMConfigDB.getInstance().isAuditEventDisabled("rolePermissionEvent")){
				auditPermissionEvent(roleId, permissionId, grantedStatus);
			}
        }// end of if (AuditUtil.isGlobalAuditingEnabled())
        
    }// addRoleToPermission()


    /**
     * Edits the granted status of a particular role/permission association.
     * 
     * @param roleId
     *            The role id
     * @param permissionId
     *            The permission id
     * @param grantedStatus
     *            The granted status of the permission
     * @throws DbAccessException
     *             if there is database access error
     * @throws SuiteSecurityException
     *             if the role type cannot hold permissions
     */
    public void editRolePermission(long roleId, long permissionId, int grantedStatus) throws DbAccessException, SuiteSecurityException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering PermissionManager.editRolePermission(" + roleId + ", " + permissionId + "," + grantedStatus + "...)");
        }

        // only roles of types 0, 1 and 2 can be mapped to permissions
        int roleTypefromDB = this.roleDao.getRole(roleId).getType();
        if (roleTypefromDB != Role.ROLETYPE_USERDEFINED &&
        		roleTypefromDB != Role.ROLETYPE_FOLDEROWNER &&
        		roleTypefromDB != Role.ROLETYPE_OBJECTOWNER)
        {
        	throw new SuiteSecurityException(AMSExceptionEnum.ROLE_TYPE_ERROR);
        }
        
        // The edit is written first and then audited under the same switches as an add.
        permissionDao.editRolePermission(roleId, permissionId, grantedStatus);
        
        if (AuditUtil.isGlobalAuditingEnabled()) {
			if (!AMConfigDB.getInstance().isAuditEventDisabled("rolePermissionEvent")){
				auditPermissionEvent(roleId, permissionId, grantedStatus);
			}
        }// end of if (AuditUtil.isGlobalAuditingEnabled())
        
    }

    /**
     * Gets the role permission map.
     * 
     * @param roleId
     *            the role id
     * @param permissionId
     *            the permission id
     * @return the role permission map
     * @throws DbAccessException
     *             the db access exception
     */
    public RolePermissionMap getRolePermissionMap(long roleId, long permissionId) throws DbAccessException {
        // This is a direct pass-through with no trace logging or validation.
        return permissionDao.getRolePermissionMap(roleId, permissionId);
    }

    /**
     * Gets the updated role permission maps.
     * 
     * @param partitionId
     *            the partition id
     * @param cutOffTime
     *            the cut off time
     * @param latestUpgradeTime
     *            the latest upgrade time
     * @return the updated role permission maps
     * @throws DbAccessException
     *             the db access exception
     */
    public List<RolePermissionMap> getUpdatedRolePermissionMaps(long partitionId, long cutOffTime, long latestUpgradeTime) throws DbAccessException {
        // The filtering by partition, cut-off time and upgrade time is done entirely by the DAO.
        return this.permissionDao.getUpdatedRolePermissionMaps(partitionId, cutOffTime, latestUpgradeTime);
    }

    /**
     * Logs an audit entry for the role permission mapping.
     * 
     * @param roleId
     * 		the role id
     * @param permissionId
     * 		the permission id
     * @param grantedStatus
     * 		the permission state of the mapping
     * @throws DbAccessException 
     */
	private void auditPermissionEvent(long roleId,long permissionId,int grantedStatus) throws DbAccessException {

		// Status 2 maps to not granted and 0 to denied. Any other value, including 1, is recorded
		// as granted.
		String operation = "afc.securitygui.tooltip.granted";
		if (grantedStatus == Permission.PERMISSION_INHERITED) {
			operation = "afc.securitygui.tooltip.notGranted";
		} else if (grantedStatus == Permission.PERMISSION_DENIED) {
			// permission state is internally stored as '0' for Denied 
			operation = "afc.securitygui.tooltip.denied";
		}

		// Retrieve Permission by permissionId
		Permission permission = this.getPermission(permissionId);
		
		// When the permission has no name, its display name is used in the audit text. A null
		// permission would fail here before the role is looked up.
		String permName = permission.getName();
        if (StringUtils.isEmpty(permName)) {
        	permName = permission.getDisplayName();
        }
		
		// Audit the role permission mapping event
		Role role = this.roleDao.getRole(roleId);

		// A missing role produces a warning instead of an exception, so the mapping change already
		// written is not undone.
		if(role != null){
			logger.debug("PermissionManager.auditPermissionEvent :-  audit entry for the role :- "+role.getId() +"for permission ("+permName+") completed");

			Long partitionId = role.getPartitionId();
			String status = "N/A";
			String severity = AMConfigDB.getInstance().getAuditEventSeverityLevel("rolePermissionEvent");
			String roleDisplayName = UIUtil.getRoleDisplayNameWithNodePath(role);
			/*
			 * Audit the Permission mapping
			 */
			String desc = "audit.rolePermissionDesc-@@-" + permName + "-##-" + operation + "-##-" + roleDisplayName;
			// The event is recorded under the role's partition with status "N/A" and the
			// configured severity for this event type.
			Audit.getInstance().logEvent(status, severity, desc, "RolePermissionChanged", Integer.valueOf(15),partitionId);
		}else{
			logger.warn("PermissionManager.auditPermissionEvent :-  audit entry for the role Id :- "+roleId
					+" and permission ("+permName
					+") mapping is failed due to Role is not present in the database.");
		}

	}// auditPermissionEvent()
	
}// PermissionManager ends
