/*
 * Tests the SPSS sign-on servlet for a user who is signed in but lacks the SPSS permissions. The
 * test creates an AffiniumUser named "demo" through UserManager and places it in Spring Security's
 * thread-bound context. It then calls doGet directly and checks where the request is forwarded and
 * which attributes it carries. The @After method clears that context so the signed-in user does
 * not carry over into later tests that run on the same thread.
 */
package com.galrotor.spss.server.adapter.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.tools.ManagerContextTestBase;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * SPSS sign-on: a signed-in user without the SPSS permissions gets the SPSS error page, not the
 * sign-on page.
 */
public class SPSSSignOnTest extends ManagerContextTestBase {

    @After
    public void signOut() {
        SecurityContextHolder.clearContext();
    }

    @Test
    public void userWithoutSpssPermissionGetsTheErrorPage() throws Exception {
        AffiniumUser user = UserManager.getInstance().createAffiniumUser("demo");
        // The three-argument token constructor marks the authentication as authenticated; no
        // credentials are needed because the user's authorities are passed in directly.
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities()));
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/unica/servlet/SPSSSignOn");
        MockHttpServletResponse response = new MockHttpServletResponse();
        new SPSSSignOn().doGet(request, response);
        assertEquals("/jsp/spss/spss_error.jsp", response.getForwardedUrl());
        assertNotNull(request.getAttribute("spssServerException"));
        // A missing signOnData attribute shows that the servlet stopped before preparing sign-on
        // data.
        assertNull(request.getAttribute("signOnData"));
    }
}
