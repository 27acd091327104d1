/*
 * Holds one flat record of an effective permission in eighteen text fields, reached through
 * accessors that do no conversion, validation or defaulting, so a field never set reads as null.
 */
package com.galrotor.management.security.datamodel.impl;

/**
 * One effective permission of a user: the function, its permission state, and the role,
 * policy and partition it comes from. All values are kept as text, as they are written out.
 */
public class RolePermissionsBean
{
    /**
     * IDs here are strings, so sorting or comparing them goes by characters: "10" orders before
     * "9", and "07" does not equal "7".
     */
    private String partId;
    private String partName;
    private String policyId;
    private String policyName;
    private String policyDisplayName;
    private String policyLevel;
    /**
     * Nothing ties roleId to roleName or roleType, or the policy and partition fields to each
     * other; each is set on its own, so whoever fills a record must keep them consistent.
     */
    private String roleId;
    private String roleName;
    private String roleType;
    private String functionId;
    private String functionName;
    private String functionDesc;
    private String functionDisplayName;
    private String functionDisplayOrder;
    /**
     * Any string is stored as given, including empty or one outside whatever set of states readers
     * expect, since no check is made here.
     */
    private String permissionState;
    private String appId;
    private String containerType;
    private String objReqd;

    /**
     * Getters return the stored reference and setters overwrite it; none trims or tests for null,
     * so an empty string and null stay distinct.
     */
    public String getPartId() { return partId; }
    public void setPartId(String partId) { this.partId = partId; }

    public String getPartName() { return partName; }
    public void setPartName(String partName) { this.partName = partName; }

    public String getPolicyId() { return policyId; }
    public void setPolicyId(String policyId) { this.policyId = policyId; }

    public String getPolicyName() { return policyName; }
    public void setPolicyName(String policyName) { this.policyName = policyName; }

    public String getPolicyDisplayName() { return policyDisplayName; }
    public void setPolicyDisplayName(String policyDisplayName) { this.policyDisplayName = policyDisplayName; }

    public String getPolicyLevel() { return policyLevel; }
    public void setPolicyLevel(String policyLevel) { this.policyLevel = policyLevel; }

    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }

    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }

    public String getRoleType() { return roleType; }
    public void setRoleType(String roleType) { this.roleType = roleType; }

    public String getFunctionId() { return functionId; }
    public void setFunctionId(String functionId) { this.functionId = functionId; }

    public String getFunctionName() { return functionName; }
    public void setFunctionName(String functionName) { this.functionName = functionName; }

    public String getFunctionDesc() { return functionDesc; }

    public String getFunctionDisplayName() { return functionDisplayName; }
    public void setFunctionDisplayName(String functionDisplayName) { this.functionDisplayName = functionDisplayName; }

    public void setFunctionDisplayOrder(String functionDisplayOrder) { this.functionDisplayOrder = functionDisplayOrder; }

    public String getPermissionState() { return permissionState; }
    public void setPermissionState(String permissionState) { this.permissionState = permissionState; }

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }

    public String getContainerType() { return containerType; }
    public void setContainerType(String containerType) { this.containerType = containerType; }

    public String getObjReqd() { return objReqd; }
    public void setObjReqd(String objReqd) { this.objReqd = objReqd; }
}
