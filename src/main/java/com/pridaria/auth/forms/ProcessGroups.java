package com.pridaria.auth.forms;

import com.galrotor.afc.utils.i18n.I18nUtility;
import com.galrotor.management.common.IUIAccess;
import com.pridaria.auth.data.USMGroup;
import com.pridaria.auth.data.USMUser;
import com.pridaria.auth.server.AuthorizationException;
import com.pridaria.auth.server.GroupsHTMLTree;
import com.galrotor.manager.web.auth.util.FormatData;
import com.pridaria.auth.util.URLReWrite;

import java.util.HashMap;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Manages actions related to groups.
 */
public class ProcessGroups extends ProcessBase {
	private static Logger logger = Logger.getLogger(ProcessGroups.class.getName());
	private static final String KEY_PREFIX = "com.pridaria.auth.forms.FormGroups.";
	
	public static final String URL_VIEW_GROUP = prependForwardURL("/jsp/groupmanager_viewgroup.jsp");
	public static final String URL_WELCOME = prependForwardURL("/jsp/groupmanager_welcome.jsp");
	public static final String URL_CONTENT_FRAME = prependForwardURL("/jsp/groupmanager.jsp");
	public static final String URL_CONTENT_FRAME2 = prependForwardURL("/jsp/groupmanager2.jsp");
	public static final String URL_CONTENT_FRAME3 = prependForwardURL("/jsp/groupmanager3.jsp");
	public static final String URL_CONTENT_FRAME4 = prependForwardURL("/jsp/groupmanager4.jsp");
	public static final String URL_CONTENT_FRAME5 = prependForwardURL("/jsp/groupmanager5.jsp");
	public static final String URL_TREE_ONLY = prependForwardURL("/jsp/groupmanager_tree.jsp");

	public static final String URL_EDIT_PROPERTIES = prependForwardURL("/jsp/groupmanager_editproperties.jsp");
	public static final String URL_EDIT_GROUP_MAP = prependForwardURL("/jsp/groupmanager_editpermissions.jsp");
	public static final String URL_EDIT_PASSWORD = prependForwardURL("/jsp/groupmanager_resetpassword.jsp");
	public static final String URL_EDIT_BLANK = prependForwardURL("/jsp/groupmanager_newproperties.jsp");
	public static final String URL_EDIT_USERS = prependForwardURL("/jsp/groupmanager_edituserbygroup.jsp");
	
	public static final String PARM_EDIT_MODE = "edit";
	public static final String PARM_SAVE_MODE = "save";
	public static final String PARM_GROUP_LIST = "groups";
	public static final String PARM_USERS_LIST = "users";
	public static final String PARM_TREE_ACTION = "ta";
	public static final String PARM_SELECTED_GROUP = "sg";

	public static final String EDIT_PROPERTIES = "1";
	public static final String EDIT_GROUP_MAP = "2";
	public static final String EDIT_PASSWORD = "3";
	public static final String EDIT_BLANK = "4";
	public static final String EDIT_SUBGROUP_BLANK = "5";
	public static final String EDIT_USERS = "6";

	public static final String SAVE_PROPERTIES = "1";
	public static final String SAVE_GROUP_MAP = "2";
	public static final String SAVE_PASSWORD = "3";
	public static final String SAVE_BLANK = "4";
	public static final String SAVE_SUBGROUP_BLANK = "5";
	public static final String SAVE_USERS = "6";
	
	public static final String TREE_ACTION_COLLAPSE = "1";
	public static final String TREE_ACTION_EXPAND = "2";

	/**
	 * Value of getSystemDefined() that marks a system-defined group or user. New groups get "0".
	 */
	private static final String SYSTEM_DEFINED_STRING = "1";
	/**
	 * The first character excludes the space, so leading spaces are rejected. Later characters may
	 * include spaces.
	 */
	protected static final Pattern namePattern = Pattern.compile("[\\w'\\-@/():;][\\w'\\-@/():; ]*");
	/**
	 * Method called when a new request is received.
	 * 
	 * @param request
	 *            the user's request
	 * @param response
	 *            the user's response
	 */
	@Override
	protected void _processNewRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {

		FormGroups myForm = (FormGroups) request.getSession().getAttribute("Groups");
		if (myForm == null) {
			myForm = new FormGroups(request);
		}

		myForm.setMessage("");
		GroupsHTMLTree htmlTree = new GroupsHTMLTree();
		IUIAccess uiAccess = getUIAccess();
		String xmlString = uiAccess.listAllGroupsInXML();
		String url = URL_CONTENT_FRAME;

		String groupName = request.getParameter("group_name");

		// A whitespace-only group name counts as absent. The tree's expansion then comes from the
		// ta/sg parameters instead of from the group's position.
		if (groupName != null && groupName.trim().length() > 0) {
			// Load the group and set the expansion-to-group
			request.getSession().removeAttribute("Users");

			myForm.setCurrentGroup(uiAccess.getGroup(groupName));
			myForm.setMembers(uiAccess.listUsers(groupName));
			// This replaces the whole expansion map with the path that leads to the group,
			// dropping nodes the user had opened before.
			myForm.setExpanded(htmlTree.getNodeToExpandFromChild(xmlString, groupName));

			url = URL_CONTENT_FRAME2;
		} else {
			adjustExpansionMap(request, myForm);
		}

		myForm.setHtmlTree(htmlTree.generateHTML(xmlString, myForm.getExpanded()));
		request.getSession().setAttribute("Groups", myForm);
		request.getRequestDispatcher(URLReWrite.encode(response, url)).forward(request, response);
	}

	/**
	 * Method called when a load request is received.
	 * 
	 * @param request
	 *            the user's request
	 * @param response
	 *            the user's response
	 */
	@Override
	protected void _processLoadRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
		logger.trace("Entering ProcessGroups._processLoadRequest()...");
		FormGroups myForm = (FormGroups) request.getSession().getAttribute("Groups");
		if (myForm == null) {
			myForm = new FormGroups(request);
		}

		myForm.setMessage("");
		String groupName = request.getParameter("group_name");
		String url = URL_WELCOME;

		IUIAccess uiAccess = getUIAccess();
		if (myForm.getPartitions() == null) {
			myForm.setPartitions(uiAccess.listPartitions());
		}
	
		if (groupName != null && groupName.trim().length() > 0) {
			myForm.setCurrentGroup(uiAccess.getGroup(groupName));
			url = URL_VIEW_GROUP;
			myForm.setMembers(uiAccess.listUsers(groupName));

			try {
				// A missing or non-numeric partition id falls back to 0. That is the same value
				// used to mean "no partition".
				myForm.setAssignedPartition(myForm.getCurrentGroup().isPartitionIdSet() ? Integer.parseInt(myForm.getCurrentGroup().getPartitionId()) : 0);
			} catch(NumberFormatException nfe) {
				myForm.setAssignedPartition(0);
			}
		}

		request.getSession().setAttribute("Groups", myForm);
		request.getRequestDispatcher(URLReWrite.encode(response, url)).forward(request, response);
	}

	/**
	 * Method called when an edit request is received. Called also when the user wants to edit a group.
	 * 
	 * @param request
	 *            the user's request
	 * @param response
	 *            the user's response
	 */
	@Override
	protected void _processEditRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
		logger.trace("Entering ProcessGroups._processEditRequest()...");
		FormGroups myForm = (FormGroups) request.getSession().getAttribute("Groups");
		if (myForm == null) {
			myForm = new FormGroups(request);
		}

		myForm.setMessage("");
		String url = "";
		IUIAccess uiAccess = getUIAccess();
		if (myForm.getPartitions() == null) {
			myForm.setPartitions(uiAccess.listPartitions());
		}

		String mode = request.getParameter(PARM_EDIT_MODE);
		logger.debug("_processEditRequest(): mode: " + mode);
		if (mode != null) {
			if (mode.equals(EDIT_BLANK)) {
				logger.debug("mode is EDIT_BLANK");
				// A blank form clears the current group so the save step creates a new USMGroup.
				// Parent "0" marks a top-level group.
				myForm.setCurrentGroup((USMGroup)null);
				myForm.setParentGroupId("0");
				myForm.setParentGroupName("");
				myForm.setCancelURL(URL_CONTENT_FRAME);
				myForm.setAssignedPartition(0);

				logger.debug("myForm: " + myForm);
				url = URL_EDIT_BLANK;
			} else if (mode.equals(EDIT_SUBGROUP_BLANK)) {
				logger.debug("mode is EDIT_SUBGROUP_BLANK");
				USMGroup current = myForm.getCurrentGroup();
				logger.debug("Current group: " + current);
				// With no current group, the parent id and name keep whatever earlier values the
				// session form holds.
				if (current != null) {
					myForm.setParentGroupName(current.getGroupName());
					myForm.setParentGroupId(current.getGroupId());
					myForm.setAssignedPartition(0);
				}
				myForm.setCurrentGroup((USMGroup)null);
				myForm.setCancelURL(URL_CONTENT_FRAME);
				logger.debug("myForm: " + myForm);
				url = URL_EDIT_BLANK;
			} else if (mode.equals(EDIT_PROPERTIES)) {
				logger.debug("mode is EDIT_PROPERTIES");
				myForm.setCancelURL(URL_CONTENT_FRAME2);
				try {
					myForm.setAssignedPartition(myForm.getCurrentGroup().isPartitionIdSet() ? Integer.parseInt(myForm.getCurrentGroup().getPartitionId()) : 0);
				} catch (NumberFormatException e) {
					myForm.setAssignedPartition(0);
				}
					
				logger.debug("myForm: " + myForm);
				url = URL_EDIT_PROPERTIES;
			} else if (mode.equals(EDIT_USERS)) {
				logger.debug("mode is EDIT_USERS");
				// This assumes a current group exists in the session and fails when none has been
				// loaded.
				myForm.setNotMembers(uiAccess.listUsersNotInGroup(myForm.getCurrentGroup().getGroupName()));
				myForm.setCancelURL(URL_CONTENT_FRAME2);
				logger.debug("myForm: " + myForm);
				url = URL_EDIT_USERS;
			}

			// An unknown mode leaves url empty and still forwards. A null mode forwards nothing.
			request.getSession().setAttribute("Groups", myForm);
			request.getRequestDispatcher(URLReWrite.encode(response, url)).forward(request, response);
		}
	}

	/**
	 * Method called when the user wants to update a group.
	 * 
	 * @param request
	 *            the user's request
	 * @param response
	 *            the user's response
	 */
	@Override
	protected void _processSaveRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
		logger.trace("Entering ProcessGroups._processSaveRequest()...");
		FormGroups myForm = (FormGroups) request.getSession().getAttribute("Groups");
		if (myForm == null) {
			myForm = new FormGroups(request);
		}

		myForm.setMessage("");
		IUIAccess uiAccess = getUIAccess();
		String url = "";
		String mode = request.getParameter(PARM_SAVE_MODE);
		logger.debug("mode: " + mode);
		if (SAVE_PROPERTIES.equals(mode)) {
			USMGroup group = myForm.getCurrentGroup();
			USMUser[] users = null;
			String oldDesc = group.getGroupDesc();
			group.setGroupDesc(request.getParameter("group_desc"));
			group.setUpdateBy(FormLogin.getLoggedInUser(request).getUserId());
			String oldPartitionId = group.getPartitionId();
			String newPartitionId = request.getParameter("partition_id");
			//If a partition was submitted and the partition has changed
			if (newPartitionId != null && !newPartitionId.equals(oldPartitionId)) {
				//If the group is system defined, cancel the save.
				if (ProcessGroups.SYSTEM_DEFINED_STRING.equals(group.getSystemDefined())) {
					myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "CannotChangeSystemDefinedPartition",
					"resourcebundles/formMessages").toString());
					request.getSession().setAttribute("Groups", myForm);
					request.getRequestDispatcher(URLReWrite.encode(response, URL_CONTENT_FRAME4)).forward(request, response);
					return;
				}

				//Get users in the group.
				users = uiAccess.listUsers(group.getGroupName());
				//Revert their metadata partitions if needed.
				revertPartitions(users, group.getGroupName());

				//Validate the partitionId against the users in the group.
				if (!isPartitionIDValid(group.getGroupName(), newPartitionId)) {
					//Restore the users' old partition.
					if (users != null) {
						// Roll back the partition change for every member, writing back the
						// member's own earlier partition. revertPartitions has already run, so without this
						// loop the members would keep partitions taken from their other groups
						// even though the save was refused.
						for (int i = 0; i < users.length; i++) {
							uiAccess.setUserPartition(users[i].getUserId(), users[i].getPartitionId());
						}
					}
					myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "InvalidPartitionId",
					"resourcebundles/formMessages").toString());
					request.getSession().setAttribute("Groups", myForm);
					request.getRequestDispatcher(URLReWrite.encode(response, URL_CONTENT_FRAME4)).forward(request, response);
					return;
				}
			}
			// This runs even when partition_id is absent, so a request without it sets the group's
			// partition to null.
			group.setPartitionId(newPartitionId);

			//update group
			try {
				uiAccess.updateGroup(group);
				// Members get the new partition only when the partition really changed and the
				// group now has one. When the partition is cleared, the values set by
				// revertPartitions stay. users is null whenever the partition did not change, so
				// the loop never runs on an unchanged partition.
				if (newPartitionId != null && !newPartitionId.equals(oldPartitionId) && myForm.getCurrentGroup().isPartitionIdSet() && users != null) {
					//Assign the group's new partition to its users.
					for (int i = 0; i < users.length; i++) {
						uiAccess.setUserPartition(users[i].getUserId(), group.getPartitionId());
					}
				}
			} catch(AuthorizationException ae) {
				// The in-memory group object is also the session's current group, so its
				// description and partition must be put back. If they were not, the page would
				// show values that were never stored.
				group.setGroupDesc(oldDesc);
				group.setPartitionId(oldPartitionId);
				//Restore the users' old partition.
				if (users != null) {
					// This undoes both revertPartitions and any setUserPartition calls made before
					// updateGroup or the member loop threw.
					for (int i = 0; i < users.length; i++) {
						uiAccess.setUserPartition(users[i].getUserId(), oldPartitionId);
					}
				}
				myForm.setMessage(ae.getMessage());
				request.getSession().setAttribute("Groups", myForm);
				request.getRequestDispatcher(URLReWrite.encode(response, ProcessGroups.URL_CONTENT_FRAME4)).forward(request, response);
				return;
			}
			myForm.setCurrentGroup(group);
			myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "GroupSaveSuccessful",
			"resourcebundles/formMessages").toString());

			url = URL_CONTENT_FRAME2;
			adjustExpansionMap(request, myForm);
			GroupsHTMLTree htmlTree = new GroupsHTMLTree();
			String xmlString = uiAccess.listAllGroupsInXML();
			myForm.setHtmlTree(htmlTree.generateHTML(xmlString, myForm.getExpanded()));
		} else if (SAVE_USERS.equals(mode)) {
			String usersSelected = request.getParameter("users");
			if (usersSelected == null || usersSelected.trim().length() == 0) {
				// An empty selection becomes the literal "''", which is then passed to
				// mapUsersToGroup. Splitting it gives the single token "''", which matches no
				// login. In a system-defined group, any system-defined member therefore counts as
				// removed.
				usersSelected = "''";
			}

			String groupName = myForm.getCurrentGroup().getGroupName();
			USMUser [] users = uiAccess.listUsers(groupName);
			// A false result here means a system-defined member of a system-defined group is
			// missing from the new selection. The name reads the other way round from what the
			// method returns.
			if (!areSystemDefinedUsersKept(usersSelected.split(","), users, myForm.getCurrentGroup())) {
				myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "CannotChangeSystemDefinedGroupMembership",
				"resourcebundles/formMessages").toString());
				request.getSession().setAttribute("Groups", myForm);
				request.getRequestDispatcher(URLReWrite.encode(response, URL_CONTENT_FRAME5)).forward(request, response);
				return;
			}

			//Check selected users.
			if (!isSelectedUsersValid(usersSelected.split(","), myForm.getCurrentGroup().getPartitionId())) {
				myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "InvalidSelectedUsersPartitionId",
				"resourcebundles/formMessages").toString());
				request.getSession().setAttribute("Groups", myForm);
				request.getRequestDispatcher(URLReWrite.encode(response, URL_CONTENT_FRAME5)).forward(request, response);
				return;
			}

			//Revert users metadata partition if necessary.
			revertPartitions(users, groupName);

			uiAccess.mapUsersToGroup(groupName, usersSelected, FormLogin.getLoggedInUser(request).getUserId());
			// Membership is reloaded after the mapping so the group's partition reaches exactly
			// the new member set, including users who were just added.
			users = uiAccess.listUsers(groupName);
			if (myForm.getCurrentGroup().isPartitionIdSet() && users != null) {
				for (int i = 0; i < users.length; i++) {
					uiAccess.setUserPartition(users[i].getUserId(), myForm.getCurrentGroup().getPartitionId());
				}
			}
			// This value is overwritten a few lines below, so the view-group page is never the
			// target here.
			url = ProcessGroups.URL_VIEW_GROUP;

			myForm.setMembers(uiAccess.listUsers(myForm.getCurrentGroup().getGroupName()));
			myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "GroupSaveSuccessful",
			"resourcebundles/formMessages").toString());

			url = ProcessGroups.URL_CONTENT_FRAME2;
			myForm.setCancelURL(url);
		} else if (SAVE_BLANK.equals(mode)) {
			USMGroup group = myForm.getCurrentGroup();
			if (group == null) {
				group = new USMGroup();
			}
			// The name and description go through FormatData before the character check runs, so
			// isStringXMLSafe checks the formatted name, not the raw parameter.
			group.setGroupDesc(FormatData.formatAlphanumeric(request.getParameter("group_desc")));
			group.setGroupName(FormatData.formatAlphanumeric(request.getParameter("group_name")));
			group.setCreateBy(FormLogin.getLoggedInUser(request).getUserId());
			group.setParentGroup(myForm.getParentGroupId());
			// A group created from this page is never system-defined.
			group.setSystemDefined("0");
			group.setPartitionId(request.getParameter("partition_id"));

			myForm.setCurrentGroup(group);
			if (!isStringXMLSafe(group.getGroupName())) {
				myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "GroupInvalidChar",
				"resourcebundles/formMessages").toString());
				request.getSession().setAttribute("Groups", myForm);
				request.getRequestDispatcher(URLReWrite.encode(response, ProcessGroups.URL_CONTENT_FRAME3)).forward(request, response);
				return;
			}

			//add group
			try {
				uiAccess.addGroup(group);
			} catch(AuthorizationException ae) {
				myForm.setMessage(ae.getMessage());
				request.getSession().setAttribute("Groups", myForm);
				request.getRequestDispatcher(URLReWrite.encode(response, ProcessGroups.URL_CONTENT_FRAME3)).forward(request, response);
				return;
			}
			myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "GroupSaveSuccessful",
			"resourcebundles/formMessages").toString());

			// Now that we've saved the new group, mark it as expanded
			// in the tree.
			adjustExpansionMap(request, myForm);
			HashMap currentExpanded = myForm.getExpanded();
			// The new group is added to the expansion map with an empty value. Map keys are group
			// names, and the value is not used here.
			currentExpanded.put(group.getGroupName(), "");
			myForm.setExpanded(currentExpanded);

			GroupsHTMLTree htmlTree = new GroupsHTMLTree();
			String xmlString = uiAccess.listAllGroupsInXML();
			myForm.setHtmlTree(htmlTree.generateHTML(xmlString, myForm.getExpanded()));

			//set return url
			url = ProcessGroups.URL_CONTENT_FRAME;
			myForm.setCancelURL(url);
		}

		request.getSession().setAttribute("Groups", myForm);
		request.getRequestDispatcher(URLReWrite.encode(response, url)).forward(request, response);
	}
	
	/**
	 * Returns true when the change is allowed. That is the case when the group is not
	 * system-defined, or when every system-defined member's login appears in newUserNameArray. It
	 * returns false at the first such login that is missing. Logins are compared exactly and
	 * case-sensitively.
	 */
	private boolean areSystemDefinedUsersKept(String[] newUserNameArray, USMUser[] oldUserArray, USMGroup group) {
		logger.trace("Entering ProcessGroups.areSystemDefinedUsersKept(" + newUserNameArray + ", "
				+ oldUserArray + ", " + group + ")...");
		
		boolean result = true;
		//If the group is system defined.
		if (ProcessGroups.SYSTEM_DEFINED_STRING.equals(group.getSystemDefined())) {
			//For each of the group's users.
			for (int i = 0; i < oldUserArray.length; i++) {
				//If the user is system defined.
				if (ProcessGroups.SYSTEM_DEFINED_STRING.equals(oldUserArray[i].getSystemDefined())) {
					//Validate that the new array of users contains the system defined user's login.
					result = false;
                    // Starting from false, a single exact match restores true. A login that
                    // appears twice in the list makes no difference.
                    for (int j = 0; j < newUserNameArray.length; j++) {
                        if (newUserNameArray[j].equals(oldUserArray[i].getUserLogin())) {
                            result = true;
                            break;
                        }
                    }
					//Stop as soon as a system defined user is missing.
					if (!result) {
						return result;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Checks that the selected users are compatible with the group's
	 * partition: each user must have no partition, partition "0", or the
	 * group's partition. If the group has no partition, every user is
	 * accepted.
	 * 
	 * @param userNameArray
	 *            usernames of the users to check
	 * @param groupPartitionId
	 *            partitionId to be checked against.
	 * @return true if partitionId in the array are compatible with
	 *         groupPartitionId
	 * @throws Exception
	 */
	private boolean isSelectedUsersValid(String[] userNameArray, String groupPartitionId) throws Exception {
		logger.trace("Entering ProcessGroups.isSelectedUsersValid(" + userNameArray + ", " + groupPartitionId + ")...");
		boolean result = true;
		IUIAccess uiAccess = getUIAccess();

		if (userNameArray != null) {
			// A null partition, an empty one or "0" all mean the group has no partition.
			if (groupPartitionId == null || groupPartitionId.length() <= 0 || groupPartitionId.equals("0")) {
				//no partition on the group: nothing to check
				return result;
			} else {
				USMUser user = null;
				String userPartitionId = null;
				for (int i = 0; i < userNameArray.length; i++) {
					// Usernames that don't resolve to a user are skipped and never make the check
					// fail.
					user = uiAccess.getUserObject(userNameArray[i]);
					if (user != null) {
						userPartitionId = user.getPartitionId();
						// A user is rejected only when it has a real partition (not null, not
						// empty, not "0") that differs from the group's. For example, with group
						// partition "2", users with "", "0" or "2" pass and a user with "3" fails.
						if (userPartitionId != null && userPartitionId.length() > 0 && !userPartitionId.equals("0") && !userPartitionId.equals(groupPartitionId)) {
							result = false;
							return result;
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Checks that the users of the group are compatible with the given
	 * partition.
	 * 
	 * @param groupName
	 *            name of the group whose users are checked
	 * @param groupPartitionId
	 *            partitionId to be checked against.
	 * @return true if no user of the group is set in a different partition
	 * @throws Exception
	 */
	private boolean isPartitionIDValid(String groupName, String groupPartitionId) throws Exception {
		logger.trace("Entering ProcessGroups.isPartitionIDValid(" + groupName + ", " + groupPartitionId + ")...");
		boolean result = true;
		IUIAccess uiAccess = getUIAccess();
		// Users are read from storage, not from the caller, so this reflects any partition changes
		// already written in this request.
		USMUser[] userArray = uiAccess.listUsers(groupName);

		if (userArray != null) {
			if (groupPartitionId == null || groupPartitionId.length() <= 0 || groupPartitionId.equals("0")) {
				//no partition on the group: nothing to check
				return result;
			} else {
				String userPartitionId = null;
				for (int i = 0; i < userArray.length; i++) {
					userPartitionId = userArray[i].getPartitionId();
					if (userPartitionId != null && userPartitionId.length() > 0 && !userPartitionId.equals("0") && !userPartitionId.equals(groupPartitionId)) {
						// The user's metadata partition is set and does not match the one of the group.
						result = false;
						return result;
					}
				}
			}
		}

		return result;
	}
	
	/**
	 * Clears the users' partition, then sets it to the partition of the
	 * first other group of the user that has one.
	 * 
	 * @param userArray users to be reverted.
	 * @param groupName name of the group to ignore when reverting partition.
	 * @throws Exception
	 */
	private void revertPartitions(USMUser[] userArray, String groupName) throws Exception {
		logger.trace("Entering ProcessGroups.revertPartitions(" + userArray + ", " + groupName + ")...");

		IUIAccess uiAccess = getUIAccess();
		USMGroup[] groupArray;
		
		if (userArray != null) {
			for (int i = 0; i < userArray.length; i++) {
				//Reset the users partition.
				uiAccess.setUserPartition(userArray[i].getUserId(), null);
				//For each of their groups.
				groupArray = uiAccess.listGroupsForUser(userArray[i].getUserLogin());
				for (int j = 0; j < groupArray.length; j++) {
					//Use the partition of another group than the one
					//being edited, if that group has one.
					if (!groupArray[j].getGroupName().equals(groupName) && groupArray[j].isPartitionIdSet()) {
						uiAccess.setUserPartition(userArray[i].getUserId(), groupArray[j].getPartitionId());
						//once found stop cycling through the groups.
						break;
					}
				}
			}
		}
	}

	/**
	 * Validate a group name: it must start with a word character, ', -, @, /,
	 * (, ), : or ; and may go on with those characters and spaces.
	 * Allows a digit in any position, which isn't XML compliant.
	 * 
	 * @param name string tested for validity.
	 * @return true if name is a valid name.
	 */
	protected boolean isStringXMLSafe(String name) throws Exception {
		logger.trace("Entering ProcessGroups.isStringXMLSafe(" + name + ")...");

		// matches() requires the whole name to fit the pattern. A name that starts with a space,
		// or holds any character outside the set, fails. A null name would throw here.
		return namePattern.matcher(name).matches();
	}

	/**
	 * Method called when a delete request is received.
	 * 
	 * @param request
	 *            the user's request
	 * @param response
	 *            the user's response
	 */
	@Override
	protected void _processDeleteRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		logger.trace("Entering ProcessGroups._processDeleteRequest(request, response)...");
		FormGroups myForm = (FormGroups) request.getSession().getAttribute("Groups");
		if (myForm == null) {
			myForm = new FormGroups(request);
		}

		myForm.setMessage("");
		if (myForm.getCurrentGroup() != null) {
			IUIAccess uiAccess = getUIAccess();
			String groupName = myForm.getCurrentGroup().getGroupName();
			
			// Members are reverted before the group is removed, while listUsers can still return
			// them. Their new partition comes only from their remaining groups.
			revertPartitions(uiAccess.listUsers(groupName), groupName);
			uiAccess.removeGroup(groupName);
			myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "GroupDeleteSuccessful",
			"resourcebundles/formMessages").toString());

			GroupsHTMLTree htmlTree = new GroupsHTMLTree();
			String xmlString = uiAccess.listAllGroupsInXML();
			myForm.setHtmlTree(htmlTree.generateHTML(xmlString, myForm.getExpanded()));
		}

		request.getSession().setAttribute("Groups", myForm);
		request.getRequestDispatcher(URLReWrite.encode(response, URL_CONTENT_FRAME)).forward(request, response);
	}

	/**
	 * Display the page specified in the form's variable cancel URL.
	 * 
	 * @param request
	 *            the user's request
	 * @param response
	 *            the user's response
	 */
	@Override
	protected void _processCancelRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
		logger.trace("Entering ProcessGroups._processCancelRequest(request, response)...");
		FormGroups myForm = (FormGroups) request.getSession().getAttribute("Groups");
		if (myForm == null) {
			myForm = new FormGroups(request);
		}

		myForm.setMessage("");
		String url = URL_CONTENT_FRAME;
		// Falls back to the main content frame when no cancel page was recorded, for example in a
		// fresh session.
		if (myForm.getCancelURL() != null && myForm.getCancelURL().length() > 0) {
			url = myForm.getCancelURL();
		}

		request.getSession().setAttribute("Groups", myForm);
		request.getRequestDispatcher(URLReWrite.encode(response, url)).forward(request, response);
	}

	/**
	 * Rebuild the group tree and display the tree-only page.
	 * 
	 * @param request
	 *            the user's request
	 * @param response
	 *            the user's response
	 */
	@Override
	protected void _processTreeRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
		logger.trace("Entering ProcessGroups._processTreeRequest(request, response)...");
		FormGroups myForm = (FormGroups) request.getSession().getAttribute("Groups");
		if (myForm == null) {
			myForm = new FormGroups(request);
		}

		myForm.setMessage("");
		adjustExpansionMap(request, myForm);
		GroupsHTMLTree htmlTree = new GroupsHTMLTree();
		
		IUIAccess uiAccess = getUIAccess();
		String xmlString = uiAccess.listAllGroupsInXML();
		logger.debug("xmlString: " + xmlString);

		myForm.setHtmlTree(htmlTree.generateHTML(xmlString, myForm.getExpanded()));

		request.getSession().setAttribute("Groups", myForm);
		request.getRequestDispatcher(URLReWrite.encode(response, URL_TREE_ONLY)).forward(request, response);
	}

	/**
	 * Adjust the form's expansion info based on the current request. If the
	 * request contains TREE_ACTION_COLLAPSE, it will remove that item from the
	 * expanded tree. If the request contains TREE_ACTION_EXPAND, it will add
	 * that item to the expanded tree.
	 * 
	 * @param request
	 *            the user's request
	 * @param myForm
	 *            the form
	 */
	protected void adjustExpansionMap(HttpServletRequest request, FormGroups myForm) {
		logger.trace("Entering ProcessGroups.adjustExpansionMap(request, " + myForm + ")...");
		String treeAction = request.getParameter(PARM_TREE_ACTION);
		String selectedGroup = request.getParameter(PARM_SELECTED_GROUP);
		
		HashMap tree = myForm.getExpanded();
		// A fresh map is created when the form has none. It is always stored back, so callers can
		// use getExpanded() without a null check afterwards.
		if (tree == null) {
			tree = new HashMap();
		}

		if (TREE_ACTION_COLLAPSE.equals(treeAction)) {
			// A missing or unknown tree action leaves the map as it is. A null sg would be stored
			// as a null key by put; remove with null just clears that key.
			tree.remove(selectedGroup);
		} else if (TREE_ACTION_EXPAND.equals(treeAction)) {
			tree.put(selectedGroup, "");
		}

		myForm.setExpanded(tree);
	}
}
