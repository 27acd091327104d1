/*
 * Drives one EMMCsrfFilter, started once for the class, with mock sign-in POSTs and page GETs, and
 * reads each outcome from the mock chain (a recorded request means it was passed on) and from the
 * session attribute "valid_token". The token lives in the session: a GET of the login page plants
 * it, and a POST must send the same value back as a parameter. The CSRF URL map is static, so the
 * URL-file helper swaps it and the platform home to start a second filter, and puts both back in
 * finally so the shared filter keeps its URLs.
 */
package com.galrotor.manager.csrf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.galrotor.manager.tools.ManagerContextTestBase;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import javax.servlet.ServletException;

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

    private static EMMCsrfFilter filter;

    @BeforeClass
    public static void setUp() throws Exception {
        filter = new EMMCsrfFilter();
        // An empty MockFilterConfig; the URL list comes from the conf directory of
        // UNICA_PLATFORM_HOME.
        filter.init(new MockFilterConfig());
    }

    private static MockHttpServletRequest signInPost(MockHttpSession session) {
        // The path ends in j_spring_security_check, the entry that makes a sign-in need a token;
        // no valid_token parameter is added here, so each test adds one when it needs it.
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
        // MockFilterChain records a request only when the filter calls it, so null means the
        // filter stopped the request.
        assertNull("passed on without a token", chain.getRequest());
        assertNotNull(response.getForwardedUrl());
        assertNotNull("the session got a token", session.getAttribute("valid_token"));

        // Same session, so the wrong value is checked against the token the refused request just
        // put there.
        request = signInPost(session);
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
        // The GET plants a token in the session that the POST then returns.
        filter.doFilter(page, new MockHttpServletResponse(), new MockFilterChain());
        String token = (String) session.getAttribute("valid_token");
        assertNotNull(token);

        MockHttpServletRequest request = signInPost(session);
        request.addParameter("valid_token", token);
        MockFilterChain chain = new MockFilterChain();
        filter.doFilter(request, new MockHttpServletResponse(), chain);
        // The very request object given to the filter must reach the chain.
        assertEquals(request, chain.getRequest());
        String renewed = (String) session.getAttribute("valid_token");
        assertNotNull(renewed);
        // After a sign-in passes, the session holds a new token, so the old one is not accepted
        // again.
        assertNotEquals("the token was not renewed", token, renewed);
    }

    /**
     * A new filter, started on a platform home whose URL file holds the given lines (null: no
     * file), sent a sign-in POST without a token: answers whether it passed it on. The URLs of
     * the shipped file are put back after.
     */
    private static boolean signInPassesWithUrlFile(String... lines) throws Exception {
        Field urls = EMMCsrfFilter.class.getDeclaredField("csrfTokenUrlsMap");
        urls.setAccessible(true);
        Object shipped = urls.get(null);
        String home = System.getProperty("UNICA_PLATFORM_HOME");
        // A scratch home with an empty conf directory; the URL file is written only when lines are
        // given, so null tests a home without it.
        File otherHome = Files.createTempDirectory("csrfHome").toFile();
        new File(otherHome, "conf").mkdir();
        if (lines != null) {
            // Arrays.asList writes each given string as one line of the file.
            Files.write(new File(otherHome, "conf/CSRF_Token_Required_URL.properties").toPath(), Arrays.asList(lines));
        }
        try {
            // Emptied so the new filter starts without the URLs the shared filter already loaded.
            urls.set(null, null);
            System.setProperty("UNICA_PLATFORM_HOME", otherHome.getPath());
            EMMCsrfFilter other = new EMMCsrfFilter();
            other.init(new MockFilterConfig());
            MockFilterChain chain = new MockFilterChain();
            other.doFilter(signInPost(new MockHttpSession()), new MockHttpServletResponse(), chain);
            return chain.getRequest() != null;
        } finally {
            System.setProperty("UNICA_PLATFORM_HOME", home);
            urls.set(null, shipped);
        }
    }

    @Test
    public void parameterWithoutValueKeepsTheUrlsAfterIt() throws Exception {
        // The first line is a URL with a parameter that has no value; the sign-in URL on the line
        // after it must still be enforced, so a POST without a token must not pass.
        assertFalse("passed on without a token", signInPassesWithUrlFile("/servlet/Save@@mode=", "j_spring_security_check"));
    }

    @Test(expected = ServletException.class)
    public void missingUrlFileStopsTheFilter() throws Exception {
        // The cast passes null as the whole varargs array, not an array holding one null string,
        // so no URL file is written and starting the filter must throw ServletException.
        signInPassesWithUrlFile((String[]) null);
    }
}
