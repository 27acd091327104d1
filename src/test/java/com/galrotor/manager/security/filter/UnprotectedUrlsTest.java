package com.galrotor.manager.security.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galrotor.manager.tools.ManagerContextTestBase;
import com.galrotor.manager.tools.WebAppServer;
import com.galrotor.manager.tools.WebAppServer.Client;
import com.galrotor.manager.tools.WebAppServer.Response;
import com.pridaria.auth.client.ASMAccess;
import com.pridaria.auth.server.AuthorizationException;

import org.junit.Test;

/**
 * Behind the licence check, the licence filter's routing with the unprotected paths of
 * WEB-INF/web.xml, in the web application as Jetty runs it: another application's call to the
 * request API reaches it with no session, a screen asked for with no session goes through the
 * sign-in of manager-security.xml to the sign-in page.
 */
public class UnprotectedUrlsTest extends ManagerContextTestBase {
    @Test
    public void clientCallPassesTheSignInAScreenDoesNot() throws Exception {
        // the suite home of the calling application (its bootstrap settings)
        System.setProperty("AFFINIUM_HOME", System.getProperty("UNICA_PLATFORM_HOME"));
        try {
            new ASMAccess(WebAppServer.url() + "/servlet/com.pridaria.auth.server.ApiServer", "Manager")
                    .validateToken("no_such_token", "asm_admin", "Manager");
            fail("an unknown token was taken");
        } catch (AuthorizationException e) {
            assertEquals(-1021, e.getErrorCode());
        }
        Response screen = new Client().get("/servlet/com.galrotor.manager.web.auth.server.FormManager");
        assertEquals(302, screen.status);
        // the container may add the session to the path (;jsessionid=...)
        assertTrue(screen.location, screen.location.split(";")[0].endsWith("/unica/jsp/frameworklogin.jsp"));
    }
}
