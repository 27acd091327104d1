/*
 * Holds one logged-in user's security profile and answers authorization questions from it.
 * Protected setters and buildFromRolePermissions fill the user id, name, partition, group ids, a
 * single partition-level role and a list of policy roles, so they must run before any check.
 * Partition functions are checked against the partition role, and policy functions against the
 * policy roles. Entity checks try a policy's effective role first, where an explicit denial ends
 * the check, then the owner member roles. Every public check first confirms that the
 * SecurityFunction's container type and object-required flag suit that kind of check, and throws
 * IllegalArgumentException if not.
 */
package com.galrotor.afc.security;

import com.galrotor.afc.security.datamodel.Securable;
import com.galrotor.afc.security.datamodel.SecurableFolder;
import com.galrotor.afc.security.datamodel.SecurityFunction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

public class LoginContext {

    /**
     * getApplicationIDByName maps each name constant below to one of these ids; both the ACO and
     * the Optimize names map to ACO_OPTIMIZE_APP_ID.
     */
    public static final int ASM_APP_ID = 100;
    public static final int CAMPAIGN_APP_ID = 101;
    public static final int PLAN_APP_ID = 102;
    public static final int EMESSAGE_APP_ID = 103;
    public static final int ACO_OPTIMIZE_APP_ID = 104;
    public static final int INTERACT_APP_ID = 105;
    public static final int MODEL_APP_ID = 106;
    public static final int LEADS_APP_ID = 107;
    public static final int REPORT_APP_ID = 108;
    public static final int AFFINIUM_LEADS_APP_ID = 109;
    public static final int COLLABORATE_APP_ID = 110;
    public static final int INSIGHT_APP_ID = 111;
    public static final int NET_INSIGHT_APP_ID = 112;
    public static final int IMS_OD_APP_ID = 113;

    /**
     * Names are matched with equals, so case matters: "Campaign" matches but "campaign" does not,
     * while "emessage" and "interact" match only in lower case.
     */
    public static final String ASM_APP_NAME = "ASM";
    public static final String CAMPAIGN_APP_NAME = "Campaign";
    public static final String PLAN_APP_NAME = "Plan";
    public static final String EMESSAGE_APP_NAME = "emessage";
    public static final String ACO_APP_NAME = "ACO";
    public static final String OPTIMIZE_APP_NAME = "Optimize";
    public static final String INTERACT_APP_NAME = "interact";
    public static final String MODEL_APP_NAME = "Model";
    public static final String LEADS_APP_NAME = "Leads";
    public static final String REPORT_APP_NAME = "Report";
    public static final String AFFINIUM_LEADS_APP_NAME = "AffiniumLeads";
    public static final String COLLABORATE_APP_NAME = "Collaborate";
    public static final String INSIGHT_APP_NAME = "Insight";
    public static final String NET_INSIGHT_APP_NAME = "NetInsight";
    public static final String IMS_OD_APP_NAME = "ODS";

    private static final Logger logger = Logger.getLogger(LoginContext.class);

    // Role types
    public static final int ROLETYPE_USERDEFINED = 0;
    /**
     * Besides equality tests, these two values are used as bit masks against
     * getValidMemberRoleTypes, where 1 and 2 occupy separate bits; ROLETYPE_USERDEFINED (0) cannot
     * be tested that way.
     */
    public static final int ROLETYPE_OBJECTOWNER = 1;
    public static final int ROLETYPE_FOLDEROWNER = 2;

    // Container types
    public static final int CONTAINER_TYPE_NONE = 0;
    /**
     * buildFromRolePermissions stores partition rows in partitionRole and policy rows in a
     * PolicyRole; a row with any other container type is parsed and then dropped.
     */
    public static final int CONTAINER_TYPE_PARTITION = 1;
    public static final int CONTAINER_TYPE_POLICY = 2;

    // Permissions
    public static final int PERMISSION_DENIED = 0;
    /**
     * PERMISSION_INHERITED is neither allowed nor denied, so in an effective role it falls through
     * to the owner-role checks, and in the partition role it yields false.
     */
    public static final int PERMISSION_ALLOWED = 1;
    public static final int PERMISSION_INHERITED = 2;

    // Policy levels
    public static final int POLICYLEVEL_GLOBAL = 0;
    /**
     * Only POLICYLEVEL_GLOBAL is tested here, by getGlobalPolicyID.
     */
    public static final int POLICYLEVEL_USERDEFINED = 1;

    
    /**
     * Compared with an entity's or folder's creator id to decide whether the owner member roles
     * apply.
     */
    private long userID;
    private String userName;
    private String partitionName;

    /**
     * The getter returns, and the setter stores, the same array reference, so changes a caller
     * makes to the array show up in this context.
     */
    private long groupIDs[];

    /**
     * Created from the first qualifying partition row and left null when there is none;
     * hasAuthorization then returns false for every function.
     */
    private RoleFunction partitionRole = null;

    /**
     * One PolicyRole per distinct policy id, in the order each id first appears in the permission
     * rows; every lookup is a linear scan.
     */
    private Vector<PolicyRole> policies = new Vector<PolicyRole>();

    public long getUserID() {
	return userID;
    }

    public String getUserName() {
	return userName;
    }

    public String getPartitionName() {
	return partitionName;
    }

    public long[] getGroupIDs() {
	return groupIDs;
    }

    /**
     * Returns the first PolicyRole with this id, or null; buildFromRolePermissions adds a policy
     * only when this returns null, so ids stay unique.
     */
    public PolicyRole getPolicy(long policyID) {

	for (int i = 0; i < policies.size(); i++) {
	    PolicyRole polRole = policies.elementAt(i);

	    if (policyID == polRole.getPolicyID()) {
		return polRole;
	    }
	}

	return null;
    }

    /**
     * Returns the id of the first policy whose level is POLICYLEVEL_GLOBAL, and
     * PolicyRole.INVALID_POLICY_ID if none is.
     */
    public long getGlobalPolicyID() {

        if(logger.isTraceEnabled()){
            logger.trace("Entering getGlobalPolicyID()...");
        }

        if(logger.isDebugEnabled()) {
            logger.debug("policies.size(): "+policies.size());
        }

        for (int i = 0; i < policies.size(); i++) {
            PolicyRole polRole = policies.elementAt(i);

            if(logger.isDebugEnabled()) {
                logger.debug("policyRole: "+polRole);
            }

            if ( polRole.getPolicyLevel() == POLICYLEVEL_GLOBAL ) {
                return polRole.getPolicyID();
            }
        }

        // Logged without a level guard because the message is a constant and builds no string.
        logger.debug("No global policy found!");

        return PolicyRole.INVALID_POLICY_ID;
    }

    // builds the permissions from a collection of hashmaps containing the permissions data
    protected void buildFromRolePermissions(Collection<HashMap<String, Object>> permVector) {

    	if(logger.isTraceEnabled()){
	        logger.trace("Entering buildFromRolePermissions(collection)...");
    	}

        // A null collection leaves the state unchanged, and nothing is cleared first, so a second
        // call merges its rows into the existing roles.
        if (permVector != null) {

	    Iterator<HashMap<String, Object>> iter = permVector.iterator();
	    while (iter.hasNext()) {
		HashMap<String, Object> thisPerm = iter.next();
		// All numeric fields arrive as Strings and are parsed before the container type is
		// checked, so even rows that get dropped need every key. A missing key reaches
		// Long.parseLong as null and throws NumberFormatException; a value that is not a String
		// throws ClassCastException.
		long policyId = Long.parseLong((String) thisPerm.get("policy_id"));
		long policyLevel = Long.parseLong((String) thisPerm.get("policy_level"));
		String policyName = (String) thisPerm.get("policy_name");
		long roleId = Long.parseLong((String) thisPerm.get("role_id"));
		long roleType = Long.parseLong((String) thisPerm.get("role_type"));
		String roleName = (String) thisPerm.get("role_name");
		long funcId = Long.parseLong((String) thisPerm.get("func_id"));
		long appid = Long.parseLong((String) thisPerm.get("app_id"));
		long containerType = Long.parseLong((String) thisPerm.get("container_type"));
		long objRequired = Long.parseLong((String) thisPerm.get("obj_required"));
		long permission = Long.parseLong((String) thisPerm.get("permission"));
		String funcName = (String) thisPerm.get("func_name");
		String funcDisplayName = (String) thisPerm.get("display_name");
		String policyDisplayName = (String) thisPerm.get("policyDisplayName");

		// A partition row counts only when it comes from a user-defined role and has a nonzero
		// function id.
		if (CONTAINER_TYPE_PARTITION == containerType) {
		    if (ROLETYPE_USERDEFINED != roleType || funcId == 0) {
			continue;
		    }

		    // The role id, type and name come from the first qualifying row; functions from later
		    // rows are added to this same role even if their role id differs.
		    if (partitionRole == null) {
			partitionRole = new RoleFunction(roleId, roleType, roleName);
		    }

		    partitionRole.addFunction(funcId, appid,
                            containerType, objRequired, permission, funcName, funcDisplayName);
		    continue;
		}

		// A policy is created on first sight, taking its level and names from that row. For
		// example, rows (policy 5, user-defined, func 12) and (policy 5, object owner, func 12)
		// build one PolicyRole that holds func 12 both in its effective role and in an
		// object-owner member role.
		if (CONTAINER_TYPE_POLICY == containerType) {
		    PolicyRole polRole = getPolicy(policyId);
		    if (polRole == null) {
			polRole = new PolicyRole(policyId, policyLevel, policyName, policyDisplayName);
			policies.add(polRole);
		    }

		    // User-defined rows make up the policy's effective role; owner-type rows become member
		    // roles, which are later fetched with getMemberRoleByType.
		    if (ROLETYPE_USERDEFINED == roleType) {
			polRole.addEffectiveRoleFunction(roleId, roleType,
                                roleName, funcId, appid, containerType, objRequired,
				permission, funcName, funcDisplayName);
		    } else {
			polRole.addMemberRoleFunction(roleId, roleType,
				roleName, funcId, appid, containerType, objRequired,
				permission, funcName, funcDisplayName);
		    }
		}
	    }
        }
    }

    // the api functions follow

    public boolean hasAuthorization(SecurityFunction secFunc) {
        // Accepts only partition functions that need no object.
        if ((secFunc.getContainerType() != CONTAINER_TYPE_PARTITION) ||
                (secFunc.getObjectRequired() != 0)) {
            throw new IllegalArgumentException(
                    "Internal Error: Invalid function used to check admin access; fid="+
                    secFunc.getFunctionID());
        }

        if (partitionRole != null) {
            FunctionPermission function = partitionRole.getFunction(secFunc.getFunctionID());
            // Throws if the stored entry's container type or object-required flag differs from
            // secFunc; a missing entry passes.
            validateFunction(secFunc, function);

            // Denied, inherited or absent all give false.
            if (function != null &&
                    function.getPermission() == PERMISSION_ALLOWED)
                return true;
        }

        return false;
    }

    public boolean hasPolicyAuthorization(SecurityFunction secFunc,
            boolean includeMembers) {

        // Checks the effective roles only, unless includeMembers is set.
        if (secFunc.getContainerType() != CONTAINER_TYPE_POLICY) {
            throw new IllegalArgumentException(
                    "Internal Error: Invalid function used to check policy access; fid="+
                    secFunc.getFunctionID());
        }

        // True as soon as any one policy grants the function; a denial in one policy does not
        // block a grant in another.
        for (int j = 0; j < policies.size(); j++) {
            PolicyRole polRole = policies.elementAt(j);

            if (hasPolicyAuthorization(secFunc, polRole, includeMembers)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks one named policy; an id the user does not hold gives false rather than an error.
     */
    public boolean hasPolicyAuthorization(SecurityFunction secFunc, long policyID,
            boolean includeMembers) {

        if (secFunc.getContainerType() != CONTAINER_TYPE_POLICY) {
            throw new IllegalArgumentException(
                    "Internal Error: Invalid function used to check policy access; fid="+
                    secFunc.getFunctionID()+",pid="+policyID);
        }

        PolicyRole polRole = getPolicy(policyID);

        if (polRole != null &&
                hasPolicyAuthorization(secFunc, polRole, includeMembers)) {
            return true;
        }

        return false;
    }

    /**
     * Checks a single entity or folder and routes it to a policy-, folder- or object-level check
     * after validating how the entity, its folder and its policy fit together.
     */
    public boolean hasPolicyAuthorization(SecurityFunction secFunc,
            Securable objectFolder) {

        if (secFunc.getContainerType() != CONTAINER_TYPE_POLICY) {
            throw new IllegalArgumentException(
                    "Internal Error: Invalid function used to check entity access; fid="+
                    secFunc.getFunctionID());
        }

        // This is the folder containing the entity; several checks below require it to be present
        // or absent.
        SecurableFolder folderInfo = objectFolder.getSecurableFolder();
        boolean objectHasFolderSupport = objectFolder.hasFolderSupport();
        boolean isFolder = objectFolder instanceof SecurableFolder;

        // A folder entity must support folders. A folder with no containing folder is checked
        // against all of the user's policies using effective roles only, and its own policy id is
        // ignored.
        if (isFolder) {
            if (!objectHasFolderSupport) {
                throw new IllegalArgumentException(
		        "Internal Error: Invalid folder entity used to check access");
            }

            if (folderInfo == null) {

                // A folder without a parent folder is checked
                // against the user's policies
                return hasPolicyAuthorization(secFunc, false);
            }
        }

        // Checked only after the top-level-folder return above, so such folders need no valid
        // policy id.
        long policyID = objectFolder.getPolicyID();
        if (policyID <= 0) {
            throw new IllegalArgumentException(
                    "Internal Error: Entity used to check access has invalid policy");
        }

        // The policy must match the containing folder's policy unless that folder is the root.
        if (isFolder) {
            if (!folderInfo.isRootFolder() &&
                    folderInfo.getPolicyID() != policyID) {
                throw new IllegalArgumentException(
                        "Internal Error: Entity policy doesn't match with its parent folder policy");
            }
        } else {
            // An entity that supports folders must have a containing folder, and one that does not
            // must have none.
            if (objectHasFolderSupport) {
                if (folderInfo == null) {
                    throw new IllegalArgumentException(
                            "Internal Error: Folder used to check access is null");
                }
            } else if (folderInfo != null) {
                throw new IllegalArgumentException(
                        "Internal Error: Entity doesn't support folders, but " +
                        "folder is used to check access");
            }

            if (folderInfo != null && !folderInfo.isRootFolder() &&
                    folderInfo.getPolicyID() != policyID) {
                throw new IllegalArgumentException(
                        "Internal Error: Entity policy doesn't match with its parent folder policy");
            }
        }

        // For functions that need no object, a policy-level check on the entity's own policy
        // handles entities with no folder and objects being created directly in the root.
        if (secFunc.getObjectRequired() == 0) {
            if (folderInfo == null ||
               (folderInfo.isRootFolder() && objectFolder.isCreating())) {

                // Need to use the policy role to check for root folder
                // or for creating an object without specifying a folder
                return hasPolicyAuthorization(secFunc, policyID, false);
            }

            // A folder in a non-root folder, or in the root when not creating, is checked with the
            // folder rules.
            if (isFolder) {
                return hasFolderAuthorization(secFunc, (SecurableFolder)objectFolder);
            }

            // Reached by a non-folder entity that has a folder and is not being created in the
            // root.
            throw new IllegalArgumentException(
                    "Internal Error: Need folder entity to check access; fid="+
                    secFunc.getFunctionID());
        }

        // Object-level functions send folders to the folder check and everything else to the
        // object check.
        if (isFolder) {
            return hasFolderAuthorization(secFunc, (SecurableFolder)objectFolder);
        }

        return hasObjectAuthorization(secFunc, objectFolder);
    }

    /**
     * All-of semantics: returns false at the first entity that fails. Each entity goes through the
     * single-entity checks, which may throw.
     */
    public boolean hasPolicyAuthorization(SecurityFunction secFunc,
            Collection<Securable> objectFolders) {

        if ((secFunc.getContainerType() != CONTAINER_TYPE_POLICY) ||
                (secFunc.getObjectRequired() != 1)) {
            throw new IllegalArgumentException(
                    "Internal Error: Invalid function used to check entity access; fid="+
                    secFunc.getFunctionID());
        }

        // An empty collection is an error rather than a vacuous true.
        if (objectFolders.size() <= 0) {
            throw new IllegalArgumentException(
                    "Internal Error: Empty collection used to check access");
        }

        Iterator<Securable> iterator = objectFolders.iterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            if (!hasPolicyAuthorization(secFunc, (Securable)object)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Applies the same function to the destination folder first and then to the source; a failing
     * destination returns before the source is validated.
     */
    public boolean hasCopyMoveAuthorization(SecurityFunction secFunc,
            Securable srcObjectFolder,
            Securable dstFolder) {
        if (secFunc.getContainerType() != CONTAINER_TYPE_POLICY ||
                secFunc.getObjectRequired() != 1) {
            throw new IllegalArgumentException(
                    "Internal Error: Invalid function used to check copy or move access; fid="+
                    secFunc.getFunctionID());
        }

        // polices between source and target entities don't be checked here

        if (!hasPolicyAuthorization(secFunc, dstFolder)) {
            return false;
        }

        if (!hasPolicyAuthorization(secFunc, srcObjectFolder)) {
            return false;
        }

        return true;
    }

    /**
     * Like the single-source version, except that every source in the collection must pass, and an
     * empty collection throws.
     */
    public boolean hasCopyMoveAuthorization(SecurityFunction secFunc,
            Collection<Securable> objectFolders,
            Securable dstFolder) {

        if (secFunc.getContainerType() != CONTAINER_TYPE_POLICY ||
                secFunc.getObjectRequired() != 1) {
            throw new IllegalArgumentException(
                    "Internal Error: Invalid function used to check copy or move access; fid="+
                    secFunc.getFunctionID());
        }

        // polices between source and target entities don't be checked here

        if (!hasPolicyAuthorization(secFunc, dstFolder)) {
            return false;
        }

        if (!hasPolicyAuthorization(secFunc, objectFolders)) {
            return false;
        }

        return true;
    }

    /**
     * Member roles are included, so a policy whose effective role is silent may still qualify
     * through an owner role. Returns a new list, which may be empty.
     */
    public List<PolicyRole> getAllowedPolicies(SecurityFunction secFunc) {

        if ((secFunc.getContainerType() != CONTAINER_TYPE_POLICY) ||
                secFunc.getObjectRequired() != 0) {
            throw new IllegalArgumentException(
		        "Internal Error: Invalid function used to get allowed policies; fid="+
                    secFunc.getFunctionID());
        }

        ArrayList<PolicyRole> policyList = new ArrayList<PolicyRole>();

        for (int j = 0; j < policies.size(); j++) {
            PolicyRole polRole = policies.elementAt(j);

            if (hasPolicyAuthorization(secFunc, polRole, true)) {
                policyList.add(polRole);
            }
        }

        return policyList;
    }

    /**
     * The functions are not validated here. The break adds each policy id at most once even when
     * several functions grant it, and ids keep the order of policies.
     */
    public List<Long> getAllowedPolicyIDs(List<SecurityFunction> secFunctions) {

        // This version sees if the user can do any of given list of securityfunctions

        Vector<Long> policyIDs = new Vector<Long>();

        for (int j = 0; j < this.policies.size(); j++) {
            PolicyRole polRole = this.policies.elementAt(j);
            for (int i = 0; i < secFunctions.size(); i++) {
                if (hasPolicyAuthorization(secFunctions.get(i), polRole, true)) {
                    policyIDs.add(new Long(polRole.getPolicyID()));
                    break;
                }
            }
        }

        return policyIDs;
    }

    /**
     * An unknown name gives app id 0, which is still passed to hasPermissionForApp.
     */
    public boolean hasAuthorizationForApp(String app, Collection<SecurityFunction> allFunctions) {

        long appId = getApplicationIDByName(app);

        // Check if user has access at the partition level

        if (partitionRole != null) {
            if (partitionRole.hasPermissionForApp(appId)) {
                return true;
            }
        }

        // Check if user has access at the policy level

        Iterator<SecurityFunction> iterator = allFunctions.iterator();
        // Only policy-container functions from the collection are tried, each across all policies
        // with member roles included; any single grant is enough.
        while (iterator.hasNext()) {
            SecurityFunction secFunc = iterator.next();

            if (CONTAINER_TYPE_POLICY == secFunc.getContainerType()) {

                if (hasPolicyAuthorization(secFunc, true)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns 0 for an unmatched name, including null, because equals is called on the constant.
     * For example, "Optimize" returns 104.
     */
    public static long getApplicationIDByName(String applicationName) {

        long applicationID = 0; // invalid id

        if (ASM_APP_NAME.equals(applicationName)) {
            applicationID = ASM_APP_ID;
        } else if (CAMPAIGN_APP_NAME.equals(applicationName)) {
            applicationID = CAMPAIGN_APP_ID;
        } else if (PLAN_APP_NAME.equals(applicationName)) {
            applicationID = PLAN_APP_ID;
        } else if (EMESSAGE_APP_NAME.equals(applicationName)) {
            applicationID = EMESSAGE_APP_ID;
        } else if ((ACO_APP_NAME.equals(applicationName)) || (OPTIMIZE_APP_NAME.equals(applicationName))) {
            applicationID = ACO_OPTIMIZE_APP_ID;
        } else if (INTERACT_APP_NAME.equals(applicationName)) {
            applicationID = INTERACT_APP_ID;
        } else if (MODEL_APP_NAME.equals(applicationName)) {
            applicationID = MODEL_APP_ID;
        } else if (LEADS_APP_NAME.equals(applicationName)) {
            applicationID = LEADS_APP_ID;
        } else if (REPORT_APP_NAME.equals(applicationName)) {
            applicationID = REPORT_APP_ID;
        } else if (AFFINIUM_LEADS_APP_NAME.equals(applicationName)) {
            applicationID = AFFINIUM_LEADS_APP_ID;
        } else if (COLLABORATE_APP_NAME.equals(applicationName)) {
            applicationID = COLLABORATE_APP_ID;
        } else if (INSIGHT_APP_NAME.equals(applicationName)) {
            applicationID = INSIGHT_APP_ID;
        } else if (NET_INSIGHT_APP_NAME.equals(applicationName)) {
            applicationID = NET_INSIGHT_APP_ID;
        } else if (IMS_OD_APP_NAME.equals(applicationName)) {
            applicationID = IMS_OD_APP_ID;
        }

        if(logger.isDebugEnabled()){
            logger.debug("Application Name: "+applicationName+"; Application ID: "+applicationID);
        }

        return applicationID;
    }

    /**
     * Builds a multi-line description of the user, the groups, the partition role and the
     * policies, using the roles' own toString.
     */
    @Override
    public String toString() {
        StringBuffer infoSb = new StringBuffer(100);

        infoSb.append("LoginContext:").append("\n");
        infoSb.append("user_id=" + userID + ", user_login=" + userName + ", partition_name=" + partitionName).append("\n");

        // The last id is followed by a newline and the others by ", "; an empty array writes only
        // "group_ids=" with no newline, so the next text follows on the same line.
        if (groupIDs != null) {
            infoSb.append("group_ids=");
            for (int i = 0; i < groupIDs.length; i++) {
                if (i + 1 == groupIDs.length) {
                    infoSb.append(groupIDs[i]).append("\n");
                } else {
                    infoSb.append(groupIDs[i] + ", ");
                }
            }
        } else {
            infoSb.append("group_ids=" + groupIDs).append("\n");
        }

        if (partitionRole != null) {
            infoSb.append("Partition Level Role:").append("\n");
            infoSb.append(partitionRole);
        } else {
            infoSb.append("Partition Level Role is null").append("\n");
        }

        // Policies are separated by "; " and no newline ends the list.
        if (policies.size() > 0) {
            infoSb.append("Policies:").append("\n");
            for (int i = 0; i < policies.size(); i++) {
                PolicyRole polRole = policies.elementAt(i);
                infoSb.append(polRole).append("; ");
            }
        } else {
            infoSb.append("User has no policies").append("\n");
        }

        return infoSb.toString();
    }

    /**
     * Setters are protected, so only subclasses or code in this package fill in a context.
     */
    protected void setUserID(long id) {
        this.userID = id;
    }

    protected void setUserName(String name) {
        this.userName = name;
    }

    protected void setPartitionName(String partitionName) {
        this.partitionName = partitionName;
    }

    protected void setGroupIDs(long[] groupIDs) {
        this.groupIDs = groupIDs;
    }

    /**
     * Writes to standard output the same information as toString, but each role prints itself
     * through its own print method.
     */
    protected void print() {
        System.out.println("user_id=" + userID + ", user_login=" + userName + ", partition_name=" + partitionName);

        if (groupIDs != null) {
            System.out.print("group_ids=");
            for (int i = 0; i < groupIDs.length; i++) {
                if (i + 1 == groupIDs.length) {
                    System.out.println(groupIDs[i]);
                } else {
                    System.out.print(groupIDs[i] + ", ");
                }
            }
        } else {
            System.out.println("group_ids=" + groupIDs);
        }

        if (partitionRole != null) {
            System.out.println("Partition Level Role:");
            partitionRole.print();
        } else {
            System.out.println("Partition Level Role is null");
        }

        if (policies.size() > 0) {
            System.out.println("Policies:");
            for (int i = 0; i < policies.size(); i++) {
                PolicyRole polRole = policies.elementAt(i);
                polRole.print();
            }
        } else {
            System.out.println("User has no policies");
        }
    }

    
    // Private functions

    private boolean hasFolderAuthorization(SecurityFunction secFunc, SecurableFolder folderInfo) {

        // Checks against the folder's own policy. An explicit allow or deny in the effective role
        // decides the result; if there is no entry or it is inherited, the folder-owner role can
        // still grant access, but only if this user created the folder. An unknown policy gives
        // false.
        long funcId = secFunc.getFunctionID();

        PolicyRole polRole = getPolicy(folderInfo.getPolicyID());
        if (polRole != null) {

            // Use the effective role to see if it's explicitly granted or denied
            RoleFunction effRole = polRole.getEffectiveRole();
            if (effRole != null) {

                FunctionPermission funcPerm = effRole.getFunction(funcId);
                validateFunction(secFunc, funcPerm);
                if (funcPerm != null) {
                    if (PERMISSION_DENIED ==
                            funcPerm.getPermission()) {
                        return false;
                    }

                    if (PERMISSION_ALLOWED ==
                            funcPerm.getPermission()) {
                        return true;
                    }
                }
            }

            // Now use the folder owner role to see if it's granted
            if (getUserID() == folderInfo.getCreateBy()) {
                // The folder-owner role can only grant access here; a denied or inherited entry
                // there just gives false.
                RoleFunction folderOwnerRole =
                    		polRole.getMemberRoleByType(ROLETYPE_FOLDEROWNER);
                if (folderOwnerRole != null) {

                    FunctionPermission folderOwnerFunction =
                            folderOwnerRole.getFunction(funcId);
                    validateFunction(secFunc, folderOwnerFunction);

                    if (folderOwnerFunction != null &&
                            folderOwnerFunction.getPermission() ==
                            PERMISSION_ALLOWED) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Throws when a stored permission's container type or object-required flag disagrees with the
     * function being checked; a null permission is not an error.
     */
    private void validateFunction(SecurityFunction secFunc, FunctionPermission funcPerm) {
        if (funcPerm != null) {
            if (secFunc.getContainerType() != funcPerm.getContainerType()) {
                throw new IllegalArgumentException(
                        "Security data integrity error: Mismatch in container types; fid="+
                        secFunc.getFunctionID());
            }

            if (secFunc.getObjectRequired() != funcPerm.getObjectRequired()) {
                throw new IllegalArgumentException(
                        "Security data integrity error: Mismatch in object-required flags; fid="+
                        secFunc.getFunctionID());
            }
        }
    }

    // Note that this function is also a special case. It's
    // only called when objectInfo is not a folder.

    private boolean hasObjectAuthorization(SecurityFunction secFunc,
            Securable objectInfo) {
        // Order: an explicit effective allow or deny decides; otherwise the object-owner role may
        // grant access if the user created the object, then the folder-owner role may grant it if
        // the user created a non-root containing folder.
        long funcId = secFunc.getFunctionID();

        SecurableFolder folderInfo = objectInfo.getSecurableFolder();

        // The entity's own policy is used; the earlier entity checks ensure it matches a non-root
        // containing folder's policy.
        PolicyRole polRole = getPolicy(objectInfo.getPolicyID());
        if (polRole != null) {

            // Use the effective role first
            RoleFunction effRole = polRole.getEffectiveRole();
            if (effRole != null) {

                FunctionPermission funcPerm = effRole.getFunction(funcId);
                validateFunction(secFunc, funcPerm);
                if (funcPerm != null) {
                    if (PERMISSION_DENIED ==
                            funcPerm.getPermission()) {
                        return false;
                    }

                    if (PERMISSION_ALLOWED ==
                            funcPerm.getPermission()) {
                        return true;
                    }
                }
            }

            // Now the object owner role
            if (getUserID() == objectInfo.getCreateBy()) {
                RoleFunction objectOwnerRole =
                    		polRole.getMemberRoleByType(ROLETYPE_OBJECTOWNER);
                if (objectOwnerRole != null) {

                    FunctionPermission objectOwnerFunction =
                            objectOwnerRole.getFunction(funcId);
                    validateFunction(secFunc, objectOwnerFunction);

                    if (objectOwnerFunction != null &&
                            objectOwnerFunction.getPermission() == PERMISSION_ALLOWED) {
                        return true;
                    }
                }
            }

            // finally the folder owner role
            if (folderInfo != null && !folderInfo.isRootFolder() &&
                    getUserID() == folderInfo.getCreateBy()) {
                // Example: the effective entry is inherited, the user did not create the object
                // but created its non-root folder, and that policy's folder-owner role allows the
                // function, so the result is true.
                RoleFunction folderOwnerRole =
                    		polRole.getMemberRoleByType(ROLETYPE_FOLDEROWNER);
                if (folderOwnerRole != null) {

                    FunctionPermission folderOwnerFunction =
                            folderOwnerRole.getFunction(funcId);
                    validateFunction(secFunc, folderOwnerFunction);

                    if (folderOwnerFunction != null &&
                            folderOwnerFunction.getPermission() == PERMISSION_ALLOWED) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    // this returns true if the policy has permission for that function
    // Search effective role and member roles
    // If the effective permission is allowed, just return true.
    // If the effective permission is denied, return false.
    // Otherwise, if includeMembers is true, check the member
    // roles for the function as well
    private boolean hasPolicyAuthorization(SecurityFunction secFunc,
            PolicyRole polRole, boolean includeMembers) {

        // Use the effective role first
        RoleFunction effRole = polRole.getEffectiveRole();
        // With no effective role the result is false even when includeMembers is set, because the
        // member checks sit inside this block.
        if (effRole != null) {

            FunctionPermission funcPerm =
                    effRole.getFunction(secFunc.getFunctionID());

            validateFunction(secFunc, funcPerm);
            if (funcPerm != null) {
                if (PERMISSION_DENIED ==
                        funcPerm.getPermission()) {
                    return false;
                }

                if (PERMISSION_ALLOWED ==
                        funcPerm.getPermission()) {
                    return true;
                }
            }

            // Inherited or missing entries end the check here unless member roles were asked for.
            if (includeMembers == false) {
                return false;
            }

            // Use the member role if it's valid for the function
            int validRoles = secFunc.getValidMemberRoleTypes();

            // Member roles are tried only when the function lists their type as a bit. A mask of 3
            // tries both roles, 1 only the object owner and 2 only the folder owner. No creator
            // comparison is made here, because no entity is involved.
            if ((validRoles & ROLETYPE_OBJECTOWNER) > 0) {
                effRole = polRole.getMemberRoleByType(
                        ROLETYPE_OBJECTOWNER);
                if (effRole != null) {
                    funcPerm = effRole.getFunction(secFunc.getFunctionID());
                    validateFunction(secFunc, funcPerm);

                    if (funcPerm != null && funcPerm.getPermission() ==
                            PERMISSION_ALLOWED) {
                        return true;
                    }
                }
            }

            // A grant from the folder-owner role is enough even when the object-owner check above
            // found nothing.
            if ((validRoles & ROLETYPE_FOLDEROWNER) > 0) {
                effRole = polRole.getMemberRoleByType(
                        ROLETYPE_FOLDEROWNER);
                if (effRole != null) {
                    funcPerm = effRole.getFunction(secFunc.getFunctionID());
                    validateFunction(secFunc, funcPerm);

                    if (funcPerm != null && funcPerm.getPermission() ==
                            PERMISSION_ALLOWED) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
