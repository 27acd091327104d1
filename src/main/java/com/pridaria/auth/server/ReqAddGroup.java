/*
 * Handles the "AddGroup" request: validates the parameters, builds a Group with name, description,
 * parent, partition and audit fields, stores it through GroupManager, then rebuilds the groups XML
 * tree so it includes the new group, and returns a success message.
 */
package com.pridaria.auth.server;

import com.galrotor.management.security.GroupManager;
import com.galrotor.management.security.datamodel.Group;
import com.galrotor.management.security.datamodel.impl.GroupImpl;
import com.pridaria.auth.control.GroupControl;

import java.util.Date;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * <p/>
 * Creates a group and adds it to the database.
 */
public class ReqAddGroup extends RequestInterface
{

    private static final Logger logger =
        Logger.getLogger(ReqAddGroup.class);
    
    public ReqAddGroup()
    {
        super("AddGroup");
        logger.trace("Entering ReqAddGroup.ReqAddGroup()...");
    }

    public String process(HashMap parameters) throws Exception
    {
        logger.trace("Entering ReqAddGroup.process("
            + parameters
            + ")..");
        GroupControl.controlParameters(parameters, "AddGroup");

        Group newGroup = new GroupImpl();
        Date now = new Date();
        // create_by must be numeric; it fills both the creator and the updater, and a bad value
        // throws NumberFormatException.
        Long who = new Long((String) parameters.get("create_by"));
        newGroup.setName(
            (String) parameters.get("group_name"));
        newGroup.setDescription(
            (String) parameters.get("group_desc"));
        newGroup.setCreateBy(who);
        newGroup.setUpdateBy(who);
        // The same Date object sets both timestamps, so creation and update times are identical.
        newGroup.setCreateDate(now);
        newGroup.setUpdateDate(now);
        String parentGroupId = (String) parameters.get("parent_group_id");
        logger.debug("parentGroup: [" + parentGroupId + "]");
        // Outside the try below, so a missing or non-numeric parent_group_id aborts the request
        // with NumberFormatException.
        long parentId = Long.parseLong(parentGroupId);
        newGroup.setParentGroupId(parentId);
        
        // A missing or non-numeric partition_id falls back to partition 0, unlike ReqAddDBAccess,
        // which uses 100.
        try
        {
            String partitionId = (String) parameters.get("partition_id");
            newGroup.setPartitionID(Long.parseLong(partitionId));
            
        }
        catch (NumberFormatException nfe)
        {
            //default to 0
            newGroup.setPartitionID(0L);
        }
        
        GroupManager groupManager = GroupManager.getManager();
        groupManager.addGroup(newGroup);
        
        //regenerate the XML tree file.
        GroupsXMLTree gxt = new GroupsXMLTree();
        // Runs only after addGroup returns, so a failed insert does not rebuild the tree.
        gxt.generateTree();
        
        return ResponseUtils.getSuccessMessage(this.getAction());
    }
}
