/*
 * Tests the CSRF filter on the sign-in POST. One test sends no token and then a wrong one, and
 * expects the chain never to be called and the request forwarded elsewhere. The other gets a token
 * from a GET of the login page, posts it, and expects the request to pass and the session token to
 * be replaced.
 */
package com.galrotor.manager.csrf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.galrotor.manager.tools.ManagerContextTestBase;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * The CSRF filter: a sign-in POST (a URL of conf/CSRF_Token_Required_URL.properties) passes only
 * with the form token of its session.
 */
public class EMMCsrfFilterTest extends ManagerContextTestBase {

    /**
     * One filter instance, initialised once, serves both tests.
     */
    private static EMMCsrfFilter filter;

    @BeforeClass
    public static void setUp() throws Exception {
        filter = new EMMCsrfFilter();
        // An empty filter config is enough for init here.
        filter.init(new MockFilterConfig());
    }

    /**
     * Builds a sign-in POST in the given session with no token parameter; callers add one when
     * needed.
     */
    private static MockHttpServletRequest signInPost(MockHttpSession session) {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/unica/j_spring_security_check");
        request.setSession(session);
        request.addParameter("j_username", "asm_admin");
        return request;
    }

    @Test
    public void signInWithoutOrWithWrongTokenIsRefused() throws Exception {
        MockHttpSession session = new MockHttpSession();
        MockHttpServletRequest request = signInPost(session);
        MockFilterChain chain = new MockFilterChain();
        MockHttpServletResponse response = new MockHttpServletResponse();
        filter.doFilter(request, response, chain);
        // A MockFilterChain keeps a null request until it is invoked, so null means the filter
        // stopped the request.
        assertNull("passed on without a token", chain.getRequest());
        assertNotNull(response.getForwardedUrl());
        // A refused request still leaves a token in the session.
        assertNotNull("the session got a token", session.getAttribute("valid_token"));

        request = signInPost(session);
        // Uses the same session, so a token exists but does not match.
        request.addParameter("valid_token", "not-the-token");
        chain = new MockFilterChain();
        filter.doFilter(request, new MockHttpServletResponse(), chain);
        assertNull("passed on with a wrong token", chain.getRequest());
    }

    @Test
    public void signInWithSessionTokenPassesAndRenewsIt() throws Exception {
        MockHttpSession session = new MockHttpSession();
        MockHttpServletRequest page = new MockHttpServletRequest("GET", "/unica/jsp/frameworklogin.jsp");
        page.setSession(session);
        // A GET of the login page passes and puts a token in the session.
        filter.doFilter(page, new MockHttpServletResponse(), new MockFilterChain());
        String token = (String) session.getAttribute("valid_token");
        assertNotNull(token);

        MockHttpServletRequest request = signInPost(session);
        request.addParameter("valid_token", token);
        MockFilterChain chain = new MockFilterChain();
        filter.doFilter(request, new MockHttpServletResponse(), chain);
        assertEquals(request, chain.getRequest());
        String renewed = (String) session.getAttribute("valid_token");
        assertNotNull(renewed);
        // After a successful use the token is replaced, so the same form token cannot be posted
        // twice.
        assertNotEquals("the token was not renewed", token, renewed);
    }
}
