/*
 * Holds shared string names for request parameters, request attributes and a default character
 * encoding used by the security web pages. Other code reads these values directly, for example as
 * the request parameter names for the edited target and its role list.
 */
package com.galrotor.manager.web.afc.webcomponents.security;

/**
 * SecurityConstants are constants that are used in security management.
 * 
 */
public class SecurityConstants {

    public static String TARGETIDKEY = "TargetIdKey";
    public static String TARGETNAMEKEY = "TargetNameKey";
    public static String TARGETDISPLAYNAMEKEY = "TargetDisplayNameKey";
    public static String TARGETTYPEKEY = "TargetTypeKey";
    /**
     * Read as a request parameter and passed to Boolean.valueOf, so only a value equal to "true",
     * in any letter case, marks the target as a group.
     */
    public static String TARGETISGROUPKEY = "TargetIsGroupKey";
        
    public static String PARTITION = "Partition";
    public static String USER = "User";
    public static String GROUP = "Group";
    
    public static String POLICY = "Policy";
    public static String POLICIES = "Policies";
    
    public static String ROLE = "Role";
    /**
     * Also used as the name of the multi-valued request parameter that carries the selected role
     * ids, and each of those values must parse as a long.
     */
    public static String ROLES = "Roles";
    public static String ROLECONTAINERTYPE = "RoleContainerType";
    public static String ROLECONTAINERID = "RoleContainerId";       
    
    public static String CURRENTENTITYDISPLAYNAME = "CurrentEntityDisplayName";
    public static String CURRENTENTITYNAME = "CurrentEntityName";
    public static String POLICYROLES = "PolicyRoles";
    public static String PERMISSIONS = "Permissions";
    public static String ALLUSERSPERMISSIONS = "AllUsersPermissions";
    public static String ALLGROUPSPERMISSIONS = "AllGroupsPermissionsHierarchy";
    public static String ASSIGNEDPERMISSIONS = "AssignedPermissions";
    public static String POLICY_ROLE_PAIRS = "POLICY_ROLE_PAIRS";
    public static String PARTITIONROLES = "PartitionRoles";

    //global web form fields
    public static String SUMBMITREDIRECT = "SubmitRedirect";

    //global default encoding
    public static String DEFAULT_ENCODING = "UTF-8";
}
