package com.galrotor.manager.security;

import com.galrotor.manager.configuration.ConfigurationTestSupport;
import static org.junit.Assert.assertEquals;

import com.galrotor.manager.tools.ManagerContextTestBase;
import com.galrotor.stubs.federated.FederatedIdentityProvider;
import com.ibm.ocm.idp.client.IdPClient;
import com.ibm.ocm.idp.client.IdPClientFactory;
import com.sun.net.httpserver.HttpServer;

import java.util.Properties;

import javax.servlet.Filter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Federated sign-in behind the licence filter: with federatedLogin checked, a request carrying a
 * token that the federated IdP stand-in issued (f_tokenId with its client, user and service
 * provider of partition1) passes the Platform's filter chain (WEB-INF/manager-security.xml) as
 * that user; FederatedTokenManager's IdP client checks the token with the stand-in, signing with
 * the partition's client keystore of the seeded settings.
 */
public class FederatedSignInTest extends ManagerContextTestBase {

    private static final String CLIENT = "federatedtest";
    private static HttpServer idp;
    private static Filter securityChain;

    @BeforeClass
    public static void setUp() throws Exception {
        idp = new FederatedIdentityProvider(FederatedIdentityProvider.certificateKey(
                "platform-home/conf/federated/client.p12", "changeit", "client"), 300).start(0);
        // the IdP client of the seeded settings; it keeps the server URL it was given first in
        // this JVM, so this client's own URL points it at the stand-in
        AbstractFederatedAuthenticationManager.getInstance();
        Properties server = new Properties();
        server.setProperty(IdPClient.IDP_SERVER_URL + "." + CLIENT, "http://localhost:" + idp.getAddress().getPort() + "/idp");
        IdPClientFactory.getInstance(server);
        federatedLogin(true);

        securityChain = securityContext(new MockServletContext()).getBean("springSecurityFilterChain", Filter.class);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        federatedLogin(false);
        idp.stop(0);
    }

    private static void federatedLogin(boolean checked) throws Exception {
        ConfigurationTestSupport.check("Affinium|suite|security|federatedAuthentication|federatedLogin", checked);
    }

    @Test
    public void tokenOfTheIdentityProviderSignsTheUserIn() throws Exception {
        String token = IdPClientFactory.getInstance(new Properties()).getIdPClientFacade("partition1")
                .doIdPLogin(CLIENT, "demo", "campaign_partition1").getTokenId();

        MockHttpServletRequest main = new MockHttpServletRequest("GET", "/unica/jsp/index.jsp");
        main.setServletPath("/jsp/index.jsp");
        main.addHeader("f_tokenId", token);
        main.addHeader("f_clientId", CLIENT);
        main.addHeader("f_userId", "demo");
        main.addHeader("f_spId", "campaign_partition1");
        Authentication[] signedIn = new Authentication[1];
        securityChain.doFilter(main, new MockHttpServletResponse(),
                (request, response) -> signedIn[0] = SecurityContextHolder.getContext().getAuthentication());
        assertEquals("demo", ((AffiniumUser) signedIn[0].getPrincipal()).getUsername());
    }
}
