/*
 * Keeps the state of the role management pages: the current role, its parent, members and
 * non-members, groups, partitions and the owning application. Most accessors log their entry at
 * trace level. Setters store references without copying. Two methods derive values instead of
 * returning fields. getAssignedPartitionName matches _assignedPartition against the partition IDs,
 * so setPartitions must run first. getBreadCrumbInfo asks the RoleManager and ApplicationManager
 * singletons for the partition, parent and application, so currentRole and _application should
 * both be set. getFormRolesFromSession reads the form back from the session under SESSION_NAME.
 */
package com.galrotor.manager.web.auth.forms;

import com.galrotor.manager.security.ApplicationManager;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.datamodel.Application;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.utils.i18n.I18nUtility;
import com.galrotor.manager.web.auth.data.USMPartition;
import com.galrotor.manager.web.auth.data.USMUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class FormRoles extends Form {

	/**
	 * Trace calls build their message by string concatenation, so array arguments print as type
	 * and identity rather than contents.
	 */
	private static final Logger logger = Logger.getLogger(FormRoles.class);

	/**
	 * toString always uses this fixed newline, whatever the platform's line separator.
	 */
	public static final String LINE_SEPARATOR = "\n"; 

	private static final long serialVersionUID = 7L;

	/**
	 * Attribute key that getFormRolesFromSession uses to look up the form.
	 */
	public static final String SESSION_NAME = "Roles";

	// Role variables
	protected String roleList = ""; 
	protected Role currentRole; 
	protected HashMap _expanded = null;
	protected String _htmlTree = "";
	protected USMUser[] _members = null;
	protected Role[] _groups = null;
	protected USMUser[] _notMembers = null;
	/**
	 * Defaults to the string "0" rather than null, so getParentRoleId returns "0" until
	 * setParentRoleId runs.
	 */
	protected String _parentRoleId = "0";
	protected String _parentRoleName = "";
	protected USMPartition[] _partitions = null;
	/**
	 * Compared by equality against USMPartition.getID() in getAssignedPartitionName. It defaults
	 * to 0 until set.
	 */
	protected int _assignedPartition;
	/**
	 * Application name that getBreadCrumbInfo passes to ApplicationManager.getApplicationByName.
	 * It is kept separately from applicationId, and nothing here ties the two together.
	 */
	protected String _application;
	protected long applicationId; 
	
    public FormRoles(HttpServletRequest request) {
	    super(request);
		logger.trace("Entering FormRoles(request)..." );
    }
	
	public String getParentRoleName() {
		logger.trace("Entering FormRoles.getParentRoleName()..." );
	    return _parentRoleName;
	}

	protected void setParentRoleName(String parentRoleName) {
		logger.trace("Entering FormRoles.setParentRoleName("+parentRoleName+")..." );
	    this._parentRoleName = parentRoleName;
	}
	
	public void setParentRoleId(String parentRoleId) {				
			logger.trace("Entering FormRoles.setParentRoleId("+parentRoleId+")..." );

	    this._parentRoleId = parentRoleId;
	}
	
	public Role[] getGroups() {
	    return _groups;
	}
	
	public void setGroups(Role[] groups) {
	    this._groups = groups;
	}
	
	public String getParentRoleId() {
			logger.trace("Entering FormRoles.getParentRoleId()..." );

	    return _parentRoleId;
	}

	public void setMembers(USMUser[] members) {
			logger.trace("Entering FormRoles.setMembers("+members+")..." );

	    _members = members;
	}

	public USMUser[] getMembers() {
			logger.trace("Entering FormRoles.getMembers()..." );

	    return _members;
	}

	public void setNotMembers(USMUser[] notMembers) {
		
		logger.trace("Entering FormRoles.setNotMembers("+notMembers+")..." );
	    _notMembers = notMembers;
	}

	public USMUser[] getNotMembers() {
		logger.trace("Entering FormRoles.getNotMembers()..." );
	    return _notMembers;
	}

	public String getHtmlTree() {
		logger.trace("Entering FormRoles.getHtmlTree()..." );

	    return _htmlTree;
	}
	
	public void setHtmlTree(String htmlTree) {
		
		logger.trace("Entering FormRoles.setHtmlTree()..." );
	    _htmlTree = htmlTree;
	}	

    public void setCurrentRole(Role role) {
		
		logger.trace("Entering FormRoles.setCurrentRole("+role+")..." );

        this.currentRole = role;
    }

    public Role getCurrentRole() {
		logger.trace("Entering FormRoles.getCurrentRole()..." );

        return this.currentRole;
    }

    public void setRoleList(String roleList) {
		logger.trace("Entering FormRoles.setRoleList("+roleList+")..." );

        this.roleList = roleList;
    }

    public String getRoleList() {
			logger.trace("Entering FormRoles.getRoleList()..." );

        return this.roleList;
    }

	public HashMap getExpanded() {
			logger.trace("Entering FormRoles.getExpanded()..." );

	    return _expanded;
	}
	
	public void setExpanded(HashMap map) {
			logger.trace("Entering FormRoles.setExpanded("+map+")..." );

	    this._expanded = map;
	}
	
	public USMPartition[] getPartitions() {
		logger.trace("Entering FormRoles.getPartitions()..." );

	    return _partitions;
	}

	public void setPartitions(USMPartition[] partitions) {
		logger.trace("Entering FormRoles.setPartitions("+partitions+")..." );

	    this._partitions = partitions;
	}

    public int getAssignedPartition() {
			logger.trace("Entering FormRoles.getAssignedPartition()..." );

	    return _assignedPartition;
	}

	public void setAssignedPartition(int assignedPartition) {
		logger.trace("Entering FormRoles.setAssignedPartition("+assignedPartition+")..." );

	    this._assignedPartition = assignedPartition;
	}
	
	/**
	 * Starts with the localized Manager.Groupmgr.None text from the managerGui bundle, then
	 * replaces it with the name of the partition whose ID equals _assignedPartition. For example,
	 * with partitions of IDs 3 and 5 and an assigned value of 5, it returns the second partition's
	 * name. With an assigned value of 7, it returns the None text. _partitions must be non-null,
	 * because the loop reads its length.
	 */
	public String getAssignedPartitionName() {
		logger.trace("Entering FormRoles.getAssignedPartitionName()..." );
	    
		String result = I18nUtility.createMsg("Manager.Groupmgr.None", null, "resourcebundles/managerGui");

	    for (int i=0; i<_partitions.length; i++) {
	        if (_partitions[i].getID() == _assignedPartition) {
	            result = _partitions[i].getName();
	            // The first matching ID wins, so a duplicate ID later in the array is never
	            // reached.
	            break;
	        }
	    }

	    return result;
	}
	
	public boolean isThereMoreThanPartition() {
	    logger.trace("Entering FormRoles.isThereMoreThanPartition()..." );
	    // False when the partitions are null, empty or a single entry. True only from two entries
	    // up.
	    return _partitions != null && _partitions.length > 1;
	}

	public String getApplication() {
		return _application;
	}
	
	public void setApplication(String application) {
	    this._application = application;
	}

	public long getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(long applicationId) {
		this.applicationId = applicationId;
	}
	
	/**
	 * Builds crumbs from the outermost entry inward. It always starts with the application's
	 * display name, then the partition name, or the role's own name if it has no partition. A
	 * ROLETYPE_POLICY parent adds the grandparent and then the parent. A ROLETYPE_POLICY_GLOBAL
	 * parent adds only the parent. For a role in partition P whose policy parent X sits under G,
	 * the result is [app, P, G, X]. With no current role, the list is empty.
	 */
	public List<String> getBreadCrumbInfo() {
		List<String> breadCrumbs = new ArrayList<String>();

		if (currentRole != null) {
			try {
				RoleManager rm = RoleManager.getInstance();
				Role partition = rm.getPartitionForRole(currentRole.getId());
				Role parent = rm.getParentForRole(currentRole.getId());
				
				
				// The result is used without a null check, so _application must name a known
				// application.
				Application application = ApplicationManager.getInstance().getApplicationByName(this._application);
						
				breadCrumbs.add(application.getDisplayName());
				
				
				if (partition == null)
					breadCrumbs.add(currentRole.getDisplayName());
				else
					breadCrumbs.add(partition.getDisplayName());
				
				
				// role types 102 and 101
				if (parent != null && parent.getType() == Role.ROLETYPE_POLICY) {
					// The grandparent is added before the parent to keep the outer-to-inner order
					// of the list.
					Role grandFather = rm.getParentForRole(parent.getId());
					
					breadCrumbs.add(grandFather.getDisplayName());
					breadCrumbs.add(parent.getDisplayName());

				} else if (parent != null && parent.getType() == Role.ROLETYPE_POLICY_GLOBAL) { 
					breadCrumbs.add(parent.getDisplayName());
				}	

			} catch (Exception e) {
				// Any checked or unchecked failure from the managers reaches the caller wrapped in
				// a RuntimeException, so the method declares no exceptions.
				throw new RuntimeException(e);
			}
		}

		return breadCrumbs;
	}
	
	/**
	 * Produces a multi-line summary of selected fields only. Appending the partitions array prints
	 * its identity, not its elements.
	 */
	public String toString() {
		
		StringBuffer infoSb = new StringBuffer(100);
		
		infoSb.append("FormRoles:").append(LINE_SEPARATOR);

		infoSb.append("\tCurrent Role:      [").append(getCurrentRole()).append("]").append(LINE_SEPARATOR);
        infoSb.append("\tParent Role ID:    [").append(getParentRoleId()).append("]").append(LINE_SEPARATOR);
        infoSb.append("\tParent Role Name:  [").append(getParentRoleName()).append("]").append(LINE_SEPARATOR);
        
        infoSb.append("\tAssigned partition: [").append(getAssignedPartition()).append("]").append(LINE_SEPARATOR);

        infoSb.append("\tPartitions:         [").append(getPartitions()).append("]").append(LINE_SEPARATOR);
        
        return infoSb.toString();
	}
	
	public static FormRoles getFormRolesFromSession(HttpSession session) {
	    // Returns null when no form is bound under SESSION_NAME. The cast fails if another type
	    // was stored under that key.
	    return (FormRoles) session.getAttribute(SESSION_NAME);
	}
	
	
}
