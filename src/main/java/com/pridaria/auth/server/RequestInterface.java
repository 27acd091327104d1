package com.pridaria.auth.server;

import java.util.HashMap;

/**
 * Base abstract class for creating specific implementation of the various
 * requests for the AuthenticationServer.
 */
public abstract class RequestInterface { 
        
    /**
     * Fixed reply with status code 0 (CODE_SUCCESS) under the XML_ROOT element, for actions that
     * return no rows. Clients parse this exact shape, so it has to stay in step with the element
     * names below.
     */
    protected static final String STANDARD_SUCCESS_REPLY = "<root><statusCode>0</statusCode><statusMessage></statusMessage></root>";
        
    // The action member stores the action for the request
    private final String action;
    
    // define various actions and capture the strings used by all derivitives of
    // RequestInterface
    public final static String REQUEST_ACTION = "action";
    /**
     * Action strings are the values clients send under REQUEST_ACTION. Matching is by exact text,
     * so changing the spelling or case of a value breaks every caller that sends it, even if the
     * constant name stays.
     */
    public final static String ACTION_AUTHENTICATE="authenticate";
    public final static String ACTION_GET_APP_BY_TOKEN="getAppByToken";
    public final static String ACTION_LIST_USERS_OF_GROUP="ListUsersOfGroup";
    public final static String ACTION_LIST_USERS_NOT_OF_GROUP="ListUsersNotOfGroup";
    public final static String ACTION_LIST_ACTIVE_DISABLED_USERS_OF_GROUP="ListActiveDisabledUsersOfGroup";
    public final static String ACTION_LIST_ACTIVE_DISABLED_USERS_NOT_OF_GROUP="ListActiveDisabledUsersNotOfGroup";
    public final static String ACTION_LIST_USERS_AND_GROUPS="ListUsersAndGroups";
    public final static String ACTION_LIST_UPDATED_USERS="ListUpdatedUsers";
    public final static String ACTION_LIST_APPS="ListAppNamesForUser";
    public final static String ACTION_LIST_ALL_APPS="ListAllApps";
    public final static String ACTION_LIST_APP_FUNCS_BY_ID="ListAppFunctionsForUserById";
    public final static String ACTION_LIST_APP_FUNCS="ListAppFunctionsForUser";
    public final static String ACTION_LIST_ALL_FUNC_CATS="ListAllFuncCats";
    public final static String ACTION_LIST_ALL_FUNCTIONS="ListAllFunctions";
    public final static String ACTION_LIST_ALL_POLICY_PERMISSIONS="ListAllPolicyPermissions";    
    public final static String ACTION_LIST_ALL_PARTITION_PERMISSIONS="ListAllPartitionPermissions";    
    public final static String ACTION_LIST_OBJECT_TYPES="ListObjectTypes";
    public final static String ACTION_LIST_FUNC_FOR_APP="ListFunctionsForApp";
    public final static String ACTION_LIST_GROUPS_FOR_FUNC="ListGroupsForFunc";
    public final static String ACTION_LIST_GROUPS_NOT_FOR_FUNC="ListGroupsNotForFunc";

    /**
     * Actions that change access grants and objects. The same rule applies: the value, not the
     * constant name, is the contract.
     */
    public final static String ACTION_GRANT_USER_TO_OBJECT="GrantUserToObject";
    public final static String ACTION_GRANT_GROUP_TO_OBJECT="GrantGroupToObject";
    public final static String ACTION_GRANT_SINGLE_GROUP_TO_FUNCTION="GrantSingleGroupToFunction";
    public final static String ACTION_GRANT_GROUPS_TO_FUNCTION="GrantGroupsToFunction";
    public final static String ACTION_REVOKE_USER_FROM_OBJECT="RevokeUserFromObject";
    public final static String ACTION_REVOKE_GROUP_FROM_OBJECT="RevokeGroupFromObject";
    public final static String ACTION_ADD_OBJECT="AddObject";
    public final static String ACTION_UPDATE_OBJECT="UpdateObject";
    public final static String ACTION_REMOVE_OBJECT="RemoveObject";
    
    /**
     * User maintenance actions. Each value must be unique across the whole class, because a
     * duplicate would route two constants to the same request.
     */
    public final static String ACTION_ADD_USER="AddUser";
    public final static String ACTION_GET_USER_ID="GetUserID";
    public final static String ACTION_GET_USER_OBJECT="GetUserObject";
    public final static String ACTION_LIST_ALL_USERS="ListAllUsers";
    public final static String ACTION_LIST_USERS="ListUsers";
    public final static String ACTION_LIST_THIS_USER="ListOneUser";
    public final static String ACTION_LIST_ALL_USERS_ORDERBY="ListAllUsersOrderBy";
    public final static String ACTION_LIST_ALL_USERS_ORDERBY_UPPER="ListAllUsersOrderByUpper";
    public final static String ACTION_LIST_USER_ACTIVE="ListUsersActive";
    public final static String ACTION_LIST_USER_DISABLED="ListUsersDisabled";
    public final static String ACTION_UPDATE_USER="UpdateUser";
    public final static String ACTION_REMOVE_USER="RemoveUser";
    public final static String ACTION_REMOVE_USER_FROM_USER_TABLE = "RemoveUserFromUserTable";
    public final static String ACTION_GET_MAP_BY="GetMapByID";
    public final static String ACTION_SET_USER_PARTITION="SetUserPartition";
    
    /**
     * Group maintenance and user/group mapping actions.
     */
    public final static String ACTION_ADD_GROUP="AddGroup";
    public final static String ACTION_GET_GROUP_ID="GetGroupID";
    public final static String ACTION_UPDATE_GROUP="UpdateGroup";
    public final static String ACTION_REMOVE_GROUP="RemoveGroup";
    public final static String ACTION_REMOVE_GROUP_FROM_GROUP_TABLE="RemoveGroupFromGroupTable";
    public final static String ACTION_CHECK_IF_GROUP_EXISTS = "CheckIfGroupExists";
    public final static String ACTION_LIST_ALL_GROUPS="ListAllGroups";
    public final static String ACTION_MAP_USERS_TO_SPECIFIED_GROUP="MapUsersToSpecifiedGroup";
    public final static String ACTION_MAP_USERS_TO_GROUP="MapUsersToGroup";
    public final static String ACTION_MAP_GROUPS_TO_USER="MapGroupsToUser";
    public final static String ACTION_REMOVE_CURRENT_GROUP_MAPPING="RemoveUserMappingsForSpecifiedGroups";
    public final static String ACTION_REMOVE_USERS_FROM_GROUP="RemoveUsersFromGroup";
    public final static String ACTION_REMOVE_GROUP_FROM_USER_GROUP="RemoveGroupFromUserGroupTable";
    public final static String ACTION_REMOVE_USER_FROM_USER_GROUP_TABLE="RemoveUserFromUserGroupTable";
    public final static String ACTION_UPD_USER_GROUP_MAP_DATE = "UpdateUserGroupMapDate";
    public final static String ACTION_UPD_GROUP_USER_MAP_DATE = "UpdateGroupUserMapDate";
    public final static String ACTION_REMOVE_DB_ACCESS = "RemoveDBAccess";
    public final static String ACTION_GET_DB_ACCESS = "GetDBAccess";

    /**
     * Role, policy and partition actions. Values keep their current spelling, because clients
     * already send them that way.
     */
    public final static String ACTION_LIST_ALL_ROLES = "ListAllRoles";
    public final static String ACTION_LIST_GROUPS_FOR_ROLE = "ListGroupsForRole";
    public final static String ACTION_LIST_GROUPS_NOT_FOR_ROLE = "ListGroupsNotForRole";
    public final static String ACTION_LIST_GROUPS_FOR_ROLE_WITH_SINGLE_FUNC = "ListGroupsForRoleWithSingleFunc";
    public final static String ACTION_LIST_GROUPS_NOT_FOR_ROLE_WITH_SINGLE_FUNC = "ListGroupsNotForRoleWithSingleFunc";
    public final static String ACTION_MAP_GROUPS_TO_ROLE = "MapGroupsToRole";
    public final static String ACTION_MAP_GROUPS_TO_ROLE_WITH_SINGLE_FUNC = "MapGroupsToRoleWithSingleFunc";
    public final static String ACTION_LIST_ROLES_FOR_APP = "ListRolesForApp";
    public final static String ACTION_LIST_ROLES_FOR_POLICY ="ListRolesForPolicy";
    public final static String ACTION_LIST_ROLES_FOR_PARTITION = "ListRolesForPartition";
    public final static String ACTION_MAP_USER_TO_ROLES = "MapUserToRoles";
    public final static String ACTION_MAP_GROUP_TO_ROLES = "MapGroupToRoles";
    
    public final static String ACTION_GET_ROLE_BYID ="GetRoleById";
    public final static String ACTION_SUBMIT_POLICY = "SubmitPolicy";
    public final static String ACTION_SUBMIT_ROLES = "SubmitRoles";
    public final static String ACTION_SUBMIT_PERMISSIONS = "SubmitPermissions";
    
    
    public final static String ACTION_LIST_USER_ROLE_PERMISSIONS = "ListUserRolePermissions";
    public final static String ACTION_LIST_MEMBER_ROLE_PERMISSIONS = "ListMemberRolePermissions";
    public final static String ACTION_LIST_ALL_PARTITIONS ="ListAllPartitions";
    public final static String ACTION_LIST_PARTITIONS_FOR_USER= "ListPartitionsForUser";
    public final static String ACTION_LIST_ROLES_FOR_USER = "ListRolesForUser";
    public final static String ACTION_LIST_ROLES_FOR_GROUP = "ListRolesForGroup";
    public final static String ACTION_LIST_APP_FUNCS_FOR_ROLE = "ListAppFunctionsForRole"; 
    public final static String ACTION_LIST_ASSIGNED_POLICYROLEIDS_FOR_USER="ListAssignedPolicyRoleIdsForUser";
    public final static String ACTION_LIST_ASSIGNED_POLICYROLEIDS_FOR_GROUP="ListAssignedPolicyRoleIdsForGroup";
    public final static String ACTION_LIST_ALL_POLICIES = "ListAllPolicies";
    public final static String ACTION_LIST_POLICIES_FOR_PARTITION = "ListPoliciesForPartition";
    
    public final static String ACTION_GET_POLICY_BYID= "GetPolicyById";
    public final static String ACTION_GET_PARTITION_BYID= "GetPartitionyById";
    
    public final static String ACTION_LIST_OBJECTS="ListObjectsForUser";
    public final static String ACTION_LIST_ALL_OBJECTS="ListAllObjects";
    public final static String ACTION_LIST_GROUPS_FOR_USER="ListGroupsForUser";
    public final static String ACTION_LIST_GROUPS_FOR_USER_BY_ID = "ListGroupsForUserById"; 
    public final static String ACTION_LIST_GROUPS="ListGroups";
    public final static String ACTION_LIST_GROUPS_FOR_GROUP = "ListGroupsForGroup";
    // ACTION_CHANGE_PW has been added for the user to be able to change own
    // password for external authentication
    public final static String ACTION_CHANGE_PW="changePassword";
    // ACTION_RESET_PW has been added for the admin user to be able to reset
    // password for external authentication
    public final static String ACTION_RESET_PW="resetPassword";
    /**
     * Permission checks. These values start with a lower-case letter, like "authenticate" and
     * "changePassword", and must be sent exactly as written.
     */
    public final static String ACTION_IS_USER_VALID_FOR_APP_FUNCTION = "isUserValidForAppFunction";
    public final static String ACTION_IS_USER_VALID_FOR_OBJECT = "isUserValidForObject";
    public final static String ACTION_IS_USER_VALID_FOR_APP = "isUserValidForApp";
    public final static String ACTION_LIST_USERS_FOR_OBJECT ="ListUsersForObject";
    public final static String ACTION_LIST_ONLY_USERS_FOR_OBJECT ="ListOnlyUsersForObject";
    public final static String ACTION_LIST_GROUPS_FOR_OBJECT ="ListGroupsForObject";
    public final static String ACTION_CLEAR_OBJECT_ACCESS="ClearObjectAccess";

    public final static String ACTION_GET_OBJECT = "GetObject";        
    public final static String ACTION_GET_GROUP = "GetGroup";
    public final static String ACTION_GET_GROUP_BY_ID = "GetGroupById";
    public final static String ACTION_LIST_ALL_GROUPS_IN_XML = "ListGroupsInXML";    
    public final static String ACTION_SAVE_DB_ACCESS = "SaveDBAccess";        

    public final static String ACTION_AUTHENTICATE_FOR_APP = "AuthenticateForApp";    
    public final static String ACTION_GET_USER_OBJECT_BY_ID = "GetUserObjectById";
    public final static String ACTION_LIST_USERS_FOR_APP_FUNCTION = "ListUsersForAppFunction";
    public final static String ACTION_GET_TOKEN = "GetToken";    
    public final static String ACTION_VALIDATE_TOKEN = "ValidateToken";
    public final static String ACTION_LIST_DB_ACCESS = "ListDBAccess";    
    public final static String ACTION_LIST_DB_ACCESS_FOR_USER = "ListDBAccessForUser";    
    public final static String ACTION_GET_OBJTYPE_ID = "GetObjectTypeID";        
    public final static String ACTION_GET_OBJECT_ID = "GetObjectID";    

    /**
     * Id allocation actions. The constant names keep their mixed case as they stand.
     */
    public final static String ACTION_GetMaxID = "GetMaxID";
    public final static String ACTION_UpdateMaxID ="UpdateMaxID";

    public final static String ACTION_MAP_USER_OBJECT_EXISTS = "UserObjectMapCheck";
    public final static String ACTION_MAP_GROUP_OBJECT_EXISTS = "GroupObjectMapCheck";
    public final static String ACTION_UPDATE_USER_OBJECT_MAP = "UpdateUserObjectMap";
    public final static String ACTION_UPDATE_GROUP_OBJECT_MAP = "UpdateGroupObjectMap";
    public final static String ACTION_INSERT_USER_OBJECT_MAP = "InsertUserObjectMap";
    public final static String ACTION_INSERT_GROUP_OBJECT_MAP = "InsertGroupObjectMap";

    public final static String ACTION_CHECK_IF_DB_ACCESS_EXISTS = "CheckIfDBAccessExists";
    public final static String ACTION_CHECK_IF_OBJ_EXISTS = "CheckIfObjectExists";
    public final static String ACTION_CHECK_IF_USER_EXISTS = "CheckIfUserExists";
    public final static String ACTION_CHECK_IF_USER_EXISTS_WITH_OTHER_ID = "CheckIfUserExistsWithOtherId";
    public final static String ACTION_UPD_FUNCTION_GROUP_MAP_DATE = "UpdateFunctionGroupMapDate";
    public final static String ACTION_REMOVE_GROUPS_FROM_GROUP_FUNCTION_TABLE = "RemoveGroupsFromGroupFunctionTable";
    public final static String ACTION_INSERT_GROUP_FUNCTION_MAP = "InsertGroupFunctionMap";
    public final static String ACTION_GET_PW_HISTORY = "GetPWHistory";
    public final static String ACTION_INSERT_PW_HISTORY = "InsertPWHistory";
    public final static String ACTION_DELETE_PW_HISTORY = "DeletePWHistory";
    public final static String ACTION_RESET_FAILED_ATTEMPTS = "ResetFailedAttempts";
    public final static String ACTION_DISABLE_USER = "DisableUser";
    public final static String ACTION_INSERT_DB_ACCESS = "InsertDBAccess";
    public final static String ACTION_UPDATE_DB_ACCESS = "UpdateDBAccess";        
    public final static String ACTION_LIST_GROUPS_FOR_APP_FUNCTION = "ListGroupsForAppFunction";
    public final static String ACTION_UPDATE_FUNCTION_ACTION_MAP_TYPE = "UpdateFunctionActionMapType";
        
    public final static String ACTION_GET_ACCESS_MAP_TYPE = "GetAccessMapType";            

    /**
     * Token storage actions, kept apart from GetToken and ValidateToken above.
     */
    public final static String ACTION_INSERT_TOKEN = "InsertToken";
    public final static String ACTION_SELECT_TOKEN = "SelectToken";
    public final static String ACTION_DELETE_TOKEN = "DeleteToken";
        
    // define various XML Elements and capture the strings used by all
    // derivitives of RequestInterface    
    /** RequestInterface XML root element */
    public final static String ELEMENT_REQUEST="request";
    /** RequestInterface XML xml parameter  */
    public final static String ELEMENT_PARAMETER="parameter";
    /** Parameter name to indicate if XML should use an XML Encoder */
    public final static String ELEMENT_USE_XMLENCODER="useXMLEncoder";
    /** Parameter name if parameter is applcation id */        
    public final static String ELEMENT_APP_ID="appID";
    /** Parameter name if parameter is caller user id */        
    public final static String ELEMENT_CALLER_USER_ID="callerUserId";
    /** Parameter name if parameter is caller partition id */        
    public final static String ELEMENT_CALLER_PARTITION_ID = "callerPartitionId";
    /** The XML Element for the results of a query */
    public final static String ELEMENT_ROW = "row";
    /** The XML Element for the rows of a query */    
    public final static String ELEMENT_ROWS = "rows";   
    /** The XML Element for the status of a query */    
    public final static String ELEMENT_STATUS_CODE = "statusCode";
    /** The XML Element for the status message of a query */    
    public final static String ELEMENT_STATUS_MESSAGE = "statusMessage";    
    /** The XML Element for the columns of a query */    
    public final static String ELEMENT_COLUMN = "column";    
    /** The XML Element for the Name attribute of a column of a query */    
    public final static String ELEMENT_NAME = "name";
    /** The XML Element for the Datatype attribute of a column of a query */        
    public final static String ELEMENT_DATATYPE = "datatype";
    /** The XML Element for the Value of a column of a query */            
    public final static String ELEMENT_VALUE = "value";    
    /** The XML Element for the client version */            
    public final static String ELEMENT_VERSIONSTRING = "protocolVersion";
    /**The XML Element for the client locale */            
    public final static String ELEMENT_LOCALE_STRING = "localeString";
        /**
         * The XML_HEADER is the html type header of an xml document
         */
        public final static String XML_HEADER= "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        /**
         * The XML_ROOT is the root tag of the xml document for results
         */
    public final static String XML_ROOT = "root";

    // These represent the various error codes
    public final static int CODE_SUCCESS = 0;
    /**
     * Error codes are negative and 0 is success. Clients compare these numbers, so an existing
     * value must never change or be given a new meaning, and new codes need values not already
     * used here.
     */
    public final static int CODE_INVALID_LOGIN = -1001;
    public final static int CODE_INSERT_FAILURE = -1002;
    public final static int CODE_ACCESS_MAP_FAILURE = -1003;
    public final static int CODE_OBJECT_ALREADY_EXISTS = -1004;
    public final static int CODE_PASSWORD_EXPIRED = -1005;
    public final static int CODE_PASSWORD_LENGTH_TOO_SHORT = -1006;
    public final static int CODE_PASSWORD_NOT_FORMED_PROPERLY = -1007;
    public final static int CODE_USER_LOGIN_REQUIRED = -1008;
    public final static int CODE_GROUP_NAME_REQUIRED = -1009;
    public final static int CODE_ACTION_NOT_SUPPORTED = -1010;
    public final static int CODE_EXCEEDED_MAX_PW_TRIES = -1011;
    public final static int CODE_PW_MISSING_NUMERIC_MIN = -1012;
    public final static int CODE_PW_SAME_AS_LOGIN = -1013;
    public final static int CODE_PW_RECENTLY_USED = -1014;
    public final static int CODE_USER_DISABLED = -1015;
    public final static int CODE_PW_MISSING_ALPHA_MIN = -1016;
    
    public final static int CODE_PW_BLANK = -1018;
    public final static int CODE_PW_ATTEMPT_FAILED = -1019;
    public final static int CODE_SYSTEM_ERROR = -1020;
    
    /**
     * Token, format and length failures continue the same negative sequence.
     */
    public final static int CODE_INVALID_TOKEN = -1021;
    public final static int CODE_EXPIRED_TOKEN = -1022;    
    public final static int CODE_AUTHENTICATION_CONFIGURED_FOR_LDAP_ONLY = -1023;
    public final static int CODE_DUPLICATE_NAME = -1024;
    public final static int CODE_DATA_TOO_LONG = -1025;
    public final static int CODE_INCORRECT_DATE_FORMAT = -1026;
    public final static int CODE_INCORRECT_NUMBER_FORMAT = -1027;
    public final static int CODE_PASSWORD_RESET = -1028;    
    public final static int CODE_PASSWORD_LENGTH_TOO_LONG = -1029;
    
    /**
     * Password composition failures. Each one must stay distinct so a client can tell which rule a
     * password broke.
     */
    public final static int CODE_PW_MISSING_LOWERCASE_MIN = -1030;
    public final static int CODE_PW_MISSING_UPPERCASE_MIN = -1031;
    public final static int CODE_PW_INVALID_ALPHA_MIN = -1032; 
    public final static int CODE_PW_MISSING_SPECIAL_MIN = -1033;
    public final static int CODE_PW_INVALID_SPECIAL = -1034;
        
    // These represent the various interface protocol versions for specific
    // methods identified with action parameters
    public final static int PROTOCOL_VERSION_0 = 0;
    /**
     * Protocol versions are compared as integers. A client sending a version handled here gets the
     * behaviour tied to that number, so values must not be renumbered.
     */
    public final static int PROTOCOL_VERSION_1 = 1;
    public final static int PROTOCOL_VERSION_2 = 2;

    // Various parameters and thier constant strings for actions
    public final static String REQLISTUPDATEUSERS_PARM_APP_NAME="app_name";
    public final static String REQLISTUPDATEUSERS_PARM_APP_ROLE="role_name";
    public final static String REQLISTUPDATEUSERS_PARM_SINCE_WHEN="since_when";
    public final static String REQLISTUPDATEUSERS_PARM_MAX_WANTED="max_wanted";
    public final static String REQLISTUPDATEUSERS_PARM_LAST_SEEN="last_seen";
    
    /**
     * The RequestInterface constructor takes the action String and stores it
     * @param action The action string for the request
     */
    protected RequestInterface(String action) {
        // The action is fixed for the life of the object. Subclasses choose it once and cannot
        // change it later.
        this.action = action;
    }
        
    /**
     * Returns the action that this RequestInterface object represents
     * @return The action
     */
    public String getAction() {
        // Gives back the value set at construction, which may be null if a subclass passed null.
        return action;
    }
     
    /**
     * The process method takes the hashed parameter list and processes the
     * request.  Usually this will be an SQL query that access a db,
     * performs an update, delete or insert.
     * @param params A HashMap of all the parameters as key-value pairs Strings
     * @throws Exception Thrown if there are any Errors.
     * @return String XML query results.
     */
    abstract public String process(HashMap params) throws Exception;
            
    
    
    

}
