package com.galrotor.manager.web.auth.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.tools.ManagerContextTestBase;
import com.galrotor.manager.web.auth.data.USMUser;
import com.galrotor.manager.web.auth.forms.FormLogin;

import javax.servlet.http.HttpServlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.FileSystemResource;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextImpl;
import org.springframework.security.web.FilterChainProxy;
import org.springframework.web.context.support.GenericWebApplicationContext;

/**
 * The pages behind the licence filter: a signed-in user's request passes the sign-in filter chain
 * of WEB-INF/manager-security.xml, on the managers of the real contexts, to the main page or to
 * the FormManager screen it asks for.
 */
public class FormManagerTest extends ManagerContextTestBase {

    private static final MockServletContext servletContext = new MockServletContext();
    private static GenericWebApplicationContext security;
    private static FormManager formManager;

    @BeforeClass
    public static void setUp() throws Exception {
        DefaultListableBeanFactory services = new DefaultListableBeanFactory();
        services.registerSingleton("UserManager", UserManager.getInstance());
        services.registerSingleton("PasswordEncoder", UserManager.getInstance().getPasswordEncoder());
        GenericApplicationContext parent = new GenericApplicationContext(services);
        parent.refresh();
        security = new GenericWebApplicationContext(servletContext);
        security.setParent(parent);
        new XmlBeanDefinitionReader(security).loadBeanDefinitions(
                new FileSystemResource("src/main/webapp/WEB-INF/manager-security.xml"));
        security.refresh();
        formManager = new FormManager();
        formManager.init(new MockServletConfig(servletContext));
    }

    /** A session of the user signed in with his password, changed already at the first sign-in. */
    private static MockHttpSession signIn(String login) {
        Authentication signedIn = security.getBean("authenticationManager", AuthenticationManager.class)
                .authenticate(new UsernamePasswordAuthenticationToken(login, "password"));
        ((AffiniumUser) signedIn.getPrincipal()).setPasswordReset(false);
        MockHttpSession session = new MockHttpSession(servletContext);
        session.setAttribute("SPRING_SECURITY_CONTEXT", new SecurityContextImpl(signedIn));
        return session;
    }

    private static MockHttpServletResponse get(MockHttpSession session, String path, MockFilterChain end)
            throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest(servletContext, "GET", "/unica" + path);
        request.setContextPath("/unica");
        request.setServletPath(path);
        request.setSession(session);
        if (path.contains("FormManager")) {
            request.addParameter("formName", "Groups");
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        security.getBean("springSecurityFilterChain", FilterChainProxy.class).doFilter(request, response, end);
        return response;
    }

    @Test
    public void userWithoutAdminRightsOpensTheMainPage() throws Exception {
        MockFilterChain mainPage = new MockFilterChain();
        MockHttpServletResponse response = get(signIn("demo"), "/jsp/index.jsp", mainPage);
        assertNull(response.getRedirectedUrl());
        assertNotNull("the chain stopped before the main page", mainPage.getRequest());
    }

    @Test
    public void administratorOpensTheGroupsScreen() throws Exception {
        MockHttpSession session = signIn("platform_admin");
        // the login form that the main page puts in the session
        AffiniumUser admin = (AffiniumUser) ((SecurityContextImpl) session.getAttribute("SPRING_SECURITY_CONTEXT"))
                .getAuthentication().getPrincipal();
        FormLogin login = new FormLogin(new MockHttpServletRequest());
        login.setUserInfo(USMUser.createInstance(admin.getUser()));
        login.setLoggedInUser(login.getUserInfo());
        login.setAuthenticateState(true);
        login.isAdminUser(true);
        session.setAttribute(FormLogin.SESSION_NAME, login);

        MockHttpServletResponse response = get(session, "/servlet/com.galrotor.manager.web.auth.server.FormManager",
                new MockFilterChain((HttpServlet) formManager));
        assertEquals("/jsp/groupmanager.jsp", response.getForwardedUrl());
    }
}
