package com.galrotor.manager.security;

import com.galrotor.manager.exceptions.DatamodelException;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.exceptions.SuiteSecurityException;
import com.galrotor.manager.security.datamodel.Permission;
import com.galrotor.manager.security.datamodel.User;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class SecuritySeedDataPopulator implements InitializingBean, ApplicationContextAware {

	private static final Logger logger = Logger.getLogger(SecuritySeedDataPopulator.class);

	private static ApplicationContext appContext = null;

	private static PermissionManager pm = PermissionManager.getInstance();

	protected boolean isDatabasePopulated() throws DbAccessException {
		logger.trace("Entering isDatabasePopulated()...");
		UserManager um = UserManager.getInstance();
		List<User> users = um.getAllUsers();
		logger.debug("DataSourcePopulator.isDatabasePopulated(): Number of users in DB: " + users.size());
		boolean databasePopulated;
		if (users.size() > 0) {
			logger.info("Database is already populated!");
			databasePopulated = true;
		} else {
			logger.info("Database not populated!");
			databasePopulated = false;
		}
		logger.info("Is database populated? " + databasePopulated);
		return databasePopulated;
	}

	/**
	 * Adds a permission to the security database, or updates it if a permission with the given ID already exists.
	 * 
	 * @param name
	 *            name of the permission; also used as description when no description is given
	 * @param displayName
	 *            display name of the permission
	 * @param objectName
	 *            name of the object that this permission acts on
	 * @param operationName
	 *            name of the operation that is being performed on the object
	 * @param category
	 *            name of the category this permission falls under
	 * @param description
	 *            description of this permission
	 * @param type
	 *            type of the permission
	 * @param objectInstanceCheck
	 *            object instance check setting
	 * @param permissionId
	 *            ID to assign to this permission
	 * @param validMemberRoleTypes
	 *            valid member role types
	 * @return the permission added or updated in the database
	 * @throws DbAccessException
	 * @throws DatamodelException
	 */
	protected Permission addPermission(String name, String displayName, String objectName, String operationName,
			String category, String description, int type, int objectInstanceCheck, int permissionId,
			int validMemberRoleTypes) throws DbAccessException, DatamodelException {
		Permission permissionInDb = null;
		try {
			permissionInDb = pm.getPermission(permissionId);
		} catch (DbAccessException e) {
			// treated as not found
		}
		Permission permission = permissionInDb != null ? permissionInDb : pm.makePermission(name, objectName,
				permissionId);
		permission.setApplication(SuiteSecurityManager.CAMPAIGN_APP_ID);
		permission.setCategory(category);
		permission.setCreateBy(0L);
		if (description != null && description.trim().length() > 0) {
			permission.setDescription(description);
		} else {
			permission.setDescription(name);
		}
		permission.setDisplayName(displayName);
		permission.setName(name);
		permission.setObjectInstanceCheck(objectInstanceCheck);
		permission.setObjectName(objectName);
		permission.setOperationName(operationName);
		permission.setType(type);
		permission.setValidMemberRoleTypes(validMemberRoleTypes);
		if (permissionInDb == null) {
			pm.addPermission(permission);
		} else {
			pm.editPermission(permission);
		}

		return permission;
	}

	/**
	 * Deletes a permission from the security database if it exists.
	 * 
	 * @param permissionId
	 * @throws DbAccessException
	 * @throws DatamodelException
	 */
	protected void deletePermission(long permissionId) throws DbAccessException, DatamodelException {
		Permission lookup = pm.getPermission(permissionId);
		if (lookup != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("Deleting permission - [" + permissionId + "]");
				logger.debug(lookup);
			}
			pm.deletePermission(permissionId);
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("Permission with id - [" + permissionId + "] does not exist in the database");
			}
		}
	}

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		appContext = applicationContext;
	}

	/**
	 * Assigns default permissions for Global Partition Admin.
	 * 
	 * @param roleId ID of the Global Partition Admin role
	 * @throws DbAccessException
	 * @throws SuiteSecurityException
	 */
	protected void assignGlobalPartitionAdminPermissions(long roleId) throws DbAccessException, SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering assignGlobalPartitionAdminPermissions(" + roleId + ")...");
		}

		// Links the role to each listed permission id with state 1
		addRoleToPermission(roleId, 1600L, 1);
		addRoleToPermission(roleId, 1370L, 1);
		addRoleToPermission(roleId, 1371L, 1);
		addRoleToPermission(roleId, 1380L, 1);
		addRoleToPermission(roleId, 1381L, 1);
		addRoleToPermission(roleId, 1382L, 1);
		addRoleToPermission(roleId, 1384L, 1);
		addRoleToPermission(roleId, 1385L, 1);
		addRoleToPermission(roleId, 1386L, 1);
		addRoleToPermission(roleId, 1388L, 1);
		addRoleToPermission(roleId, 1389L, 1);
		addRoleToPermission(roleId, 1390L, 1);
		addRoleToPermission(roleId, 1391L, 1);
		addRoleToPermission(roleId, 1400L, 1);
		addRoleToPermission(roleId, 1401L, 1);
		addRoleToPermission(roleId, 1402L, 1);
		addRoleToPermission(roleId, 1403L, 1);
		addRoleToPermission(roleId, 1410L, 1);
		addRoleToPermission(roleId, 1414L, 1);
		addRoleToPermission(roleId, 1420L, 1);
		addRoleToPermission(roleId, 1422L, 1);
		addRoleToPermission(roleId, 1482L, 1);
		addRoleToPermission(roleId, 1483L, 1);
		addRoleToPermission(roleId, 1430L, 1);
		addRoleToPermission(roleId, 1431L, 1);
		addRoleToPermission(roleId, 1432L, 1);
		addRoleToPermission(roleId, 1433L, 1);
		addRoleToPermission(roleId, 1440L, 1);
		addRoleToPermission(roleId, 1441L, 1);
		addRoleToPermission(roleId, 1442L, 1);
		addRoleToPermission(roleId, 1443L, 1);
		addRoleToPermission(roleId, 1450L, 1);
		addRoleToPermission(roleId, 1451L, 1);
		addRoleToPermission(roleId, 1452L, 1);
		addRoleToPermission(roleId, 1459L, 1);
		addRoleToPermission(roleId, 1460L, 1);
		addRoleToPermission(roleId, 1461L, 1);
		addRoleToPermission(roleId, 1462L, 1);
		addRoleToPermission(roleId, 1464L, 1);
		addRoleToPermission(roleId, 1465L, 1);
		addRoleToPermission(roleId, 1466L, 1);
		addRoleToPermission(roleId, 1467L, 1);
		addRoleToPermission(roleId, 1468L, 1);
		addRoleToPermission(roleId, 1469L, 1);
		addRoleToPermission(roleId, 1470L, 1);
		addRoleToPermission(roleId, 1471L, 1);
		addRoleToPermission(roleId, 1472L, 1);
		addRoleToPermission(roleId, 1473L, 1);
		addRoleToPermission(roleId, 1474L, 1);
		addRoleToPermission(roleId, 1475L, 1);
		addRoleToPermission(roleId, 1476L, 1);
		addRoleToPermission(roleId, 1477L, 1);
		addRoleToPermission(roleId, 1557L, 1);
		addRoleToPermission(roleId, 7000L, 1);
	}

	/**
	 * Assigns default Execute user permissions.
	 * 
	 * @param roleId ID of the role
	 * @throws DbAccessException
	 * @throws SuiteSecurityException
	 */
	protected void assignGlobalPartitionExecutePermissions(long roleId) throws DbAccessException,
			SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering assignGlobalPartitionExecutePermissions(" + roleId + ")...");
		}

		addRoleToPermission(roleId, 1600L, 1);
		addRoleToPermission(roleId, 1370L, 1);
		addRoleToPermission(roleId, 1371L, 1);
		addRoleToPermission(roleId, 1380L, 1);
		addRoleToPermission(roleId, 1381L, 1);
		addRoleToPermission(roleId, 1382L, 1);
		addRoleToPermission(roleId, 1384L, 1);
		addRoleToPermission(roleId, 1385L, 1);
		addRoleToPermission(roleId, 1386L, 1);
		addRoleToPermission(roleId, 1388L, 1);
		addRoleToPermission(roleId, 1389L, 1);
		addRoleToPermission(roleId, 1390L, 1);
		addRoleToPermission(roleId, 1391L, 1);
		addRoleToPermission(roleId, 1400L, 1);
		addRoleToPermission(roleId, 1401L, 1);
		addRoleToPermission(roleId, 1402L, 1);
		addRoleToPermission(roleId, 1403L, 1);
		addRoleToPermission(roleId, 1410L, 1);
		addRoleToPermission(roleId, 1414L, 1);
		addRoleToPermission(roleId, 1420L, 1);
		addRoleToPermission(roleId, 1422L, 1);
		addRoleToPermission(roleId, 1430L, 1);
		addRoleToPermission(roleId, 1431L, 1);
		addRoleToPermission(roleId, 1432L, 1);
		addRoleToPermission(roleId, 1433L, 1);
		addRoleToPermission(roleId, 1440L, 1);
		addRoleToPermission(roleId, 1441L, 1);
		addRoleToPermission(roleId, 1442L, 1);
		addRoleToPermission(roleId, 1443L, 1);
		addRoleToPermission(roleId, 1450L, 1);
		addRoleToPermission(roleId, 1451L, 1);
		addRoleToPermission(roleId, 1452L, 1);
		addRoleToPermission(roleId, 1459L, 1);
		addRoleToPermission(roleId, 1460L, 1);
		addRoleToPermission(roleId, 1461L, 1);
		addRoleToPermission(roleId, 1462L, 1);
		addRoleToPermission(roleId, 1464L, 1);
		addRoleToPermission(roleId, 1465L, 1);
		addRoleToPermission(roleId, 1466L, 1);
		addRoleToPermission(roleId, 1467L, 1);
		addRoleToPermission(roleId, 1468L, 1);
		addRoleToPermission(roleId, 1469L, 1);
		addRoleToPermission(roleId, 1470L, 1);
		addRoleToPermission(roleId, 1471L, 1);
		addRoleToPermission(roleId, 1472L, 1);
		addRoleToPermission(roleId, 1473L, 1);
		addRoleToPermission(roleId, 1474L, 1);
		addRoleToPermission(roleId, 1475L, 1);
	}

	/**
	 * Assigns default Design user permissions.
	 * 
	 * @param roleId ID of the role
	 * @throws DbAccessException
	 * @throws SuiteSecurityException
	 */
	protected void assignGlobalPartitionDesignPermissions(long roleId) throws DbAccessException, SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering assignGlobalPartitionDesignPermissions(" + roleId + ")...");
		}

		addRoleToPermission(roleId, 1600L, 1);
		addRoleToPermission(roleId, 1370L, 1);
		addRoleToPermission(roleId, 1371L, 1);
		addRoleToPermission(roleId, 1380L, 1);
		addRoleToPermission(roleId, 1381L, 1);
		addRoleToPermission(roleId, 1382L, 1);
		addRoleToPermission(roleId, 1384L, 1);
		addRoleToPermission(roleId, 1385L, 1);
		addRoleToPermission(roleId, 1386L, 1);
		addRoleToPermission(roleId, 1388L, 1);
		addRoleToPermission(roleId, 1389L, 1);
		addRoleToPermission(roleId, 1390L, 1);
		addRoleToPermission(roleId, 1391L, 1);
		addRoleToPermission(roleId, 1400L, 1);
		addRoleToPermission(roleId, 1401L, 1);
		addRoleToPermission(roleId, 1402L, 1);
		addRoleToPermission(roleId, 1403L, 1);
		addRoleToPermission(roleId, 1410L, 1);
		addRoleToPermission(roleId, 1414L, 1);
		addRoleToPermission(roleId, 1420L, 1);
		addRoleToPermission(roleId, 1422L, 1);
		addRoleToPermission(roleId, 1430L, 1);
		addRoleToPermission(roleId, 1431L, 1);
		addRoleToPermission(roleId, 1432L, 1);
		addRoleToPermission(roleId, 1433L, 1);
		addRoleToPermission(roleId, 1440L, 1);
		addRoleToPermission(roleId, 1441L, 1);
		addRoleToPermission(roleId, 1442L, 1);
		addRoleToPermission(roleId, 1443L, 1);
		addRoleToPermission(roleId, 1450L, 1);
		addRoleToPermission(roleId, 1451L, 1);
		addRoleToPermission(roleId, 1452L, 1);
		addRoleToPermission(roleId, 1459L, 1);
		addRoleToPermission(roleId, 1460L, 1);
		addRoleToPermission(roleId, 1461L, 1);
		addRoleToPermission(roleId, 1462L, 1);
		addRoleToPermission(roleId, 1464L, 1);
		addRoleToPermission(roleId, 1465L, 1);
		addRoleToPermission(roleId, 1466L, 1);
		addRoleToPermission(roleId, 1467L, 1);
		addRoleToPermission(roleId, 1468L, 1);
		addRoleToPermission(roleId, 1469L, 1);
		addRoleToPermission(roleId, 1470L, 1);
		addRoleToPermission(roleId, 1471L, 1);
		addRoleToPermission(roleId, 1472L, 1);
		addRoleToPermission(roleId, 1473L, 1);
		addRoleToPermission(roleId, 1474L, 1);
		addRoleToPermission(roleId, 1475L, 1);
	}

	/**
	 * Assigns default Review permissions.
	 * 
	 * @param roleId ID of the role
	 * @throws DbAccessException
	 * @throws SuiteSecurityException
	 */
	protected void assignGlobalPartitionReviewPermissions(long roleId) throws DbAccessException,SuiteSecurityException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering assignGlobalPartitionReviewPermissions(" + roleId + ")...");
		}

		addRoleToPermission(roleId, 1450L, 1);
		addRoleToPermission(roleId, 1459L, 1);
		addRoleToPermission(roleId, 1461L, 1);
		addRoleToPermission(roleId, 1472L, 1);
		addRoleToPermission(roleId, 1474L, 1);
	}

	/**
	 * Assigns permissions to the Global Policy Administrator.
	 * 
	 * @param roleId ID of this role
	 * @throws DbAccessException on database access error
	 * @throws SuiteSecurityException on any other error
	 */
	protected void assignGlobalPolicyAdminPermissions(long roleId) throws DbAccessException, SuiteSecurityException {

		if (logger.isTraceEnabled()) {
			logger.trace("Entering assignGlobalPolicyAdminPermissions(" + roleId + ")...");
		}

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
		addRoleToPermission(roleId, 1559L, 1);
		addRoleToPermission(roleId, 1035L, 1);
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
		addRoleToPermission(roleId, 1094L, 1);
		addRoleToPermission(roleId, 1100L, 1);
		addRoleToPermission(roleId, 1101L, 1);
		addRoleToPermission(roleId, 1102L, 1);
		addRoleToPermission(roleId, 1103L, 1);
		addRoleToPermission(roleId, 1105L, 1);
		addRoleToPermission(roleId, 1107L, 1);
		addRoleToPermission(roleId, 1108L, 1);
		addRoleToPermission(roleId, 1109L, 1);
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
		addRoleToPermission(roleId, 1150L, 1);
		addRoleToPermission(roleId, 1151L, 1);
		addRoleToPermission(roleId, 1152L, 1);
		addRoleToPermission(roleId, 1153L, 1);
		addRoleToPermission(roleId, 1156L, 1);
		addRoleToPermission(roleId, 1158L, 1);
		addRoleToPermission(roleId, 1180L, 1);
		addRoleToPermission(roleId, 1181L, 1);
		addRoleToPermission(roleId, 1182L, 1);
		addRoleToPermission(roleId, 1184L, 1);
		addRoleToPermission(roleId, 1200L, 1);
		addRoleToPermission(roleId, 1201L, 1);
		addRoleToPermission(roleId, 1202L, 1);
		addRoleToPermission(roleId, 1203L, 1);
		addRoleToPermission(roleId, 1205L, 1);
		addRoleToPermission(roleId, 1206L, 1);
		addRoleToPermission(roleId, 1210L, 1);
		addRoleToPermission(roleId, 1211L, 1);
		addRoleToPermission(roleId, 1212L, 1);
		addRoleToPermission(roleId, 1213L, 1);
		addRoleToPermission(roleId, 1230L, 1);
		addRoleToPermission(roleId, 1231L, 1);
		addRoleToPermission(roleId, 1232L, 1);
		addRoleToPermission(roleId, 1233L, 1);
		addRoleToPermission(roleId, 1234L, 1);
		addRoleToPermission(roleId, 1240L, 1);
		addRoleToPermission(roleId, 1241L, 1);
		addRoleToPermission(roleId, 1242L, 1);
		addRoleToPermission(roleId, 1243L, 1);
		addRoleToPermission(roleId, 1260L, 1);
		addRoleToPermission(roleId, 1261L, 1);
		addRoleToPermission(roleId, 1262L, 1);
		addRoleToPermission(roleId, 1263L, 1);
		addRoleToPermission(roleId, 1264L, 1);
		addRoleToPermission(roleId, 1270L, 1);
		addRoleToPermission(roleId, 1271L, 1);
		addRoleToPermission(roleId, 1272L, 1);
		addRoleToPermission(roleId, 1273L, 1);
		addRoleToPermission(roleId, 1290L, 1);
		addRoleToPermission(roleId, 1291L, 1);
		addRoleToPermission(roleId, 1292L, 1);
		addRoleToPermission(roleId, 1293L, 1);
		addRoleToPermission(roleId, 1294L, 1);
		addRoleToPermission(roleId, 1300L, 1);
		addRoleToPermission(roleId, 1301L, 1);
		addRoleToPermission(roleId, 1302L, 1);
		addRoleToPermission(roleId, 1303L, 1);
		addRoleToPermission(roleId, 1320L, 1);
		addRoleToPermission(roleId, 1321L, 1);
		addRoleToPermission(roleId, 1322L, 1);
		addRoleToPermission(roleId, 1323L, 1);
		addRoleToPermission(roleId, 1324L, 1);
		addRoleToPermission(roleId, 1330L, 1);
		addRoleToPermission(roleId, 1331L, 1);
		addRoleToPermission(roleId, 1332L, 1);
		addRoleToPermission(roleId, 1333L, 1);
		addRoleToPermission(roleId, 1350L, 1);
		addRoleToPermission(roleId, 1351L, 1);
		addRoleToPermission(roleId, 1352L, 1);
		addRoleToPermission(roleId, 1353L, 1);
		addRoleToPermission(roleId, 1354L, 1);
		addRoleToPermission(roleId, 1360L, 1);
		addRoleToPermission(roleId, 1361L, 1);
		addRoleToPermission(roleId, 1362L, 1);
		addRoleToPermission(roleId, 1363L, 1);
		addRoleToPermission(roleId, 1478L, 1);
		addRoleToPermission(roleId, 1479L, 1);
		addRoleToPermission(roleId, 1480L, 1);
		addRoleToPermission(roleId, 1481L, 1);
		addRoleToPermission(roleId, 1500L, 1);
		addRoleToPermission(roleId, 1501L, 1);
		addRoleToPermission(roleId, 1502L, 1);
		addRoleToPermission(roleId, 1503L, 1);
		addRoleToPermission(roleId, 1504L, 1);
		addRoleToPermission(roleId, 1550L, 1);
		addRoleToPermission(roleId, 1551L, 1);
		addRoleToPermission(roleId, 1552L, 1);
		addRoleToPermission(roleId, 1553L, 1);
		addRoleToPermission(roleId, 1554L, 1);
		addRoleToPermission(roleId, 1555L, 1);
		addRoleToPermission(roleId, 1558L, 1);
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
		addRoleToPermission(roleId, 2601L, 1);
		addRoleToPermission(roleId, 2602L, 1);
		addRoleToPermission(roleId, 2701L, 1);
		addRoleToPermission(roleId, 2702L, 1);
		addRoleToPermission(roleId, 2703L, 1);
		addRoleToPermission(roleId, 2704L, 1);
		addRoleToPermission(roleId, 2705L, 1);
		addRoleToPermission(roleId, 2706L, 1);
		addRoleToPermission(roleId, 2707L, 1);
		addRoleToPermission(roleId, 2708L, 1);
		addRoleToPermission(roleId, 2709L, 1);
		addRoleToPermission(roleId, 2710L, 1);
		addRoleToPermission(roleId, 2711L, 1);
		addRoleToPermission(roleId, 2712L, 1);
	}
}
