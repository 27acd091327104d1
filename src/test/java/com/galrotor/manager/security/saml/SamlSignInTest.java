/*
 * Runs a SAML sign-in end to end against the security filter chain, with the stored login mode set
 * to SAMLLogin for the class and the earlier mode put back afterwards. SSOAuthenticationFilter
 * turns a GET of /unica/sso into a forward to the poster page and leaves the AuthnRequest and the
 * provider's URL as request attributes. SamlIdentityProvider answers that AuthnRequest for user
 * "demo", and the answer is posted as SAMLResponse through springSecurityFilterChain. A terminal
 * lambda records who is signed in when the chain passes the request on.
 */
package com.galrotor.manager.security.saml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.security.filter.SSOAuthenticationFilter;
import com.galrotor.manager.tools.ManagerContextTestBase;
import com.galrotor.stubs.saml.SamlIdentityProvider;

import java.io.File;

import javax.servlet.Filter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * SAML sign-in behind the licence filter, with the signature and certificate checks of the seeded
 * configuration on: /sso's AuthnRequest is answered by the identity provider stand-in with a signed
 * Response, which the Platform's filter chain (WEB-INF/manager-security.xml) takes at the assertion
 * consumer URL, signing the user in.
 */
public class SamlSignInTest extends ManagerContextTestBase {

    /**
     * Built once in setUp from manager-security.xml and shared by the class's tests.
     */
    private static Filter securityChain;
    /**
     * The mode the database held before the class ran, kept so that later test classes find it
     * unchanged.
     */
    private static String loginMode;

    @BeforeClass
    public static void setUp() throws Exception {
        // Read before setLoginMode, since reading it afterwards would only ever restore SAMLLogin.
        loginMode = AMConfigDB.getInstance().getCurrentLoginMode();
        AMConfigDB.getInstance().setLoginMode("SAMLLogin");
        securityChain = securityContext(new MockServletContext()).getBean("springSecurityFilterChain", Filter.class);
    }

    @AfterClass
    public static void restoreLoginMode() {
        // Runs after the class whether or not its test passed.
        AMConfigDB.getInstance().setLoginMode(loginMode);
    }

    @Test
    public void signedResponseOfTheIdentityProviderSignsTheUserIn() throws Exception {
        MockHttpServletRequest sso = new MockHttpServletRequest("GET", "/unica/sso");
        MockHttpServletResponse poster = new MockHttpServletResponse();
        SSOAuthenticationFilter ssoFilter = new SSOAuthenticationFilter();
        ssoFilter.init(new MockFilterConfig());
        // The filter forwards instead of passing the request on, so the forwarded URL on the mock
        // response is what shows where it went.
        ssoFilter.doFilter(sso, poster, new MockFilterChain());
        assertEquals("/jsp/idp_poster.jsp", poster.getForwardedUrl());
        assertEquals("http://localhost:8480/idp/sso", sso.getAttribute("IdPURL"));

        SamlIdentityProvider idp = new SamlIdentityProvider("http://localhost:8480/idp",
                new File("platform-home/conf/saml/idp-signing.p12"), "changeit", "idp", 300);
        MockHttpServletRequest consumer = new MockHttpServletRequest("POST", "/unica/jsp/index.jsp");
        consumer.setServletPath("/jsp/index.jsp");
        // The SAMLRequest attribute the SSO filter left on the first request becomes the
        // provider's input, so the two halves of the test must run in this order.
        consumer.addParameter("SAMLResponse", idp.respond((String) sso.getAttribute("SAMLRequest"), "demo"));
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand its result back.
        Authentication[] signedIn = new Authentication[1];
        // The lambda runs only if every filter lets the POST through, and it reads the
        // authentication while the request is still inside the chain.
        securityChain.doFilter(consumer, new MockHttpServletResponse(),
                (request, response) -> signedIn[0] = SecurityContextHolder.getContext().getAuthentication());
        // Null here means the chain stopped the request before its end, for example when the
        // signed Response was refused.
        assertNotNull("the main page was not reached", signedIn[0]);
        assertEquals("demo", signedIn[0].getName());
    }
}
