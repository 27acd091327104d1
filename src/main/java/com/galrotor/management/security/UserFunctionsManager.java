package com.galrotor.management.security;

import com.galrotor.management.config.ConfigurationException;
import com.galrotor.management.exceptions.DatamodelException;
import com.galrotor.management.exceptions.DbAccessException;
import com.galrotor.management.security.dao.DaoFactory;
import com.galrotor.management.security.dao.RoleDao;
import com.galrotor.management.security.datamodel.Function;
import com.galrotor.management.security.datamodel.Policy;
import com.galrotor.management.security.datamodel.Role;
import com.galrotor.management.security.datamodel.User;
import com.galrotor.management.security.datamodel.impl.FunctionImpl;
import com.galrotor.management.security.datamodel.impl.RolePermissionsBean;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;



public class UserFunctionsManager {
	
	private static Logger logger_ = Logger.getLogger(UserFunctionsManager.class.getName());
	
	/**
	 * This instance is built while the class loads, so the field initializers and initialize() run
	 * then. logger_ is declared first so it is already set if initialize() has to log. Keep the
	 * two static fields in that order.
	 */
	private static UserFunctionsManager mgrInstance_ = new UserFunctionsManager();
	
	/**
	 * These are taken from the other managers' getManager() when the singleton is built. They are
	 * not looked up again per call.
	 */
	private RoleDao roleDao_ = DaoFactory.getRoleDao();
	private UserManager usrMgr_ = UserManager.getManager();
	private RoleManager roleMgr_ = RoleManager.getManager();
	private PolicyManager policyMgr_ = PolicyManager.getManager();

	
	private PermissionsPolicy permPolicy_;
	
	
	protected UserFunctionsManager() {
		initialize();
	}
	
	
	public static UserFunctionsManager getManager() {
		return mgrInstance_;
	}
	

	/**
	 * get the effective functions for a user as determined by looking at the 
	 * users roles and all permissions of these roles.
	 * 
	 * @param userName the name of the user for whom the functions will be return
	 * @return a list of class <code>Function</code> containing the functions available
	 * to the user named <code>userName</code>
	 * @throws GeneralSecurityException
	 * @throws DbAccessException
	 * @throws DatamodelException
	 */
	public List getEffectiveFunctionsForUser(final String userName) throws GeneralSecurityException, DbAccessException, DatamodelException {
		
		long userId = 0; 
		userId = UserManager.getManager().getUserID(userName);
		return getEffectiveFunctionsForUser(userId);
	}

	

	/**
	 * get the effective functions for a user as determined by looking at the 
	 * users roles and all permissions of these roles.
	 * 
	 * @param userId the id of the user for whom the functions will be returned
	 * @return a list of class <code>Function</code> containing the functions available
	 * to the user with id <code>userId</code> 
	 * @throws GeneralSecurityException
	 * @throws DbAccessException
	 */
	public List getEffectiveFunctionsForUser(final long userId) throws GeneralSecurityException, DbAccessException {
			
		// The roles come from RoleManager, whereas the per-application variant builds its own
		// merged role set from the DAO.
		List roles = RoleManager.getManager().getRolesForUser(userId, true);
		
		return permPolicy_.getEffectiveRole(roles);
	}
	

	/**
	 * Return the list of <code>Function</code>s that are effective for the user that has the
	 * login name @userName in the application with id @appId.
	 * 
	 * @param userName the name of the user for which the user effective functionsare requested
	 * @param appId the id of the application for which the functions are requested 
	 * @return the list of <code>Function</code> that are effective
	 * @throws GeneralSecurityException
	 * @throws DbAccessException
	 * @throws DatamodelException
	 */
	public List getEffectiveFunctionsForUserForApp(final String userName, final long appId) throws GeneralSecurityException, DbAccessException, DatamodelException {
		
		long userId = 0; 
		userId = UserManager.getManager().getUserID(userName);
		return getEffectiveFunctionsForUserForApp(userId, appId);
	}
	
	
	/**
	 * Return the list of <code>Function</code>s that are effective for the user that has the
	 * id @userId in the application with id @appId.
	 * 
	 * @param userId the id of the user for which the user effective functionsare requested
	 * @param appId the id of the application for which the functions are requested 
	 * @return the list of <code>Function</code> that are effective
	 * @throws GeneralSecurityException
	 * @throws DbAccessException
	 */
	public List getEffectiveFunctionsForUserForApp(final long userId, final long appId) throws GeneralSecurityException, DbAccessException {
			
		List roles = new ArrayList();
		
		// Keyed by the role's id string, so a role granted both directly and through a group is
		// counted once. Roles come out in HashMap order, so their order is unspecified.
		Map roleSet = new HashMap();
		
		User u = UserManager.getManager().getUser(userId);
		
		if(u == null)
		{
			throw new GeneralSecurityException("unknown user");
		}
		
		// status 2: disabled user
		if(u.getStatus().intValue()==2)
		{
			throw new GeneralSecurityException("user is disabled");
		}
		
		// The string of group ids is passed as is to getRolesForGroupList. No groups in it gives
		// no group roles.
		String userGroupsString = GroupManager.getManager().getAllGroupsStringForUser(userId);
		
		List userRoles = roleDao_.getRolesForUser(userId);
		
		Iterator listIt = userRoles.iterator();
		
		while(listIt.hasNext())
		{
			Role curRole = (Role)listIt.next();
			
			String curRoleId = curRole.getIDAsString();
			
			roleSet.put(curRoleId, curRole);
		}
		
		List groupRoles = userGroupsString.length() == 0 ? new ArrayList() : roleDao_.getRolesForGroupList(userGroupsString);
		
		listIt = groupRoles.iterator();
		
		while(listIt.hasNext())
		{
			Role curRole = (Role)listIt.next();
			
			String curRoleId = curRole.getIDAsString();
			
			roleSet.put(curRoleId, curRole);
		}
		
		Iterator keyIt = roleSet.keySet().iterator();
		
		while(keyIt.hasNext())
		{
			String curRoleId = (String)keyIt.next();
			
			Role curRole = (Role)roleSet.get(curRoleId);
			
			roles.add(curRole);
		}
		
		
		// The merged, de-duplicated roles are evaluated for this one application by the
		// permissions policy.
		return permPolicy_.getEffectiveRoleForApplication(roles, appId);
	}
	
	

	
	/**
	 * Returns the effective permissions of the given roles within the given
	 * application, filtered by the permissions policy.
	 * 
	 * @param roleList the list of roles for which the effective permissions will be returned
	 * @param appId the id of the application for which the permissions will be returned
	 * @return a list of all effective permisssions
	 * @throws GeneralSecurityException
	 * @throws DbAccessException
	 */
	public List getEffectivePermissionsForRolesForApp(final List roleList, final long appId) throws GeneralSecurityException, DbAccessException {
		
		return getEffectivePermissionsForRolesForApp( roleList,  appId, true );
	}
	
	
	/**
	 * Returns the effective permissions of the given roles within the given
	 * application.
	 * 
	 * @param roleList the list of roles for which the effective permissions will be returned
	 * @param appId the id of the application for which the permissions will be returned
	 * @param isFiltered flag passed to the permissions policy telling whether the result is filtered
	 * @return a list of all effective permisssions
	 * @throws GeneralSecurityException
	 * @throws DbAccessException
	 */
	public List getEffectivePermissionsForRolesForApp(final List roleList, final long appId, final boolean isFiltered) throws GeneralSecurityException, DbAccessException {
		
		return permPolicy_.getEffectiveRoleForApplication(roleList, appId,  isFiltered);
	}
	
	
	/**
	 * Returns the effective permissions of the given roles.
	 * 
	 * @param roleList the list of roles for which the effective permissions will be returned
	 * @return a list of all effective permisssions
	 * @throws GeneralSecurityException
	 * @throws DbAccessException
	 */
	public List getEffectivePermissionsForRoles(final List roleList) throws GeneralSecurityException, DbAccessException {
			
		return permPolicy_.getEffectiveRole(roleList);
	}
	
	
	private void initialize() {
		
		try 
		{
			permPolicy_ = new DenyWinsPermissionsPolicy();
			permPolicy_.initialize();
		} catch (ConfigurationException ce) {
			logger_.error("error initializing UserFunctionsManager");
			logger_.debug("Stack Trace:\n", ce);
			// If configuration fails, permPolicy_ stays null. Every method that goes through
			// permPolicy_ then throws NullPointerException instead of returning a result.
			permPolicy_ = null;
		}
	}
	
	
	/**
	 * 	Takes 4 inputs:
	 * 	•	User id
	 * 	•	Partition id
	 * 	•	Application id
	 * 	•	Partition name
	 * 	Would return a list of objects containing:
	 * 
	 * 	GlobalPolicy information 
	 * 		Policy Name
	 *      Policy Display Name
	 * 		Policy ID 
	 * 			Role Name
	 * 			RoleType id
	 * 			RoleId 
	 * 				fnName
	 * 				fnDisplayName
	 * 				fnId
	 * 				fnState
	 *  ObjectPolicy1
	 *      Policy Name
	 *      Policy Display Name
	 * 		Policy ID 
	 * 			Role Name
	 * 			RoleType id
	 * 			RoleId 
	 * 				fnName
	 * 				fnDisplayName
	 * 				fnId
	 * 				fnState
	 *  ObjectPolicyN…
	 * 
	 * @param userId the id of the user for which the permissions has to be retrieved
	 * @param partId the id of the partition to which limit the permissions
	 * @param appId the id of the application to which limit the permissions
	 * @param partName the name of the partition
	 * @return a list of <code>RolePermissionsBean</code>s representing the effective 
	 * information about user permission and partition and policy to which these
	 * permissions are related
	 * @throws ConfigurationException
	 * @throws GeneralSecurityException
	 * @throws DbAccessException
	 */
	public List getUserRolePermissions(final long userId, 
										final long partId,
										final long appId,
										final String partName ) throws ConfigurationException, 
																			GeneralSecurityException, 
																			DbAccessException {

		List result = new ArrayList();
		
		User u = UserManager.getManager().getUser(userId);
		
		if(u == null)
		{
			throw new GeneralSecurityException("unknown user id: " + userId);
		}
		
		// status 2: disabled user
		if(u.getStatus().intValue()==2)
		{
			throw new GeneralSecurityException("user is disabled: " + u.getUserLogin());
		}

		// Parent groups are included, so roles inherited through nested groups count in every
		// lookup below.
		int[] groupIds = DaoFactory.getGroupDao().listGroupIdsForUserIncludeAllParentGroups(userId);
		
		
		//get the partition part user roles
		List partRoles = roleMgr_.getPartitionUserRolesForUser(userId, partId, groupIds);
		List partFunctions = this.getEffectivePermissionsForRolesForApp(partRoles, appId);
		
		// Partition-level rows carry policy id 0, level 0, the name "partition" and role id 0,
		// because they belong to no policy or single role.
		List partPermissions = buildPermissionsBeanList(partFunctions, partId, partName, 0, 0, "partition", "partition", 
															"effective", "0", 0);
		
		result.addAll(partPermissions);
	

		//Find global policy 
		List gpList = policyMgr_.getGlobalPolicyForPartition(partId);
		
		// A partition must have a global policy. Only the first one returned is used.
		if(gpList.size()==0)
		{
			throw new ConfigurationException("No Global policy defined for partition [" + partName + "]");
		}
		
		Policy globalPolicy = (Policy)(gpList.get(0));
		
		List globalRoles = roleMgr_.getGlobalPolicyUserRolesForUser(userId, partId, groupIds);
		List globalFunctions = this.getEffectivePermissionsForRolesForApp(globalRoles, appId);
		
		// The user holds global roles, but filtering left nothing. The synthetic "All inherited"
		// entry keeps a global-policy row in the result, so the policy is not silently missing.
		if(globalFunctions.size() == 0 && globalRoles.size() > 0)
		{
			Function allInh = getAllInheritedFunction(appId);
			
			globalFunctions.add(allInh);
		}
		
		List globalPermissions = buildPermissionsBeanList(globalFunctions, partId, partName, globalPolicy.getID(), globalPolicy.getPolicyLevel(), 
				globalPolicy.getName(),  globalPolicy.getDisplayName(), "effective", "0", 0);
		
		result.addAll(globalPermissions);
		
		List effFunctions = null;
		  
		List localPolicies = null;
		List userRoleList = null;
		
		//if user has any permissions overriding global policy get all local policy permissions
		if(globalRoles.size()>0)
		{
		   //get all local policies for a partition indep. of user
			localPolicies = policyMgr_.getLocalPoliciesForPartition(partId);
			userRoleList = roleMgr_.getUserRolesForPolicies(userId, groupIds, localPolicies);
		} else // get all local policies that the user has permissions for
		{
			localPolicies = policyMgr_.getLocalPoliciesForUserForPartition(userId, groupIds, partId);
			userRoleList = roleMgr_.getUserRolesForPolicies(userId, groupIds, localPolicies);
		}
			
		// Left unfiltered so each role's raw states survive until they are merged per policy with
		// the global functions further down.
		effFunctions = this.getEffectivePermissionsForRolesForApp(userRoleList, appId, false);   //unfiltered
		
		
		//now organize the functions and roles for easy processing:
		//create a hash of ids to policies, roles and functions
		HashMap policyHash = new HashMap();
		HashMap roleHash = new HashMap();
		
		// and a special hash for building lists of functions for policies
		HashMap policyFunctionListMap = new HashMap();
		
		
		Iterator policyScan = localPolicies.iterator();
		
		while(policyScan.hasNext())
		{
			Policy entry = (Policy)policyScan.next();
			
			// Every local policy gets an empty list here. That is why the later get() on
			// policyFunctionListMap never returns null for a policy taken from localPolicies.
			Long key = new Long(entry.getID());
			
			policyHash.put(key, entry);
			policyFunctionListMap.put(key, new ArrayList());
		}
		
		Iterator roleScan = userRoleList.iterator();
		
		while(roleScan.hasNext())
		{
			Role entry = (Role)roleScan.next();
			
			roleHash.put(new Long(entry.getID()), entry);
		}
		
		Iterator funcScan = effFunctions.iterator();
		
		while(funcScan.hasNext())
		{
			Function entry = (Function)funcScan.next();
			
			
			Role role = (Role)roleHash.get(new Long(entry.getRelatedRoleId()));
			
			// Functions whose role is not among the user's local-policy roles are dropped.
			if(role==null)
				continue;
			
			Policy policy = (Policy)policyHash.get(new Long(role.getContainerId()));
			// Functions whose role belongs to a policy outside localPolicies are dropped, so only
			// the listed policies collect functions.
			if(policy==null)
				continue;
			
			
			Long key = new Long(policy.getID());
			
			List list = (List)policyFunctionListMap.get(key);
			
			list.add(entry);
		}
		
		
		// scan the local policies now to build the resultset
		
		policyScan = localPolicies.iterator();
		
		while(policyScan.hasNext())
		{
			Policy curPolicy = (Policy)policyScan.next();
			
			long polId = curPolicy.getPolicyID();
			long polLevel = curPolicy.getPolicyLevel();
			String polName = curPolicy.getName();
			String polDisplayName = curPolicy.getDisplayName();
			
			List policyFunctionList = (List)policyFunctionListMap.get(new Long(polId));
			
			// The global functions are merged into each local policy's list before filtering, so
			// the deny-wins rule weighs global and local entries together.
			policyFunctionList.addAll(globalFunctions);
			
			
			// filterFunctionList returns the list to use. Its result replaces the local reference,
			// and it is not written back into policyFunctionListMap.
			policyFunctionList = permPolicy_.filterFunctionList(policyFunctionList, false);
				
			// This is the same placeholder rule as for the global policy. It applies only when the
			// user has local roles at all, so a user with none gets no placeholder rows.
			if(policyFunctionList.size()==0 && userRoleList.size()>0)
			{
				policyFunctionList.add(getAllInheritedFunction(appId));
			}
			
			result.addAll(buildPermissionsBeanList(policyFunctionList, partId, partName, polId, polLevel, polName, polDisplayName, "effective", "0", 0));
		}
		
		
		return result;
	}
	
	
	public List getUserRolePermissions(final String userName,
										final String partName,
										final String appName) throws ConfigurationException,
																		GeneralSecurityException, 
																		DbAccessException,
																		DatamodelException {
		 
		 List res = new ArrayList();
		// validate conditions
		try{
		 // If the user name or partition name is null or empty, an empty list is returned without
		 // any lookup. appName is not checked here.
		 if( userName !=null){
			 if (!"".equals(userName)){
				 if( partName !=null ){
					 if (!"".equals(partName )){
						 long userid = usrMgr_.getUserID(userName);
						 long partId = PartitionManager.getManager().getPartitionId(partName);
						 long appId = ApplicationManager.getManager().getApplicationId(appName);

						 res= getUserRolePermissions(userid, partId, appId, partName);
					 }
				 }
			 }
		 }
		return res;
		}
		catch(DatamodelException e){
			logger_.error("error in getUserRolePermissions", e);
			// Logged here, then rethrown unchanged so callers still see the original type.
			throw e;
		}
		catch(DbAccessException e){
			logger_.error("error in getUserRolePermissions", e);
			throw e;
		}
	}
	
	
	
	/**
	 * 
	 *  Takes 3 inputs:
	 * 	•	Partition id
	 * 	•	Application id
	 * 	•	Partition name
	 * 	Would return a list of objects containing:
	 * 
	 * 	GlobalPolicy 
	 * 		Policy Name
	 *      Policy Display Name
	 * 		Policy ID 
	 * 			Role Name
	 * 			RoleType id
	 * 			RoleId 
	 * 				fnName
	 * 				fnDisplayName
	 * 				fnId
	 * 				fnState
	 * 
	 * 	ObjectPolicy
	 * 		Policy Name
	 *      Policy Display Name
	 * 		Policy ID 
	 * 			Role Name
	 * 			RoleType id
	 * 			RoleId 
	 * 				fnName
	 * 				fnDisplayName
	 * 				fnId
	 * 				fnState
	 * 
	 * @param partId
	 * @param appId
	 * @param partName
	 * @return
	 * @throws ConfigurationException
	 * @throws DbAccessException
	 */
	public List getMemberRolePermissions(final long partId,
			final long appId,
			final String partName) throws ConfigurationException, 
			DbAccessException {

		List result = new ArrayList();

		//get global policy
		
		List gpList = policyMgr_.getGlobalPolicyForPartition(partId);
		
		if(gpList.size()==0)
		{
			throw new ConfigurationException("No Global policy defined for partition [" + partName + "]");
		}
		Policy globalPolicy = (Policy)(gpList.get(0));
		
		
		//get global roles for global policy 
		List globalRoles = roleMgr_.getMemberRolesForPolicy(globalPolicy.getID());
		
		//get functions for global policy
		List functionList = null;
		
		try 
		{
			// Unfiltered, so each member role shows its own function states rather than the merged
			// outcome.
			functionList = getEffectivePermissionsForRolesForApp(globalRoles, appId,  false);
		} catch(GeneralSecurityException oops) {
			// GeneralSecurityException is wrapped, because this method declares only
			// ConfigurationException and DbAccessException.
			throw new ConfigurationException(oops);
		}
		
		//hash the roles and functions list and scan
		HashMap roleHash = new HashMap();
		HashMap listHash = new HashMap();
		
		Iterator roleScan = globalRoles.iterator();
		while(roleScan.hasNext())
		{
			Role entry = (Role)roleScan.next();
			Long key = new Long(entry.getID());
			roleHash.put(key, entry);
			// Each global role starts with an empty list. A role that gets no functions still
			// produces an "All inherited" row below.
			listHash.put(key, new ArrayList());
		}
		
		Iterator funcScan = functionList.iterator();
		while(funcScan.hasNext())
		{
			Function entry = (Function)funcScan.next();
			Long key = new Long(entry.getRelatedRoleId());
			List list = (List)listHash.get(key);
			// Functions for roles outside globalRoles still get a list. The output loop walks only
			// globalRoles, so those lists are never emitted.
			if(list == null)
			{
				list = new ArrayList();
				listHash.put(key, list);
			}
			list.add(entry);
		}
		
		//now scan the function list and build result beans for global policies
		roleScan = globalRoles.iterator();
		while(roleScan.hasNext())
		{
			Role entry = (Role)roleScan.next();
			
			List functions = (List)listHash.get(new Long(entry.getID()));
			
			if(functions==null)
				continue;
			
			if(functions.size()==0)
			{
				functions.add(getAllInheritedFunction(appId));
			}
			
			result.addAll(buildPermissionsBeanList(functions, partId, partName, globalPolicy.getID(), globalPolicy.getPolicyLevel(), 
					globalPolicy.getName(),  globalPolicy.getDisplayName(), entry.getName(), Integer.toString(entry.getType()), entry.getID()));
		}
		
		//get local roles for local policies for partition
		List localPolicies = policyMgr_.getLocalPoliciesForPartition(partId);
		
		List roleList = roleMgr_.getMemberRolesForPolicies(localPolicies);
		
		//get functions for roles
		
		try 
		{
			functionList = getEffectivePermissionsForRolesForApp(roleList, appId,  false);
		} catch(GeneralSecurityException oops) {
			throw new ConfigurationException(oops);
		}
		
		//hash roles and functions again
		
		HashMap policyHash = new HashMap();
		
		roleScan = roleList.iterator();
		while(roleScan.hasNext())
		{
			Role entry = (Role)roleScan.next();
			Long roleKey = new Long(entry.getID());
			Long policyKey = new Long(entry.getContainerId());
			
			// roleHash still holds the global-policy roles. Lookups stay correct because the
			// functions are next grouped through policyHash, which holds only local-policy
			// containers.
			roleHash.put(new Long(entry.getID()), entry);
			
			// listHash is reused. From here on it maps role id to function list within one policy,
			// one map per policy id.
			listHash = (HashMap)policyHash.get(policyKey);
			if(listHash == null)
			{
				listHash = new HashMap();
				policyHash.put(policyKey, listHash);
			}
			
			listHash.put(roleKey, new ArrayList());
		}
		
		funcScan = functionList.iterator();
		
		while(funcScan.hasNext())
		{
			Function entry = (Function)funcScan.next();
			
			Long roleKey = new Long(entry.getRelatedRoleId());
			Role role = (Role)roleHash.get(roleKey);
			
			if(role == null)
				continue;
			
			Long policyKey = new Long(role.getContainerId());
			
			listHash = (HashMap)policyHash.get(policyKey);
			
			// A function whose role container has no entry in policyHash is skipped.
			if(listHash == null)
				continue;
			
			List functions = (ArrayList)listHash.get(roleKey);
			if(functions == null)
			{
				functions = new ArrayList();
				listHash.put(roleKey, functions);
			}
			
			functions.add(entry);
		}
		
		// scan the local policies now to build the resultset
		
		Iterator policyScan = localPolicies.iterator();
		
		while(policyScan.hasNext())
		{
			Policy policy = (Policy)policyScan.next();

			long polId = policy.getPolicyID();
			long polLevel = policy.getPolicyLevel();
			String polName = policy.getName();
			String polDisplayName = policy.getDisplayName();
			
			// Policies with no member roles have no map and produce no rows.
			listHash = (HashMap)policyHash.get(new Long(polId));
			
			if(listHash==null)
				continue;
			
			//build the permission bean list
			
			roleScan = listHash.keySet().iterator();
			
			while(roleScan.hasNext())
			{
				Long roleKey = (Long)roleScan.next();
				
				Role role = (Role)roleHash.get(roleKey);
				
				// This is never null, because the key came from this map's own keySet.
				List functions = (List)listHash.get(roleKey);
				
				if(role==null)
					continue;
				
				// Adding to the list here changes the stored list too, which matters only if the
				// map were read again.
				if(functions.size()==0)
				{
					functions.add(getAllInheritedFunction(appId));
				}

				result.addAll(buildPermissionsBeanList(functions, partId, partName, polId, polLevel, polName, polDisplayName, role.getName(), Integer.toString(role.getType()), role.getID()));
			}
			
		
		}
		

		return result;
	}
	
	/**
	 * @param partName
	 * @param appName
	 * @return
	 */
	public List getMemberRolePermissions(final String partName, final String appName) throws ConfigurationException, DbAccessException, DatamodelException
	{
		
		List res = new ArrayList();
		// validate conditions
		try{
		 // A null or empty partition name returns an empty list. appName is passed on unchecked.
		 if( !(partName == null || "".equals(partName) )){
			  long partId = PartitionManager.getManager().getPartitionId(partName);
		      long appId = ApplicationManager.getManager().getApplicationId(appName);

		      res= getMemberRolePermissions(partId, appId, partName);
		 }
		return res;
		}
		catch(DatamodelException e){
			logger_.error("error in getMemberRolePermissions", e);
			throw e;
		}
		catch(DbAccessException e){
			logger_.error("error in getMemberRolePermissions", e);
			throw e;
		}
 }
 

	/**
	 * Build the result bean list for the function list and permissions and policies found
	 * @param functions
	 * @param partId
	 * @param partName
	 * @param polId
	 * @param polLevel
	 * @param polName
	 * @param polDisplayName
	 * @param roleName
	 * @param roleType
	 * @param roleId
	 */
	public List buildPermissionsBeanList(final List functions, 
										final long partId,
										final String partName,
										final long polId,
										final long polLevel,
										final String polName,
										final String polDisplayName,
										final String roleName,
										final String roleType,
										final long roleId)
	{
		// One bean is made per function, in the list's order. All numeric values are stored as
		// decimal strings, for example partId 12 becomes "12". An empty function list gives an
		// empty result.
		List result = new ArrayList();
		
		Iterator funcIt = functions.iterator();
		
		while(funcIt.hasNext())
		{
			Function curFunction = (Function)funcIt.next();    
			
			String funcId = curFunction.getIDAsString();
			String funcName = curFunction.getName();
			String funcState = curFunction.getFunctionState();
			String displayName = curFunction.getDisplayName();
			long fAppId = curFunction.getApplicationID();
			long containerType = curFunction.getContainerType(); 
			long displayOrder = curFunction.getDisplayOrder();
			long objReqd = curFunction.getObjectRequired();
			
			
			RolePermissionsBean permBean = new RolePermissionsBean();
			
			permBean.setPartId(Long.toString(partId));
			permBean.setPartName(partName);
			permBean.setPolicyId(Long.toString(polId));
			permBean.setPolicyName(polName);
			permBean.setPolicyDisplayName(polDisplayName);
			permBean.setPolicyLevel(Long.toString(polLevel));
			
			permBean.setRoleId(Long.toString(roleId));
			permBean.setRoleName(roleName);
			permBean.setRoleType(roleType);
			
			permBean.setFunctionId(funcId);
			permBean.setFunctionName(funcName);
			permBean.setFunctionDisplayName(displayName);
			permBean.setPermissionState(funcState);
			permBean.setAppId(Long.toString(fAppId));
			permBean.setContainerType(Long.toString(containerType));
			permBean.setFunctionDisplayOrder(Long.toString(displayOrder));
			permBean.setObjReqd(Long.toString(objReqd));
			
			
			result.add(permBean);
			
		}
		
		return result;
	}
	
	/**
	 * synthesizes an 'All inherited' function used when a role or policy
	 * has no explicit permissions
	 * 
	 * @param appId application id
	 * @return 'All inherited' function object
	 */
	private Function getAllInheritedFunction(final long appId)
	{
		// This entry is built fresh on each call and belongs to no stored role. Its function id
		// and related role id are both 0, and the application is the one requested.
		FunctionImpl res = new FunctionImpl();
		
		res.setFunctionID(0);
		res.setName("All inherited");
		res.setApplicationID(appId);
		res.setCategoryId(0);
		// The container type and function state are fixed constants shared by every "All
		// inherited" entry. Callers must not expect them to vary.
		res.setContainerType(new Long(2L));
		res.setDescription("All inherited");
		res.setDisplayName("All inherited");
		res.setDisplayOrder(0);
		res.setFunctionState("2");
		res.setObjectRequired(0);
		res.setRelatedRoleId(0);
		
		return res;
	}
	
}
