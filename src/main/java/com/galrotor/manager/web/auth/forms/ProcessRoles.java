/*
 * Serves the role manager pages. Each handler takes the FormRoles stored in the session under
 * "Roles", or makes a new one, updates it from request parameters and the RoleManager, UserManager
 * and ApplicationManager singletons, stores it back, and forwards to the JSP chosen by the
 * outcome. The new, save, delete and tree handlers rebuild the role tree: RolesXMLTree produces
 * XML for the logged-in user, and RolesHTMLTree renders it against the form's expansion map, which
 * adjustExpansionMap maintains from the "ta", "sr", "application" and "partition_id" parameters.
 * Edit requests prepare the form as a blank role, a sub-role, a properties edit or a membership
 * edit, and the matching save request reads that prepared state, so an edit normally comes before
 * its save. validateRolePermission controls access through the manager application permission, the
 * security admin view global permission and, for users who are not platform administrators, a
 * partition match on the requested role.
 */
package com.galrotor.manager.web.auth.forms;

import com.galrotor.manager.common.ApplicationEnum;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.exceptions.SuiteSecurityException;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.ApplicationManager;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.DataSourcePopulator;
import com.galrotor.manager.security.PermissionManager;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.SecuritySeedDataPopulator;
import com.galrotor.manager.security.SuiteSecurityManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.Application;
import com.galrotor.manager.security.datamodel.Permission;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.security.datamodel.impl.RoleImpl;
import com.galrotor.manager.utils.i18n.I18nUtility;
import com.galrotor.manager.web.auth.data.USMUser;
import com.galrotor.manager.web.auth.server.RolesHTMLTree;
import com.galrotor.manager.web.auth.server.RolesXMLTree;
import com.galrotor.manager.web.auth.util.ControlData;
import com.galrotor.manager.web.auth.util.FormatData;
import com.galrotor.manager.web.auth.util.NameValidator;
import com.galrotor.manager.web.auth.util.URLReWrite;
import com.galrotor.platform.dashboard.template.DashboardTemplateParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.util.Assert;

public class ProcessRoles extends ProcessBase {

	private static Logger logger = Logger.getLogger(ProcessRoles.class);
	/**
	 * Prefix for message keys looked up in the "resourcebundles/formMessages" bundle, for example
	 * KEY_PREFIX + "RoleSaveSuccessful".
	 */
	public static final String KEY_PREFIX = "com.galrotor.manager.web.auth.forms.FormRoles.";
	public final static String URL_VIEW_ROLE = prependForwardURL("/jsp/rolemanager_viewgroup.jsp");
	public final static String URL_WELCOME = prependForwardURL("/jsp/rolemanager_welcome.jsp");
	public final static String URL_CONTENT_FRAME = prependForwardURL("/jsp/rolemanager.jsp");
	public final static String URL_CONTENT_FRAME2 = prependForwardURL("/jsp/rolemanager2.jsp");
	public final static String URL_CONTENT_FRAME3 = prependForwardURL("/jsp/rolemanager3.jsp");
	public final static String URL_CONTENT_FRAME4 = prependForwardURL("/jsp/rolemanager4.jsp");
	public final static String URL_CONTENT_FRAME5 = prependForwardURL("/jsp/rolemanager5.jsp");
	public final static String URL_TREE_ONLY = prependForwardURL("/jsp/rolemanager_tree.jsp");
	public final static String URL_EDIT_PROPERTIES = prependForwardURL("/jsp/rolemanager_editproperties.jsp");
	public final static String URL_EDIT_ROLE_MAP = prependForwardURL("/jsp/rolemanager_editpermissions.jsp");
	public final static String URL_EDIT_PASSWORD = prependForwardURL("/jsp/rolemanager_resetpassword.jsp");
	public final static String URL_EDIT_BLANK = prependForwardURL("/jsp/rolemanager_newproperties.jsp");
	public final static String URL_EDIT_USERS = prependForwardURL("/jsp/rolemanager_edituserbygroup.jsp");
	/**
	 * Request parameter names. The value of "edit" selects a branch in _processEditRequest and the
	 * value of "save" selects a branch in _processSaveRequest.
	 */
	public final static String PARM_EDIT_MODE = "edit";
	public final static String PARM_SAVE_MODE = "save";
	public final static String PARM_ROLE_LIST = "roles";
	public final static String PARM_USERS_LIST = "users";
	public final static String PARM_TREE_ACTION = "ta";
	public final static String PARM_SELECTED_ROLE = "sr";
	public final static String PARM_ROLE_TYPE = "roletype";
	/**
	 * Edit mode codes, compared with the "edit" parameter. They use the same digits as the save
	 * codes below; the two sets are told apart only by the parameter they arrive in.
	 */
	public final static String EDIT_PROPERTIES = "1";
	public final static String EDIT_ROLE_MAP = "2";
	public final static String EDIT_PASSWORD = "3";
	public final static String EDIT_BLANK = "4";
	public final static String EDIT_SUBROLE_BLANK = "5";
	public final static String EDIT_USERS = "6";
	public final static String SAVE_PROPERTIES = "1";
	public final static String SAVE_ROLE_MAP = "2";
	public final static String SAVE_PASSWORD = "3";
	public final static String SAVE_BLANK = "4";
	public final static String SAVE_SUBROLE_BLANK = "5";
	public final static String SAVE_USERS = "6";
	/**
	 * Values of the "ta" parameter. "1" removes the selected node's key from the expansion map,
	 * "2" adds it, and any other value leaves the map unchanged.
	 */
	public final static String TREE_ACTION_COLLAPSE = "1";
	public final static String TREE_ACTION_EXPAND = "2";
	public static final String APPLICATION = "application";
	/**
	 * Set to true when a properties save fails after the description was changed, because the
	 * form's role already holds the rejected text. _processCancelRequest then reloads the role and
	 * resets the flag.
	 */
	private static Boolean isDescChanged;

	protected static final Pattern namePattern;

	static {

		// The whole name must match. The first character must be a word character ([A-Za-z0-9_])
		// or one of ' - @ / ( ) : ;, and later characters may also be spaces. "Sales Team"
		// matches; " Team" (leading space) and "R&D" do not.
		namePattern = Pattern.compile("[\\w'\\-@/():;][\\w'\\-@/():; ]*");
	}

	/**
	 * This method performs the processing for a newly initialized HTTP Request. {@inheritDoc}
	 **/
	@Override
	protected void _processNewRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {

		if (logger.isTraceEnabled()) {
			logger.trace("Entering _processNewRequest()...");
		}

		SuiteSecurityManager baseSecurityManager = (SuiteSecurityManager) BaseSecurityManager.getInstance();
		// The form lives in the session, so the expansion state, current role and cancel URL carry
		// over between requests. A new form is built only when the session has none.
		FormRoles myForm = (FormRoles) request.getSession().getAttribute("Roles");

		if (myForm == null) {
			myForm = new FormRoles(request);
		}

		// Clears the previous request's message so the page shows only the results of this
		// request.
		myForm.setMessage("");
		RoleManager roleManager = RoleManager.getInstance();
		UserManager userManager = UserManager.getInstance();
		// The XML tree is generated for the authenticated user's id. It feeds both the parent
		// lookup and the HTML rendering below.
		RolesXMLTree r = new RolesXMLTree(baseSecurityManager.getAuthenticatedUserId());
		r.generateTree();
		String xmlString = r.getXMLString();

		if (logger.isDebugEnabled()) {
			logger.debug("Roles XML Tree: " + xmlString);
		}

		String url = URL_CONTENT_FRAME;
		String roleId = request.getParameter("role_id");
		String applicationId = request.getParameter(APPLICATION);

		// Without an "application" parameter the manager application's id is used. A non-numeric
		// value makes Long.parseLong throw NumberFormatException.
		if (applicationId == null) {
			applicationId = Integer.toString(SuiteSecurityManager.MANAGER_APP_ID);
		}

		Application application = ApplicationManager.getInstance().getApplication(Long.parseLong(applicationId));

		// generate HTML tree for the new requests
		RolesHTMLTree htmlTree = new RolesHTMLTree();

		// A non-blank role_id opens that role's detail view with its members and groups, and
		// expands the role's parent in the tree. Otherwise only the tree is refreshed, from the
		// tree-action parameters.
		if (roleId != null && roleId.trim().length() > 0) {
			request.getSession().removeAttribute("Users");

			// Integer.parseInt throws NumberFormatException for a non-numeric role_id, before the
			// form is changed.
			Role currentRole = roleManager.getRole(Integer.parseInt(roleId));

			myForm.setCurrentRole(currentRole);
			myForm.setApplication(application.getAppName());
			myForm.setApplicationId( application.getAppId() );
			// Members are converted to USMUser form for the page. Groups are copied into an array,
			// which has zero length when the role belongs to no group.
			myForm.setMembers(ProcessUsers.userToUsmUser(userManager.getUsersForRole(currentRole.getId())));
			List<Role> groups = RoleManager.getInstance().getGroupsForRole(currentRole.getId());
			Role[] groupsArray = groups.toArray(new Role[groups.size()]);
			myForm.setGroups(groupsArray);

			// Expand the parent of the active role object
			myForm.setExpanded(htmlTree.getNodeToExpandFromChild(xmlString, roleId));
			// redirect
			url = URL_CONTENT_FRAME2;
		} else {
			adjustExpansionMap(request, myForm);
		}

		// The HTML is rendered only after either branch has settled the expansion map, so the tree
		// opens at the nodes chosen above.
		myForm.setHtmlTree(htmlTree.generateHTML(xmlString, myForm.getExpanded()));

		request.getSession().setAttribute("Roles", myForm);

		request.getRequestDispatcher(URLReWrite.encode(response, url)).forward(request, response);
	}

	/**
	 * This method performs processing for the Load transaction. {@inheritDoc}
	 **/
	@Override
	protected void _processLoadRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {

		if (logger.isTraceEnabled()) {
			logger.trace("Entering ProcessRoles._processLoadRequest()...");
		}

		FormRoles myForm = (FormRoles) request.getSession().getAttribute("Roles");

		if (myForm == null) {
			myForm = new FormRoles(request);
		}

		myForm.setMessage("");
		myForm.setTokenId(tokenId);
		String roleId = request.getParameter("role_id");
		String applicationId = request.getParameter(APPLICATION);
		String partitionId = request.getParameter("partition_id");

		// Spring's Assert.notNull throws IllegalArgumentException, so a request missing any of
		// these three parameters fails here.
		Assert.notNull(roleId);
		Assert.notNull(applicationId);
		Assert.notNull(partitionId);
		
		// A user who is not a platform administrator may load only their own partition, compared
		// as strings. A user in partition 2 asking for "3" is sent to URL_NO_PERMISSIONS. An empty
		// partition_id skips this check and then fails in Long.parseLong below.
		if(StringUtils.isNotEmpty(partitionId)) {
			logger.debug("Valiating the partition id received from the request with current user partition id...");
			AffiniumUser authUser = BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser();
			if(!authUser.isPlatformAdmin() && !String.valueOf(authUser.getUserPartitionId()).equals(partitionId)) {
				logger.error("Partition id in the request: " + partitionId + " and partition id of the user: " + authUser.getUserPartitionId() + " are not same. Hence forwaring the request to access denied page....");
				request.getRequestDispatcher(URLReWrite.encode(response, URL_NO_PERMISSIONS)).forward(request, response);
				return;
			}
		}
		
		// The partition is itself a role, read by id. Its id becomes the form's assigned
		// partition.
		Role partition = RoleManager.getInstance().getRole( Long.parseLong(partitionId) );
		
		Application application = ApplicationManager.getInstance().getApplication(Long.parseLong(applicationId));
		Role role = RoleManager.getInstance().getRole( Long.parseLong(roleId) );

		myForm.setApplication(application.getAppName());
		myForm.setApplicationId( application.getAppId() );
		myForm.setAssignedPartition( (int) partition.getId() );
		myForm.setCurrentRole(role);
		
		if (logger.isDebugEnabled()) {
			logger.debug("roleName: "+ role.getName());
		}
		
		UserManager userManager = UserManager.getInstance();
		// Fills the view page with the loaded role's members and its groups, as the new-request
		// branch does.
		myForm.setMembers(ProcessUsers.userToUsmUser(userManager.getUsersForRole(role.getId())));
		
		List<Role> groups = RoleManager.getInstance().getGroupsForRole(role.getId());
		Role[] groupsArray = groups.toArray(new Role[groups.size()]);
		myForm.setGroups(groupsArray);

		//viewgroup.jsp
		String url = URL_VIEW_ROLE;

		if (logger.isDebugEnabled()) {
			logger.debug("partition: "+ partition);
		}
		
		request.getSession().setAttribute("Roles", myForm);
		request.getRequestDispatcher(URLReWrite.encode(response, url)).forward(request, response);
	}

	/**
	 * Reports whether ApplicationManager finds an application with this name. Any exception from
	 * the lookup is swallowed and counts as not found.
	 */
	private boolean isApplication(String applicationName) {
		boolean isApplication = false;
		Application application;

		try {
			application = ApplicationManager.getInstance().getApplicationByName(applicationName);
			if (application != null)
				isApplication = true;
		} catch (Exception e) {
		}

		return isApplication;
	}

	/**
	 * Processing for editing roles. {@inheritDoc}
	 **/
	@Override
	protected void _processEditRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {

		if (logger.isTraceEnabled()) {
			logger.trace("Entering ProcessRoles._processEditRequest()...");
		}

		FormRoles myForm = (FormRoles) request.getSession().getAttribute("Roles");

		if (myForm == null) {
			myForm = new FormRoles(request);
		}

		myForm.setMessage("");
		myForm.setTokenId(tokenId);
		// Starts at the error page. Only a recognised mode replaces it, so an unknown mode is
		// logged and then forwarded there.
		String url = URL_ERROR_PAGE;
		String mode = request.getParameter(PARM_EDIT_MODE);

		if (logger.isDebugEnabled()) {
			logger.debug("_processEditRequest(): mode: " + mode);
		}

		if (mode != null) {
			// Mode "4" prepares an empty top-level role with parent id "0" and no parent name. The
			// later SAVE_BLANK save therefore adds no inheritance link for it.
			if (mode.equals(EDIT_BLANK)) {
				if (logger.isDebugEnabled()) {
					logger.debug("mode is EDIT_BLANK");
				}

				Role newRole = new RoleImpl();
				newRole.setName("");
				myForm.setCurrentRole(newRole);
				myForm.setParentRoleId("0");
				myForm.setParentRoleName("");
				myForm.setCancelURL(URL_CONTENT_FRAME);
				myForm.setAssignedPartition(0);

				if (logger.isDebugEnabled()) {
					logger.debug("myForm: " + myForm);
				}

				url = URL_EDIT_BLANK;

			} else if (mode.equals(EDIT_SUBROLE_BLANK)) {
				if (logger.isDebugEnabled()) {
					logger.debug("mode is EDIT_SUBROLE_BLANK");
				}

				Role currentRole = myForm.getCurrentRole();

				if (logger.isDebugEnabled()) {
					logger.debug("Current role: "+ currentRole);
				}

				// Without a current role on the form, the parent fields keep whatever values they
				// already held.
				if (currentRole != null) {
					myForm.setParentRoleName(currentRole.getName());
					myForm.setParentRoleId(Long.toString(currentRole.getId()));
					myForm.setAssignedPartition(0);
				}

				String typeStr = request.getParameter(PARM_ROLE_TYPE);
				Role newRole = new RoleImpl();

				if(StringUtils.isNotEmpty(typeStr))
					newRole.setType(Integer.parseInt(typeStr));

				newRole.setName("");
				myForm.setCurrentRole(newRole);
				myForm.setCancelURL(URL_CONTENT_FRAME);

				if (logger.isDebugEnabled()) {
					logger.debug("myForm: " + myForm);
				}

				url = URL_EDIT_BLANK;

			} else if (mode.equals(EDIT_PROPERTIES)) {
				if (logger.isDebugEnabled()) {
					logger.debug("mode is EDIT_PROPERTIES");
				}

				myForm.setCancelURL(URL_CONTENT_FRAME2);
				myForm.setAssignedPartition(0);

				if (logger.isDebugEnabled()) {
					logger.debug("myForm: " + myForm);
				}

				url = URL_EDIT_PROPERTIES;

			} else if (mode.equals(EDIT_USERS)) {
				if (logger.isDebugEnabled()) {
					logger.debug("mode is EDIT_USERS");
				}

				UserManager userManager = UserManager.getInstance();
				myForm.setNotMembers(ProcessUsers.userToUsmUser(userManager.getUsersOutOfRole(myForm.getCurrentRole().getId())));
				myForm.setCancelURL(URL_CONTENT_FRAME2);

				if (logger.isDebugEnabled()) {
					logger.debug("myForm: " + myForm);
				}

				url = URL_EDIT_USERS;

			} else {
				logger.error("Current mode: "+ mode + " is not valid for processing the request. Hence forwarding the request to error 500 page.");
			}

			// The form is stored and the page forwarded only when an "edit" parameter is present.
			request.getSession().setAttribute("Roles", myForm);
			request.getRequestDispatcher(URLReWrite.encode(response, url)).forward(request, response);

		}
	}

	/**
	 * This method updates the database with the edited information. {@inheritDoc}
	 **/
	@Override
	protected void _processSaveRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {

		if (logger.isTraceEnabled()) {
			logger.trace("Entering ProcessRoles._processSaveRequest()...");
		}

		SuiteSecurityManager baseSecurityManager = (SuiteSecurityManager) BaseSecurityManager.getInstance();
		// The logged-in user's id is read once, and the trees rebuilt below are generated for this
		// user.
		long loginUserId = baseSecurityManager.getAuthenticatedUserId();

		FormRoles myForm = (FormRoles) request.getSession().getAttribute("Roles");

		if (myForm == null) {
			myForm = new FormRoles(request);
		}
		
		// The application is resolved from the name that an earlier new or load request put on the
		// form. Its id is stamped on roles created in the SAVE_BLANK branch.
		Application application = ApplicationManager.getInstance().getApplicationByName( myForm.getApplication() );
		long applicationId      = application.getAppId();

		myForm.setMessage("");
		String url = URL_ERROR_PAGE;
		// Only modes "1", "6" and "4" are handled. Any other value, including "2", "3" and "5", is
		// logged and forwarded to URL_ERROR_PAGE.
		String mode = request.getParameter(PARM_SAVE_MODE);

		if(logger.isDebugEnabled()) {
			logger.debug("mode: "+ mode );
		}

		RoleManager          roleManager           = RoleManager.getInstance();
		UserManager          userManager           = UserManager.getInstance();
		PermissionManager    permissionManager     = PermissionManager.getInstance();

		if (SAVE_PROPERTIES.equals(mode)) {
			Role role = myForm.getCurrentRole();
			// The old description is kept to detect a change. setDescription alters the session's
			// role object before validation, which is why a failure records isDescChanged.
			String oldDesc=role.getDescription();
			String description = FormatData.formatAlphanumeric(request.getParameter("role_desc"));
			role.setDescription(description);
			// check if the role detail is valid
			try {
			  // check the role description
			  String action="UpdateRole";
			  // Any exception from this length-256 check or from editRole lands in the catch
			  // below. Its message is shown on rolemanager4.
			  ControlData.alphaNumericControl(role.getDescription(), 256,"role_desc",null,action);
			  //if description is null, or if description is not changed do update nothing
			  //else if description changed update
			  if (description != null && !description.equalsIgnoreCase(oldDesc)) {
				  roleManager.editRole(role);
			  }
			  isDescChanged=false;
			} catch (Exception ae) {
			  // Only a real change is flagged. A cancel after this failure then re-reads the role
			  // through RoleManager, which drops the rejected text.
			  if (description != null && !description.equalsIgnoreCase(oldDesc)){
				  isDescChanged=true;
			  }
			  myForm.setMessage(ae.getMessage());
			  request.getSession().setAttribute("Roles", myForm);
			  request.getRequestDispatcher(URLReWrite.encode(response,URL_CONTENT_FRAME4)).forward(request, response);
			  return;
			}
			// generate the new tree
			myForm.setCurrentRole(role);
			myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "RoleSaveSuccessful", "resourcebundles/formMessages").toString());
			// redirect
			url = URL_CONTENT_FRAME2;
			// The tree is re-rendered with the expansion map as adjusted by this request's tree
			// parameters.
			adjustExpansionMap(request, myForm);
			RolesXMLTree r = new RolesXMLTree(loginUserId);
			String xmlString = r.getXMLString();

			if (logger.isDebugEnabled()) {
				logger.debug("Roles XML Tree: "+ xmlString);
			}

			RolesHTMLTree htmlTree = new RolesHTMLTree();
			myForm.setHtmlTree(htmlTree.generateHTML(xmlString, myForm.getExpanded()));
		} else if (SAVE_USERS.equals(mode)) {
			String usersSelected = request.getParameter(PARM_USERS_LIST);

			// An empty selection becomes the two-quote marker "''". The validation loop skips the
			// marker, and because the string is non-empty the replace step below still runs,
			// clearing the role and passing the marker as the only name.
			if (StringUtils.isEmpty(usersSelected)) {
				usersSelected = "''";
			}

			//To valiate that all the users assigned to the role do belong to same partition of the role
			logger.debug("Validating that all the users assigned are belong to the same partition selected role partition...");
			// Names arrive comma-separated: "ann,bob" gives ["ann","bob"], and each name is looked
			// up exactly as given.
			String[] userList = usersSelected.split(",");
			Boolean valid = Boolean.TRUE;
			String invalidName = "";
			for( String userName : userList ) {
				
				if("''".equalsIgnoreCase(userName))
					continue;
					
				User userByName = userManager.getUserByName(userName);
				// Holds the last checked name so that the log entry shows which name stopped the
				// loop.
				invalidName = userName;
				if(userByName == null) {
					valid = Boolean.FALSE;
					break;
				}
				long userId = userByName.getId();
				Boolean isPlatformAdmin = baseSecurityManager.hasGlobalPermission(userId, Permission.PERMISSION_PLATFORM_ADMINISTRATOR_ID);
				// A user holding the platform administrator global permission may join a role in any
				// partition; every other user must share the current role's partition. One failing
				// name rejects the whole save.
				if(!isPlatformAdmin && myForm.getCurrentRole().getPartitionId().longValue() != userByName.getPartitionId().longValue() ) {
						valid = Boolean.FALSE;
						break;
				}
			}
			// A single unknown or foreign-partition name sends the whole request to
			// URL_NO_PERMISSIONS and leaves membership unchanged.
			if (valid == false) {
				logger.error("User : " + invalidName + " either does not exist or does not belong to the role partition: " + myForm.getCurrentRole().getPartitionId() + ". Hence forwarding the request to the access denied page...");
				request.getRequestDispatcher(URLReWrite.encode(response, URL_NO_PERMISSIONS)).forward(request, response);
				return;
			}
			long roleId = myForm.getCurrentRole().getId();
			// The current members are read before any change, so the page can show them again if
			// the save is refused.
			USMUser[] users = ProcessUsers.userToUsmUser(userManager.getUsersForRole(roleId));
			// The system-defined membership guard applies only to roles in the default partition.
			// isSystemDefinedUserRemoved sets out which login each built-in role must keep.
			if ((myForm.getCurrentRole().getPartitionId().longValue() == RoleManager.getInstance().getDefaultPartitionId())
					&& (isSystemDefinedUserRemoved(userList, users, myForm.getCurrentRole()))) {
				myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "CannotChangeSystemDefinedRoleMembership", "resourcebundles/formMessages").toString());
				request.getSession().setAttribute("Roles", myForm);
				request.getRequestDispatcher(URLReWrite.encode(response, URL_CONTENT_FRAME5)).forward(request, response);
				return;
			}

			//the selected role id is considered the role object, which MIGHT be a folder instead of a policy. Stated another way,
			//it might not be a platform_admin, etc.

			if (usersSelected.length() > 0) {
				// Membership is replaced, not merged: every user is first removed from the role
				// and then the submitted names are added, so a name left out of the list loses the
				// role. Members are then re-read so the page shows what was stored.
				roleManager.deleteRoleFromAllUsers(roleId);
				roleManager.addUsersToRole(userList, roleId);
				users = ProcessUsers.userToUsmUser(userManager.getUsersForRole(roleId));
			}

			url = URL_VIEW_ROLE;
			myForm.setMembers(users);
			List<Role> groups = RoleManager.getInstance().getGroupsForRole(roleId);
			Role[] groupsArray = groups.toArray(new Role[groups.size()]);
			myForm.setGroups(groupsArray);

			myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "RoleSaveSuccessful", "resourcebundles/formMessages").toString());

			// redirect
			url = URL_CONTENT_FRAME2;
			// Cancel from this view returns to the role detail frame.
			myForm.setCancelURL(url);
		} else if (SAVE_BLANK.equals(mode)) {
			// Fills in the role prepared by edit mode "4" or "5". When the form holds no role, a
			// new RoleImpl is used instead.
			Role role = (RoleImpl) myForm.getCurrentRole();
			if (role == null) {
				// fall back to a new role if the form holds none
				role = new RoleImpl();
			}
			
			// Both the description and the name pass through FormatData.formatAlphanumeric before
			// any check.
			String description = FormatData.formatAlphanumeric(request.getParameter("role_desc"));
			role.setDescription(description);
			String name = FormatData.formatAlphanumeric(request.getParameter("role_name"));
			role.setName(FormatData.formatAlphanumeric(name));
			
			// reject names that are not XML safe
			if (!NameValidator.isGroupRolePolicyStringXMLSafe(role.getName())){
				if ((role.getType() == Role.ROLETYPE_POLICY_GLOBAL) || (role.getType() == Role.ROLETYPE_POLICY)) {
					myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "PolicyInvalidChar", "resourcebundles/formMessages").toString());
				} else {
					myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "RoleInvalidChar", "resourcebundles/formMessages").toString());
				}
			}
			role.setDisplayName( role.getName() );
			role.setCreateBy( Long.parseLong(FormLogin.getLoggedInUser(request).getUserId()) );
			// Roles created here are never system defined (0), unlike the Campaign owner roles
			// below, which are marked 1.
			role.setSystemDefined( Integer.parseInt("0") );
			role.setApplication( (int)applicationId );
			
			// The partition is taken from the parent role, so a sub-role of a role in partition 4
			// lands in partition 4.
			long parentRoleId = Long.parseLong(myForm.getParentRoleId());
			Role parent = roleManager.getRole(parentRoleId);
			long partitionId = parent.getPartitionId();
			
			role.setPartitionId( partitionId );
			
			// validate the name and check for a duplicate under the parent
			if ( !NameValidator.isGroupRolePolicyStringXMLSafe(role.getName())){
				if ((role.getType() == Role.ROLETYPE_POLICY_GLOBAL) || (role.getType() == Role.ROLETYPE_POLICY)) {
					myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "PolicyInvalidChar", "resourcebundles/formMessages").toString());
				} else {
					myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "RoleInvalidChar", "resourcebundles/formMessages").toString());
				}
			} else if (roleManager.isRoleDuplicate(parentRoleId, role.getName())) {
				myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "RoleDuplicate", "resourcebundles/formMessages").toString());
			}
			// The message was cleared at the start of the save, so any non-blank message now means
			// a check above failed. Nothing is saved, and the new-role page rolemanager3 is shown
			// again.
			if(StringUtils.isNotBlank(myForm.getMessage())){
				request.getSession().setAttribute("Roles", myForm);
				request.getRequestDispatcher(URLReWrite.encode(response,URL_CONTENT_FRAME3)).forward(request, response);
				return;
			}

			RolesXMLTree rxt = new RolesXMLTree(loginUserId);
			try	{
				// check the role name
				String action="AddRole";
				// Names are limited to 64 characters and descriptions to 256. Any exception from
				// here to the end of the block puts its message on rolemanager3 and stops the
				// save.
				ControlData.alphaNumericControl(role.getName(), 64,"role_name",null,action);
				ControlData.alphaNumericControl(role.getDescription(), 256,"role_desc",null,action);

				// A Campaign policy is refused when DashboardTemplateParser reports that Campaign
				// is not installed. The thrown message carries the localized reason.
				if (role.getType() == Role.ROLETYPE_POLICY && role.getApplication().intValue() == SuiteSecurityManager.CAMPAIGN_APP_ID && !DashboardTemplateParser.isProductInstalled(ApplicationEnum.Campaign.getAppId() + "") ) {
						throw new Exception(I18nUtility.createMsg(KEY_PREFIX + "CannotCreateCampSec", "resourcebundles/formMessages").toString());
				}

				// The role is added first, so that its id is available for the inheritance link
				// and the node-path update. These run only when the parent id is above zero.
				roleManager.addRoleAndAssignDefaultPermissions(role);

				if ( parentRoleId > 0) {
					roleManager.addRoleInheritance(parentRoleId, role.getId());
					roleManager.updateNodePathForMeAndAllDescendants(role.getId());
				}

				//START special-case addition of additional roles for Campaign
				if (role.getType() == Role.ROLETYPE_POLICY && role.getApplication().intValue() == SuiteSecurityManager.CAMPAIGN_APP_ID)
				{
					//add folder - owner role
					Role policyFolderOwnerRole = roleManager.makeRole(Role.ROLETYPE_FOLDEROWNER,SuiteSecurityManager.CAMPAIGN_APP_ID,partitionId,0,"Folder Owner","Folder Owner",0);
					policyFolderOwnerRole.setDisplayName("Folder Owner");
					policyFolderOwnerRole.setDescription("Folder Owners");
					policyFolderOwnerRole.setSystemDefined(1);
					roleManager.addRole(policyFolderOwnerRole);
					roleManager.addRoleInheritance(role.getId(),policyFolderOwnerRole.getId());
					roleManager.updateNodePathForMeAndAllDescendants(policyFolderOwnerRole.getId());

					//add object - owner role
					Role policyObjectOwnerRole = roleManager.makeRole(Role.ROLETYPE_OBJECTOWNER,SuiteSecurityManager.CAMPAIGN_APP_ID,partitionId,0,"Owner","Owner",0);
					policyObjectOwnerRole.setDisplayName("Owner");
					policyObjectOwnerRole.setDescription("Object Owners");
					policyObjectOwnerRole.setSystemDefined(1);
					roleManager.addRole(policyObjectOwnerRole);
					roleManager.addRoleInheritance(role.getId(),policyObjectOwnerRole.getId());
					roleManager.updateNodePathForMeAndAllDescendants(policyObjectOwnerRole.getId());

					//add permission base to NEW folder-owner role
					SecuritySeedDataPopulator.assignCampaignMemberRolePermissions(permissionManager, policyFolderOwnerRole.getId());
					//add permission base to NEW object-owner role
					SecuritySeedDataPopulator.assignCampaignMemberRolePermissions(permissionManager, policyObjectOwnerRole.getId());
				}
				//END special-case addition of additional roles for Campaign

				myForm.setCurrentRole(role);

				// generate the new tree
				rxt.generateTree();
			} catch (Exception ae) {
				myForm.setMessage(ae.getMessage());
				request.getSession().setAttribute("Roles", myForm);
				request.getRequestDispatcher(URLReWrite.encode(response, URL_CONTENT_FRAME3)).forward(request, response);
				return;
			}

			myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "RoleSaveSuccessful", "resourcebundles/formMessages").toString());

			adjustExpansionMap(request, myForm);
			// Adds the new role's name to the expansion map, alongside the entries adjusted from
			// the request.
			HashMap currentExpanded = myForm.getExpanded();
			currentExpanded.put(role.getName(), "");
			myForm.setExpanded(currentExpanded);

			String xmlString = rxt.getXMLString();

			if (logger.isDebugEnabled()) {
				logger.debug("Roles XML Tree: "+ xmlString);
			}

			RolesHTMLTree htmlTree = new RolesHTMLTree();
			myForm.setHtmlTree(htmlTree.generateHTML(xmlString, myForm.getExpanded()));
			url = URL_CONTENT_FRAME;
			myForm.setCancelURL(url);
		} else {
			logger.error("Current mode: "+ mode + " is not valid for processing the request. Hence forwarding the request to error 500 page.");
		}

		request.getSession().setAttribute("Roles", myForm);
		request.getRequestDispatcher(URLReWrite.encode(response, url)).forward(request, response);
	}

	/**
	 * This function removes the current role when it is a policy. {@inheritDoc}
	 **/
	@Override
	protected void _processDeleteRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {

		if (logger.isTraceEnabled()) {
			logger.trace("Entering ProcessRoles._processDeleteRequest(request, response)...");
		}

		FormRoles myForm = (FormRoles) request.getSession().getAttribute("Roles");
		

		if (myForm == null) {
			myForm = new FormRoles(request);
		}

		myForm.setMessage("");

		// Without a current role nothing is deleted, and the page is still forwarded to
		// rolemanager.jsp.
		if (myForm.getCurrentRole() != null) {
			long roleId = myForm.getCurrentRole().getId();
			RoleManager roleManager = RoleManager.getInstance();
			SuiteSecurityManager baseSecurityManager = (SuiteSecurityManager) BaseSecurityManager.getInstance();

			// Only roles of ROLETYPE_POLICY are passed to deletePolicy. For a current role of any
			// type the success message is set and the tree is rebuilt.
			if (myForm.getCurrentRole().getType() == Role.ROLETYPE_POLICY) {
				roleManager.deletePolicy(roleId);
			}

			myForm.setMessage(I18nUtility.createMsg(KEY_PREFIX + "RoleDeleteSuccessful", "resourcebundles/formMessages").toString());
			RolesXMLTree rxt = new RolesXMLTree(baseSecurityManager.getAuthenticatedUserId());
			rxt.generateTree();

			String xmlString = rxt.getXMLString();

			if (logger.isDebugEnabled()) {
				logger.debug("Roles XML Tree: "+ xmlString);
			}

			RolesHTMLTree htmlTree = new RolesHTMLTree();
			myForm.setHtmlTree(htmlTree.generateHTML(xmlString, myForm.getExpanded()));
		}

		request.getSession().setAttribute("Roles", myForm);
		request.getRequestDispatcher(URLReWrite.encode(response, URL_CONTENT_FRAME)).forward(request, response);
	}

	/**
	 * This function cancels the current edit. {@inheritDoc}
	 **/
	@Override
	protected void _processCancelRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {

		if (logger.isTraceEnabled()) {
			logger.trace("Entering ProcessRoles.isSystemDefinedUserRemoved(request, response)...");
		}

		FormRoles myForm = (FormRoles) request.getSession().getAttribute("Roles");
		

		if (myForm == null) {
			myForm = new FormRoles(request);
		}

		myForm.setTokenId(tokenId);
		//Condition satisfies only when a changed role description is cancelled
		if(isDescChanged != null && isDescChanged == true ){
			logger.trace("Description is changed and user has cancelled the request..so reloading the form.");
			Role role = RoleManager.getInstance().getRole(myForm.getCurrentRole().getId());
			if(role!=null){
				myForm.setCurrentRole(role);
				isDescChanged=false;
			}
		}
		myForm.setMessage("");
		String url = URL_CONTENT_FRAME;

		// Returns to the cancel URL recorded by the last edit or save, or to rolemanager.jsp when
		// none was recorded.
		if (myForm.getCancelURL() != null && myForm.getCancelURL().length() > 0) {
			url = myForm.getCancelURL();
		}

		request.getSession().setAttribute("Roles", myForm);
		request.getRequestDispatcher(URLReWrite.encode(response, url)).forward(request, response);
	}

	/**
	 * This function perform the tree processing. {@inheritDoc}
	 **/
	@Override
	protected void _processTreeRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {

		if (logger.isTraceEnabled()) {
			logger.trace("Entering ProcessRoles._processTreeRequest(request, response)...");
		}

		FormRoles myForm = (FormRoles) request.getSession().getAttribute("Roles");

		if (myForm == null) {
			myForm = new FormRoles(request);
		}

		myForm.setMessage("");
		// Applies the "ta"/"sr" action to the expansion map before rendering, then forwards only
		// the tree page.
		adjustExpansionMap(request, myForm);
		RoleManager.getInstance();
		SuiteSecurityManager baseSecurityManager = (SuiteSecurityManager) BaseSecurityManager.getInstance();
		RolesXMLTree r = new RolesXMLTree(baseSecurityManager.getAuthenticatedUserId());
		String xmlString = r.getXMLString();

		if (logger.isDebugEnabled()) {
			logger.debug("Roles XML Tree: "+ xmlString);
		}

		RolesHTMLTree htmlTree = new RolesHTMLTree();
		myForm.setHtmlTree(htmlTree.generateHTML(xmlString, myForm.getExpanded()));
		request.getSession().setAttribute("Roles", myForm);
		request.getRequestDispatcher(URLReWrite.encode(response, URL_TREE_ONLY)).forward(request, response);
	}

	/**
	 * Used by the page processing methods, this method provides a mapping of roles and groups that are in the expanded tree.
	 */
	protected void adjustExpansionMap(HttpServletRequest request, FormRoles myForm) {



		if(logger.isTraceEnabled()){
			logger.trace("Entering ProcessRoles.adjustExpansionMap(request, "+ myForm + ")...");
		}

		String treeAction = request.getParameter(PARM_TREE_ACTION);
		String selectedRole = request.getParameter(PARM_SELECTED_ROLE);
		String application = request.getParameter(APPLICATION);
		String partition   = request.getParameter("partition_id");
		
		boolean isApplication;
		 
		// Any failure of this lookup, such as a missing or non-numeric "sr" that makes
		// Long.parseLong throw, counts as not an application.
		try {
			isApplication = ApplicationManager.getInstance().getApplication( Long.parseLong(selectedRole) ) != null;			
		} catch ( Exception e ) {
			isApplication = false;
		}

		HashMap tree = myForm.getExpanded();

		// A null map is replaced by a new one, so the form always holds a map after this call.
		if (tree == null) {
			tree = new HashMap();
		}

		// Keys join the four values as strings. With sr "5", application "2", partition_id "1" and
		// no application with id 5, the key is "521false"; absent parameters appear as "null".
		// Collapse removes that key, and expand stores it with an empty value.
		if (TREE_ACTION_COLLAPSE.equals((treeAction))) {
			tree.remove(selectedRole + application + partition + isApplication);
		} else if (TREE_ACTION_EXPAND.equals(treeAction)) {
			tree.put(selectedRole + application + partition + isApplication, "");
		}

		myForm.setExpanded(tree);
	}

	private boolean isSystemDefinedUserRemoved(String[] newUserNameArray, USMUser[] oldUserArray, Role role) {

		if (logger.isTraceEnabled()) {
			logger.trace("Entering ProcessRoles.isSystemDefinedUserRemoved("+ newUserNameArray +", "+ oldUserArray +", "+ role +")...");
		}

		// Each of three built-in roles must keep one built-in login: platform_admin needs
		// "platform_admin", manager_admin needs "asm_admin" and manager_user needs "demo". Saving
		// ["bob"] for manager_user returns true, so the save is refused. Any other role name
		// returns false.
		boolean result = false;

		if (role.getName().equals("platform_admin")) {
			return !contains("platform_admin", newUserNameArray);
		} else if (role.getName().equals("manager_admin")) {
			return !contains("asm_admin", newUserNameArray);
		} else if (role.getName().equals("manager_user")) {
			return !contains("demo", newUserNameArray);
		}

		return result;
	}

	private boolean contains(String loginName, String[] userNameArray) {
		// Scans the array in order using case-sensitive equals. An empty array gives false.
		boolean exists = false;
		for (int i = 0; i < userNameArray.length; i++) {
			String userName = userNameArray[i];
			if (userName.equals(loginName)) {
				exists = true;
				break;
			}
		}
		return exists;
	}

	protected boolean isStringXMLSafe(String name) throws Exception {

		if(logger.isTraceEnabled()){
			logger.trace("Entering ProcessRoles.isSystemDefinedUserRemoved("+ name +")...");
		}

		// True only when the entire name matches namePattern. A null name makes Pattern.matcher
		// throw NullPointerException.
		return namePattern.matcher(name).matches();
	}

	@Override
	protected boolean validateUserRolesAndPermissions(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The instance hook delegates to a public static check, which can also be called without
		// an instance.
		return validateRolePermission(request, response);
	}

	public static boolean validateRolePermission(HttpServletRequest request, HttpServletResponse response) throws SuiteSecurityException, DbAccessException,
			ServletException, IOException {
		if (logger.isTraceEnabled()) {
			logger.trace("Entering ProcessRoles.validateUserRolesAndPermissions(request,response)...");
		}
		SuiteSecurityManager baseSecurityManager = (SuiteSecurityManager) BaseSecurityManager.getInstance();
		AffiniumUser user = baseSecurityManager.getAuthenticatedAffiniumUser();
		Boolean authorized = Boolean.TRUE;
		
		// Authorization needs both the manager application permission and the security admin view
		// global permission. When the first is missing, the second is not looked up.
		if (!baseSecurityManager.hasPermissionForApp(user, SuiteSecurityManager.MANAGER_APP_NAME)) {
			authorized = Boolean.FALSE;

		} else {
			long adminUserPerm = DataSourcePopulator.SECURITY_ADMIN_VIEW_PERMISSION_ID;
			authorized = baseSecurityManager.hasGlobalPermission(user, adminUserPerm);
		}
		
		String roleId = request.getParameter("role_id");
		Boolean samePartition = Boolean.TRUE;
		// For users who are not platform administrators, a given role_id must name an existing
		// role in their own partition. A user in partition 3 requesting role 7 of partition 4 is
		// refused. A non-numeric id makes Long.valueOf throw NumberFormatException.
		if (StringUtils.isNotEmpty(roleId) && !user.isPlatformAdmin()) {
			logger.debug("Validating that requesting role belong to the current logged in user partition id...");
			Role groupPartition = RoleManager.getInstance().getRole(Long.valueOf(roleId));
			if(groupPartition == null || (groupPartition.getPartitionId().longValue() != user.getUserPartitionId())) {
				logger.error("Requested group id: " + roleId + " is either NULL or does not belong to the user partition id: " + user.getUserPartitionId());
				samePartition = Boolean.FALSE;
			}
		}
		
		
		// Returning true lets processing continue. When false is returned, the request has already
		// been forwarded to URL_NO_PERMISSIONS.
		if (authorized && samePartition) {
			logger.debug("Current user is authorized... Hence forwarding it to next request in the chain...");
			return true;
		} else {
			logger.error("Current user: " + user.getUserName() + " is not authorized to view this page due to invalid authorization or invalid role request. Forwarding the request to access denied page...");
			RequestDispatcher requestDispatcher = request.getRequestDispatcher(URLReWrite.encode(response, URL_NO_PERMISSIONS));
			requestDispatcher.forward(request, response);
			return false;
		}
	}

}
