/*
 * Drives the configuration servlet through mock requests. setUp imports a uniquely named
 * application category under Affinium and initialises one servlet, and get() builds GET requests
 * from name/value pairs. The post test sends a category body and reads it back with
 * GetApplicationCategory. A separate test serialises a call, a Class array of parameter types
 * followed by an Object array of arguments, and posts it to the invocation servlet of each tier.
 * It expects a serialised String back for a string argument and status 400 for a File.
 */
package com.galrotor.manager.web.config.server.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galrotor.manager.configuration.ConfigurationTestSupport;
import com.galrotor.manager.tools.ManagerContextTestBase;
import com.galrotor.manager.web.configuration.servlet.Server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.servlet.http.HttpServlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The configuration servlet that the products read their settings from: GetApplicationCategory
 * gives the category of an application with its properties; a request without command or suite
 * name, or with an unknown command, is refused with an error naming the fault. The invocation
 * servlets of both tiers run a posted call of strings and refuse one carrying another class.
 */
public class ConfigurationServletTest extends ManagerContextTestBase {

    /**
     * Shared by every test; created and initialised once in setUp, after the test category has
     * been imported.
     */
    private static ConfigurationServlet servlet;
    /**
     * The unique name of the application imported in setUp, which applicationCategoryIsRead reads
     * back.
     */
    private static String application;

    @BeforeClass
    public static void setUp() throws Exception {
        application = unique("app");
        // The imported XML holds one general subcategory with a string serverURL property, and its
        // value is what the read test looks for.
        ConfigurationTestSupport.importAt("Affinium", application, "<category name=\"" + application + "\">"
                + "<category name=\"general\"><property name=\"serverURL\" type=\"string\">"
                + "<value>http://app.example:7001/app</value></property></category></category>");
        servlet = new ConfigurationServlet();
        servlet.init();
    }

    private static MockHttpServletResponse get(String... parameters) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/unica/servlet/config");
        // Pairs alternating names and values; an odd count throws ArrayIndexOutOfBoundsException
        // on the last name.
        for (int i = 0; i < parameters.length; i += 2) {
            request.addParameter(parameters[i], parameters[i + 1]);
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        // doGet is called directly, so the mock response holds the status and error message
        // exactly as the servlet set them.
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
        // Each request leaves out or spoils one thing: no command, no suite name, or an unknown
        // command, with the other parameters present.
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
        // The path info names "general", the same category that the posted body holds.
        request.setPathInfo("/general");
        String body = "<configuration name=\"Affinium\"><category name=\"general\"><property name=\"serverURL\""
                + " type=\"string\"><value>http://new.example/app</value></property></category></configuration>";
        request.setContent(body.getBytes("UTF-8"));
        // The length header uses the body's character count, which equals its UTF-8 byte count
        // because the body is plain ASCII.
        request.addHeader("content-length", body.length());
        MockHttpServletResponse response = new MockHttpServletResponse();
        servlet.doPost(request, response);
        // The error message is the assertion text, so a refusal shows its reason.
        assertEquals(response.getErrorMessage(), 200, response.getStatus());
        assertTrue(get("cmd", "GetApplicationCategory", "suiteName", "Affinium", "applicationName", newApplication)
                .getContentAsString().contains("http://new.example/app"));
    }

    /** Each refusal keeps its own status: 452 no command, 453 no suite name, 451 unknown command. */
    private static void assertRefused(int status, String reason, MockHttpServletResponse response) {
        assertEquals(status, response.getStatus());
        assertTrue(response.getErrorMessage(), response.getErrorMessage().contains(reason));
    }

    @Test
    public void invocationServletsReadOnlyArraysAndStrings() throws Exception {
        // The first servlet is the other tier's Server, named in full; the second is the imported
        // Server of this package's tier.
        for (HttpServlet server : new HttpServlet[] { new com.galrotor.management.configuration.servlet.Server(), new Server() }) {
            MockHttpServletResponse response = invokeToString(server, "hello");
            assertEquals(200, response.getStatus());
            // The reply body is deserialised and must equal the string "hello".
            assertEquals("hello", new ObjectInputStream(new ByteArrayInputStream(response.getContentAsByteArray())).readObject());
            // The same call with a File argument must be answered with 400.
            assertEquals(400, invokeToString(server, new File("hello")).getStatus());
        }
    }

    /** Posts the servlet's own toString(Object[]) call with the one element given. */
    private static MockHttpServletResponse invokeToString(HttpServlet server, Object element) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (ObjectOutputStream os = new ObjectOutputStream(body)) {
            // The order matters: first the Class array of parameter types, then the Object array
            // of arguments, whose single argument is itself an Object array holding the element.
            os.writeObject(new Class[] { Object[].class });
            os.writeObject(new Object[] { new Object[] { element } });
        }
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/unica/servlet/Server");
        request.setContentType("application/java-serialized-object");
        // The method name travels in the "method" header, while the body holds only the parameter
        // types and arguments.
        request.addHeader("method", "toString");
        request.setContent(body.toByteArray());
        MockHttpServletResponse response = new MockHttpServletResponse();
        // service() is called instead of doPost, so the servlet's own method dispatch handles the
        // POST.
        server.service(request, response);
        return response;
    }
}
