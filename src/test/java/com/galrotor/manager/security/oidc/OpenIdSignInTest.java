/*
 * Switches the login mode to OpenIdConnect and starts an OpenIdProvider on a free port with the
 * issuer, client id and secret from the settings. It points the authorization and token URLs at
 * the provider, remembering each old value. The test then follows the flow step by step:
 * SSOAuthenticationFilter forwards /sso to the poster page, and the chain redirects to the
 * provider. A real HTTP call signs demo in there and yields a code and state, which a second chain
 * request uses to complete sign-in. A request for the main page on the same session must then
 * carry demo's authentication. tearDown stops the provider and restores the saved settings and
 * login mode.
 */
package com.galrotor.manager.security.oidc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.datamodel.StringProperty;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.filter.SSOAuthenticationFilter;
import com.galrotor.manager.tools.ManagerContextTestBase;
import com.galrotor.stubs.oidc.OpenIdProvider;
import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.Filter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * OpenID Connect sign-in behind the licence filter: /sso sends the user to /openid_connect_login,
 * where the Platform's filter chain (WEB-INF/manager-security.xml) sends him on to the provider
 * stand-in, takes its code back, gets the ID token for it and signs the user in, who then reaches
 * the main page as himself. The stand-in runs on a free port, the endpoint settings point at it.
 */
public class OpenIdSignInTest extends ManagerContextTestBase {

    private static final String SETTINGS = "Affinium|suite|security|loginModes|OpenIdConnectLogin";
    /**
     * Maps each changed setting name to its value before the test; tearDown writes these back in
     * insertion order.
     */
    private static final Map<String, String> saved = new LinkedHashMap<String, String>();
    /**
     * Read before it is changed, so tearDown can restore it.
     */
    private static String loginMode;
    private static HttpServer provider;
    private static Filter securityChain;

    @BeforeClass
    public static void setUp() throws Exception {
        loginMode = AMConfigDB.getInstance().getCurrentLoginMode();
        AMConfigDB.getInstance().setLoginMode("OpenIdConnect");
        // The provider is built from the current issuer and client settings, so what it issues
        // matches what the chain expects; start(0) lets the system choose the port.
        provider = new OpenIdProvider(setting("blueidIssuerURL"), setting("openidClientID"),
                setting("openidClientSecret"), 300).start(0);
        String base = "http://localhost:" + provider.getAddress().getPort() + "/oidc";
        set("blueidAuthorizationURL", base + "/authorize");
        set("blueidTokenEndpointURL", base + "/token");

        // One chain instance serves every request of the test, so what it stores in the session
        // carries between steps.
        securityChain = securityContext(new MockServletContext()).getBean("springSecurityFilterChain", Filter.class);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        provider.stop(0);
        // Each saved setting gets its earlier value back under the same settings path.
        for (Map.Entry<String, String> setting : saved.entrySet()) {
            ConfigurationManager.getInstance().changeStringProperty(SETTINGS, setting.getKey(), setting.getValue());
        }
        AMConfigDB.getInstance().setLoginMode(loginMode);
    }

    private static String setting(String name) throws Exception {
        // The element at SETTINGS plus the name must be a StringProperty, or the cast throws
        // ClassCastException.
        return ((StringProperty) ConfigurationManager.getInstance().getElementByPath(SETTINGS + "|" + name)).getValue();
    }

    private static void set(String name, String value) throws Exception {
        // The old value is saved before being overwritten, so tearDown can put it back.
        saved.put(name, setting(name));
        ConfigurationManager.getInstance().changeStringProperty(SETTINGS, name, value);
    }

    @Test
    public void userSignedInAtTheProviderReachesTheMainPageAsHimself() throws Exception {
        MockHttpServletRequest sso = new MockHttpServletRequest("GET", "/unica/sso");
        MockHttpServletResponse poster = new MockHttpServletResponse();
        SSOAuthenticationFilter ssoFilter = new SSOAuthenticationFilter();
        // The filter runs on its own, outside the chain, with an empty filter config.
        ssoFilter.init(new MockFilterConfig());
        ssoFilter.doFilter(sso, poster, new MockFilterChain());
        assertEquals("/jsp/idp_openid_poster.jsp", poster.getForwardedUrl());

        MockHttpSession session = new MockHttpSession();
        // Without a code the chain starts the flow and answers with a redirect to the
        // authorization URL; this session is reused for the callback.
        MockHttpServletResponse toProvider = request("/openid_connect_login", session, null, null);
        String authorize = toProvider.getRedirectedUrl();
        assertTrue(authorize, authorize.startsWith(setting("blueidAuthorizationURL") + "?"));

        // The username parameter picks the user who signs in at the provider; redirects are not
        // followed, so the Location header with code and state can be read.
        HttpURLConnection signIn = (HttpURLConnection) new URL(authorize + "&username=demo").openConnection();
        signIn.setInstanceFollowRedirects(false);
        assertEquals(302, signIn.getResponseCode());
        // toSingleValueMap keeps the first value of each query parameter.
        Map<String, String> back = UriComponentsBuilder.fromUri(URI.create(signIn.getHeaderField("Location")))
                .build().getQueryParams().toSingleValueMap();
        // Same session as the first request, so the chain can match the returned state with the
        // one from the start of the flow.
        MockHttpServletResponse callback = request("/openid_connect_login", session, back.get("code"), back.get("state"));
        assertEquals("/jsp/index.jsp", callback.getRedirectedUrl());

        Authentication[] signedIn = new Authentication[1];
        MockHttpServletRequest main = new MockHttpServletRequest("GET", "/unica/jsp/index.jsp");
        main.setServletPath("/jsp/index.jsp");
        main.setSession(session);
        // The final lambda records the authentication the chain has set by the time the request
        // reaches its end; the array lets the lambda write it.
        securityChain.doFilter(main, new MockHttpServletResponse(),
                (request, response) -> signedIn[0] = SecurityContextHolder.getContext().getAuthentication());
        assertEquals("demo", ((AffiniumUser) signedIn[0].getPrincipal()).getUsername());
    }

    private static MockHttpServletResponse request(String path, MockHttpSession session, String code, String state)
            throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/unica" + path);
        request.setServletPath(path);
        request.setSession(session);
        // Only the callback carries code and state; the first request passes nulls and gets none.
        if (code != null) {
            request.addParameter("code", code);
            request.addParameter("state", state);
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        securityChain.doFilter(request, response, new MockFilterChain());
        return response;
    }
}
