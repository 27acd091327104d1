/*
 * Tests the request API end to end without a container. setUp binds a JNDI data source read from
 * the platform's jdbc.properties, clears two cached configuration keys and initialises one shared
 * ApiServer. Each test builds an XML request with MessageUtil.generateRequest through postText,
 * passes it to doPost on a mock request, and decodes the reply with MessageUtil (status code and
 * result set) or with ResultContainer (XStream-encoded objects). The helpers add users and groups
 * through the API itself, so most tests also depend on AddUser, AddGroup and GetGroupID answering
 * status 0. The last tests compare URL acceptance with the other tier's ApiServer and check that
 * an unknown action fails.
 */
package com.galrotor.manager.web.auth.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.UserManager;
import com.galrotor.management.security.datamodel.Role;
import com.galrotor.management.security.datamodel.impl.PermissionBean;
import com.galrotor.management.security.datamodel.impl.RoleImpl;
import com.galrotor.manager.tools.ManagerContextTestBase;
import com.galrotor.manager.web.auth.client.MessageUtil;
import com.galrotor.manager.web.auth.util.Configuration;
import com.pridaria.auth.converter.resultsetxml.ResultContainer;
import com.thoughtworks.xstream.XStream;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;

import org.eclipse.jetty.plus.jndi.Resource;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * The request API: an XML request made by the client's MessageUtil, posted to the ApiServer
 * servlet, answered by the Req* request of its action.
 */
public class ApiServerTest extends ManagerContextTestBase {

    /**
     * One servlet instance, created and initialised once in setUp and shared by every test in the
     * class.
     */
    private static ApiServer server;

    @BeforeClass
    public static void setUp() throws Exception {
        // the container's data source (WEB-INF/jetty-env.xml), on the database of the tests, bound
        // as Jetty binds it
        Properties jdbc = new Properties();
        // Needs the UNICA_PLATFORM_HOME system property; without it the path starts with "null",
        // and the load throws before any test runs.
        jdbc.load(new FileInputStream(System.getProperty("UNICA_PLATFORM_HOME") + "/tools/bin/jdbc.properties"));
        // Constructing a Jetty plus Resource binds the data source under this name in JNDI as a
        // side effect, so the object itself is not kept.
        new Resource("UnicaPlatformDS", new DriverManagerDataSource(
                jdbc.getProperty("uasm.data_source"), jdbc.getProperty("uasm.data_source_login"),
                jdbc.getProperty("uasm.data_source_password")));
        // a fresh start: whatever an earlier request of this JVM set for the database requests is gone
        Configuration._configMap.remove("uasm.appserver_data_source");
        Configuration._configMap.remove("uasm.api_xml");
        // The servlet is created only after the data source is bound and the cached keys are
        // removed, so init() and the first request start from that state.
        server = new ApiServer();
        server.init();
    }

    /**
     * Builds the body with MessageUtil.generateRequest using the fixed request id "100", user
     * asm_admin, partition1 and en_US, sends it as UTF-8 bytes and returns the raw reply text.
     * useXMLEncoder picks how the parameters are encoded; the role and permission requests pass
     * true because their maps hold objects.
     */
    private static String postText(String action, Map<String, ?> parameters, boolean useXMLEncoder) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("POST",
                "/unica/servlet/com.galrotor.manager.web.auth.server.ApiServer");
        request.setContent(MessageUtil.generateRequest(action, parameters, "100", "asm_admin", "partition1",
                useXMLEncoder, "en_US").getBytes("UTF-8"));
        MockHttpServletResponse response = new MockHttpServletResponse();
        server.doPost(request, response);
        return response.getContentAsString();
    }

    /**
     * The common form of a call: plain parameter encoding, with the reply parsed into a
     * MessageUtil for its status and result set.
     */
    private static MessageUtil post(String action, Map<String, ?> parameters) throws Exception {
        return MessageUtil.getInstance(postText(action, parameters, false));
    }

    /**
     * Pairs alternating names and values, so params("a","1","b","2") gives {a=1, b=2}. An odd
     * count throws ArrayIndexOutOfBoundsException on the last name, and a repeated name keeps its
     * last value.
     */
    private static Map<String, String> params(String... namesAndValues) {
        Map<String, String> parameters = new HashMap<String, String>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            parameters.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return parameters;
    }

    /** The value of a column of the reply's first row. */
    private static String first(MessageUtil reply, String column) {
        assertEquals(reply.getStatusMessage(), 0, reply.getStatusCode());
        // The status is checked first, so a failed request fails with the server's message rather
        // than with an index or cast error. The first row is taken as a raw Map and its column
        // value is cast to String.
        return (String) ((Map) reply.extractResultSet().get(0)).get(column);
    }

    /**
     * Creates the group with AddGroup, whose reply gives no id, then looks the group up by name
     * with GetGroupID and returns its group_id. Passing an id returned here as parentGroupId nests
     * the new group under that group, which subGroupIsListedUnderItsParent relies on.
     */
    private static String addGroup(String name, String parentGroupId) throws Exception {
        MessageUtil reply = post("AddGroup", params("group_name", name, "group_desc", "api", "create_by", "2",
                "parent_group_id", parentGroupId, "partition_id", "1"));
        assertEquals(reply.getStatusMessage(), 0, reply.getStatusCode());
        return first(post("GetGroupID", params("group_name", name)), "group_id");
    }

    /**
     * The AddUser fields that every test sends: the given login and password, fixed names, and the
     * same status, creator, system flag and partition each time.
     */
    private static Map<String, String> newUser(String login, String password) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("user_login", login);
        parameters.put("first_name", "Api");
        parameters.put("last_name", "Test");
        parameters.put("password", password);
        parameters.put("user_status", "1");
        parameters.put("create_by", "2");
        parameters.put("system_defined", "0");
        parameters.put("partition_id", "1");
        return parameters;
    }

    @Test
    public void addedUserIsListed() throws Exception {
        String login = unique("api");
        MessageUtil reply = post("AddUser", newUser(login, "Secret#12"));
        assertEquals(reply.getStatusMessage(), 0, reply.getStatusCode());

        reply = post("ListAllUsers", null);
        assertEquals(reply.getStatusMessage(), 0, reply.getStatusCode());
        // The result set is compared as its toString text, so both logins only need to appear
        // somewhere in it.
        String users = String.valueOf(reply.extractResultSet());
        assertTrue(users, users.contains("asm_admin"));
        assertTrue(users, users.contains(login));
    }

    @Test
    public void userWithTooShortPasswordIsRefused() throws Exception {
        MessageUtil reply = post("AddUser", newUser(unique("api"), "abc"));
        // The same fields as a successful AddUser except for a three-character password; the exact
        // status -1006 is expected, not just any non-zero code.
        assertEquals(reply.getStatusMessage(), -1006, reply.getStatusCode());
    }

    /** A signed-in user changes his password: the right old password is needed. */
    @Test
    public void passwordChangeNeedsTheOldPassword() throws Exception {
        String login = unique("api");
        post("AddUser", newUser(login, "Secret#12"));
        // The request runs with the new user in the thread's security context; the finally block
        // clears it so later tests see no signed-in user.
        AffiniumUser user = UserManager.getInstance().createAffiniumUser(login);
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities()));
        try {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("user_login", login);
            parameters.put("password", "Wrong#12");
            parameters.put("new_password", "Secret#34");
            MessageUtil reply = post("changePassword", parameters);
            // A wrong old password must fail with -1001. The second attempt, with the right old
            // password, then has to succeed.
            assertEquals(reply.getStatusMessage(), -1001, reply.getStatusCode());

            parameters.put("password", "Secret#12");
            reply = post("changePassword", parameters);
            assertEquals(reply.getStatusMessage(), 0, reply.getStatusCode());
            UserManager userManager = UserManager.getInstance();
            // Validates the new password through UserManager, so the change is checked where it is
            // stored rather than by the reply's status alone.
            assertTrue(userManager.validatePassword(userManager.getUserByName(login), "Secret#34"));
        } finally {
            SecurityContextHolder.clearContext();
        }
    }

    /** A request through DBConnector/SQLCaller, with no other request before it. */
    @Test
    public void databaseRequestAnswersInAFreshStart() throws Exception {
        // The expected user_id of asm_admin is "2", the same id that the other requests send as
        // create_by and update_by.
        assertEquals("2", first(post("GetUserID", params("user_login", "asm_admin")), "user_id"));
    }

    /** A user-id lookup that carries the user's password, as a token request does. */
    @Test
    public void userIdReplyHoldsNoPassword() throws Exception {
        // The raw reply text is searched, not a parsed result, so the given password must not
        // appear anywhere in it, including any echoed request fields.
        String reply = postText("GetUserID", params("user_login", "asm_admin", "password", "Given#Pw12"), false);
        assertTrue(reply, reply.contains("user_id") && !reply.contains("Given#Pw12"));
    }

    /** A role of the global policy with two permissions, given to a user and to a group. */
    @Test
    public void roleWithPermissionsGivenToUserAndGroup() throws Exception {
        RoleImpl role = new RoleImpl();
        role.setName(unique("role"));
        role.setDescription("api");
        Map<String, Object> roles = new HashMap<String, Object>();
        // The keys keep the spelling "contaner_type" and "contaner_id". Both values are Long 2,
        // and the map is sent with the XML encoder because it also holds a Role array.
        roles.put("contaner_type", 2L);
        roles.put("contaner_id", 2L);
        roles.put("role_id", new Role[] { role });
        ResultContainer submitted = ResultContainer.Decode(postText("SubmitRoles", roles, true));
        assertEquals(submitted.getStatusMessage(), 0, submitted.getStatusCode());
        // The reply data is decoded as a Role array, and its first element carries the id given to
        // the new role, which every later request in this test uses.
        long roleId = ((Role[]) submitted.getData())[0].getRoleID();

        Map<String, Object> permissions = new HashMap<String, Object>();
        // Both permissions go under the key "role_id" as one array. Each PermissionBean names the
        // new role and its own function id, and the last two arguments are the same for both.
        permissions.put("role_id", new PermissionBean[] { new PermissionBean(roleId, 6001, 1, 2),
                new PermissionBean(roleId, 6002, 1, 2) });
        assertEquals(0, ResultContainer.Decode(postText("SubmitPermissions", permissions, true)).getStatusCode());

        String user = unique("api"), member = unique("api"), group = unique("grp");
        post("AddUser", newUser(user, "Secret#12"));
        post("AddUser", newUser(member, "Secret#12"));
        String userId = first(post("GetUserID", params("user_login", user)), "user_id");
        String groupId = addGroup(group, "0");
        assertEquals(0, post("MapUsersToGroup", params("group_name", group, "user_login", member)).getStatusCode());

        // MapUserToRoles and MapGroupsToRole take their id lists as XStream XML inside a plain
        // string parameter, so each list is serialised here and sent without the XML encoder.
        String roleList = new XStream().toXML(Collections.singletonList(roleId));
        ResultContainer mapped = ResultContainer.Decode(postText("MapUserToRoles",
                params("user_id", userId, "role_id", roleList), false));
        assertEquals(mapped.getStatusMessage(), 0, mapped.getStatusCode());
        String groupList = new XStream().toXML(Collections.singletonList(Long.valueOf(groupId)));
        mapped = ResultContainer.Decode(postText("MapGroupsToRole", params("role_id", "" + roleId, "group_id", groupList), false));
        assertEquals(mapped.getStatusMessage(), 0, mapped.getStatusCode());

        ResultContainer userRoles = ResultContainer.Decode(postText("ListRolesForUser", params("user_id", userId), false));
        // Only the first listed role is checked; the user was just created and given only this
        // role.
        assertEquals(roleId, ((Role) ((List) userRoles.getData()).get(0)).getRoleID());
        // The user holds the role directly and the member holds it only through the group, so both
        // logins must list both function ids for both paths to count as working.
        for (String login : Arrays.asList(user, member)) {
            String functions = String.valueOf(post("ListAppFunctionsForUser",
                    params("user_login", login, "app_name", "Manager")).extractResultSet());
            assertTrue(functions, functions.contains("func_id=6001") && functions.contains("func_id=6002"));
        }
    }

    @Test
    public void subGroupIsListedUnderItsParent() throws Exception {
        String parent = unique("grp"), child = unique("grp");
        // The inner addGroup runs first and returns the parent's id, which becomes the child's
        // parent_group_id.
        addGroup(child, addGroup(parent, "0"));
        String subGroups = String.valueOf(post("ListGroupsForGroup", params("group_name", parent)).extractResultSet());
        assertTrue(subGroups, subGroups.contains("group_name=" + child));
    }

    @Test
    public void groupMembersAreListedWithTheirPartition() throws Exception {
        String member = unique("api"), group = unique("grp");
        post("AddUser", newUser(member, "Secret#12"));
        addGroup(group, "0");
        assertEquals(0, post("MapUsersToGroup", params("group_name", group, "user_login", member)).getStatusCode());
        // Only the first row is read, and the new group has just the one member, so that row is
        // the member's.
        assertEquals("1", first(post("ListUsersOfGroup", params("group_name", group)), "partition_id"));
    }

    /** Whether a POST of this URL is served, by the servlet of each tier alike. */
    private static boolean served(String url) {
        // Both flags start true, and each drops to false only when its servlet's testIncomingUrl
        // throws ServletException; any other exception fails the test.
        boolean served = true, twinServed = true;
        try {
            ApiServer.testIncomingUrl(url);
        } catch (ServletException e) {
            served = false;
        }
        try {
            com.pridaria.auth.server.ApiServer.testIncomingUrl(url);
        } catch (ServletException e) {
            twinServed = false;
        }
        // The two tiers must agree on every URL, so a difference fails with the URL as the message
        // before the shared result is returned.
        assertEquals(url, served, twinServed);
        return served;
    }

    /** The trusted-appserver setting: when on, only HTTPS on the configured port is served. */
    @Test
    public void trustedAppServerServesOnlyHttpsOnItsPort() throws Exception {
        String path = "/unica/servlet/com.galrotor.manager.web.auth.server.ApiServer";
        // The current flag and port are saved so the finally block can restore them; removing both
        // keys first means that a null saved value leaves the setting unset.
        String flag = Configuration.getTrustedAppFlag(), port = Configuration.getApiServerPort1();
        Configuration._configMap.remove("uasm.trusted_app_flag");
        try {
            // With the flag key removed, plain HTTP on 8443 is still served.
            assertTrue(served("http://localhost:8443" + path));
            Configuration.setTrustedAppFlag("true");
            Configuration.setApiServerPort("8443");
            assertTrue(served("https://localhost:8443" + path));
            // With the flag on and port 8443 set, only the https URL on that port passes; plain
            // http on the same port and https on another port are refused.
            assertFalse(served("http://localhost:8443" + path));
            assertFalse(served("https://localhost:7001" + path));
        } finally {
            Configuration._configMap.remove("uasm.trusted_app_flag");
            Configuration._configMap.remove("uasm.api_server_port");
            if (flag != null) Configuration.setTrustedAppFlag(flag);
            if (port != null) Configuration.setApiServerPort(port);
        }
    }

    @Test
    public void unknownRequestIsAnError() throws Exception {
        MessageUtil reply = post("NoSuchRequest", null);
        // Any non-zero status is accepted, so the exact code for an unknown action is not pinned.
        assertTrue(reply.getStatusMessage(), reply.getStatusCode() != 0);
    }
}
