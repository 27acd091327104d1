/*
 * Drives the ApiServer servlet end to end: post() builds an XML request with
 * MessageUtil.generateRequest, hands it to doPost with mock request and response objects, and
 * parses the reply back into a MessageUtil. The tests add a user and find it in ListAllUsers, see
 * AddUser refused with -1006 for a three-character password, change a password only with the right
 * old one, and get a non-zero status for an unknown action. One servlet, initialised once in
 * @BeforeClass, serves every test, so users added by one test stay for the others.
 */
package com.galrotor.manager.web.auth.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.tools.ManagerContextTestBase;
import com.galrotor.manager.web.auth.client.MessageUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * The request API: an XML request made by the client's MessageUtil, posted to the ApiServer
 * servlet, answered by the Req* request of its action.
 */
public class ApiServerTest extends ManagerContextTestBase {

    private static ApiServer server;

    @BeforeClass
    public static void setUp() throws Exception {
        server = new ApiServer();
        // init() has to run before doPost, as a servlet container would call it.
        server.init();
    }

    private static MessageUtil post(String action, Map<String, String> parameters) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("POST",
                "/unica/servlet/com.galrotor.manager.web.auth.server.ApiServer");
        // The request body is sent as UTF-8 bytes; the other arguments stay the same for every
        // action, and a null parameter map is used for actions that need none.
        request.setContent(MessageUtil.generateRequest(action, parameters, "100", "asm_admin", "partition1", false,
                "en_US").getBytes("UTF-8"));
        MockHttpServletResponse response = new MockHttpServletResponse();
        server.doPost(request, response);
        // The reply is read from the response body, so the status code and message come from the
        // XML the servlet wrote.
        return MessageUtil.getInstance(response.getContentAsString());
    }

    /**
     * Builds the AddUser parameters for an active user of partition 1; only the login and password
     * change between tests.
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
        // AddUser success is checked by a null status message rather than a status code; a failure
        // shows the message in the assertion.
        assertNull("AddUser failed: " + reply.getStatusMessage(), reply.getStatusMessage());

        reply = post("ListAllUsers", null);
        assertEquals(reply.getStatusMessage(), 0, reply.getStatusCode());
        // String.valueOf turns a null result set into "null", so both contains checks fail with
        // that text as the message.
        String users = String.valueOf(reply.extractResultSet());
        assertTrue(users, users.contains("asm_admin"));
        assertTrue(users, users.contains(login));
    }

    @Test
    public void userWithTooShortPasswordIsRefused() throws Exception {
        MessageUtil reply = post("AddUser", newUser(unique("api"), "abc"));
        // The same -1006 that PWValidaterTest expects for "abc": AddUser applies the same minimum
        // length rule.
        assertEquals(reply.getStatusMessage(), -1006, reply.getStatusCode());
    }

    /** A signed-in user changes his password: the right old password is needed. */
    @Test
    public void passwordChangeNeedsTheOldPassword() throws Exception {
        String login = unique("api");
        post("AddUser", newUser(login, "Secret#12"));
        // The new user is put into the security context as the signed-in user before
        // changePassword is posted.
        AffiniumUser user = UserManager.getInstance().createAffiniumUser(login);
        SecurityContextHolder.getContext().setAuthentication(
                new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities()));
        try {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("user_login", login);
            parameters.put("password", "Wrong#12");
            parameters.put("new_password", "Secret#34");
            MessageUtil reply = post("changePassword", parameters);
            // With the wrong old password the request is refused with -1001 and nothing changes,
            // so the next request with the right one can still succeed.
            assertEquals(reply.getStatusMessage(), -1001, reply.getStatusCode());

            // put replaces only the old password in the same map; the login and the new password
            // stay.
            parameters.put("password", "Secret#12");
            reply = post("changePassword", parameters);
            assertEquals(reply.getStatusMessage(), 0, reply.getStatusCode());
            UserManager userManager = UserManager.getInstance();
            assertTrue(userManager.validatePassword(userManager.getUserByName(login), "Secret#34"));
        } finally {
            // Clears the sign-in even when an assertion fails, so the other tests don't run as
            // this user.
            SecurityContextHolder.clearContext();
        }
    }

    @Test
    public void unknownRequestIsAnError() throws Exception {
        MessageUtil reply = post("NoSuchRequest", null);
        // Only a non-zero code is required, not a particular error.
        assertTrue(reply.getStatusMessage(), reply.getStatusCode() != 0);
    }
}
