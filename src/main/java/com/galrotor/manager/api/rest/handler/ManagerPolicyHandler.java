/*
 * Serves two read-only JSON endpoints under /policy. getAll lists roles, either for one partition
 * taken from an optional path segment or, without one, the roles of types 102 and 101 combined;
 * createJsonResponseObject turns each role into an object with id and name.
 * getRolesAndPermissionsForToken reads the token, destination-app and flag headers and checks them
 * with the inherited helpers. It then resolves the application id and hands it, with the inherited
 * user's id, to getResultJson. getResultJson gathers the user's direct and ancestor roles for that
 * application with their granted permissions and picks a response code. Both endpoints report any
 * exception as a 500 through generateResponse.
 */
package com.galrotor.manager.api.rest.handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.galrotor.manager.api.rest.AbstractResourceHandler;
import com.galrotor.manager.api.rest.datamodel.PermissionData;
import com.galrotor.manager.api.rest.datamodel.ResultJson;
import com.galrotor.manager.api.rest.datamodel.RolesPermission;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.exceptions.SuiteSecurityException;
import com.galrotor.manager.security.PermissionManager;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.datamodel.Permission;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ws.rs.Encoded;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * REST handler for user roles (policies) and their permissions.
 * 
 */
@Path("/policy")
@Encoded
public class ManagerPolicyHandler extends AbstractResourceHandler implements InitializingBean, ApplicationContextAware {

    /**
	 * Logger variable to be used for logging information, warning or errors.
	 */
	private static final Logger logger = Logger.getLogger(ManagerPolicyHandler.class);

	/**
	 * Request header name; Boolean.valueOf treats only "true" in any letter case as true, so a
	 * missing or other value gives the per-role reply shape.
	 */
	public static final String ONLY_PERMISSIONS_FLAG = "only_permissions";

    /**
     * Spring application context instance, set by the setApplicationContext method.
     */
    private static ApplicationContext appContext = null;

    /**
     * Role lookups for getAll, taken from the RoleManager singleton once per handler instance.
     */
    private RoleManager rM = RoleManager.getInstance();

    /**
     * The path template allows zero or more "/segment" pieces between "partitions" and
     * "/policies". "/partitions/p1/policies" gives m_partition_name "/p1", and
     * "/partitions/policies" gives an empty value, which leaves partitionName null.
     */
    @GET
    @Path("/partitions{m_partition_name:(/[^/]+?)*}/policies")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAll(@PathParam("m_partition_name") String m_partition_name) throws SuiteSecurityException {
        Object responseData = null;
        // Parsing the m_partition_name parameter as it will have value of '/partition1' and we just want partition1 name.
        String partitionName = null;
        // Only a value with a leading slash is used, minus that slash: "/p1" becomes "p1", while
        // "/a/b" keeps its inner slash and becomes "a/b".
        if (m_partition_name != null && !StringUtil.isEmpty(m_partition_name) && m_partition_name.startsWith("/")) {
            partitionName = m_partition_name.substring(1);
        }
        try {
            // Validate the request
            validateRequest(request);
            if (partitionName != null) {
                responseData = createJsonResponseObject(rM.getRolesByPartitionName(partitionName));
            } else {
                // If partition name was not provided, then return all user roles in the system.
                List<Role> allRolesForType = rM.getAllRolesForType(102);
                // The list returned by the first call is extended in place, so type 102 roles come
                // first and type 101 roles follow.
                allRolesForType.addAll(rM.getAllRolesForType(101));
                responseData = createJsonResponseObject(allRolesForType);
            }
        } catch (Exception e) {
            // Any failure, including one thrown by validateRequest, becomes a 500 with the
            // exception as body.
            return generateResponse(e, Response.Status.INTERNAL_SERVER_ERROR);
        }
        return generateResponse(responseData, Response.Status.OK);
    }

	/**
	 * Token check, destination-app check, application id lookup, then getResultJson; the result
	 * bean is serialised to a JSON string for a 200 reply.
	 */
	@GET
	@Path("/roles-permissions")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getRolesAndPermissionsForToken() {
		String tokenId = request.getHeader("m_tokenId");
		String destAppName = request.getHeader("sso_destapp");
		String onlyPermission = request.getHeader(ONLY_PERMISSIONS_FLAG);
		boolean onlyPerm = Boolean.valueOf(onlyPermission);
		if (logger.isDebugEnabled()) {
			logger.debug("Entering ManagerAuthorizationHandler.getRolesAndPermissionsForToken() method.");
		}
		String resultJson = null;
		try {
			// A non-null Response from getResponse ends the request with that response; null lets
			// processing continue.
			Integer responseCode = validateToken(tokenId, destAppName);
			Response response = getResponse(responseCode);
			if (null != response) {
				return response;
			}
			// validate the sso app field
			if (AbstractResourceHandler.ResponseMessage.INVALID_DEST_APP.getCode() == validateDestApp(destAppName, token)) {
				// validateDestApp is given the inherited token field, so it runs only after
				// validateToken.
				return generateResponse(new Exception(AbstractResourceHandler.ResponseMessage.INVALID_DEST_APP.getMessage()), Response.Status.BAD_REQUEST);
			}
			// The header's application name becomes the id that getResultJson compares each role's
			// application against.
			long destAppId = getApplicationIdByName(destAppName);
			ResultJson result = getResultJson(destAppId, user.getId(), onlyPerm);
			// Jackson serialises the ResultJson bean; the resulting String is what
			// generateResponse sends.
			ObjectMapper mapper = new ObjectMapper();
			resultJson = mapper.writeValueAsString(result);
		} catch (Exception e) {
			return generateResponse(e, Response.Status.INTERNAL_SERVER_ERROR);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Exiting ManagerAuthorizationHandler.getDetailsForToken() method.");
		}
		return generateResponse(resultJson, Response.Status.OK);
	}
	
	/**
	 * With onlyPermission, granted permissions of all matching roles are merged into one set.
	 * Otherwise each matching role gets its own entry listing its granted permissions. A
	 * DbAccessException while reading one role's permissions is logged and skipped; one while
	 * reading roles is logged and rethrown.
	 */
	private ResultJson getResultJson(long destAppId, long userId, boolean onlyPermission) throws DbAccessException {

		PermissionManager permissionManager = PermissionManager.getInstance();
		List<RolesPermission> rolePermissions = new ArrayList<>();
		Set<PermissionData> permissionData = new HashSet<>();
		// Stays true until some matching role yields a granted permission; it separates the
		// roles-but-nothing-granted case from success.
		boolean noPermissionGranted = true;

		try {
			List<Role> roles = RoleManager.getInstance().getRolesForUser(userId);
			// Ancestor roles are appended to the direct ones, and distinct() then drops duplicates
			// by Role.equals, so a role held both ways is counted once.
			List<Role> rolesAssignedToGroup = RoleManager.getInstance().getAllAncestorRolesForUserByType(userId, 0);
			roles.addAll(rolesAssignedToGroup);
			List<Role> uniqueRoles = roles.stream().distinct().collect(Collectors.toList());

			if (onlyPermission) {
				for (Role role : uniqueRoles) {
					if (role.getApplication() == destAppId) {
						try {
							List<Permission> permissions = permissionManager.getPermissionsForRole(role.getId());
							permissions.forEach(permission -> {
								// state 1 means the permission is granted
								if (permission.getPermissionState() == 1) {
									PermissionData permData = new PermissionData();
									permData.setPermissionId(permission.getId());
									permData.setPermissionName(permission.getDisplayName());
									permissionData.add(permData);
								}
							});
							// permissionData accumulates across roles, so the flag flips after the
							// first role that leaves the set non-empty.
							if (!permissionData.isEmpty() && noPermissionGranted) {
								noPermissionGranted = false;
							}

						} catch (DbAccessException e) {
							// A failed lookup for one role is skipped so the remaining roles are
							// still processed.
							logger.debug("Error getting permissions for role in getResultJson ", e);
						}
					}
				}
			} else {
				for (Role role : uniqueRoles) {
					if (role.getApplication() == destAppId) {
						// The entry is built before the lookup, so a role still appears even when
						// its permissions cannot be read.
						RolesPermission rolesPermission = new RolesPermission();
						rolesPermission.setRoleName(role.getDisplayName());
						rolesPermission.setRoleId(role.getId());
						try {
							List<Permission> permissions = permissionManager.getPermissionsForRole(role.getId());
							List<PermissionData> permissionList = new ArrayList<>();
							permissions.forEach(permission -> {
								// state 1 means the permission is granted
								if (permission.getPermissionState() == 1) {
									PermissionData permData = new PermissionData();
									permData.setPermissionId(permission.getId());
									permData.setPermissionName(permission.getDisplayName());
									permissionList.add(permData);
								}
							});
							if (!permissionList.isEmpty() && noPermissionGranted) {
								noPermissionGranted = false;
							}

							rolesPermission.setPermissions(permissionList);
						} catch (DbAccessException e) {
							logger.debug("Error getting permissions for role in getResultJson :", e);
						}
						// Added even after a failed lookup, in which case setPermissions was never
						// called for this entry.
						rolePermissions.add(rolesPermission);
					}
				}
			}
			ResultJson result = new ResultJson();
			// Each mode fills only its own collection. No matching role, or in only-permissions
			// mode no granted permission, gives NO_PERMISSIONS_GRANTED. Two matching roles with no
			// grants in per-role mode give NO_PERMISSIONS_GRANTED_BUT_ROLES_FOUND with both
			// entries. One grant in either mode gives SUCCESS.
			if (permissionData.isEmpty() && rolePermissions.isEmpty()) {
				result.setResponseCode(AbstractResourceHandler.ResponseMessage.NO_PERMISSIONS_GRANTED.getCode());
				result.setResponseMsg(AbstractResourceHandler.ResponseMessage.NO_PERMISSIONS_GRANTED.getMessage());
			} else {
				// if no permission is granted but non-empty role exists.
				if (noPermissionGranted) {
					result.setResponseCode(AbstractResourceHandler.ResponseMessage.NO_PERMISSIONS_GRANTED_BUT_ROLES_FOUND.getCode());
					result.setResponseMsg(AbstractResourceHandler.ResponseMessage.NO_PERMISSIONS_GRANTED_BUT_ROLES_FOUND.getMessage());
					result.setRolePermissions(rolePermissions);
				} else {
					result.setResponseCode(AbstractResourceHandler.ResponseMessage.SUCCESS.getCode());
					result.setResponseMsg(AbstractResourceHandler.ResponseMessage.SUCCESS.getMessage());
					// At most one collection is non-empty, so this picks the reply shape of the
					// mode that ran.
					if (!permissionData.isEmpty()) {
						result.setPermissions(permissionData);

					} else if (!rolePermissions.isEmpty()) {
						result.setRolePermissions(rolePermissions);
					}
				}
			}
			return result;
		} catch (DbAccessException e) {
			logger.debug("Error getting roles and permission for user in getResultJson :", e);
			// Rethrown to getRolesAndPermissionsForToken, which reports it as a 500.
			throw e;
		}
	}


    /**
     * Method helps to generate the formatted JSON object.
     * 
     * @param allPolicies for which JSON object is required.
     * @return generated JSON object for all of the policies.
     * @throws JSONException is thrown of error creating of JSON out of database objects.
     */
    @SuppressWarnings("unchecked")
    private Object createJsonResponseObject(List<Role> allPolicies) throws JSONException {
        // Returns the List of JSONObject itself; each entry carries m_policy_id and the role's
        // name, not its display name.
        List<JSONObject> jObjectList = new ArrayList<JSONObject>();
        for (Role role : allPolicies) {
            JSONObject responseObject = new JSONObject();
            responseObject.put("m_policy_id", role.getId());
            responseObject.put("m_policy_name", role.getName());
            jObjectList.add(responseObject);
        }
        return jObjectList;
    }

    /**
     * The field is static, so whichever instance Spring sets last supplies the context for all
     * instances.
     */
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        ManagerPolicyHandler.appContext = applicationContext;
    }

    /**
     * Only writes a trace message; no properties are checked.
     */
    public void afterPropertiesSet() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering afterPropertiesSet()...");
        }
    }
}
