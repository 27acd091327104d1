/*
 * Calls the SPSSSignOn servlet's GET with mock requests while a platform user sits in the Spring
 * security context. Each test then checks where the request was forwarded and which request
 * attributes were set. The second test also reads the user back from the SPSS directory through
 * SPSSServerUtils, and the third builds a role of its own and deletes it afterwards.
 */
package com.galrotor.spss.server.adapter.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.PermissionManager;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.tools.ManagerContextTestBase;
import com.galrotor.spss.server.adapter.data.SignOnData;
import com.galrotor.spss.server.adapter.util.SPSSServerUtils;
import com.spss.security.schema.jaxb.PrincipalData;


import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * SPSS sign-on: a signed-in user without the SPSS permissions gets the SPSS error page, not the
 * sign-on page; a user of the role spss_user gets the sign-on page, and the sign-on creates him,
 * in his partition's user group, in the SPSS directory (the stand-in of stubs/com/spss).
 */
public class SPSSSignOnTest extends ManagerContextTestBase {

    @After
    public void signOut() {
        // The security context is held per thread, so it is cleared after each test to keep one
        // test's user from reaching the next.
        SecurityContextHolder.clearContext();
    }

    @Test
    public void userWithoutSpssPermissionGetsTheErrorPage() throws Exception {
        // demo has no SPSS permissions, so the servlet must take the error path: it sets the
        // exception attribute and no sign-on data.
        AffiniumUser user = UserManager.getInstance().createAffiniumUser("demo");
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities()));
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/unica/servlet/SPSSSignOn");
        MockHttpServletResponse response = new MockHttpServletResponse();
        // doGet is called directly, without a servlet container, so the forward target is read
        // from the mock response.
        new SPSSSignOn().doGet(request, response);
        assertEquals("/jsp/spss/spss_error.jsp", response.getForwardedUrl());
        assertNotNull(request.getAttribute("spssServerException"));
        assertNull(request.getAttribute("signOnData"));
    }

    @Test
    public void spssUserSignsOnAndIsCreatedInHisGroupInSpss() throws Exception {
        String login = addUser("spss");
        long userId = UserManager.getInstance().getUserByName(login).getId();
        // The role is assigned before the AffiniumUser is built, and that user's authorities are
        // then handed to the token below.
        RoleManager.getInstance().addUserToRole(userId, RoleManager.getInstance().getRoleByName("spss_user").getId());
        AffiniumUser user = UserManager.getInstance().createAffiniumUser(login);
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities()));

        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/unica/servlet/SPSSSignOn");
        MockHttpServletResponse response = new MockHttpServletResponse();
        new SPSSSignOn().doGet(request, response);

        assertEquals("/jsp/spss/spss_sign_on.jsp", response.getForwardedUrl());
        SignOnData signOn = (SignOnData) request.getAttribute("signOnData");
        assertEquals(login, signOn.getUserName());
        assertFalse(signOn.isAdmin());
        // The directory entry is looked up by the native form of the login. It must hold exactly
        // one associated principal: the native form of the group partition1_user.
        PrincipalData inSpss = SPSSServerUtils.getDirectoryManagement().getPrincipalData(SPSSServerUtils.getNativeUserName(login));
        assertEquals(1, inSpss.getAssociatedPrincipals().getPrincipalInfo().size());
        assertEquals(SPSSServerUtils.getNativeGroupName("partition1_user"),
                inSpss.getAssociatedPrincipals().getPrincipalInfo().get(0).getID());
    }

    /** A user whose SPSS role grants access but leaves "Administer SPSS MA" not granted is no SPSS admin. */
    @Test
    public void userWithoutGrantedAdminPermissionSignsOnAsNoAdmin() throws Exception {
        RoleManager roles = RoleManager.getInstance();
        // The unique name keeps repeated runs from clashing. The role is deleted in finally even
        // when an assertion fails.
        Role role = roles.makeRole(0, 118, 1L, 0, "SPSS viewer", unique("r"), 0);
        roles.addRole(role);
        try {
            roles.addRoleInheritance(1L, role.getId());
            PermissionManager.getInstance().addRoleToPermission(role.getId(), 18000L, 0);
            PermissionManager.getInstance().addRoleToPermission(role.getId(), 18001L, 1);
            String login = addUser("spss");
            roles.addUserToRole(UserManager.getInstance().getUserByName(login).getId(), role.getId());
            AffiniumUser user = UserManager.getInstance().createAffiniumUser(login);
            SecurityContextHolder.getContext().setAuthentication(
                    new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities()));

            MockHttpServletRequest request = new MockHttpServletRequest("GET", "/unica/servlet/SPSSSignOn");
            new SPSSSignOn().doGet(request, new MockHttpServletResponse());
            // Sign-on still completes and sets the sign-on data; only the admin flag is off.
            assertFalse(((SignOnData) request.getAttribute("signOnData")).isAdmin());
        } finally {
            roles.deleteRole(role.getId());
        }
    }
}
