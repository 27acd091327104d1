/*
 * Runs authentication filters and a login module against a live platform database and JAAS setup.
 * startSuite loads the database settings and initializes the shared filter once for the class.
 * Each test drives a filter or the module with Spring mock requests and checks whether the chain
 * was reached. The before and after hooks flip demo's password-reset flag in the database around
 * every test.
 */
package com.galrotor.afc.security.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galrotor.afc.security.ASMAuthentication2LoginModule;
import com.galrotor.afc.security.AffiniumServletCallback;
import com.galrotor.afc.security.AffiniumUser;
import com.galrotor.afc.security.SecurityConfiguration;
import com.galrotor.afc.security.filter.securelogin.AffiniumLoginContext;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.tools.ManagerContextTestBase;
import com.galrotor.manager.web.auth.util.InitConfig;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Properties;

import javax.security.auth.Subject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * ASMAuthenticationFilter as an application of the suite puts it before its pages, on the
 * platform's contexts: the suite home is the platform home, whose conf/jaas.config
 * SecurityConfiguration hands to JAAS; the configuration master reads the platform database.
 * demo has been through his first sign-in (no password reset pending).
 */
public class ASMAuthenticationFilterTest extends ManagerContextTestBase {

    /**
     * Database settings read in startSuite and reused by setPasswordReset for direct SQL updates.
     */
    private static Properties jdbc = new Properties();
    /**
     * One filter instance shared by all tests and initialized once in startSuite.
     */
    private static ASMAuthenticationFilter filter = new ASMAuthenticationFilter();

    @BeforeClass
    public static void startSuite() throws Exception {
        // Needs the platform home system property; the class cannot start without the
        // jdbc.properties file under that home.
        jdbc.load(new FileInputStream(System.getProperty("UNICA_PLATFORM_HOME") + "/tools/bin/jdbc.properties"));
        InitConfig.databaseConfig(jdbc.getProperty("uasm.jdbc_driver"), jdbc.getProperty("uasm.data_source"),
                jdbc.getProperty("uasm.data_source_login"), jdbc.getProperty("uasm.data_source_password"),
                jdbc.getProperty("uasm.data_source_type"));
        // Set before SecurityConfiguration.getInstance and filter.init, so that both run with the
        // suite home already pointing at the platform home.
        System.setProperty("AFFINIUM_HOME", System.getProperty("UNICA_PLATFORM_HOME"));
        SecurityConfiguration.getInstance();
        filter.init(new MockFilterConfig(new MockServletContext()));
    }

    @Before
    public void demoSignedInBefore() throws Exception {
        // With the reset flag cleared, demo's right password goes through to the page instead of
        // to a password change.
        setPasswordReset("demo", 0);
    }

    @After
    public void demoAsSeeded() throws Exception {
        // Runs after each test, failed ones included, so the flag is set back to 1.
        setPasswordReset("demo", 1);
    }

    private static void setPasswordReset(String login, int reset) throws Exception {
        // A plain JDBC connection with the data source settings; try-with-resources closes both
        // statement and connection, and a login that matches no row updates nothing without an
        // error.
        try (Connection c = DriverManager.getConnection(jdbc.getProperty("uasm.data_source"),
                jdbc.getProperty("uasm.data_source_login"), jdbc.getProperty("uasm.data_source_password"));
             PreparedStatement ps = c.prepareStatement("UPDATE USM_USER SET PASSWORD_RESET = ? WHERE NAME = ?")) {
            ps.setInt(1, reset);
            ps.setString(2, login);
            ps.executeUpdate();
        }
    }

    private static MockFilterChain send(MockHttpServletRequest request, MockHttpServletResponse response) throws Exception {
        // Every request targets the same protected page. A filter that lets it through stores it
        // in the chain, so a null chain request means the filter stopped it.
        request.setServletPath("/reports/list.jsp");
        MockFilterChain chain = new MockFilterChain();
        filter.doFilter(request, response, chain);
        return chain;
    }

    @Test
    public void rightPasswordReachesThePageWrongOneTheSignInPage() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/app/reports/list.jsp");
        request.addParameter("j_username", "demo");
        request.addParameter("j_password", "password");
        MockHttpServletResponse response = new MockHttpServletResponse();
        // The same request object in the chain and demo as the session user show that the right
        // password passed.
        assertEquals(request, send(request, response).getRequest());
        assertEquals("demo", ((AffiniumUser) request.getSession().getAttribute("AffiniumUser")).getProperty("userLogin"));

        request = new MockHttpServletRequest("POST", "/app/reports/list.jsp");
        request.addParameter("j_username", "demo");
        request.addParameter("j_password", "wrong-password");
        response = new MockHttpServletResponse();
        // The wrong password never reaches the chain; the filter forwards to the sign-in page and
        // sets the error message key as a request attribute.
        assertNull(send(request, response).getRequest());
        assertEquals("/jsp/frameworklogin.jsp", response.getForwardedUrl());
        assertEquals("affinium.asm.authenticationFailure", request.getAttribute("errorMessage"));
    }

    /** AffiniumSSOFilter passes a page of its unprotected list, not another path that only holds its text. */
    @Test
    public void signOnFilterPassesOnlyTheUnprotectedPage() throws Exception {
        MockFilterConfig config = new MockFilterConfig(new MockServletContext());
        config.addInitParameter("home-application", "Manager");
        config.addInitParameter("affiniumSignOnFilterConfig", "conf/affiniumSignOnFilterConfig.xml");
        AffiniumSSOFilter sso = new AffiniumSSOFilter();
        sso.init(config);

        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/unica/jsp/frameworkerror.jsp");
        request.setContextPath("/unica");
        // The servlet path is the unprotected page itself, so the request passes to the chain.
        request.setServletPath("/jsp/frameworkerror.jsp");
        MockFilterChain chain = new MockFilterChain();
        sso.doFilter(request, new MockHttpServletResponse(), chain);
        assertEquals(request, chain.getRequest());

        request = new MockHttpServletRequest("GET", "/unica/servlet/Reports/jsp/frameworkerror.jsp");
        request.setContextPath("/unica");
        request.setServletPath("/servlet/Reports");
        // Here the page's text appears only in the path info under another servlet, so the filter
        // treats the path as protected.
        request.setPathInfo("/jsp/frameworkerror.jsp");
        MockHttpServletResponse response = new MockHttpServletResponse();
        chain = new MockFilterChain();
        sso.doFilter(request, response, chain);
        assertNull(chain.getRequest());
        // startsWith allows the forward to carry extra parameters after the sign-in page; the URL
        // is the assertion's message.
        assertTrue(response.getForwardedUrl(), response.getForwardedUrl().startsWith("/jsp/frameworklogin.jsp"));
    }

    /**
     * ASMAuthentication2LoginModule given the change-password form sent after an expired password
     * (current password, new one in j_password); the platform changes it for its signed-in user.
     */
    @Test
    public void expiredPasswordIsChangedToTheNewOne() throws Exception {
        // The returned login is used both for the session and for the final password check.
        String login = addUser("expired");
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/app/jsp/index.jsp");
        request.setAttribute("hostApplication", "Campaign");
        request.getSession().setAttribute("ASM_User", login);
        request.getSession().setAttribute("ASMxxx", "Secret#12");
        // The session carries the login and its current password, and the form carries the current
        // password and, in j_password, the new one.
        request.addParameter("password", "Secret#12");
        request.addParameter("j_password", "Secret#34");
        AffiniumLoginContext context = new AffiniumLoginContext();
        // The expired-credentials state with update status continue puts the module on its
        // password-change path.
        context.setCurrentState("filter.state.credsExpired");
        context.setContextParam(AffiniumLoginContext.CTX_PARAM_UPDATE_STATUS, AffiniumLoginContext.STATUS_CONTINUE);
        ASMAuthentication2LoginModule module = new ASMAuthentication2LoginModule();
        // The callback handler fills only the first callback, giving it the mock request and this
        // login context.
        module.initialize(new Subject(), callbacks -> {
            ((AffiniumServletCallback) callbacks[0]).setRequest(request);
            ((AffiniumServletCallback) callbacks[0]).setLoginContext(context);
        }, new HashMap(), new HashMap());
        UserManager users = UserManager.getInstance();
        com.galrotor.manager.security.AffiniumUser signedIn = users.createAffiniumUser(login);
        // Authentication is set for the new user because the platform changes the password for the
        // signed-in user; it is cleared in finally so later tests do not inherit it.
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken(signedIn, null, signedIn.getAuthorities()));
        try {
            assertTrue(module.login());
            // Success needs both login returning true and the stored password now validating as
            // the new one.
            assertTrue(users.validatePassword(users.getUserByName(login), "Secret#34"));
        } finally {
            SecurityContextHolder.clearContext();
        }
    }
}
