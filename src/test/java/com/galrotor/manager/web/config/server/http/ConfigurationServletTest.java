package com.galrotor.manager.web.config.server.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galrotor.manager.configuration.ConfigurationTestSupport;
import com.galrotor.manager.tools.ManagerContextTestBase;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The configuration servlet that the products read their settings from: GetApplicationCategory
 * gives the category of an application with its properties; a request without command or suite
 * name, or with an unknown command, is refused with an error naming the fault.
 */
public class ConfigurationServletTest extends ManagerContextTestBase {

    private static ConfigurationServlet servlet;
    private static String application;

    @BeforeClass
    public static void setUp() throws Exception {
        application = unique("app");
        ConfigurationTestSupport.importAt("Affinium", application, "<category name=\"" + application + "\">"
                + "<category name=\"general\"><property name=\"serverURL\" type=\"string\">"
                + "<value>http://app.example:7001/app</value></property></category></category>");
        servlet = new ConfigurationServlet();
        servlet.init();
    }

    private static MockHttpServletResponse get(String... parameters) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/unica/servlet/config");
        for (int i = 0; i < parameters.length; i += 2) {
            request.addParameter(parameters[i], parameters[i + 1]);
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        servlet.doGet(request, response);
        return response;
    }

    @Test
    public void applicationCategoryIsRead() throws Exception {
        MockHttpServletResponse response = get("cmd", "GetApplicationCategory", "suiteName", "Affinium",
                "applicationName", application);
        assertEquals(200, response.getStatus());
        String body = response.getContentAsString();
        assertTrue(body, body.contains("serverURL"));
        assertTrue(body, body.contains("http://app.example:7001/app"));
    }

    @Test
    public void badRequestsAreRefused() throws Exception {
        assertRefused(452, "Missing command", get("suiteName", "Affinium"));
        assertRefused(453, "Missing suite name", get("cmd", "GetApplicationCategory"));
        assertRefused(451, "NoSuchCommand", get("cmd", "NoSuchCommand", "suiteName", "Affinium"));
    }

    @Test
    public void categoryOfANewApplicationIsPosted() throws Exception {
        String newApplication = unique("app");
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/unica/servlet/config");
        request.addParameter("cmd", "PostApplicationCategory");
        request.addParameter("suiteName", "Affinium");
        request.addParameter("applicationName", newApplication);
        request.setPathInfo("/general");
        String body = "<configuration name=\"Affinium\"><category name=\"general\"><property name=\"serverURL\""
                + " type=\"string\"><value>http://new.example/app</value></property></category></configuration>";
        request.setContent(body.getBytes("UTF-8"));
        request.addHeader("content-length", body.length());
        MockHttpServletResponse response = new MockHttpServletResponse();
        servlet.doPost(request, response);
        assertEquals(response.getErrorMessage(), 200, response.getStatus());
        assertTrue(get("cmd", "GetApplicationCategory", "suiteName", "Affinium", "applicationName", newApplication)
                .getContentAsString().contains("http://new.example/app"));
    }

    /** Each refusal keeps its own status: 452 no command, 453 no suite name, 451 unknown command. */
    private static void assertRefused(int status, String reason, MockHttpServletResponse response) {
        assertEquals(status, response.getStatus());
        assertTrue(response.getErrorMessage(), response.getErrorMessage().contains(reason));
    }
}
