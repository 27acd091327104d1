/*
 * Builds the permission lists for a security page: the users and groups of the caller's partition,
 * each with the roles assigned to it. doStartTag gets an access object from the request, loads and
 * filters users and groups, and maps each group to its member users. It then reads the policy
 * roles from the session user and writes two lists into the request: one entry per user, and a
 * depth-tagged tree of groups with their member users beneath them. The instance fields asm,
 * users, groups, groupsToUsers and policies carry data between these steps. The static
 * partitionMap is shared by every instance.
 */
package com.galrotor.manager.web.afc.webcomponents.security;

import com.galrotor.management.common.IUIAccess;
import com.galrotor.management.security.datamodel.Role;
import com.galrotor.manager.exceptions.BaseUncheckedException;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.web.afc.webcomponents.BaseTagSupport;
import com.pridaria.auth.data.USMGroup;
import com.pridaria.auth.data.USMGroupAndUsers;
import com.pridaria.auth.data.USMPartition;
import com.pridaria.auth.data.USMUser;
import com.pridaria.auth.server.AuthorizationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Gets the permissions (ASM roles) for all users and groups of the caller's partition and places them in the request.
 */
public class AllPermissionAssignmentsTag extends BaseTagSupport {

    private String baseUrlForEdit;
    /**
     * Replaced on every doStartTag. Every list and role query in this tag goes through it, so it
     * must be set before any load runs.
     */
    private IUIAccess asm;
    /**
     * After LoadGroupsAndUsers, this holds only the caller's partition's users when more than one
     * partition exists; otherwise it holds every user.
     */
    private USMUser[] users;
    private USMGroup[] groups;
    public String getBaseUrlForEdit() {
        return baseUrlForEdit;
    }
    public void setBaseUrlForEdit(String baseUrlForEdit) {
        this.baseUrlForEdit = baseUrlForEdit;
    }

    /**
     * Each value holds only users found in the filtered users array. Entries are replaced per
     * group id by put on each load, and they are not removed.
     */
    private HashMap<String, Vector<USMUser>> groupsToUsers = new HashMap<String, Vector<USMUser>>();  //key of string is groupId


    /**
     * Filled from the session user in LoadPoliciesAndRoles; getPolicy scans it when a role's
     * container is a policy.
     */
    private Role[] policies;
    private static final long serialVersionUID = 7L;

    // partition name -> partition id
    protected static volatile HashMap<String, String> partitionMap;

    /**
     * Builds a complete new map and then publishes it with one assignment to the volatile field,
     * so readers see either the old map or the finished new one. Ids are stored as decimal strings
     * (42 becomes "42") so they compare directly with the string partition ids of users and
     * groups.
     */
    private static void setPartitionMap(USMPartition[] partitionArray)
    {
        HashMap<String, String> map = new HashMap<String, String>();
        for(int i=0; i < partitionArray.length; i++)
            map.put(partitionArray[i].getName(), new Long(partitionArray[i].getPartitionID()).toString());
        partitionMap = map;
    }

    /**
     * Returns true when at least two partition names are known; with partitions "A" and "B" the
     * size is 2, so filtering applies.
     */
    private boolean isThereMoreThanPartition() throws Exception
    {
        // The map is static and filled on first use, for every tag instance; it is refilled only
        // when the caller's partition is missing from it.
        if(partitionMap == null)
            setPartitionMap(asm.listPartitions());
        return (partitionMap.keySet().size() > 1);
    }

    /**
     * Looks up the caller's partition name in the shared map.
     */
    private String getCallerPartitionId() throws Exception
    {
        String result = "0";
        if(partitionMap == null)
            setPartitionMap(asm.listPartitions());
        // If the caller's partition name is not in the map, the map is refilled once; this returns
        // null if it is still absent, and the filters then throw NullPointerException.
        result = partitionMap.get(asm.getCallerPartitionName());
        if(result == null)
        {
            setPartitionMap(asm.listPartitions());
            result = partitionMap.get(asm.getCallerPartitionName());
        }
        return result;
    }

    /**
     * Order matters: asm must exist before loading, and policies must be loaded before
     * PlaceDataInContext, because building role descriptors calls getPolicy, which reads policies.
     * Returning EVAL_BODY_BUFFERED lets the body run after the request attributes are set.
     */
    public int doStartTag() throws JspException
    {
        asm = AsmFactory.Create(pageContext.getRequest());
        LoadGroupsAndUsers();
        LoadPoliciesAndRoles();
        PlaceDataInContext();
        return EVAL_BODY_BUFFERED;
    }

    public int doEndTag() throws JspException
    {
        release();
        return EVAL_PAGE;

    }

    /**
     * User entries are built first because the group tree reuses those same entry objects under
     * each group. Any exception, including the unchecked AuthorizationFailedException or a
     * NumberFormatException from a non-numeric id, becomes a JspTagException that carries only the
     * message.
     */
    protected void PlaceDataInContext() throws JspException {
        try {
            List<AssigneeAssignments> allUsersPermissions = getAllUserAssignments();
            List<AssigneeAssignmentsDepthDecorator> allGroupsPermissions = getAllGroupAssignments(allUsersPermissions);
            pageContext.getRequest().setAttribute(SecurityConstants.ALLUSERSPERMISSIONS, allUsersPermissions);
            pageContext.getRequest().setAttribute(SecurityConstants.ALLGROUPSPERMISSIONS, allGroupsPermissions);
        }
        catch(Exception e) {
            throw new JspTagException(e.getMessage());
        }
    }

    /**
     * One entry per filtered user, in array order; both the name and the display name are the
     * login.
     */
    private List<AssigneeAssignments> getAllUserAssignments() {
        List<AssigneeAssignments> allUsersPermissions = new Vector<AssigneeAssignments>();
        for (int i = 0; i < users.length; i++) {
            Assignee assignee = new Assignee();
            assignee.setId(Long.parseLong(users[i].getUserId()));
            assignee.setIsGroup(false);
            assignee.setName(users[i].getUserLogin());
            assignee.setDisplayName(users[i].getUserLogin());

            RoleDescriptor[] roleDescriptors = getRoleDescriptors(users[i]);

            AssigneeAssignments assigneeAssignments = new AssigneeAssignments();
            assigneeAssignments.setAssignee(assignee);
            assigneeAssignments.setAssignments(roleDescriptors);
            allUsersPermissions.add(assigneeAssignments);
        }
        return allUsersPermissions;
    }

    /**
     * Only groups whose parent is exactly "0" start a tree, so a group whose parent is absent from
     * the filtered list never appears.
     */
    private List<AssigneeAssignmentsDepthDecorator> getAllGroupAssignments(List<AssigneeAssignments> userAssignments) {
        List<AssigneeAssignmentsDepthDecorator> allGroupsPermissions = new Vector<AssigneeAssignmentsDepthDecorator>();
        for (int i = 0; i < groups.length; i++) {
            //Start with just the root groups and roll down the tree
             if (groups[i].getParentGroup().compareTo("0") == 0) {
                getGroupAssignments(groups[i], 1, userAssignments, allGroupsPermissions);
            }
        }
        return allGroupsPermissions;
    }

    /**
     * Adds entries in pre-order: the group at indent, then each child subtree starting at
     * indent+1, then the group's direct users at indent+1. Example: root R with child C and user u
     * yields R(1), C(2), C's users(3), u(2). Child matching ignores case, unlike the root check.
     */
    private void getGroupAssignments(USMGroup group, int indent, List<AssigneeAssignments> allUsersPermissions, List<AssigneeAssignmentsDepthDecorator> allGroupsPermissions)
    {
        Assignee assignee = new Assignee();
        assignee.setId(Long.parseLong(group.getGroupId()));
        assignee.setIsGroup(true);
        assignee.setName(group.getGroupName());
        assignee.setDisplayName(group.getDisplayName());

        RoleDescriptor[] roleDescriptors = getRoleDescriptors(group);

        AssigneeAssignments groupAssignments = new AssigneeAssignments();
        groupAssignments.setAssignee(assignee);
        groupAssignments.setAssignments(roleDescriptors);
        allGroupsPermissions.add(new AssigneeAssignmentsDepthDecorator(groupAssignments, indent));
        for (int i = 0; i < groups.length; i++) {//look throu all groups and find those children of this group
            if (groups[i].getParentGroup().compareToIgnoreCase(group.getGroupId()) == 0) {
                getGroupAssignments(groups[i], indent+1, allUsersPermissions, allGroupsPermissions);
            }
        }
        //look through all users in this group
        Vector<USMUser> groupUsers = groupsToUsers.get(group.getGroupId());
        // A group with no entry in groupsToUsers gets no user rows.
        if (groupUsers != null) {
            for (int i = 0; i < groupUsers.size(); i++) {
                USMUser user = groupUsers.get(i);
                //gotta search through all user assignnments to get the one that matches the user
                for (int iUser = 0; iUser < allUsersPermissions.size(); iUser++) {
                    AssigneeAssignments userAssignments = allUsersPermissions.get(iUser);
                    if (userAssignments.getAssignee().getId()== Long.parseLong(user.getUserId())) { //this is the user we're looking for
                        allGroupsPermissions.add(new AssigneeAssignmentsDepthDecorator(userAssignments, indent+1));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Keeps users whose partition id string equals the caller's, in original order. With one
     * partition or none, the input array is returned as is.
     */
    private USMUser[] filterUsersByPartition(USMUser[] userArray) throws Exception
    {
        USMUser[] result;
        if(isThereMoreThanPartition())
        {
            String callerPartitionId = getCallerPartitionId();
            List<USMUser> userList = new ArrayList<USMUser>();
            for(int i=0; i < userArray.length; i++)
                if(callerPartitionId.equals(userArray[i].getPartitionId()))
                    userList.add(userArray[i]);
            result = new USMUser[userList.size()];
            for(int i=0; i < result.length; i++)
                result[i] = userList.get(i);
        }
        else
           result = userArray;
          return result;
    }

    /**
     * Applies the same partition rule as filterUsersByPartition, to groups.
     */
    private USMGroup[] filterGroupsByPartition(USMGroup[] groupArray) throws Exception
    {
        USMGroup[] result;
        if(isThereMoreThanPartition())
        {
            String callerPartitionId = getCallerPartitionId();
            List<USMGroup> groupList = new ArrayList<USMGroup>();
            for(int i=0; i < groupArray.length; i++)
                if(callerPartitionId.equals(groupArray[i].getPartitionId()))
                    groupList.add(groupArray[i]);
            result = new USMGroup[groupList.size()];
            for(int i=0; i < result.length; i++)
                result[i] = groupList.get(i);
        }
        else
           result = groupArray;
          return result;
    }


    /**
     * Nulling users and groups first means a failed load leaves them null instead of keeping the
     * previous request's arrays. Any failure is rethrown as a JspTagException with only the
     * message.
     */
    public void LoadGroupsAndUsers() throws JspTagException {
        users = null;
        groups = null;
        try {
            users = filterUsersByPartition(asm.listAllUsers());
            groups = filterGroupsByPartition(asm.listAllGroups());
            HashMap groupsAndUsers = asm.listGroupsAndUsers();
            Iterator itKey = groupsAndUsers.keySet().iterator();

            //For each group, grab all the users and add group2user mapping
            while(itKey.hasNext()) {
                Object objKey = itKey.next();
                Object objValue = groupsAndUsers.get(objKey);

                USMGroupAndUsers groupAndUsers = (USMGroupAndUsers) objValue;

                //Build up all users for this group
                Vector<USMUser> usersInGroup = new Vector<USMUser>();
                // Element 0 of each raw entry is the user id. Ids with no match among the filtered
                // users, such as members from other partitions, are dropped.
                for (int iUserInGroup = 0; iUserInGroup < groupAndUsers.getUsers().size(); iUserInGroup++) {
                    String[] rawUserInfo = groupAndUsers.getUsers().get(iUserInGroup);
                    String groupUserId = rawUserInfo[0];
                    for (int iUser = 0; iUser < users.length; iUser++) {
                        if (users[iUser].getUserId().compareTo(groupUserId) == 0) { //comparison based on user id
                            usersInGroup.add(users[iUser]);
                            break;
                        }
                    }
                }
                // Keyed by the group id read from the value, not by the map key.
                groupsToUsers.put(groupAndUsers.getGroupId(), usersInGroup);
            }
        } catch (Exception e) {
            throw new JspTagException(e.getMessage());
        }
    }

    /**
     * Reads the "AffiniumUser" session attribute. A missing user, a null partition name or a null
     * policy list each becomes a JspException that keeps the cause. The partition name is only
     * checked, not used.
     */
    private void LoadPoliciesAndRoles() throws JspException
    {
        try
        {
            policies = null;

            AffiniumUser user = (AffiniumUser)pageContext.getSession().getAttribute("AffiniumUser");
            if (user == null)
            	throw new RuntimeException("AffiniumUser object not found in session");

            String partitionName = user.getUserPartitionName();
            if (partitionName == null)
            	throw new RuntimeException("No paritions found in AffiniumUser object. Expected exactly one partition");

            List policyList = user.getUserPolicies();
            if (null == policyList)
            	throw new RuntimeException("No Policies found in AffiniumUser partition. Expected atleast a global policy");

            // The presized array receives the list's elements; an element that is not a Role
            // raises an exception, which is wrapped as well.
            policies = new Role[policyList .size()];
            policies =  (Role[]) policyList.toArray(policies);
        }
        catch(Exception e)
        {
            throw new JspException(e.getMessage(), e);
        }
    }


    /**
     * An AuthorizationException becomes the unchecked AuthorizationFailedException, and the
     * original exception is not kept.
     */
    private RoleDescriptor[] getRoleDescriptors(USMUser user)
    {
        try
        {
            // get the user roles
            Collection roles = asm.listRolesForUser(Long.parseLong(user.getUserId()));
            // build the role descriptors
            return getRoleDescriptors(roles);
        }
        catch (AuthorizationException ex)
        {
            throw new AuthorizationFailedException();
        }
    }


    private RoleDescriptor[] getRoleDescriptors(USMGroup group)
    {
        try
        {
            // get the group roles
            Collection roles = asm.listRolesForGroup(Long.parseLong(group.getGroupId()));
            // build the role descriptors
            return getRoleDescriptors(roles);
        }
        catch (AuthorizationException ex)
        {
            throw new AuthorizationFailedException();
        }
    }


    /**
     * Type 0 roles are skipped. Type 2 roles are resolved through getPolicy and skipped if the
     * policy is not among the session's policies. Any other type is labelled "Administrative
     * Roles". Example: types 0, 2 (policy id 5 named "Global") and 1 give two descriptors,
     * "Global" and "Administrative Roles", in iteration order.
     */
    private RoleDescriptor[] getRoleDescriptors(Collection roles)
    {
        ArrayList<RoleDescriptor> results = new ArrayList<RoleDescriptor>();
        for (Iterator it = roles .iterator(); it.hasNext(); )
        {
            Role role = (Role) it.next();
            // get the container type
            int containerType = role.getContainerType();
            // skip roles without a container
            if (containerType == 0)
                continue;

            // Create a role descriptor and set the role	and get the policy name if this is a policy role
            RoleDescriptor roleDescriptor = new RoleDescriptor();
            roleDescriptor.setRole(role);

            // container type 2 is a policy
            if (role.getContainerType() == 2)
            {
                Role policy =  getPolicy(role.getContainerId());
                if (policy == null)
	                // invalid policy role (skip it)
    	            continue;
                roleDescriptor.setContainerName(policy.getName());
            }
            else
                roleDescriptor.setContainerName("Administrative Roles");

            // add the role	descriptor to the results
            results.add(roleDescriptor);
        }

        return results.toArray(new RoleDescriptor[results.size()]);
    }


    /**
     * Linear scan by getID; returns the first match or null. policies must already be loaded.
     */
    private Role getPolicy(long id)
    {
        for (int i = 0; i < policies.length; i++)
	    {
            Role policy = policies[i];
            if (policy.getID() == id)
                return policy;
        }

	    return null;
    }


    /**
     * Only delegates to the superclass. The loaded fields stay in place until the next doStartTag
     * replaces them.
     */
    public void release()
	{
        super.release();
    }


	/**
     * Thrown when an invalid role id is encountered.
     */
    static class InvalidRoleIdException extends BaseUncheckedException
    {
		private static final long serialVersionUID = 7L;

		/**
		 * Set once in the constructor and returned by getId.
		 */
		private long id;

        public InvalidRoleIdException(long id) {
            this.id = id;
        }

        public long getId() {
            return id;
        }
    }


	/**
     * Thrown when an invalid policy id is encountered.
     */
    static class InvalidPolicyIdException extends BaseUncheckedException
    {
		private static final long serialVersionUID = 7L;

		/**
		 * Set once in the constructor and returned by getId.
		 */
		private long id;

        public InvalidPolicyIdException(long id) {
            this.id = id;
        }

        public long getId() {
            return id;
        }
    }


     /**
     * Thrown when authorization fails.
     */
    static class AuthorizationFailedException extends BaseUncheckedException
    {
		/**
		 * Has no fields; both user and group getRoleDescriptors overloads throw it in place of
		 * AuthorizationException.
		 */
		private static final long serialVersionUID = 7L;
    }
}
