/*
 * Exercises RoleManager, PermissionManager and PolicyManager against the shared test context. Each
 * test makes its own uniquely named roles, policies or permission and removes them in finally
 * blocks, so later tests start from the same data. The tests cover granting and then changing a
 * role's permission state, and renaming a role. They also cover resolving a permission through a
 * policy's member role for a user built by hand, and the add, read, edit and delete cycle of a
 * policy. The last checks a permission lookup after deletion with only the local cache switched
 * on.
 */
package com.galrotor.manager.security;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.springframework.security.core.GrantedAuthority;

import com.galrotor.management.security.PolicyManager;
import com.galrotor.management.security.datamodel.Policy;
import com.galrotor.manager.security.datamodel.Permission;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.exceptions.SuiteSecurityException;
import com.galrotor.manager.tools.ManagerContextTestBase;

public class PermissionPolicyTest extends ManagerContextTestBase
{
    /** A role of the Platform is granted a permission, then denied it; a group cannot hold one. */
    @Test
    public void grantAndDenyPermissionOfRole() throws Exception
    {
        RoleManager roles = RoleManager.getInstance();
        PermissionManager permissions = PermissionManager.getInstance();
        // The tests rely on this seeded permission; assertNotNull stops early if the seed lacks
        // it.
        Permission groupPage = permissions.getPermissionByName("groupAdminViewUi");
        assertNotNull(groupPage);

        // makeRole only builds the object; addRole stores it, and every later call uses the id it
        // then carries.
        Role role = roles.makeRole(0, 100, 1L, 0, "Test role", unique("r"), 0);
        roles.addRole(role);
        try {
            // The last argument is the permission state, which getRolePermissionMap later shows
            // replaced by the one given to editRolePermission.
            permissions.addRoleToPermission(role.getId(), groupPage.getId(), 1);
            List<Permission> granted = permissions.getPermissionsForRole(role.getId());
            // A fresh role holds exactly one permission after one grant, so a size of 1 also shows
            // nothing else was attached.
            assertEquals(1, granted.size());
            assertEquals("groupAdminViewUi", granted.get(0).getName());

            permissions.editRolePermission(role.getId(), groupPage.getId(), 2);
            assertEquals(2, permissions.getRolePermissionMap(role.getId(), groupPage.getId()).getPermissionState());

            // Role 6 of the seeded data, which the test treats as a group, must reject the grant
            // with SuiteSecurityException; the empty catch is the passing path.
            Role group = roles.getRole(6L);
            try {
                permissions.addRoleToPermission(group.getId(), groupPage.getId(), 1);
                fail("a group was given a permission");
            } catch (SuiteSecurityException expected) {
            }
        } finally {
            // Deleting in finally removes the role even when an assertion fails; the check after
            // the block confirms it is gone.
            roles.deleteRole(role.getId());
        }
        assertNull(roles.getRole(role.getId()));
    }

    /** A role made without a description is renamed. */
    @Test
    public void renameRoleWithoutDescription() throws Exception
    {
        RoleManager roles = RoleManager.getInstance();
        Role role = roles.makeRole(0, 100, 1L, 0, "Test role", unique("r"), 0);
        roles.addRole(role);
        try {
            role.setDisplayName("Renamed role");
            roles.editRole(role);
            // The name is read back from storage through getRole, not from the object in hand, so
            // the edit must have been persisted.
            assertEquals("Renamed role", roles.getRole(role.getId()).getDisplayName());
        } finally {
            roles.deleteRole(role.getId());
        }
    }

    /**
     * A user whose partition role grants nothing but who holds a role of a policy: the permission
     * of the policy's member role is found.
     */
    @Test
    public void memberRolePermissionOfUserWithoutPartitionPermissions() throws Exception
    {
        RoleManager roles = RoleManager.getInstance();
        PermissionManager permissions = PermissionManager.getInstance();
        Permission groupPage = permissions.getPermissionByName("groupAdminViewUi");
        Role plain = roles.makeRole(0, 100, 1L, 0, "Test role", unique("r"), 0);
        // The policy and the member role get first arguments different from the plain roles; the
        // member role's value 2 is the same type later passed to
        // getPolicyMemberRolePermissionByType.
        Role policy = roles.makeRole(102, -1, 1L, 0, "Test policy", unique("p"), 0);
        Role inPolicy = roles.makeRole(0, 100, 1L, 0, "Test policy role", unique("r"), 0);
        Role member = roles.makeRole(2, 100, 1L, 0, "Test member role", unique("m"), 0);
        // One list drives both adding and the cleanup in finally, so every role made is deleted
        // even if a link or assertion fails.
        List<Role> made = Arrays.asList(member, inPolicy, policy, plain);
        for (Role role : made) {
            roles.addRole(role);
        }
        try {
            // Role 1 inherits the plain role and the policy, and the policy inherits its own role
            // and the member role. Since the user below holds only plain and inPolicy, the grant
            // is reachable only through the policy's member role.
            roles.addRoleInheritance(1L, plain.getId());
            roles.addRoleInheritance(1L, policy.getId());
            roles.addRoleInheritance(policy.getId(), inPolicy.getId());
            roles.addRoleInheritance(policy.getId(), member.getId());
            permissions.addRoleToPermission(member.getId(), groupPage.getId(), 1);

            // The user is built from demo's record with no authorities and exactly the two roles
            // listed, so demo's stored roles do not take part.
            AffiniumUser user = new AffiniumUser(UserManager.getInstance().getUserByName("demo"), true, true, true, true,
                    new ArrayList<GrantedAuthority>(), 100, new ArrayList<Role>(Arrays.asList(plain, inPolicy)));
            user.populateSecurityContext();
            // The state given to member in addRoleToPermission must come back, looked up by the
            // policy's id, the member type and the permission id.
            Permission granted = user.getPolicyMemberRolePermissionByType(policy.getId(), 2, groupPage.getId());
            assertEquals(1, granted.getPermissionState());
        } finally {
            for (Role role : made) {
                roles.deleteRole(role.getId());
            }
        }
    }

    /** A policy of the default partition, as the policy requests of the API keep it. */
    @Test
    public void addEditDeletePolicy() throws Exception
    {
        PolicyManager policies = PolicyManager.getManager();
        // The partition is set after makePolicy and before addPolicy; addPolicy is expected to
        // give this same object a positive id.
        Policy policy = policies.makePolicy(unique("p"), "first", 0L);
        policy.setPartitionID(1L);
        policies.addPolicy(policy);
        assertTrue(policy.getPolicyID() > 0);

        Policy read = policies.getPolicy(policy.getPolicyID());
        assertEquals(policy.getName(), read.getName());
        assertEquals(1L, read.getPartitionID());
        // contains is needed because getPoliciesForPartition returns an untyped List.
        assertTrue(contains(policies.getPoliciesForPartition(1L), policy.getPolicyID()));

        read.setDescription("second");
        // The copy read back is edited rather than the original, so the change must reach storage
        // through editPolicy to be seen on the next read.
        policies.editPolicy(read);
        assertEquals("second", policies.getPolicy(policy.getPolicyID()).getDescription());

        policies.deletePolicy(policy.getPolicyID());
        assertNull(policies.getPolicy(policy.getPolicyID()));
    }

    /** With the local permission cache on, a deleted permission is no longer found. */
    @Test
    public void deletedPermissionLeavesTheLocalCache() throws Exception
    {
        PermissionManager permissions = PermissionManager.getInstance();
        // The shared cache is off and the local one on, so only the local cache could hold a stale
        // entry. Both properties are cleared in finally so other tests see their defaults.
        System.setProperty("UNICA_PLATFORM_CACHE_ENABLED", "false");
        System.setProperty("UNICA_PLATFORM_LOCAL_CACHE_ENABLED", "true");
        try {
            permissions.addPermission(permissions.makePermission(unique("p"), "test", 990001));
            // If this read fills the local cache, the null after deletion shows the delete reached
            // the cache too.
            assertNotNull(permissions.getPermission(990001L));
            permissions.deletePermission(990001L);
            assertNull(permissions.getPermission(990001L));
        } finally {
            System.clearProperty("UNICA_PLATFORM_CACHE_ENABLED");
            System.clearProperty("UNICA_PLATFORM_LOCAL_CACHE_ENABLED");
        }
    }

    /**
     * Each element of the raw list is cast to Policy and compared by id; an empty list gives
     * false.
     */
    private static boolean contains(List list, long policyId)
    {
        for (Object o : list) {
            if (((Policy) o).getPolicyID() == policyId) {
                return true;
            }
        }
        return false;
    }
}
