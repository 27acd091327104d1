package com.galrotor.manager.web.auth.server;

import java.util.HashMap;

/**
 * Base type for one server-side handler. Each subclass is bound to a single action name and turns
 * a parsed request into an XML reply string. The many constants below are the shared vocabulary
 * for action names, XML element names, status codes and parameter keys. Clients and handlers must
 * agree on them exactly, so changing any string or number here changes the wire protocol.
 */
public abstract class RequestInterface { 

	/**
	 * Ready-made reply for a handler that only needs to report success. It is the same text that
	 * ResponseUtils.getSuccessMessage builds for the category XML_ROOT ("root"): status code
	 * CODE_SUCCESS (0) and an empty status message. Keep the two in step if the reply layout ever
	 * changes.
	 */
	protected static final String STANDARD_SUCCESS_REPLY = "<root><statusCode>0</statusCode><statusMessage></statusMessage></root>";

	/**
	 * Final and set only in the constructor, so a handler's action name cannot change after it is
	 * built. Code that looks handlers up by this name can rely on it staying fixed.
	 */
	private final String action;
    
    /**
     * Subclasses pass their action constant here, for example ACTION_AUTHENTICATE. The value is
     * stored as given, with no check for null or empty, so a subclass that passes null will report
     * null from getAction.
     */
    protected RequestInterface(String action) { 
    	this.action = action; 
    }
    
    /**
     * Returns the name given at construction. Comparing it with a request's REQUEST_ACTION value
     * is case-sensitive under String equality, so "authenticate" and "Authenticate" are different
     * actions.
     */
    public String getAction() { 
    	return this.action; 
    }
    
    /**
     * Handles one request whose parameters have already been put into a map keyed by names such as
     * REQUEST_ACTION, ELEMENT_CALLER_USER_ID or the REQLISTUPDATEUSERS_PARM_* keys. Values are
     * typed as Object, so each handler casts what it reads and must cope with a missing key, which
     * a HashMap returns as null. The result is the complete XML reply text. Any exception goes to
     * the caller, which decides how it becomes an error reply.
     */
    public abstract String process(HashMap<String, Object> request) throws Exception;
    

    // ACTIONS
    
    public static final String REQUEST_ACTION = "action";

    /** the authentication action. */
    public static final String ACTION_AUTHENTICATE = "authenticate";
    
    /** looks up an app by token. */
    public static final String ACTION_GET_APP_BY_TOKEN = "getAppByToken";
    
    /** flag asking for a compressed response. */
    public static final String SEND_COMPRESSED_RESPONSE = "sendCompressedResponse";
    /** Version of the compressed response format. */
    public final static String COMPRESSED_RESPONSE_VERSION_1 = "1";
    /** Lists users in and not in a cross of group and app_function. */
    public static final String ACTION_LIST_USERS_OF_GROUP = "ListUsersOfGroup";
    
    /**
     * Counterpart of ACTION_LIST_USERS_OF_GROUP. It returns the users outside the given group and
     * app-function cross rather than those inside it.
     */
    public static final String ACTION_LIST_USERS_NOT_OF_GROUP = "ListUsersNotOfGroup";
    
    /**
     * Same pairing as the two list-users actions above, with the result narrowed to users whose
     * status is active or disabled.
     */
    public static final String ACTION_LIST_ACTIVE_DISABLED_USERS_OF_GROUP = "ListActiveDisabledUsersOfGroup";
    
    /**
     * Complement of ACTION_LIST_ACTIVE_DISABLED_USERS_OF_GROUP. It covers users outside the group,
     * limited to the same statuses.
     */
    public static final String ACTION_LIST_ACTIVE_DISABLED_USERS_NOT_OF_GROUP = "ListActiveDisabledUsersNotOfGroup";
    
    /**
     * One action that returns both users and groups. The value is matched literally, so its case
     * must stay as written.
     */
    public static final String ACTION_LIST_USERS_AND_GROUPS = "ListUsersAndGroups";
    /** lists users who have been updated since when. */
    public static final String ACTION_LIST_UPDATED_USERS = "ListUpdatedUsers";
    /** list all top-level apps for this user */
    public static final String ACTION_LIST_APPS = "ListAppNamesForUser";
    /** list all top-level apps only */
    public static final String ACTION_LIST_ALL_APPS = "ListAllApps";
    /** Lists all application functions for a given user, by id. */
    public static final String ACTION_LIST_APP_FUNCS_BY_ID = "ListAppFunctionsForUserById";
    /** Lists all application functions for a given user. */
    public static final String ACTION_LIST_APP_FUNCS = "ListAppFunctionsForUser";
    /** Lists all the Function Categories. */
    public static final String ACTION_LIST_ALL_FUNC_CATS = "ListAllFuncCats";
    /** Lists ALL the Functions. */
    public static final String ACTION_LIST_ALL_FUNCTIONS = "ListAllFunctions";
    /** List all policy access levels that a user is permitted to grant. */
    public static final String ACTION_LIST_ALL_POLICY_PERMISSIONS = "ListAllPolicyPermissions";
    /** List all partition access levels that a user is permitted to grant. */
    public static final String ACTION_LIST_ALL_PARTITION_PERMISSIONS = "ListAllPartitionPermissions";
    /** lists all the object types and their grant-able permissions for a given app. */
    public static final String ACTION_LIST_OBJECT_TYPES = "ListObjectTypes";
    /** lists all sub-functions in a category for a given app. */
    public static final String ACTION_LIST_FUNC_FOR_APP = "ListFunctionsForApp";
    /** Lists all the granted groups for this function. */
    public static final String ACTION_LIST_GROUPS_FOR_FUNC = "ListGroupsForFunc";
    /** Lists all the groups NOT granted this function. */
    public static final String ACTION_LIST_GROUPS_NOT_FOR_FUNC = "ListGroupsNotForFunc";
    /** Grants a user access to an object. */
    public static final String ACTION_GRANT_USER_TO_OBJECT = "GrantUserToObject";
    /** Grants a group access to an object. */
    public static final String ACTION_GRANT_GROUP_TO_OBJECT = "GrantGroupToObject";
    /** Grants a single group to a sub-function. */
    public static final String ACTION_GRANT_SINGLE_GROUP_TO_FUNCTION = "GrantSingleGroupToFunction";
    /** Grants multiple groups to a Function, including standard Functions. */
    public static final String ACTION_GRANT_GROUPS_TO_FUNCTION = "GrantGroupsToFunction";
    /** Revokes a user access to an object. */
    public static final String ACTION_REVOKE_USER_FROM_OBJECT = "RevokeUserFromObject";
    /** Revoke a group access to an object. */
    public static final String ACTION_REVOKE_GROUP_FROM_OBJECT = "RevokeGroupFromObject";
    /** adds an object. */
    public static final String ACTION_ADD_OBJECT = "AddObject";
    /** update an object. */
    public static final String ACTION_UPDATE_OBJECT = "UpdateObject";
    /** removes an object. */
    public static final String ACTION_REMOVE_OBJECT = "RemoveObject";
    /** Adds a new user. */
    public static final String ACTION_ADD_USER = "AddUser";
    
    /** GetUserID */
    public static final String ACTION_GET_USER_ID = "GetUserID";
    
    /** GetUserObject */
    public static final String ACTION_GET_USER_OBJECT = "GetUserObject";
    /** Lists all users. */
    public static final String ACTION_LIST_ALL_USERS = "ListAllUsers";
    /** Lists users contained in the request. */
    public static final String ACTION_LIST_USERS = "ListUsers";
    /** Lists user contained in the request. */
    public static final String ACTION_LIST_THIS_USER = "ListOneUser";
    /** Same as ListAllUsers, but orders according to a specified field. */
    public static final String ACTION_LIST_ALL_USERS_ORDERBY = "ListAllUsersOrderBy";
    /** Same as ListAllUsersOrderBy, ordering by the upper-cased field. */
    public static final String ACTION_LIST_ALL_USERS_ORDERBY_UPPER = "ListAllUsersOrderByUpper";
    /** Same as ListAllUsers, but only returns users with an "active" status. */
    public static final String ACTION_LIST_USER_ACTIVE = "ListUsersActive";
    /** Same as ListAllUsers, but only returns users with an "disabled" status. */
    public static final String ACTION_LIST_USER_DISABLED = "ListUsersDisabled";
    /** Updates an existing user. */
    public static final String ACTION_UPDATE_USER = "UpdateUser";
    /** Removes a user. */
    public static final String ACTION_REMOVE_USER = "RemoveUser";
    /** Removes a user from the user table. */
    public static final String ACTION_REMOVE_USER_FROM_USER_TABLE = "RemoveUserFromUserTable";
    /** Retrieves a mapping by this FK. */
    public static final String ACTION_GET_MAP_BY = "GetMapByID";
    /** Sets the partition of a user. */
    public static final String ACTION_SET_USER_PARTITION = "SetUserPartition";
    /** Adds a new group. */
    public static final String ACTION_ADD_GROUP = "AddGroup";
    /** GetGroupID */
    public static final String ACTION_GET_GROUP_ID = "GetGroupID";
    /** Updates a group. */
    public static final String ACTION_UPDATE_GROUP = "UpdateGroup";
    /** Removes a group. */
    public static final String ACTION_REMOVE_GROUP = "RemoveGroup";
    /** Removes a group from the group table. */
    public static final String ACTION_REMOVE_GROUP_FROM_GROUP_TABLE = "RemoveGroupFromGroupTable";
    /** See if the referenced group already exists. */
    public static final String ACTION_CHECK_IF_GROUP_EXISTS = "CheckIfGroupExists";
    /** Lists all groups. */
    public static final String ACTION_LIST_ALL_GROUPS = "ListAllGroups";
    /** map or re-map one single user to a list of specified groups, after clearing out the existing ones */
    public static final String ACTION_MAP_USERS_TO_SPECIFIED_GROUP = "MapUsersToSpecifiedGroup";
    /** map or re-map single or multiple users to a single group */
    public static final String ACTION_MAP_USERS_TO_GROUP = "MapUsersToGroup";
    /** map or re-map single or multiple groups to a single user */
    public static final String ACTION_MAP_GROUPS_TO_USER = "MapGroupsToUser";
    /** remove mapping for one or more users to one specific group */
    public static final String ACTION_REMOVE_CURRENT_GROUP_MAPPING = "RemoveUserMappingsForSpecifiedGroups";
    /** given a group ID, removes all mappings with users. */
    public static final String ACTION_REMOVE_USERS_FROM_GROUP = "RemoveUsersFromGroup";

    /** removes a group from the user group table. */
    public static final String ACTION_REMOVE_GROUP_FROM_USER_GROUP = "RemoveGroupFromUserGroupTable";
    /** removes a user from the user group table. */
    public static final String ACTION_REMOVE_USER_FROM_USER_GROUP_TABLE = "RemoveUserFromUserGroupTable";
    /** updates the user group map date. */
    public static final String ACTION_UPD_USER_GROUP_MAP_DATE = "UpdateUserGroupMapDate";
    /** updates the group user map date. */
    public static final String ACTION_UPD_GROUP_USER_MAP_DATE = "UpdateGroupUserMapDate";
    /** remove DB Access */
    public static final String ACTION_REMOVE_DB_ACCESS = "RemoveDBAccess";
    
    /**
     * Read-side partner of ACTION_REMOVE_DB_ACCESS, ACTION_SAVE_DB_ACCESS and the other DB-access
     * actions further down. Only the string value travels on the wire; the constant name does not.
     */
    public static final String ACTION_GET_DB_ACCESS = "GetDBAccess";
    
    /** Lists ALL the Roles. */
    public static final String ACTION_LIST_ALL_ROLES = "ListAllRoles";
    /** Lists the groups granted a role, and those not granted it. */
    public final static String ACTION_LIST_GROUPS_FOR_ROLE = "ListGroupsForRole";
    /**
     * Complement of ACTION_LIST_GROUPS_FOR_ROLE. It lists the groups that do not hold the role.
     */
    public final static String ACTION_LIST_GROUPS_NOT_FOR_ROLE = "ListGroupsNotForRole";
    /**
     * Like ACTION_LIST_GROUPS_FOR_ROLE, but limited to a single sub-function of the role. It pairs
     * with ACTION_MAP_GROUPS_TO_ROLE_WITH_SINGLE_FUNC.
     */
    public final static String ACTION_LIST_GROUPS_FOR_ROLE_WITH_SINGLE_FUNC = "ListGroupsForRoleWithSingleFunc";
    /**
     * Complement of ACTION_LIST_GROUPS_FOR_ROLE_WITH_SINGLE_FUNC, returning the groups outside
     * that single-function grant.
     */
    public final static String ACTION_LIST_GROUPS_NOT_FOR_ROLE_WITH_SINGLE_FUNC = "ListGroupsNotForRoleWithSingleFunc";
    /** Maps groups to a role. */
    public final static String ACTION_MAP_GROUPS_TO_ROLE = "MapGroupsToRole";
    /** Maps groups to a single sub-role. */
    public final static String ACTION_MAP_GROUPS_TO_ROLE_WITH_SINGLE_FUNC = "MapGroupsToRoleWithSingleFunc";
    /** Lists all assigned roles between this app and multiple users. */
    public final static String ACTION_LIST_ROLES_FOR_APP = "ListRolesForApp";

    /** Lists all assigned roles rolled up under this Policy for multiple users. */
    public final static String ACTION_LIST_ROLES_FOR_POLICY = "ListRolesForPolicy";
    /** Lists all assigned roles rolled up under this Partition for multiple users. */
    public final static String ACTION_LIST_ROLES_FOR_PARTITION = "ListRolesForPartition";
    /** Maps a user to 1 or more roles in a SINGLE policy. */
    public final static String ACTION_MAP_USER_TO_ROLES = "MapUserToRoles";
    /** Maps a group to 1 or more roles in a SINGLE policy. */
    public final static String ACTION_MAP_GROUP_TO_ROLES = "MapGroupToRoles";
    /** Fetches the full info for a role. */
    public final static String ACTION_GET_ROLE_BYID = "GetRoleById";
    /** Submits a policy. */
    public final static String ACTION_SUBMIT_POLICY = "SubmitPolicy";
    /** Submits roles. */
    public final static String ACTION_SUBMIT_ROLES = "SubmitRoles";
    /** Submits permissions (user, policy/role and partition). */
    public final static String ACTION_SUBMIT_PERMISSIONS = "SubmitPermissions";
    /** Lists assigned roles and partitions between this app and multiple users. */
    public final static String ACTION_LIST_USER_ROLE_PERMISSIONS = "ListUserRolePermissions";
    /** Lists assigned roles and partitions between this app and multiple members. */
    public final static String ACTION_LIST_MEMBER_ROLE_PERMISSIONS = "ListMemberRolePermissions";
    /** Lists all partitions. */
    public final static String ACTION_LIST_ALL_PARTITIONS = "ListAllPartitions";
    /** Lists assigned permissions to partitions available to the given user.. */
    public final static String ACTION_LIST_PARTITIONS_FOR_USER = "ListPartitionsForUser";
    /** Lists user roles given the current user and an app of interest. */
    public final static String ACTION_LIST_ROLES_FOR_USER = "ListRolesForUser";
    /** Lists group roles given the current user and an app of interest. */
    public final static String ACTION_LIST_ROLES_FOR_GROUP = "ListRolesForGroup";
    /** list all sub-functions in a role for a given app. */
    public static final String ACTION_LIST_APP_FUNCS_FOR_ROLE = "ListAppFunctionsForRole";
    /** list all policy roles (not sub-roles) assigned to the given user/partition. */
    public static final String ACTION_LIST_ASSIGNED_POLICYROLEIDS_FOR_USER = "ListAssignedPolicyRoleIdsForUser";
    /** list all policy roles (not sub-roles) assigned to the given group/partition. */
    public static final String ACTION_LIST_ASSIGNED_POLICYROLEIDS_FOR_GROUP = "ListAssignedPolicyRoleIdsForGroup";
    /** list all policies for the user (includes roles). */
    public static final String ACTION_LIST_ALL_POLICIES = "ListAllPolicies";
    /** list all policies for the user, within a partition scope (includes roles). */
    public static final String ACTION_LIST_POLICIES_FOR_PARTITION = "ListPoliciesForPartition";
    /** retrieve policy info by id. */
    public static final String ACTION_GET_POLICY_BYID = "GetPolicyById";
    /** retrieve partition info by id. */
    public static final String ACTION_GET_PARTITION_BYID = "GetPartitionyById";
    /** Lists all the objects for a user. */
    public static final String ACTION_LIST_OBJECTS = "ListObjectsForUser";
    /** Lists all objects of a type. */
    public static final String ACTION_LIST_ALL_OBJECTS = "ListAllObjects";
    /** Lists all the groups for a user. */
    public static final String ACTION_LIST_GROUPS_FOR_USER = "ListGroupsForUser";
    /** Lists all the groups for a user by ID. */
    public static final String ACTION_LIST_GROUPS_FOR_USER_BY_ID = "ListGroupsForUserById";
    /** lists multiple groups. */
    public static final String ACTION_LIST_GROUPS = "ListGroups";
    /** lists all group details for a group. */
    public static final String ACTION_LIST_GROUPS_FOR_GROUP = "ListGroupsForGroup";
    /** changes a user object's password */
    public static final String ACTION_CHANGE_PW = "changePassword";
    /** updates a user password attribute as done by an admin user. */
    public static final String ACTION_RESET_PW = "resetPassword";
    /** Queries if a user is valid for an app or function. */
    public static final String ACTION_IS_USER_VALID_FOR_APP_FUNCTION = "isUserValidForAppFunction";
    /** Queries if a user is valid for an object. */
    public static final String ACTION_IS_USER_VALID_FOR_OBJECT = "isUserValidForObject";
    /** Queries if a user is valid for an app. */
    public static final String ACTION_IS_USER_VALID_FOR_APP = "isUserValidForApp";
    /** List users for object. */
    public static final String ACTION_LIST_USERS_FOR_OBJECT = "ListUsersForObject";
    /** List only users for object. */
    public static final String ACTION_LIST_ONLY_USERS_FOR_OBJECT = "ListOnlyUsersForObject";
    /** List only Groups for object. */
    public static final String ACTION_LIST_GROUPS_FOR_OBJECT = "ListGroupsForObject";
    /** Clear access for object. */
    public static final String ACTION_CLEAR_OBJECT_ACCESS = "ClearObjectAccess";
    
    /** GetObject */
    public static final String ACTION_GET_OBJECT = "GetObject";
    /** GetGroup */
    public static final String ACTION_GET_GROUP = "GetGroup";
    
    /** GetGroupById */
    public static final String ACTION_GET_GROUP_BY_ID = "GetGroupById";
    
    /** ListAllGroupsInXML */
    public static final String ACTION_LIST_ALL_GROUPS_IN_XML = "ListGroupsInXML";
    
    /** SaveDBAccess */
    public static final String ACTION_SAVE_DB_ACCESS = "SaveDBAccess";
    
    /** AuthenticateForApp */
    public static final String ACTION_AUTHENTICATE_FOR_APP = "AuthenticateForApp";
    
    /** GetUserObjectById */
    public static final String ACTION_GET_USER_OBJECT_BY_ID = "GetUserObjectById";

    /** List users for an app function. */
    public static final String ACTION_LIST_USERS_FOR_APP_FUNCTION = "ListUsersForAppFunction";
    
    /** GetToken */
    public static final String ACTION_GET_TOKEN = "GetToken";
    /** ValidateToken */
    public static final String ACTION_VALIDATE_TOKEN = "ValidateToken";
    /** ListDBAccess. */
    public static final String ACTION_LIST_DB_ACCESS = "ListDBAccess";
    /** ListDBAccessForUser. */
    public static final String ACTION_LIST_DB_ACCESS_FOR_USER = "ListDBAccessForUser";
    /** GetObjectTypeID. */
    public static final String ACTION_GET_OBJTYPE_ID = "GetObjectTypeID";
    /** GetObjectID. */
    public static final String ACTION_GET_OBJECT_ID = "GetObjectID";
    /** GetMaxID. */
    public static final String ACTION_GetMaxID = "GetMaxID";
    /** UpdateMaxID. */
    public static final String ACTION_UpdateMaxID = "UpdateMaxID";
    /** action for checking if a user object mapping exists. */
    public static final String ACTION_MAP_USER_OBJECT_EXISTS = "UserObjectMapCheck";
    /** action for checking if a group object mapping exists. */
    public static final String ACTION_MAP_GROUP_OBJECT_EXISTS = "GroupObjectMapCheck";
    /** action for updating a user object mapping. */
    public static final String ACTION_UPDATE_USER_OBJECT_MAP = "UpdateUserObjectMap";
    /** action for updating a group object mapping. */
    public static final String ACTION_UPDATE_GROUP_OBJECT_MAP = "UpdateGroupObjectMap";
    /** action for inserting a user object mapping. */
    public static final String ACTION_INSERT_USER_OBJECT_MAP = "InsertUserObjectMap";
    /** action for inserting a group object mapping. */
    public static final String ACTION_INSERT_GROUP_OBJECT_MAP = "InsertGroupObjectMap";
    /** CheckIfDBAccessExists. */
    public static final String ACTION_CHECK_IF_DB_ACCESS_EXISTS = "CheckIfDBAccessExists";
    /** CheckIfObjectExists. */
    public static final String ACTION_CHECK_IF_OBJ_EXISTS = "CheckIfObjectExists";
    
    /** CheckIfUserExists. */
    public static final String ACTION_CHECK_IF_USER_EXISTS = "CheckIfUserExists";
    
    /** CheckIfUserExistsWithOtherId. */
    public static final String ACTION_CHECK_IF_USER_EXISTS_WITH_OTHER_ID = "CheckIfUserExistsWithOtherId";
    
	/** for updating functions/subfunctions mapped to group. */
	public static final String ACTION_UPD_FUNCTION_GROUP_MAP_DATE = "UpdateFunctionGroupMapDate";
	/** removes groups from the group function table. */
	public static final String ACTION_REMOVE_GROUPS_FROM_GROUP_FUNCTION_TABLE = "RemoveGroupsFromGroupFunctionTable";
	/** adds a mapping between the named group and function. */
	public static final String ACTION_INSERT_GROUP_FUNCTION_MAP = "InsertGroupFunctionMap";
    
    /** getPWHistory */
    public static final String ACTION_GET_PW_HISTORY = "GetPWHistory";
    
    /** InsertPWHistory */
    public static final String ACTION_INSERT_PW_HISTORY = "InsertPWHistory";
    
    /** DeletePWHistory */
    public static final String ACTION_DELETE_PW_HISTORY = "DeletePWHistory";
    
    /** ResetFailedAttempts */
    public static final String ACTION_RESET_FAILED_ATTEMPTS = "ResetFailedAttempts";
    
    /** DisableUser */
    public static final String ACTION_DISABLE_USER = "DisableUser";
    
    /** InsertDBAccess */
    public static final String ACTION_INSERT_DB_ACCESS = "InsertDBAccess";
    
    /** UpdateDBAccess */
    public static final String ACTION_UPDATE_DB_ACCESS = "UpdateDBAccess";
    
    /** ListGroupsForAppFunction */
    public static final String ACTION_LIST_GROUPS_FOR_APP_FUNCTION = "ListGroupsForAppFunction";
    
    /** UpdateFunctionActionMapType */
    public static final String ACTION_UPDATE_FUNCTION_ACTION_MAP_TYPE = "UpdateFunctionActionMapType";
    
    /** GetAccessMapType */
    public static final String ACTION_GET_ACCESS_MAP_TYPE = "GetAccessMapType";
    
    /** InsertToken */
    public static final String ACTION_INSERT_TOKEN = "InsertToken";
    
    /** SelectToken */
    public static final String ACTION_SELECT_TOKEN = "SelectToken";
    
    /** DeleteToken */
    public static final String ACTION_DELETE_TOKEN = "DeleteToken";
    
    // ELEMENTS

    public static final String ELEMENT_REQUEST = "request";
    /** holds a parameter in a specific key-value fashion. */
    public static final String ELEMENT_PARAMETER = "parameter";
    /** flag that forces or prohibits use of the XMLEncoder */
    public static final String ELEMENT_USE_XMLENCODER = "useXMLEncoder";
    /** holds the numeric app_id value. */
    public static final String ELEMENT_APP_ID = "appID";
    /**
     * holds the user id for the authenticated user making a request of the manager. This should be a top level item for
     * any request to the manager.
     */
    public static final String ELEMENT_CALLER_USER_ID = "callerUserId";
    /**
     * holds the partition id for the authenticated user making a request of the manager - top level item.
     */
    public static final String ELEMENT_CALLER_PARTITION_ID = "callerPartitionId";
    /** a row of results. */
    public static final String ELEMENT_ROW = "row";
    /** container for rows of results. */
    public static final String ELEMENT_ROWS = "rows";
    /** represents a 0-success or non-zero numeric error. */
    public static final String ELEMENT_STATUS_CODE = "statusCode";
    /** holds information about the returned result, or an error message. */
    public static final String ELEMENT_STATUS_MESSAGE = "statusMessage";
    /** holds a part of the results, with a name, data type and data value. */
    public static final String ELEMENT_COLUMN = "column";
    /** holds the column (or field) header name. */
    public static final String ELEMENT_NAME = "name";
    /** holds the original data type for the column or field. */
    public static final String ELEMENT_DATATYPE = "datatype";
    /** holds the data value for the column. */
    public static final String ELEMENT_VALUE = "value";
    /** represents the version of communication between the Manager and other entities. */
    public static final String ELEMENT_VERSIONSTRING = "protocolVersion";
    /** The locale string */
    public static final String ELEMENT_LOCALE_STRING = "localeString";
    
    // DELIMITERS
    /** Standard processing instruction header for XML payloads. */
    public static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    /** Generic XML start and end tag for responses. */
    public static final String XML_ROOT = "root";
    
    /**
     * Zero is the only success value, and every error code below is negative.
     * STANDARD_SUCCESS_REPLY and ResponseUtils.getSuccessMessage both write 0, so a client can
     * test for success by comparing statusCode with this constant.
     */
    public static final int CODE_SUCCESS = 0;
    /**
     * Error codes run from -1001 downward and each value is distinct, which lets a client map a
     * code back to exactly one condition. No constant in this class takes -1017. A new code should
     * pick a value not already in use, because reusing one would make two conditions look the same
     * on the wire.
     */
    public static final int CODE_INVALID_LOGIN = -1001;
    /** Error code for when an insert fails. */
    public static final int CODE_INSERT_FAILURE = -1002;
    /** Error code for when an access map update fails. */
    public static final int CODE_ACCESS_MAP_FAILURE = -1003;
    /** error code for when an object already exists. */
    public static final int CODE_OBJECT_ALREADY_EXISTS = -1004;
    /** error code for when a password expires. */
    public static final int CODE_PASSWORD_EXPIRED = -1005;
    /** error code for when a password is not long enough. */
    public static final int CODE_PASSWORD_LENGTH_TOO_SHORT = -1006;
    /** error code for when a password is not formed properly. */
    public static final int CODE_PASSWORD_NOT_FORMED_PROPERLY = -1007;
    /** error code for when a login is required of a user, but fails. */
    public static final int CODE_USER_LOGIN_REQUIRED = -1008;
    /**
     * Reported when a group operation arrives without a name, as the constant's name indicates. It
     * sits in the same negative range as the other request errors.
     */
    public static final int CODE_GROUP_NAME_REQUIRED = -1009;
    /** when an action is unknown. */
    public static final int CODE_ACTION_NOT_SUPPORTED = -1010;
    /** error code for when the user exceeds the maximum number of password tries. */
    public static final int CODE_EXCEEDED_MAX_PW_TRIES = -1011;
    /** error code for when the password is missing the minimum numeric values. */
    public static final int CODE_PW_MISSING_NUMERIC_MIN = -1012;
    /** error code for when the password is same as login. */
    public static final int CODE_PW_SAME_AS_LOGIN = -1013;
    /** error code for when the password has been recently used. */
    public static final int CODE_PW_RECENTLY_USED = -1014;
    /** error code for when the user is disabled. */
    public static final int CODE_USER_DISABLED = -1015;
    /** error code for when a password is missing the minimum alpha specified.. */
    public static final int CODE_PW_MISSING_ALPHA_MIN = -1016;
    /** when the password is blank. */
    public static final int CODE_PW_BLANK = -1018;
    /** when the old or saved password doesn't match the expected. */
    public static final int CODE_PW_ATTEMPT_FAILED = -1019;
    /** when a general system error (such as div-by-zero) occurs. */
    public static final int CODE_SYSTEM_ERROR = -1020;
    /** when a passed in token is not valid. */
    public static final int CODE_INVALID_TOKEN = -1021;
    /** when a passed in token has expired. */
    public static final int CODE_EXPIRED_TOKEN = -1022;
    /** when a passed in password from a login screen doesnt match because it is configured for LDAP only. */
    public static final int CODE_AUTHENTICATION_CONFIGURED_FOR_LDAP_ONLY = -1023;
    
    /**
     * Reported when a name being saved clashes with one that already exists. It sits next to
     * CODE_OBJECT_ALREADY_EXISTS (-1004) but is a separate value, so clients have to handle both.
     */
    public static final int CODE_DUPLICATE_NAME = -1024;
    
    /**
     * Reported when a value is longer than its field allows. It is distinct from
     * CODE_PASSWORD_LENGTH_TOO_LONG (-1029), which applies only to password rules.
     */
    public static final int CODE_DATA_TOO_LONG = -1025;
    
    /**
     * Reported when a date parameter cannot be read in the expected format. For example, the
     * ListUpdatedUsers key REQLISTUPDATEUSERS_PARM_SINCE_WHEN carries a date.
     */
    public static final int CODE_INCORRECT_DATE_FORMAT = -1026;
    
    /**
     * Reported when a parameter that should be numeric cannot be parsed, such as ELEMENT_APP_ID or
     * REQLISTUPDATEUSERS_PARM_MAX_WANTED.
     */
    public static final int CODE_INCORRECT_NUMBER_FORMAT = -1027;
    
    /**
     * Password status code. Unlike the CODE_PW_* rule failures, its name marks a reset rather than
     * a password that was rejected.
     */
    public static final int CODE_PASSWORD_RESET = -1028;
    
    /**
     * Upper-bound partner of CODE_PASSWORD_LENGTH_TOO_SHORT (-1006). A check on password length
     * may report either of the two.
     */
    public static final int CODE_PASSWORD_LENGTH_TOO_LONG = -1029;
    
    /**
     * One of a family of per-class minimum-count password rules. The others are
     * CODE_PW_MISSING_NUMERIC_MIN (-1012), CODE_PW_MISSING_ALPHA_MIN (-1016),
     * CODE_PW_MISSING_UPPERCASE_MIN (-1031) and CODE_PW_MISSING_SPECIAL_MIN (-1033). Each missing
     * class has its own code so a client can say which rule failed.
     */
    public static final int CODE_PW_MISSING_LOWERCASE_MIN = -1030;
    
    /**
     * Uppercase member of the minimum-count family described at CODE_PW_MISSING_LOWERCASE_MIN.
     */
    public static final int CODE_PW_MISSING_UPPERCASE_MIN = -1031;
    
    /**
     * A separate value from CODE_PW_MISSING_ALPHA_MIN (-1016), so the two conditions can be told
     * apart by clients.
     */
    public static final int CODE_PW_INVALID_ALPHA_MIN = -1032;
    
    /**
     * Special-character member of the minimum-count family described at
     * CODE_PW_MISSING_LOWERCASE_MIN.
     */
    public static final int CODE_PW_MISSING_SPECIAL_MIN = -1033;
    
    /**
     * Distinct from CODE_PW_MISSING_SPECIAL_MIN (-1033). The "INVALID" name separates it from the
     * count-based "MISSING" rule, and it is the lowest code defined here.
     */
    public static final int CODE_PW_INVALID_SPECIAL = -1034;
    
    /** Protocol version 0. */
    public static final int PROTOCOL_VERSION_0 = 0;
    /** Protocol version 1. */
    public static final int PROTOCOL_VERSION_1 = 1;
    /** Protocol version 2. */
    public static final int PROTOCOL_VERSION_2 = 2;

    /**  For ListUpdatedUsers requests: the app name. */
    public static final String REQLISTUPDATEUSERS_PARM_APP_NAME = "app_name";
    /**  For ListUpdatedUsers requests: an app role under this specified name. */
    public static final String REQLISTUPDATEUSERS_PARM_APP_ROLE = "role_name";
    /**  For ListUpdatedUsers requests: returns all in the set updated since this date. */
    public static final String REQLISTUPDATEUSERS_PARM_SINCE_WHEN = "since_when";
    /**  For ListUpdatedUsers requests: the maximum number wanted, if any. */
    public static final String REQLISTUPDATEUSERS_PARM_MAX_WANTED = "max_wanted";
    /**  For ListUpdatedUsers requests: the last number "seen" before. */
    public static final String REQLISTUPDATEUSERS_PARM_LAST_SEEN = "last_seen";

    
}
