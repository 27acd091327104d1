package com.galrotor.manager.web.auth.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.galrotor.management.security.GroupManager;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.configuration.ConfigurationTestSupport;
import com.galrotor.manager.configuration.IConfigurationManager;
import com.galrotor.manager.configuration.datamodel.Property;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.tools.ManagerContextTestBase;
import com.galrotor.manager.web.auth.data.USMUser;
import com.galrotor.manager.web.auth.forms.FormApps;
import com.galrotor.manager.web.auth.forms.FormLogin;
import com.pridaria.auth.data.USMGroup;
import com.pridaria.auth.install.Seed;
import com.pridaria.auth.util.Configuration;

import java.io.FileInputStream;
import java.util.Properties;

import javax.servlet.http.HttpServlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;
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
    private static SimpleNamingContextBuilder naming;

    @BeforeClass
    public static void setUp() throws Exception {
        security = securityContext(servletContext);
        // the container's data source of the request API that the Apps screen asks
        Properties jdbc = new Properties();
        jdbc.load(new FileInputStream(System.getProperty("UNICA_PLATFORM_HOME") + "/tools/bin/jdbc.properties"));
        naming = SimpleNamingContextBuilder.emptyActivatedContextBuilder();
        naming.bind("UnicaPlatformDS", new DriverManagerDataSource(jdbc.getProperty("uasm.data_source"),
                jdbc.getProperty("uasm.data_source_login"), jdbc.getProperty("uasm.data_source_password")));
        formManager = new FormManager();
        formManager.init(new MockServletConfig(servletContext));
    }

    @AfterClass
    public static void tearDown() {
        naming.deactivate();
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

    private static MockHttpServletResponse get(MockHttpSession session, String path, MockFilterChain end,
            String... parameters) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest(servletContext, "GET", "/unica" + path);
        request.setContextPath("/unica");
        request.setServletPath(path);
        request.setSession(session);
        for (int i = 0; i < parameters.length; i += 2) {
            request.addParameter(parameters[i], parameters[i + 1]);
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

    /** platform_admin's session with the login form that the main page puts in it. */
    private static MockHttpSession signInAdministrator() {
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
        return session;
    }

    private static String screen(MockHttpSession session, String... parameters) throws Exception {
        return get(session, "/servlet/com.galrotor.manager.web.auth.server.FormManager",
                new MockFilterChain((HttpServlet) formManager), parameters).getForwardedUrl();
    }

    @Test
    public void administratorOpensTheGroupsScreen() throws Exception {
        assertEquals("/jsp/groupmanager.jsp", screen(signInAdministrator(), "formName", "Groups"));
    }

    @Test
    public void administratorChangesANumberOnTheConfigurationScreen() throws Exception {
        IConfigurationManager config = ConfigurationManager.getInstance();
        String category = "Affinium|" + unique("screen");
        ConfigurationTestSupport.importAt(category, "limit", "<property name=\"limit\" type=\"integer\"><value>15</value></property>");
        MockHttpSession session = signInAdministrator();
        screen(session, "formName", "ConfigManager", "request", "load", "elem", "id" + config.getElementByPath(category).getId());
        assertEquals("/jsp/configmanager_viewcategory.jsp", screen(session, "formName", "ConfigManager", "request", "save",
                String.valueOf(config.getElementByPath(category + "|limit").getId()), "20"));
        assertEquals("20", ((Property) config.getElementByPath(category + "|limit")).getValue());
        config.deleteElement(config.getElementByPath(category));
    }

    @Test
    public void administratorListsTheAccessOfAnApplication() throws Exception {
        MockHttpSession session = signInAdministrator();
        screen(session, "formName", "Apps");
        assertEquals("/jsp/appaccess_viewapp.jsp", screen(session, "formName", "Apps", "request", "load", "app_name", "Manager"));
        assertEquals("Manager", ((FormApps) session.getAttribute("Apps")).getCurrentApp().getAppName());
    }

    @Test
    public void administratorSavesTheGroupsOfASeededFunction() throws Exception {
        // a product's function, loaded by the Seed tool with its single-function role
        Configuration.setSeedDataFile("src/test/resources/com/galrotor/manager/web/auth/server/product-seed.xml");
        Configuration.setSeedSqlFile(System.getProperty("UNICA_PLATFORM_HOME") + "/install/seed_sql.xml");
        new Seed().load();
        String first = unique("appgroup"), second = unique("appgroup");
        GroupManager.getManager().addGroup(GroupManager.getManager().makeGroup(first, "", 0L));
        GroupManager.getManager().addGroup(GroupManager.getManager().makeGroup(second, "", 0L));
        MockHttpSession session = signInAdministrator();
        screen(session, "formName", "Apps");
        screen(session, "formName", "Apps", "request", "load", "app_name", "Plan");
        FormApps apps = (FormApps) session.getAttribute("Apps");
        assertEquals("planApprovals", apps.getFunctions()[0].getFuncName());
        String[] edit = { "formName", "Apps", "request", "edit", "edit", "1", "funcid", apps.getFunctions()[0].getFuncId() };
        assertEquals("/jsp/appaccess_editproperties.jsp", screen(session, edit));
        // the edit page posts the names of the ticked groups joined by tabs
        for (String groups : new String[] { first + "\t" + second, second }) {
            screen(session, "formName", "Apps", "request", "save", "groups", groups, "accessmap", "2");
            screen(session, edit);
            USMGroup[] mapped = apps.getMappedGroups();
            assertEquals(groups, mapped.length == 1 ? mapped[0].getGroupName()
                    : mapped[0].getGroupName() + "\t" + mapped[1].getGroupName());
        }
    }
}
