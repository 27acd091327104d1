/*
 * Collects the key strings for text on the security pages, one public constant per title, header,
 * button, label, tooltip or error, grouped by page section. Each value is a dotted key starting
 * with afc.securitygui. rather than display text, so code reading a key sees only the string, and
 * renaming a constant changes nothing at runtime. Because each field is a static final String set
 * from a literal, Java inlines its value into the classes that use it, so changing a value means
 * recompiling those classes.
 */
package com.galrotor.manager.web.afc.webcomponents.security;

/**
 * The GUI Keys used within the security pages.
 */
public class SecurityGUIKeys {
	public static final String xx = "";
	
	//Security Policy Settings
	public static final String TITLE_SECURITY_POLICY_SETTINGS = "afc.securitygui.title.securityPolicySettings";
	/**
	 * After the prefix, a segment names the element kind, one of title, table.header, table.title,
	 * toolbar.cell, button, label, tooltip or error, followed by the element's own name in lower
	 * or camel case, as in afc.securitygui.button.savechanges.
	 */
	public static final String TABLE_HEADER_ADMINISTRATION = "afc.securitygui.table.header.administration";
	public static final String TOOLBAR_CELL_EDITSETTINGS = "afc.securitygui.toolbar.cell.editsettings";
	public static final String TITLE_INSTANCE_PROPS = "afc.securitygui.title.instanceProps";
	public static final String BUTTON_SAVE_CHANGES = "afc.securitygui.button.savechanges";
	public static final String BUTTON_CANCEL = "afc.securitygui.button.cancel";
	public static final String BUTTON_REMOVE = "afc.securitygui.button.remove";
	public static final String BUTTON_ADD_ROLE = "afc.securitygui.button.addRole";
	public static final String BUTTON_SAVE_AND_EDIT_PERM = "afc.securitygui.button.saveAndEditPermissions";
	public static final String BUTTON_REVERT_TO_SAVED = "afc.securitygui.button.revertToSaved";
	/**
	 * Policy and role labels share the label segment with the permission-state labels further
	 * down, so within that kind each key is told apart only by its last segment.
	 */
	public static final String LABEL_POLICY_PROPERTIES_ROLES = "afc.securitygui.label.policyPropertiesRoles";
	public static final String LABEL_SECURITY_POLICY_PROPERTIES = "afc.securitygui.label.securityPolicyProperties";
	public static final String LABEL_POLICY_NAME = "afc.securitygui.label.policyName";
	public static final String LABEL_NEWPOLICY = "afc.securitygui.label.newpolicy";
	public static final String LABEL_DESCRIPTION = "afc.securitygui.label.description";
	public static final String LABEL_ROLES = "afc.securitygui.label.roles";
	public static final String LABEL_ROLENAME = "afc.securitygui.label.roleName";
	public static final String LABEL_NEWROLENAME = "afc.securitygui.label.newRoleName";
	public static final String LABEL_SYSTEM_DEFINED = "afc.securitygui.label.systemDefined";
	public static final String LABEL_SETTINGS = "afc.securitygui.label.settings";
	public static final String TITLE_ADMIN_ROLE_PROPS = "afc.securitygui.title.adminRoleProps";
	
	//Client Roles
	public static final String ERROR_DUPLICATE_ROLE_NAME = "afc.securitygui.error.duplicateRoleName";
	public static final String ERROR_ROLE_NAME_REQUIRED = "afc.securitygui.error.roleNameRequired";
	public static final String TITLE_USER_PERMISSIONS = "afc.securitygui.title.userPermissions";
	
	//Role Instance Permissions
	public static final String TITLE_ROLE_INSTANCE_PERMS = "afc.securitygui.label.roleInstancePerms";
	public static final String TABLE_HEADER_ROLEFEATUREACCESS = "afc.securitygui.table.header.roleFeatureAccess";
	public static final String LABEL_CLICKTO_TOGGLE = "afc.securitygui.label.clickToToggle";
	public static final String LABEL_DENIED = "afc.securitygui.label.denied";
	public static final String LABEL_GRANTED = "afc.securitygui.label.granted";
	public static final String LABEL_NOT_GRANTED = "afc.securitygui.label.notGranted";
	public static final String LABEL_MULTIPLE_VALUES = "afc.securitygui.label.multipleValues";

	/**
	 * These four tooltips pair one to one with the four state labels above: denied, granted, not
	 * granted and multiple values.
	 */
	public static final String TOOLTIP_DENIED = "afc.securitygui.tooltip.denied";
	public static final String TOOLTIP_GRANTED = "afc.securitygui.tooltip.granted";
	public static final String TOOLTIP_NOT_GRANTED = "afc.securitygui.tooltip.notGranted";
	public static final String TOOLTIP_MULTIPLE_VALUES = "afc.securitygui.tooltip.multipleValues";
	
	//Policy Management (Parition Role Assignments)
	public static final String TITLE_POL_PERM_SUBMIT = "afc.securitygui.title.policyPermissionsSubmit";
	/**
	 * This is the only key under the table.title segment; the other table keys use table.header.
	 */
	public static final String TABLE_TITLE_SEC_POL_SETTINGS = "afc.securitygui.table.title.securityPolicySettings";
	public static final String TABLE_HEADER_SYSADMIN_SETTINGS = "afc.securitygui.table.header.sysAdminSettings";
	public static final String TABLE_HEADER_SEC_POL_ROLES = "afc.securitygui.table.header.secPolRoles";
	public static final String LABEL_ADMIN_ROLES = "afc.securitygui.label.adminRoles";
	public static final String LABEL_PART_ROLE_DESC = "afc.securitygui.label.partRoleDesc";
	public static final String BUTTON_ADD_POLICY = "afc.securitygui.button.addPolicy";
	/**
	 * One key serves both directions of the expand and contract control.
	 */
	public static final String TOOLTIP_EXPAND_CONTRACT = "afc.securitygui.tooltip.expandContract";
			
	//Permissions Users/Groups
	public static final String TABLE_HEADER_USERROLEASSIGNMENTS = "afc.securitygui.table.header.userRoleAssignments";
	public static final String TABLE_HEADER_GROUPROLEASSIGNMENTS = "afc.securitygui.table.header.groupRoleAssignments";
	/**
	 * These are a pair of labels for available and selected roles, listed together with the up and
	 * down button keys that follow.
	 */
	public static final String LABEL_AVAILABLE_ROLES = "afc.securitygui.label.availableRoles";
	public static final String LABEL_SELECTED_ROLES = "afc.securitygui.label.selectedRoles";
	public static final String BUTTON_UP = "afc.securitygui.button.up";
	public static final String BUTTON_DOWN = "afc.securitygui.button.down";
	public static final String LABEL_USER = "afc.securitygui.label.user";
	public static final String LABEL_GROUP = "afc.securitygui.label.group";
	public static final String LABEL_USER_PERMS = "afc.securitygui.label.userPermissions";
	
	//Permissions
	public static final String TABLE_HEADER_USERS_GROUPS = "afc.securitygui.table.header.userAndGroups";
	public static final String TABLE_HEADER_ASSIGNED_ROLES = "afc.securitygui.table.header.assignedRoles";
	public static final String TOOLTIP_FOLDER = "afc.securitygui.tooltip.folder";
	public static final String LABEL_ALL_USERS = "afc.securitygui.label.allUsers";
	public static final String LABEL_GROUPS = "afc.securitygui.label.groups";
}
