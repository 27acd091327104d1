package com.galrotor.manager.web.auth.forms;

import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.utils.i18n.I18nUtility;
import com.galrotor.manager.web.auth.data.USMUser;

import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * This class serves as a vehicle for information that must be
 * communicated between the pages, only keeping a reference to the
 * Form object triggers the ability to read/write all data within it
 */

public class FormGroups extends Form {

    /**
     * Every accessor logs at trace level, including array and map arguments, which print only
     * their identity for arrays.
     */
    private static final Logger logger = Logger.getLogger(FormGroups.class);

    // Constants
    public static final String LINE_SEPARATOR = "\n";

    /**
     * Same value as the other forms in this package.
     */
    private final static long serialVersionUID = 7;

    /**
     * Manage Applications and Role mgmt name for this Form
     */
    final public static String SESSION_NAME = "Groups";

    /**
     * Selected group to modify
     */
    protected String _groupList = "";

    /**
     * Current group focused on
     */
    protected Role _currentGroup;

    /**
     * List of groups that are expanded
     */
    protected HashMap _expanded;

    /**
     * Construct a tree of the groups
     */
    protected String _htmlTree = "";

    /**
     * Members of _currentGroup
     */
    protected USMUser[] _members = null;

    /**
     * Non members of _currentGroup
     */
    protected USMUser[] _notMembers = null;

    /**
     * ID of group's parent when adding a new group
     */
    protected String _parentGroupId = "0";

    /**
     * Name of group's parent when adding a new group
     */
    protected String _parentGroupName = "";

    /**
     * Possible partitions for grouping
     */
    protected Role[] _partitions = null;

    /**
     * Partition assigned to group (only when there are partitions with p-mart)
     */
    protected long _assignedPartition;

    /**
     * Role info
     */
    protected Role[] roleInfo = null;

    /**
     * Unassigned roles
     */
    protected Vector unmappedRoles = new Vector();

    /**
     * Constructor
     *
     * @param request the HttpServletRequest
     */
    public FormGroups(HttpServletRequest request) {
        super(request);
        logger.trace("Entering FormGroups(request)...");
    }

    /**
     * Get group's parent
     */
    public String getParentGroupName() {
        logger.trace("Entering FormGroups.getParentGroupName()...");
        return _parentGroupName;
    }

    /**
     * Set group's parent
     */
    protected void setParentGroupName(String parentGroupName) {
        logger.trace("Entering FormGroups.setParentGroupName(" + parentGroupName + ")...");
        _parentGroupName = parentGroupName;
    }

    /**
     * Set group's parent
     */
    public void setParentGroupId(String parentGroupId) {
        logger.trace("Entering FormGroups.setParentGroupId(" + parentGroupId + ")...");
        _parentGroupId = parentGroupId;
    }

    /**
     * Get group's parent
     */
    public String getParentGroupId() {
        logger.trace("Entering FormGroups.getParentGroupId()...");
        return _parentGroupId;
    }

    /**
     * Set members of current group
     */
    public void setMembers(USMUser[] members) {
        logger.trace("Entering FormGroups.setMembers(" + members + ")...");
        _members = members;
    }

    /**
     * Get the members of current group
     */
    public USMUser[] getMembers() {
        logger.trace("Entering FormGroups.getMembers()...");
        return _members;
    }

    /**
     * Set non members of current group
     */
    public void setNotMembers(USMUser[] notMembers) {
        logger.trace("Entering FormGroups.setNotMembers(" + notMembers + ")...");
        _notMembers = notMembers;
    }

    /**
     * Get the non members of current group
     */
    public USMUser[] getNotMembers() {
        logger.trace("Entering FormGroups.getNotMembers()...");
        return _notMembers;
    }

    /**
     * Get internal string representation of user htmlTree
     */
    public String getHtmlTree() {
        logger.trace("Entering FormGroups.getHtmlTree()...");
        return _htmlTree;
    }

    /**
     * Set internal string representation of user htmlTree
     */
    public void setHtmlTree(String htmlTree) {
        logger.trace("Entering FormGroups.setHtmlTree()...");
        _htmlTree = htmlTree;
    }

    /**
     * Set group being focused on
     */
    public void setCurrentGroup(Role currentGroup) {
        logger.trace("Entering FormGroups.setCurrentGroup(" + currentGroup + ")...");
        _currentGroup = currentGroup;
    }

    /**
     * Get the group being focused on
     */
    public Role getCurrentGroup() {
        logger.trace("Entering FormGroups.getCurrentGroup()...");
        return _currentGroup;
    }

    /**
     * Set selected group to be deleted
     */
    public void setGroupList(String groupList) {
        logger.trace("Entering FormGroups.setGroupList(" + groupList + ")...");
        _groupList = groupList;
    }

    /**
     * Get the selected group to be deleted
     */
    public String getGroupList() {
        logger.trace("Entering FormGroups.getGroupList()...");
        return _groupList;
    }

    /**
     * Get currently expanded group list
     */
    public HashMap getExpanded() {
        logger.trace("Entering FormGroups.getExpanded()...");
        return _expanded;
    }

    /**
     * Set currently expanded group list
     */
    public void setExpanded(HashMap expanded) {
        logger.trace("Entering FormGroups.setExpanded(" + expanded + ")...");
        _expanded = expanded;
    }

    /**
     * Get current list of possible partitions
     */
    public Role[] getPartitions() {
        logger.trace("Entering FormGroups.getPartitions()...");
        return _partitions;
    }

    /**
     * Set the list of possible partitions
     */
    public void setPartitions(Role[] partitions) {
        logger.trace("Entering FormGroups.setPartitions(" + partitions + ")...");
        _partitions = partitions;
    }

    /**
     * Get partition assigned to group
     */
    public long getAssignedPartition() {
        logger.trace("Entering FormGroups.getAssignedPartition()...");
        return _assignedPartition;
    }

    /**
     * Set partition assigned to group
     */
    public void setAssignedPartition(long partition) {
        logger.trace("Entering FormGroups.setAssignedPartition(" + partition + ")...");
        _assignedPartition = partition;
    }

    /**
     * Get name of the partition assigned to group
     */
    public String getAssignedPartitionName() {
        logger.trace("Entering FormGroups.getAssignedPartitionName()...");
        // Defaults to the localized "none" label when no partition matches the assigned id.
        String result = I18nUtility.createMsg("Manager.Groupmgr.None", "resourcebundles/managerGui");
        // Keeps the default if the partitions were never set, as isThereMoreThanPartition
        // also guards the null case.
        for (int i = 0; _partitions != null && i < _partitions.length; i++) {
            if (_partitions[i].getId() == _assignedPartition) {
                result = _partitions[i].getName();
                break;
            }
        }
        return result;
    }

    /**
     * Is it possible to select a partition
     */
    public boolean isThereMoreThanPartition() {
        logger.trace("Entering FormGroups.isThereMoreThanPartition()...");
        // True only with two or more partitions; a single partition needs no choice.
        return (_partitions != null && _partitions.length > 1);
    }

    /**
     * Dump out the group form
     */
    @Override
    public String toString() {
        StringBuffer infoSb = new StringBuffer(100);

        infoSb
                .append("FormGroups:").append(LINE_SEPARATOR)
                .append("\tCurrent Group:      [").append(getCurrentGroup()).append("]").append(LINE_SEPARATOR)
                .append("\tParent Group ID:    [").append(getParentGroupId()).append("]").append(LINE_SEPARATOR)
                .append("\tParent Group Name:  [").append(getParentGroupName()).append("]").append(LINE_SEPARATOR)
                .append("\tAssigned partition: [").append(getAssignedPartition()).append("]").append(LINE_SEPARATOR)
                .append("\tPartitions:         [").append(getPartitions()).append("]").append(LINE_SEPARATOR);

        return infoSb.toString();
    }

    /**
     * @return Returns the roleInfo.
     */
    public Role[] getRoleInfo() {
        return roleInfo;
    }

    /**
     * @param roleInfo The roleInfo to set.
     */
    public void setRoleInfo(Role[] roleInfo) {
        this.roleInfo = roleInfo;
    }

    /**
     * @return Returns the unmappedRoles.
     */
    public Vector<Role> getUnmappedRoles() {
        // The field is a raw Vector; the generic type is not checked on set.
        return unmappedRoles;
    }

    /**
     * @param unmappedRoles The unmappedRoles to set.
     */
    public void setUnmappedRoles(Vector<Role> unmappedRoles) {
        this.unmappedRoles = unmappedRoles;
    }
}
