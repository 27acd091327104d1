/*
 * Lists, as XML, the effective permissions that member roles hold through the policies of one
 * named partition, for one named application. It maps partition_name to a partition role and takes
 * that partition's first global-policy child. It then collects the policy-type children of the
 * global policy. For the global policy, and then for each child policy,
 * AffiniumUser.populatePolicyMemberRoles fills a map from member role id to permissions. Each map
 * entry becomes result rows through ReqListUserRolePermissions.buildPermissionsBeanList, and all
 * rows go to ResultSetXmlOutputter with the optional compression flag.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.CampaignSecurityManager;
import com.galrotor.manager.security.PermissionManager;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.SuiteSecurityManager;
import com.galrotor.manager.security.datamodel.Permission;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.web.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class ReqListMemberRolePermissions extends RequestInterface
{
				
	private static final Logger logger = Logger
		.getLogger(ReqListMemberRolePermissions.class);
	
	/**
	 * Singletons are shared by every instance and fetched once, when the class loads.
	 */
	protected static RoleManager roleManager = RoleManager.getInstance();
	protected static SuiteSecurityManager securityManager=CampaignSecurityManager.getInstance();
	protected static PermissionManager permissionManager = PermissionManager.getInstance();
		
	
	public ReqListMemberRolePermissions ()
	{
		super("ListMemberRolePermissions");
	}
	
	
	public String process (HashMap params) throws Exception
	{
		// This flag is read before the parameter checks and is only passed through to the XML
		// outputter at the end.
		String sendCompressedResponse = (String)params.get("sendCompressedResponse");
		if (logger.isTraceEnabled())
			logger.trace("Entering ReqListUserRolePermissions()...");

		String result = "";
		List resultCol = new ArrayList();
		// An empty parameter map skips all lookups, so the response is the XML for an empty row
		// list.
		if(params != null && params.size() != 0)
		{
			String partName = (String)params.get("partition_name");
			String appName = (String)params.get("app_name");
			// Both names are required, and an empty string is rejected the same as null.
			if(partName == null || partName.equals("") ||
					appName == null || appName.equals("")){
				throw new AuthorizationException("invalid request");
			}

			// Zero is the not-found marker tested after the loop, so a partition whose id is 0
			// would count as not found.
			long partitionId = 0;
			// 100 is the partition role type
			List<Role> partitions = roleManager.getAllRolesForType(Role.ROLETYPE_PARTITION);
			for (Role partition : partitions) {
				String pName = partition.getName();
				if (pName.startsWith("ROLE_")) {
					// The "ROLE_" prefix is stripped and the rest lowercased, so "ROLE_Sales"
					// becomes "sales" and matches a partition_name of "SALES".
					pName = pName.substring(pName.indexOf("ROLE_") + "ROLE_".length()).toLowerCase();
				}

				// The comparison ignores case, and the first matching partition wins.
				if (pName.equalsIgnoreCase(partName)) {
					partitionId = partition.getId();
					break;
				}
			}
			if (partitionId == 0) {
				throw new GeneralSecurityException("Partition name: " + partName + " was not found ");
			}
			//get global policy id (role type 101)
			long globalPolicyId = 0;
			Role globalPolicy = null;
			List<Role> partitionChildren = roleManager.getChildrenForRoleByType(partitionId, Role.ROLETYPE_POLICY_GLOBAL);
			// Only the first global-policy child is used; if the partition has none, get(0) throws
			// and the request fails.
			globalPolicy = partitionChildren.get(0);
			globalPolicyId = globalPolicy.getId();

			if (globalPolicyId != 0) {
				//globalPolicyId is root of the recursive get children query for partition

				Map<Long, Role> roleCache = new HashMap<Long, Role>();
				//add all children policies (role type 102), not only user policies
				Set<Role> policies = new HashSet<Role>();
				List<Role> gpChildren = roleManager.getChildrenForRole(globalPolicyId);
				for (Role role : gpChildren) {
					// Only direct children of policy type are kept, and the HashSet holds each
					// policy once even if the list repeats it.
					if (role.getType() == Role.ROLETYPE_POLICY) {
						policies.add(role);
						roleCache.put(role.getId(), role);
					}
				}

				// The application id is resolved once and stamped on every row.
				long appId = securityManager.getApplicationIdByName(appName);

				Map<Long,Map<Long,Permission>>  globalPolicyMemberRolesPermMap = new HashMap<Long,Map<Long,Permission>>();
				// The global policy is expanded first, and its rows are built with level 0.
				AffiniumUser.populatePolicyMemberRoles(globalPolicyMemberRolesPermMap, globalPolicyId, roleCache, roleManager, permissionManager);

				for(Long id : globalPolicyMemberRolesPermMap.keySet()){
					Role memberRole = roleCache.get(id);
					// The inner map's values become the effective permission set for this member
					// role.
					Set effPerm = new HashSet(globalPolicyMemberRolesPermMap.get(id).values());
					resultCol.addAll(ReqListUserRolePermissions.buildPermissionsBeanList(effPerm, partitionId,
							partName, globalPolicyId, 0, globalPolicy.getName(), globalPolicy.getDisplayName(), memberRole.getName(), Integer.toString(memberRole.getType()), id.longValue(), appId));
				}

				//precalculate indirect permissions for policies which could be also child policies(those assigned to child policies of global policy)
				Map<Long, Map<Long,Map<Long,Permission>>> userPolicyMemberRolesPermMapMap = new HashMap<Long, Map<Long,Map<Long,Permission>>>();
				// Each child policy gets its own member-role map, keyed by the policy id, before
				// any rows are built.
				for (Role policy : policies) {
					Long idLong = policy.getId();
					Map<Long, Map<Long, Permission>> memberRolePermissions = new HashMap<Long, Map<Long, Permission>>();
					AffiniumUser.populatePolicyMemberRoles(memberRolePermissions, idLong, roleCache, roleManager, permissionManager);
					userPolicyMemberRolesPermMapMap.put(idLong, memberRolePermissions);
				}

				//apply the indirect permissions on the child policies to get permissions on users
				for (Long policyId : userPolicyMemberRolesPermMapMap.keySet()) {
					Map<Long, Map<Long,Permission>> userPolicytEffMemberRolesPermMap = userPolicyMemberRolesPermMapMap.get(policyId);
					Role policy = roleCache.get(policyId);
					for (Long id : userPolicytEffMemberRolesPermMap.keySet()) {
						Role memberRole = roleCache.get(id);
						Set<Permission> effPerm = new HashSet<Permission>(userPolicytEffMemberRolesPermMap.get(id).values());
						// Child-policy rows use level 1 and carry the child policy's own id, name
						// and display name instead of the global policy's.
						resultCol.addAll(ReqListUserRolePermissions.buildPermissionsBeanList(effPerm, partitionId,
								partName, policyId.longValue(), 1, policy.getName(), policy.getDisplayName(), memberRole.getName(), Integer.toString(memberRole.getType()),
								id.longValue(), appId));
					}
				}
			}
		}


		if (logger.isTraceEnabled())
			logger.trace("Calling ReqListUserRolePermissions.getResultSetXML()...");
		
		// The XML is produced even when no rows were collected.
		result = ResultSetXmlOutputter.getResultSetXML (getAction(),
				resultCol, sendCompressedResponse);
		
		if (logger.isTraceEnabled())
			logger.trace("Got result from ReqListUserRolePermissions.getResultSetXML()...");
		
		return result;
    }

}
