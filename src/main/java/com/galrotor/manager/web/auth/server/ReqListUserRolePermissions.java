/*
 * Answers the ListUserRolePermissions request by collecting, for one named user, the effective
 * permissions of their partition, their global policy and each of their user policies, and
 * rendering them as result-set XML. process checks the user and builds an AffiniumUser through the
 * shared security manager. It then passes each permission set to buildPermissionsBeanList, which
 * filters by application and id and turns each permission into one RolePermissionsBean row. A
 * policy whose roles yield no effective permissions gets a single synthetic "All inherited" row
 * from getAllInheritedFunction.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.management.security.datamodel.impl.RolePermissionsBean;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.CampaignSecurityManager;
import com.galrotor.manager.security.SuiteSecurityManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.Permission;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.security.datamodel.impl.PermissionImpl;
import com.galrotor.manager.web.auth.converter.resultsetxml.ResultSetXmlOutputter;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class ReqListUserRolePermissions extends RequestInterface
{
    private static final Logger logger = Logger.getLogger(ReqListUserRolePermissions.class);

    /**
     * Both managers are static, so every instance shares them; setUserManager and
     * setSecurityManager replace them for all later requests, not just for the object they are
     * called on.
     */
    private static UserManager userManager = UserManager.getInstance();
    private static SuiteSecurityManager securityManager = CampaignSecurityManager.getInstance();

    public ReqListUserRolePermissions()
    {
        super("ListUserRolePermissions");
        
        if (logger.isTraceEnabled())
            logger.trace("Entering ReqListUserRolePermissions()...");
    }

    public void setUserManager(UserManager userManager)
    {
        ReqListUserRolePermissions.userManager = userManager;
    }

    public void setSecurityManager(SuiteSecurityManager securityManager)
    {
        ReqListUserRolePermissions.securityManager = securityManager;
    }

    /**
     * Reads the keys user_login, partition_name, app_name and sendCompressedResponse from the raw
     * map.
     */
    @SuppressWarnings("unchecked")
    public String process(HashMap params) throws Exception
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering ReqListUserRolePermissions.process(" + params + ")...");
        
        if (logger.isDebugEnabled())
            logger.debug("Entering ReqListUserRolePermissions.process...");
        
        String sendCompressedResponse = (String) params.get("sendCompressedResponse");
        
        List resultCol = new ArrayList();
        // A null or empty map is rejected here, but any non-empty map passes, even one that lacks
        // the keys read below.
        if (params == null || params.size() == 0)
            throw new AuthorizationException("invalid request");
        
        String userName = (String) params.get("user_login");
        String partName = (String) params.get("partition_name");
        String appName = (String) params.get("app_name");
        
        // When user_login or partition_name is missing or empty, no rows are added, and an empty
        // result set is still rendered and returned. partition_name is only checked here; the
        // partition reported in the rows comes from the user.
        if (userName == null || userName.equals("") || partName == null || partName.equals(""))
            ;
        else
        {
            // An unknown or disabled user ends the request with a GeneralSecurityException before
            // any permission lookup.
            User user = userManager.getUserByName(userName);
            if (user == null)
                throw new GeneralSecurityException("unknown user name: " + userName);
            if (userManager.isUserDisabled(userName))
                throw new GeneralSecurityException("user is disabled: " + userName);
            
            // This object supplies the partition, the policy ids, the role cache and the
            // effective-permission maps that every block below reads.
            AffiniumUser affiniumUser = securityManager.createAffiniumUser(userName);
            
            // Resolved once and passed to each buildPermissionsBeanList call as the application
            // filter.
            long appId = securityManager.getApplicationIdByName(appName);
            
            long partitionId = affiniumUser.getUserPartitionId();
            String partitionName = affiniumUser.getUserPartitionName();
            
            Map<Long, Permission> partEffPermMap = affiniumUser.getUserPartitionEffectivePermissions();
            // Copied into a set because the builder takes a Set, and for policies the set may gain
            // the placeholder permission.
            Set<Permission> partEffPerm = new HashSet<Permission>(partEffPermMap.values());
            // Partition rows carry policy id 0, level 0 and the literal "partition" as both policy
            // name and display name.
            resultCol
                .addAll(buildPermissionsBeanList(partEffPerm, partitionId, partitionName, 0, 0, "partition", "partition", "effective", "0", 0, appId));
                
            // *** global policy
            long globalPolicyId = affiniumUser.getUserGlobalPolicyId();
            // A non-positive id means the user has no global policy, and no rows are produced for
            // it.
            if (globalPolicyId > 0)
            {
                Role globalPolicy = affiniumUser.getUserRoleCache().get(new Long(globalPolicyId));
                Map<Long, Permission> globalPolicyEffPermMap = affiniumUser.getUserGlobalPolicyEffectivePermissions();
                Set<Permission> globalPolicyEffPerm = new HashSet<Permission>(globalPolicyEffPermMap.values());
                List<Role> globalPolicyRoles = affiniumUser.getUserRolesForPolicy(globalPolicyId);
                // A policy that has roles but no effective permissions gets one "All inherited"
                // row, so it still shows in the output. A policy with neither roles nor
                // permissions yields nothing.
                if (globalPolicyEffPerm.size() == 0 && globalPolicyRoles.size() > 0)
                {
                    Permission allInh = getAllInheritedFunction(securityManager.getApplicationIdByName(appName));
                    globalPolicyEffPerm.add(allInh);
                }
                // Global policy rows carry level 0; the user policy rows below carry level 1.
                resultCol.addAll(buildPermissionsBeanList(globalPolicyEffPerm, partitionId, partitionName, globalPolicyId, 0, globalPolicy.getName(),
                                                          globalPolicy.getDisplayName(), "effective", "0", 0, appId));
            }
            
            // *** user policies
            Map<Long, Map<Long, Permission>> userPolicyEffPermMap = affiniumUser.getUserPolicyEffectivePermissions();
            // Runs once per user policy id found in the effective-permission map; policies absent
            // from that map produce no rows.
            for (Long userPolicyId : userPolicyEffPermMap.keySet())
            {
                Set<Permission> userPolicyEffPerm = new HashSet<Permission>(userPolicyEffPermMap.get(userPolicyId).values());
                Role userPolicy = affiniumUser.getUserRoleCache().get(userPolicyId);
                List<Role> userPolicyRoles = affiniumUser.getUserRolesForPolicy(userPolicyId);
                if (userPolicyEffPerm.size() == 0 && userPolicyRoles.size() > 0)
                {
                    Permission allInh = getAllInheritedFunction(securityManager.getApplicationIdByName(appName));
                    userPolicyEffPerm.add(allInh);
                }
                List<RolePermissionsBean> rolePermissions = buildPermissionsBeanList(userPolicyEffPerm, partitionId, partitionName, userPolicyId.longValue(), 1,
                                                                                     userPolicy.getName(), userPolicy.getDisplayName(), "effective", "0", 0, appId);
                resultCol.addAll(rolePermissions);
            }
        }
        
        if (logger.isDebugEnabled())
            logger.debug("Calling ReqListUserRolePermissions.getResultSetXML...");
        
        String output = ResultSetXmlOutputter.getResultSetXML(getAction(), resultCol, sendCompressedResponse);
        
        if (logger.isDebugEnabled())
            logger.debug("Got Result from ReqListUserRolePermissions.getResultSetXML...");
        
        if (logger.isTraceEnabled())
            logger.trace("output: " + output);
        
        return output;
    }

    /**
     * Turns each permission that passes the filter into one bean and converts every numeric field
     * to a string. The role fields are copied as given, and process always passes role
     * "effective", type "0" and id 0. Row order follows the set's iteration order. Example: with
     * requiredAppId 5, a permission with id 120 and application 5 becomes a row, while one with id
     * 3005 or with application 7 is skipped.
     */
    public static List<RolePermissionsBean> buildPermissionsBeanList(Set<Permission> functions, long partId, String partName, long polId, long polLevel,
                                                                     String polName, String polDisplayName, String roleName, String roleType, long roleId,
                                                                     long requiredAppId)
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering buildPermissionsBeanList(" + functions + ", " + partId + ", " + partName + ", " + polId + ", " + polLevel + ", " + polName
                         + ", " + polDisplayName + ", " + roleName + ", " + roleType + ", " + roleId + ", " + requiredAppId + ")...");
        
        List<RolePermissionsBean> result = new ArrayList<RolePermissionsBean>();
        Iterator<Permission> funcIt = functions.iterator();
        while (funcIt.hasNext())
        {
            Permission curFunction = funcIt.next();
            long funcIdLong = curFunction.getId();
            // only functions below id 2999 that belong to the requested application
            if (funcIdLong < 2999 && curFunction.getApplication() != null && curFunction.getApplication() == requiredAppId)
            {
                String funcId = String.valueOf(funcIdLong);
                String funcName = curFunction.getName();
                String funcState = String.valueOf(curFunction.getPermissionState());
                String displayName = curFunction.getDisplayName();
                // After the filter the application is non-null and equal to requiredAppId, so
                // fAppId here equals requiredAppId.
                long fAppId = (curFunction.getApplication() == null) ? 0 : curFunction.getApplication();
                long containerType = curFunction.getContainerType();
                // The display order is not read from the permission; every row reports 0.
                long displayOrder = 0;
                long objReqd = curFunction.getObjectInstanceCheck();
                
                RolePermissionsBean permBean = new RolePermissionsBean();
                permBean.setPartId(Long.toString(partId));
                permBean.setPartName(partName);
                permBean.setPolicyId(Long.toString(polId));
                permBean.setPolicyName(polName);
                permBean.setPolicyDisplayName(polDisplayName);
                permBean.setPolicyLevel(Long.toString(polLevel));
                permBean.setRoleId(Long.toString(roleId));
                permBean.setRoleName(roleName);
                permBean.setRoleType(roleType);
                permBean.setFunctionId(funcId);
                permBean.setFunctionName(funcName);
                permBean.setFunctionDisplayName(displayName);
                permBean.setPermissionState(funcState);
                permBean.setAppId(Long.toString(fAppId));
                permBean.setContainerType(Long.toString(containerType));
                permBean.setFunctionDisplayOrder(Long.toString(displayOrder));
                permBean.setObjReqd(Long.toString(objReqd));
                
                result.add(permBean);
            }
        }
        
        if (logger.isDebugEnabled())
            logger.debug("ReqListUserRolePermissions.buildPermissionsBeanList(): result: " + result);
        
        return result;
    }

    /**
     * Builds a fresh placeholder permission for the given application, marked
     * PERMISSION_INHERITED. Its id 0 is below 2999 and its application is appId, so
     * buildPermissionsBeanList keeps it. For appId 5 it yields one row with function id 0 named
     * All inherited.
     */
    private Permission getAllInheritedFunction(long appId)
    {
        if (logger.isTraceEnabled())
            logger.trace("Entering getAllInheritedFunction(" + appId + ")...");
        
        Permission res = new PermissionImpl();
        res.setId(0);
        res.setName("All inherited");
        // The long id is narrowed to int for the Integer field; only ids within int range keep
        // their value and so still match the application filter.
        res.setApplication(new Integer((int) appId));
        res.setCategory("");
        res.setType(2);
        res.setDescription("All inherited");
        res.setDisplayName("All inherited");
        res.setPermissionState(Permission.PERMISSION_INHERITED);
        res.setObjectInstanceCheck(0);
        
        if (logger.isDebugEnabled())
            logger.debug("getAllInheritedFunction(): res: " + res);
        
        return res;
    }
}
