/*
 * Creates a group from request parameters, using the same user and instant for creator, updater
 * and both dates. It stores the group through the group manager and flags the cached groups tree
 * to be rebuilt.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.GroupManager;
import com.galrotor.management.security.datamodel.Group;
import com.galrotor.management.security.datamodel.impl.GroupImpl;
import com.galrotor.manager.web.auth.control.GroupControl;

import java.util.Date;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class ReqAddGroup extends RequestInterface {
    private static final Logger logger = Logger.getLogger(ReqAddGroup.class);

    public ReqAddGroup() {
        super("AddGroup");
        logger.trace("Entering ReqAddGroup.ReqAddGroup()...");
    }

    @Override
    public String process(HashMap parameters) throws Exception {
        logger.trace("Entering ReqAddGroup.process(" + parameters + ")..");

        GroupControl.controlParameters(parameters, "AddGroup");
        Group newGroup = new GroupImpl();
        Date now = new Date();
        // create_by must be numeric; a missing or non-numeric value throws, and no group is
        // created.
        Long who = new Long((String)parameters.get("create_by"));

        newGroup.setName((String)parameters.get("group_name"));
        newGroup.setDescription((String)parameters.get("group_desc"));
        newGroup.setCreateBy(who);
        newGroup.setUpdateBy(who);
        newGroup.setCreateDate(now);
        newGroup.setUpdateDate(now);
        String parentGroupId = (String)parameters.get("parent_group_id");
        logger.debug("parentGroup: [" + parentGroupId + "]");
        // parent_group_id is required in the same way, with no fallback.
        long parentId = Long.parseLong(parentGroupId);
        newGroup.setParentGroupId(parentId);
        // Only the partition has a fallback: a missing or non-numeric partition_id becomes 0,
        // since Long.parseLong throws NumberFormatException for null as well.
        try {
            String partitionId = (String)parameters.get("partition_id");
            newGroup.setPartitionID(Long.parseLong(partitionId));
        } catch (NumberFormatException nfe) {
            newGroup.setPartitionID(0L);
        }

        GroupManager groupManager = GroupManager.getManager();
        groupManager.addGroup(newGroup);

        // the groups tree is built anew by the next reader, for the user signed in there
        GroupsXMLTree._initialized = false;

        return ResponseUtils.getSuccessMessage(getAction());

    }
}
