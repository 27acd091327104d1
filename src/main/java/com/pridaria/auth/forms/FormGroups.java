/*
 * Holds group-management screen state. This includes the current group, its parent id and name,
 * the member and non-member users, a map of expanded nodes, a rendered HTML tree, the list of
 * partitions and the id of the assigned partition. Nearly every accessor logs a trace entry and
 * then stores or returns the reference unchanged. getAssignedPartitionName resolves the assigned
 * id against the partition list, falling back to a localized "None" text. isThereMoreThanPartition
 * checks the list's size. toString builds a multi-line dump through the same getters.
 */
package com.pridaria.auth.forms;

import com.galrotor.afc.utils.i18n.I18nUtility;
import com.pridaria.auth.data.USMGroup;
import com.pridaria.auth.data.USMPartition;
import com.pridaria.auth.data.USMUser;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class FormGroups extends Form
{
	private static final Logger logger = Logger.getLogger(FormGroups.class);
	
    /**
     * This separator is used only by toString to break the dump into lines.
     */
    public static final String LINE_SEPARATOR = "\n";
    private static final long serialVersionUID = 7L;
    public static final String SESSION_NAME = "Groups";
    protected String _groupList;
    protected USMGroup _currentGroup;
    /**
     * _expanded is not set in the constructor, so it stays null until setExpanded is called.
     */
    protected HashMap _expanded;
    protected String _htmlTree;
    protected USMUser _members[];
    protected USMUser _notMembers[];
    protected String _parentGroupId;
    protected String _parentGroupName;
    protected USMPartition _partitions[];
    /**
     * _assignedPartition is not set in the constructor and so starts at int's default of 0.
     */
    protected int _assignedPartition;

    public FormGroups(HttpServletRequest request) 
    {
        super(request);
        _groupList = "";
        _htmlTree = "";
        _members = null;
        _notMembers = null;
        // The parent id is kept as a string, and it defaults to "0" rather than null.
        _parentGroupId = "0";
        _parentGroupName = "";
        _partitions = null;
        logger.trace("Entering FormGroups(request)...");
    }

    public String getParentGroupName()
    {
    	logger.trace("Entering FormGroups.getParentGroupName()...");
        return _parentGroupName;
    }

    /**
     * Unlike the other setters this one is protected, so only this class, its subclasses and
     * package members can change the parent name.
     */
    protected void setParentGroupName(String parentGroupName)
    {
    	logger.trace("Entering FormGroups.setParentGroupName(" + parentGroupName + ")...");
        _parentGroupName = parentGroupName;
    }

    public void setParentGroupId(String parentGroupId)
    {
    	logger.trace("Entering FormGroups.setParentGroupId(" + parentGroupId + ")...");
        _parentGroupId = parentGroupId;
    }

    public String getParentGroupId()
    {
    	logger.trace("Entering FormGroups.getParentGroupId()...");
        return _parentGroupId;
    }

    public void setMembers(USMUser members[])
    {
    	// Concatenating an array into the log line records its type and hash code, not the users
    	// it contains.
    	logger.trace("Entering FormGroups.setMembers(" + members + ")...");
        _members = members;
    }

    public USMUser[] getMembers()
    {
    	logger.trace("Entering FormGroups.getMembers()...");
        return _members;
    }

    public void setNotMembers(USMUser notMembers[])
    {
    	logger.trace("Entering FormGroups.setNotMembers(" + notMembers + ")...");
        _notMembers = notMembers;
    }

    public USMUser[] getNotMembers()
    {
    	logger.trace("Entering FormGroups.getNotMembers()...");
        return _notMembers;
    }

    public String getHtmlTree()
    {
    	logger.trace("Entering FormGroups.getHtmlTree()...");
        return _htmlTree;
    }

    public void setHtmlTree(String htmlTree)
    {
    	logger.trace("Entering FormGroups.setHtmlTree()...");
        // The trace line omits the value, unlike most setters here, so the tree HTML is never
        // written to the log.
        _htmlTree = htmlTree;
    }

    public void setCurrentGroup(USMGroup group)
    {
    	logger.trace("Entering FormGroups.setCurrentGroup(" + group + ")...");
        _currentGroup = group;
    }

    public USMGroup getCurrentGroup()
    {
    	logger.trace("Entering FormGroups.getCurrentGroup()...");
        return _currentGroup;
    }

    public void setGroupList(String groupList)
    {
    	logger.trace("Entering FormGroups.setGroupList(" + groupList + ")...");
        _groupList = groupList;
    }

    public String getGroupList()
    {
    	logger.trace("Entering FormGroups.getGroupList()...");
        return _groupList;
    }

    public HashMap getExpanded()
    {
    	logger.trace("Entering FormGroups.getExpanded()...");
        return _expanded;
    }

    public void setExpanded(HashMap expanded)
    {
    	logger.trace("Entering FormGroups.setExpanded(" + expanded + ")...");
        _expanded = expanded;
    }

    public USMPartition[] getPartitions()
    {
    	logger.trace("Entering FormGroups.getPartitions()...");
        return _partitions;
    }

    public void setPartitions(USMPartition partitions[])
    {
    	logger.trace("Entering FormGroups.setPartitions(" + partitions + ")...");
        _partitions = partitions;
    }

    public int getAssignedPartition()
    {
    	logger.trace("Entering FormGroups.getAssignedPartition()...");
        return _assignedPartition;
    }

    public void setAssignedPartition(int partitionId)
    {
    	logger.trace("Entering FormGroups.setAssignedPartition(" + partitionId + ")...");
        _assignedPartition = partitionId;
    }

    /**
     * Requires _partitions to be non-null, because the loop reads its length directly. The method
     * scans for the first partition whose ID equals _assignedPartition and returns that
     * partition's name. If none matches, it keeps the localized "Manager.Groupmgr.None" text from
     * the managerGui bundle. For example, with partitions of IDs 1 and 2, an assigned value of 2
     * returns the second partition's name, and 0 returns the "None" text.
     */
    public String getAssignedPartitionName()
    {
    	logger.trace("Entering FormGroups.getAssignedPartitionName()...");
        String result = I18nUtility.createMsg("Manager.Groupmgr.None", "resourcebundles/managerGui");
        for(int i = 0; i < _partitions.length; i++)
            if(_partitions[i].getID() == _assignedPartition)
            {
                result = _partitions[i].getName();
                // Breaking on the first match means that, if IDs are duplicated, the earliest
                // partition's name wins.
                break;
            }

        return result;
    }

    public boolean isThereMoreThanPartition()
    {
    	logger.trace("Entering FormGroups.isThereMoreThanPartition()...");
        // A null list, an empty list or a single partition all give false. Two or more give true.
        return _partitions != null && _partitions.length > 1;
    }

    public String toString()
    {
        // The capacity of 100 is only the starting size; StringBuffer grows as the appended text
        // exceeds it.
        StringBuffer infoSb = new StringBuffer(100);
        // Each value is read through its getter, so building this string also emits one trace log
        // entry per field. The partitions array appears as its identity rather than its contents,
        // and member lists are not included.
        infoSb.append("FormGroups:").append(LINE_SEPARATOR).append("\tCurrent Group:      [").append(getCurrentGroup()).append("]").append(LINE_SEPARATOR).append("\tParent Group ID:    [").append(getParentGroupId()).append("]").append(LINE_SEPARATOR).append("\tParent Group Name:  [").append(getParentGroupName()).append("]").append(LINE_SEPARATOR).append("\tAssigned partition: [").append(getAssignedPartition()).append("]").append(LINE_SEPARATOR).append("\tPartitions:         [").append(getPartitions()).append("]").append(LINE_SEPARATOR);
        return infoSb.toString();
    }
}
