/*
 * Sets the roles of a group from an XML-encoded list of role ids. For one specific calling
 * application name, it first builds the list of roles the group may receive from the group's
 * partition and that partition's policies, and passes both lists to the role manager. Any other
 * application uses the two-argument mapping. The reply is an OK result container encoded as a
 * string.
 */
package com.pridaria.auth.server;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.galrotor.management.security.PartitionManager;
import com.galrotor.management.security.PolicyManager;
import com.galrotor.management.security.RoleManager;
import com.galrotor.management.security.datamodel.Partition;
import com.galrotor.management.security.datamodel.impl.PolicyImpl;
import com.galrotor.management.security.datamodel.impl.RoleImpl;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ReqMapGroupToRoles extends RequestInterface
{
	public ReqMapGroupToRoles() 
	{
		super("MapGroupToRoles");
	}

	public String process(HashMap parameters) throws Exception
	{
		String groupId = (String)parameters.get("group_id");
		String roleIdsAsXml = (String)parameters.get("role_id");

		XStream decoder = new XStream(new DomDriver());
		// Applies XStream's default security setup, limiting the types read from role_id to its
		// standard permitted set before the cast to List.
		XStream.setupDefaultSecurity(decoder);
		List selectedRoleIdList = (List)decoder.fromXML(roleIdsAsXml);

		RoleManager roleManager = RoleManager.getManager();
		PartitionManager partitionManager = PartitionManager.getManager();
		PolicyManager policyManager = PolicyManager.getManager();
		
		if(CallContext.getApplicationName().equals("Campaign"))
		{
			// If Campaign then calculate the list of available roles for the group's partition.
			List partitionList = partitionManager.getPartitionsForGroup(Long.parseLong(groupId),false);

			// partitionId stays 0 when the group has no partition, and 0 is then used for the
			// policy and role lookups.
			long partitionId = 0;
			if(partitionList != null)
			{
				if(partitionList.size()>0)
				{
					// TODO: is there always only one partition per org?
					Partition partition = (Partition)partitionList.get(0);
					partitionId = partition.getPartitionID();
				}
			}				

			List policyList = policyManager.getPoliciesForPartition(partitionId);
			List roleList =  roleManager.getRolesByPartition(partitionId);
			Iterator policyIterator = policyList.iterator();
			while(policyIterator.hasNext())
			{
				PolicyImpl policy = (PolicyImpl)(policyIterator.next());
				List policyRoleList =  roleManager.getRolesByPolicy(policy.getID());
				roleList.addAll(policyRoleList);
			}
			
			List availableRoleIdList = new ArrayList();
			Iterator roleIterator = roleList.iterator();
			while(roleIterator.hasNext())
			{
				RoleImpl role = (RoleImpl)roleIterator.next();
				// Only type-0 roles count as available; for example, partition roles of types 0
				// and 1 plus one type-0 policy role give two ids, stored as Long.
				if(role.getType() == 0)
					availableRoleIdList.add(new Long(role.getID()));
			}

			roleManager.mapGroupToRoles(Long.parseLong(groupId),selectedRoleIdList,availableRoleIdList);
		}
		else
			roleManager.mapGroupToRoles(Long.parseLong(groupId),selectedRoleIdList);
		
		ResultContainer result = new ResultContainer(null, getAction(), 0, "OK");

		return result.Encode();
	}
}
