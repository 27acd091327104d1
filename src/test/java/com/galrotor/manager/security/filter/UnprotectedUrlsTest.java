package com.galrotor.manager.security.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galrotor.manager.tools.ManagerContextTestBase;
import com.galrotor.manager.tools.ServletHttpServer;
import com.galrotor.manager.web.auth.server.ApiServer;
import com.pridaria.auth.client.ASMAccess;
import com.pridaria.auth.server.AuthorizationException;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.Filter;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Behind the licence check, the licence filter's routing with the unprotected paths of
 * WEB-INF/web.xml: another application's call to the request API reaches it with no session, a
 * screen asked for with no session goes through the sign-in of manager-security.xml to the
 * sign-in page.
 */
public class UnprotectedUrlsTest extends ManagerContextTestBase {
    @Test
    public void clientCallPassesTheSignInAScreenDoesNot() throws Exception {
        MockServletContext context = new MockServletContext();
        NodeList params = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/webapp/WEB-INF/web.xml")).getElementsByTagName("context-param");
        for (int i = 0; i < params.getLength(); i++) {
            Element param = (Element) params.item(i);
            context.addInitParameter(param.getElementsByTagName("param-name").item(0).getTextContent().trim(),
                    param.getElementsByTagName("param-value").item(0).getTextContent().trim());
        }
        final SuiteDelegatingFilterProxyImpl licenceFilter = new SuiteDelegatingFilterProxyImpl();
        licenceFilter.setServletContext(context);
        licenceFilter.initUnprotectedUrls();
        final Filter signIn = securityContext(context).getBean("springSecurityFilterChain", Filter.class);
        final ApiServer api = new ApiServer();
        api.init();
        // what the licence filter does once the licence is checked
        HttpServer server = ServletHttpServer.start("/unica", new HttpServlet() {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response)
                    throws IOException, ServletException {
                ((MockHttpServletRequest) request).setContextPath("/unica");
                ((MockHttpServletRequest) request).setServletPath(request.getRequestURI().substring("/unica".length()));
                if (licenceFilter.isProtectedUrl(request.getServletPath())) {
                    signIn.doFilter(request, response, new MockFilterChain(api));
                } else {
                    api.service(request, response);
                }
            }
        });
        // the suite home of the calling application (its bootstrap settings)
        System.setProperty("AFFINIUM_HOME", System.getProperty("UNICA_PLATFORM_HOME"));
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/unica";
        try {
            try {
                new ASMAccess(base + "/servlet/com.pridaria.auth.server.ApiServer", "Manager")
                        .validateToken("no_such_token", "asm_admin", "Manager");
                fail("an unknown token was taken");
            } catch (AuthorizationException e) {
                assertEquals(-1021, e.getErrorCode());
            }
            HttpURLConnection screen = (HttpURLConnection) new URL(
                    base + "/servlet/com.galrotor.manager.web.auth.server.FormManager").openConnection();
            screen.setInstanceFollowRedirects(false);
            assertEquals(302, screen.getResponseCode());
            assertTrue(screen.getHeaderField("Location"),
                    screen.getHeaderField("Location").endsWith("/unica/jsp/frameworklogin.jsp"));
        } finally {
            server.stop(0);
        }
    }
}
