package com.galrotor.manager.security;
import com.galrotor.manager.exceptions.DatamodelException;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.exceptions.SuiteSecurityException;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.security.datamodel.impl.RolePermissionMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContextAware;

public class SecuritySeedDataPopulator implements InitializingBean,
		ApplicationContextAware {
	private static final Logger logger = Logger.getLogger(SecuritySeedDataPopulator.class);
	private static UserManager um = UserManager.getInstance();
	private static RoleManager rm = RoleManager.getInstance();
	private static PermissionManager pm = PermissionManager.getInstance();
	
	public static void assignCampaignMemberRolePermissions (PermissionManager pm, long roleId) throws DbAccessException, SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering assignCampaignMemberRolePermissions(" + roleId + ")...");
		}
		
		//add access to AddDB
		addRoleToPermission(roleId, 1000L, 1); 
		addRoleToPermission(roleId, 1001L, 1);
		addRoleToPermission(roleId, 1002L, 1);
		addRoleToPermission(roleId, 1003L, 1);
		addRoleToPermission(roleId, 1005L, 1);
		addRoleToPermission(roleId, 1006L, 1);
		addRoleToPermission(roleId, 1007L, 1);
		addRoleToPermission(roleId, 1008L, 1);
		addRoleToPermission(roleId, 1010L, 1); 
		addRoleToPermission(roleId, 1011L, 1);
		addRoleToPermission(roleId, 1012L, 1);
		addRoleToPermission(roleId, 1013L, 1);
		addRoleToPermission(roleId, 1020L, 1); 
		addRoleToPermission(roleId, 1030L, 1);
		addRoleToPermission(roleId, 1035L, 1); 
		
		//Add access to AddressBook
		addRoleToPermission(roleId, 1040L, 1); 
		addRoleToPermission(roleId, 1041L, 1);
		addRoleToPermission(roleId, 1042L, 1);
		addRoleToPermission(roleId, 1043L, 1);
		
		addRoleToPermission(roleId, 1045L, 1); 
		addRoleToPermission(roleId, 1046L, 1);
		addRoleToPermission(roleId, 1047L, 1);
		addRoleToPermission(roleId, 1048L, 1); 
		addRoleToPermission(roleId, 1049L, 1); 
		
		addRoleToPermission(roleId, 1070L, 1); 
		addRoleToPermission(roleId, 1071L, 1);
		addRoleToPermission(roleId, 1072L, 1);
		addRoleToPermission(roleId, 1073L, 1);
		
		addRoleToPermission(roleId, 1075L, 1);
		addRoleToPermission(roleId, 1076L, 1); 
		
		addRoleToPermission(roleId, 1080L, 1); 
		addRoleToPermission(roleId, 1081L, 1);
		addRoleToPermission(roleId, 1082L, 1);
		addRoleToPermission(roleId, 1083L, 1); 
		
		addRoleToPermission(roleId, 1090L, 1); 
		addRoleToPermission(roleId, 1091L, 1);
		addRoleToPermission(roleId, 1092L, 1);
		addRoleToPermission(roleId, 1093L, 1);
		
		addRoleToPermission(roleId, 1095L, 1); 
		addRoleToPermission(roleId, 1096L, 1);
		addRoleToPermission(roleId, 1097L, 1); 
		addRoleToPermission(roleId, 1098L, 1); 
		
		addRoleToPermission(roleId, 1100L, 1); 
		addRoleToPermission(roleId, 1101L, 1);
		addRoleToPermission(roleId, 1102L, 1);
		addRoleToPermission(roleId, 1103L, 1);
		
		addRoleToPermission(roleId, 1105L, 1); 
		addRoleToPermission(roleId, 1107L, 1);
		addRoleToPermission(roleId, 1108L, 1); 
		addRoleToPermission(roleId, 1109L, 1); 
		
		//Add 1094 Function Save and Rename
		addRoleToPermission(roleId, 1094L, 1); 
		
		//Add access to MessageBus
		addRoleToPermission(roleId, 1119L, 1); 
		addRoleToPermission(roleId, 1120L, 1);
		addRoleToPermission(roleId, 1121L, 1);
		addRoleToPermission(roleId, 1122L, 1);
		
		addRoleToPermission(roleId, 1123L, 1); 
		addRoleToPermission(roleId, 1124L, 1);
		addRoleToPermission(roleId, 1126L, 1);
		addRoleToPermission(roleId, 1128L, 1); 
		
		addRoleToPermission(roleId, 1129L, 1); 
		addRoleToPermission(roleId, 1130L, 1);
		addRoleToPermission(roleId, 1131L, 1);
		addRoleToPermission(roleId, 1132L, 1);
		
		addRoleToPermission(roleId, 1133L, 1); 
		addRoleToPermission(roleId, 1134L, 1);
		
		//Add access to Scheduler
		addRoleToPermission(roleId, 1150L, 1); 
		addRoleToPermission(roleId, 1151L, 1);
		addRoleToPermission(roleId, 1152L, 1);
		addRoleToPermission(roleId, 1153L, 1); 
		
		addRoleToPermission(roleId, 1156L, 1);
		addRoleToPermission(roleId, 1158L, 1); 
		addRoleToPermission(roleId, 1159L, 1); 
		
		//Add access to Report
		addRoleToPermission(roleId, 1180L, 1); 
		addRoleToPermission(roleId, 1181L, 1);
		addRoleToPermission(roleId, 1182L, 1);
		addRoleToPermission(roleId, 1184L, 1);
		
		//Add access to Contact
		addRoleToPermission(roleId, 1200L, 1); 
		addRoleToPermission(roleId, 1201L, 1);
		addRoleToPermission(roleId, 1202L, 1);
		addRoleToPermission(roleId, 1203L, 1);
		
		addRoleToPermission(roleId, 1205L, 1); 
		addRoleToPermission(roleId, 1206L, 1);

		//Add access to User
		addRoleToPermission(roleId, 1210L, 1); 
		addRoleToPermission(roleId, 1211L, 1);
		addRoleToPermission(roleId, 1212L, 1);
		addRoleToPermission(roleId, 1213L, 1);
		//Add access to History
		addRoleToPermission(roleId, 1230L, 1); 
		addRoleToPermission(roleId, 1231L, 1);
		addRoleToPermission(roleId, 1232L, 1);
		addRoleToPermission(roleId, 1233L, 1);
		addRoleToPermission(roleId, 1234L, 1);
		//Add access to Session
		addRoleToPermission(roleId, 1240L, 1); 
		addRoleToPermission(roleId, 1241L, 1);
		addRoleToPermission(roleId, 1242L, 1);
		addRoleToPermission(roleId, 1243L, 1);
		//Add access to Schedule
		addRoleToPermission(roleId, 1260L, 1); 
		addRoleToPermission(roleId, 1261L, 1);
		addRoleToPermission(roleId, 1262L, 1);
		addRoleToPermission(roleId, 1263L, 1);
		addRoleToPermission(roleId, 1264L, 1);
		//Add access to Alert Configuration
		addRoleToPermission(roleId, 1270L, 1); 
		addRoleToPermission(roleId, 1271L, 1);
		addRoleToPermission(roleId, 1272L, 1);
		addRoleToPermission(roleId, 1273L, 1);
		//Add access to Alert	
		addRoleToPermission(roleId, 1290L, 1); 
		addRoleToPermission(roleId, 1291L, 1);
		addRoleToPermission(roleId, 1292L, 1);
		addRoleToPermission(roleId, 1293L, 1);
		addRoleToPermission(roleId, 1294L, 1);

		//Add access to Segments
		addRoleToPermission(roleId, 1300L, 1); 
		addRoleToPermission(roleId, 1301L, 1);
		addRoleToPermission(roleId, 1302L, 1);
		addRoleToPermission(roleId, 1303L, 1);

		//Add access to Prompt
		addRoleToPermission(roleId, 1320L, 1); 
		addRoleToPermission(roleId, 1321L, 1);
		addRoleToPermission(roleId, 1322L, 1);
		addRoleToPermission(roleId, 1323L, 1);
		addRoleToPermission(roleId, 1324L, 1);

		//Add access to Dashboard
		addRoleToPermission(roleId, 1330L, 1); 
		addRoleToPermission(roleId, 1331L, 1);
		addRoleToPermission(roleId, 1332L, 1);
		addRoleToPermission(roleId, 1333L, 1);

		//Add access to Deployment
		addRoleToPermission(roleId, 1350L, 1); 
		addRoleToPermission(roleId, 1351L, 1);
		addRoleToPermission(roleId, 1352L, 1);
		addRoleToPermission(roleId, 1353L, 1);
		addRoleToPermission(roleId, 1354L, 1);

		//Add access to Target List
		addRoleToPermission(roleId, 1360L, 1); 
		addRoleToPermission(roleId, 1361L, 1);
		addRoleToPermission(roleId, 1362L, 1);
		addRoleToPermission(roleId, 1363L, 1);

		//Add access to Control SF Sync
		addRoleToPermission(roleId, 1478L, 1); 
		addRoleToPermission(roleId, 1479L, 1);
		addRoleToPermission(roleId, 1480L, 1);
		addRoleToPermission(roleId, 1481L, 1);
		
		//Add access to Code Pages
		addRoleToPermission(roleId, 1500L, 1); 
		addRoleToPermission(roleId, 1501L, 1);
		addRoleToPermission(roleId, 1502L, 1);
		addRoleToPermission(roleId, 1503L, 1);
		addRoleToPermission(roleId, 1504L, 1);

		//Add access to Session
		addRoleToPermission(roleId, 1550L, 1); 
		addRoleToPermission(roleId, 1551L, 1);
		addRoleToPermission(roleId, 1552L, 1);
		addRoleToPermission(roleId, 1553L, 1);
		addRoleToPermission(roleId, 1554L, 1);		
		addRoleToPermission(roleId, 1555L, 1);
		addRoleToPermission(roleId, 1558L, 1);
		
		//Add access to Scorecard
		addRoleToPermission(roleId, 1566L, 1);
		addRoleToPermission(roleId, 1567L, 1);
		addRoleToPermission(roleId, 1568L, 1);
		addRoleToPermission(roleId, 1569L, 1);
		addRoleToPermission(roleId, 1570L, 1);
		addRoleToPermission(roleId, 1571L, 1);
		addRoleToPermission(roleId, 1572L, 1);		
		addRoleToPermission(roleId, 1573L, 1);
		addRoleToPermission(roleId, 1574L, 1);
		addRoleToPermission(roleId, 1575L, 1);
		addRoleToPermission(roleId, 1576L, 1);
		addRoleToPermission(roleId, 1577L, 1);
		addRoleToPermission(roleId, 1578L, 1);					
		addRoleToPermission(roleId, 1579L, 1);
		addRoleToPermission(roleId, 1580L, 1);
		
	}
	
	private boolean roleExistsUnderPartition(Role role, Long partitionId)
			throws DbAccessException {
		List<Role> roles = rm.getRolesByName(role.getName());
		for (Role tempRole : roles) {
			if (tempRole.getPartitionId().longValue() == partitionId.longValue()) {
				return true;
			}
		}
		return false;
	}
	
	private void addUserToRole(long userId, long roleId) throws DbAccessException {
		boolean roleAlreadyMappedToUser = false;			
		List<Role> roles = new ArrayList<Role>();
		try {
			roles = rm.getRolesForUser(userId);
		} catch (DbAccessException e) {
		}
		for (Iterator<Role> roleIterator = roles.iterator(); roleIterator.hasNext();) {
			Role role = roleIterator.next();
			if (roleId == role.getId()) {
				roleAlreadyMappedToUser = true;
			}
		}
		if (!roleAlreadyMappedToUser) {
			rm.addUserToRole(userId, roleId);
		}
	}
	
	private void addRoleInheritance(long parentRoleId, long roleId) throws DbAccessException {
		boolean mappingExists = false;			
		List<Role> roles = rm.getParentsForRole(roleId);
		for (Iterator<Role> roleIterator = roles.iterator(); roleIterator.hasNext();) {
			Role role = roleIterator.next();
			if (role.getId() == parentRoleId) {
				mappingExists = true;
			}
		}
		if (!mappingExists) {
			rm.addRoleInheritance(parentRoleId, roleId);
		}
	}
	
	private static void addRoleToPermission(long roleId, long permissionId, int permissionState) throws SuiteSecurityException, DbAccessException {
		RolePermissionMap rolePermissionMap = null;
 		try {
			rolePermissionMap = pm.getRolePermissionMap(roleId, permissionId);
		} catch (DbAccessException e) {
			//Do nothing, a failed lookup is treated as a missing mapping
		}
		if (rolePermissionMap == null) {
			pm.addRoleToPermission(roleId, permissionId, permissionState);
		}
		
	}
	
	protected User addUser(String userName, String firstName, String lastName, boolean validate) throws DbAccessException, DatamodelException {			
		User user = um.getUserByName(userName); 
		if (user != null) {
			return (user);
		}
		user = um.makeUser(userName, "password");
		user.setFirstName(firstName);
		user.setLastName(lastName);
		user.setCreateBy(-1001L);
		int pwValidity = 30;
		Calendar expirationCalendar = Calendar.getInstance();
		expirationCalendar.add(Calendar.DAY_OF_YEAR, pwValidity);
		logger.debug("expirationCalendar: " + expirationCalendar);
		user.setPasswordExpirationDate(expirationCalendar.getTime());
		user.setPasswordReset(1);
		
		um.addUser(user); 
		if (logger.isDebugEnabled()) {
			logger.debug("DataSourcePopulator.addUser(): user: " + user.getName());
		}
		return user;
	}
	
	protected Role addPartitionRole(String name, String description, 
            int type,
			int application, 
			long partitionId,
			int state,
			String displayName,
			int systemDefined) throws DbAccessException, DatamodelException {
		Role role = rm.getSystemDefinedRole(name, partitionId);
		
		if (role != null) {
			role.setDisplayName(displayName);
			role.setDescription(description);
			role.setApplication(application);
			role.setState(state);
			role.setSystemDefined(systemDefined);
			role.setType(type);
			
			rm.editRole(role);
			return (role);
		}		
		
		role = rm.makeRole(type, 
				application, 
				partitionId, 
				state, 
				displayName, 
				name, 
				systemDefined);
			role.setDescription(description);
			rm.addRole(role);
	
		return role;
	}
	
	protected Role addGlobalPolicyRole(String name, String description, 
            int type,
			int application, 
			long partitionId,
			int state,
			String displayName,
			int systemDefined) throws DbAccessException, DatamodelException {
		Role role = rm.getSystemDefinedPolicyRole(partitionId, name);
		
		if (role != null) {
			role.setDisplayName(displayName);
			role.setDescription(description);
			role.setApplication(application);
			role.setState(state);
			role.setSystemDefined(systemDefined);
			role.setType(type);
			
			rm.editRole(role);
			return (role);
		}		
		
		role = rm.makeRole(type, 
				application, 
				partitionId, 
				state, 
				displayName, 
				name, 
				systemDefined);
			role.setDescription(description);
			rm.addRole(role);
	
		return role;
	}
}
