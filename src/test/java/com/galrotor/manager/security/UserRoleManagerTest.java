/*
 * Runs UserManager and RoleManager against the shared context through two paths. One is the
 * Platform's own calls: makeUser, addUserWithRoles, editUser and deleteUser. The other is the
 * Spring Security user-details calls, createUser and updateUser, which take a framework User. Each
 * test works on a uniquely named login and deletes it afterwards, checking stored passwords with
 * validatePassword and status against USMUser constants. The last two tests expect a duplicate
 * create and an update of an unknown login to end in a DataAccessException.
 */
package com.galrotor.manager.security;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.springframework.dao.DataAccessException;

import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.tools.ManagerContextTestBase;
import com.pridaria.auth.data.USMUser;

public class UserRoleManagerTest extends ManagerContextTestBase
{
    @Test
    public void addUserWithRoleEditAndDelete() throws Exception
    {
        UserManager users = UserManager.getInstance();
        RoleManager roles = RoleManager.getInstance();
        // The seeded system role of partition 1; the test fails here if the seed lacks it.
        Role managerUser = roles.getSystemDefinedRole("manager_user", 1L);
        assertNotNull(managerUser);

        String name = unique("u");
        User user = users.makeUser(name, "Secret123");
        // Set before addUserWithRoles, so the user is stored in partition 1, the same partition as
        // the role it is given.
        user.setPartitionId(1L);
        users.addUserWithRoles(user, Collections.singleton(managerUser.getId()));

        User read = users.getUserByName(name);
        assertNotNull(read);
        // validatePassword checks the raw text against the stored value, so the password given to
        // makeUser must validate after storing.
        assertTrue(users.validatePassword(read, "Secret123"));
        List<Role> userRoles = roles.getRolesForUser(read.getId());
        // Exactly one role shows addUserWithRoles attached nothing beyond the id it was given.
        assertEquals(1, userRoles.size());
        assertEquals("manager_user", userRoles.get(0).getName());

        read.setEmail("someone@example.com");
        users.editUser(read);
        assertEquals("someone@example.com", users.getUser(read.getId()).getEmail());

        // Role links are removed before the user itself is deleted.
        roles.deleteUserFromAllRoles(read.getId());
        users.deleteUser(read.getId());
        assertNull(users.getUserByName(name));
    }

    /** updateUser takes a raw password as createUser does, and the stored one as loadUserByUsername gives it. */
    @Test
    public void updateUserEncodesARawPasswordAndKeepsTheStoredOne() throws Exception
    {
        UserManager users = UserManager.getInstance();
        String name = unique("u");
        users.createUser(new org.springframework.security.core.userdetails.User(name, "Secret123", Collections.emptyList()));

        users.updateUser(new org.springframework.security.core.userdetails.User(name, "Secret456", Collections.emptyList()));
        User read = users.getUserByName(name);
        assertTrue(users.validatePassword(read, "Secret456"));

        // read.getPassword() is the stored form. Passing it back must leave the password as it
        // was, so the raw Secret456 still validates; updateUser has to tell a stored value from a
        // raw one.
        users.updateUser(new org.springframework.security.core.userdetails.User(name, read.getPassword(), Collections.emptyList()));
        assertTrue(users.validatePassword(users.getUserByName(name), "Secret456"));
        users.deleteUser(read.getId());
    }

    /** updateUser leaves an enabled user active and disables one whose details say disabled. */
    @Test
    public void updateUserDisablesOnlyADisabledUser() throws Exception
    {
        UserManager users = UserManager.getInstance();
        String name = unique("u");
        users.createUser(new org.springframework.security.core.userdetails.User(name, "Secret123", Collections.emptyList()));

        // This constructor sets enabled and the three account flags to true, so the status must
        // stay active.
        users.updateUser(new org.springframework.security.core.userdetails.User(name, "Secret123", Collections.emptyList()));
        assertEquals(USMUser.STATUS_ACTIVE, users.getUserByName(name).getStatus().intValue());

        // The false is the enabled flag of the framework User; the three true values are its other
        // account flags.
        users.updateUser(new org.springframework.security.core.userdetails.User(name, "Secret123", false, true, true, true, Collections.emptyList()));
        User read = users.getUserByName(name);
        assertEquals(USMUser.STATUS_DISABLED, read.getStatus().intValue());
        users.deleteUser(read.getId());
    }

    /** createUser of a login that is taken fails instead of passing for done. */
    @Test
    public void createUserOfATakenLoginFails() throws Exception
    {
        UserManager users = UserManager.getInstance();
        String name = unique("u");
        users.createUser(new org.springframework.security.core.userdetails.User(name, "Secret123", Collections.emptyList()));
        try {
            // The same name as the first create, with another password; this call must throw.
            users.createUser(new org.springframework.security.core.userdetails.User(name, "Secret456", Collections.emptyList()));
            fail("a second user of a taken login passed for created");
        } catch (DataAccessException expected) {
        } finally {
            // Runs on either outcome, removing the user of the first create by looking it up by
            // name.
            users.deleteUser(users.getUserByName(name).getId());
        }
    }

    /** updateUser of a user that is not there fails instead of passing for done. */
    @Test(expected = DataAccessException.class)
    public void updateUserOfAMissingUserFails() throws Exception
    {
        // unique gives a login no stored user has, so there is no row to update.
        UserManager.getInstance().updateUser(new org.springframework.security.core.userdetails.User(unique("u"), "Secret123", Collections.emptyList()));
    }
}
