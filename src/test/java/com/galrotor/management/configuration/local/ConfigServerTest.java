package com.galrotor.management.configuration.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galrotor.management.configuration.ConfigurationElement;
import com.galrotor.management.configuration.Property;
import com.galrotor.management.configuration.StringProperty;
import com.galrotor.management.configuration.Suite;
import com.galrotor.management.configuration.remote.Client;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The configuration server: remote.Client posts IConfigMaster calls to /servlet/ConfigServer
 * (MasterServer, on the configuration master that ConfigMasterImplFactory hands out), which reads
 * an element and the suite and writes a value.
 */
public class ConfigServerTest {

    private static HttpServer server;
    private static Client client;

    /** Points the configuration master's loader at the test database (uasm.conf names the default one). */
    static void useTestDatabase() throws Exception {
        Properties jdbc = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("UNICA_PLATFORM_HOME") + "/tools/bin/jdbc.properties")) {
            jdbc.load(in);
        }
        System.setProperty("uasm.data_source", jdbc.getProperty("uasm.data_source"));
        System.setProperty("uasm.data_source_login", jdbc.getProperty("uasm.data_source_login"));
    }

    @BeforeClass
    public static void startServer() throws Exception {
        useTestDatabase();
        final MasterServer servlet = new MasterServer();
        servlet.init();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // hands the HTTP exchange to the servlet
        server.createContext("/unica/servlet/ConfigServer", (HttpExchange exchange) -> {
            MockHttpServletRequest request = new MockHttpServletRequest(exchange.getRequestMethod(),
                    exchange.getRequestURI().getPath());
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                for (String value : header.getValue()) {
                    request.addHeader(header.getKey(), value);
                }
            }
            request.setContentType(exchange.getRequestHeaders().getFirst("Content-type"));
            request.setContent(IOUtils.toByteArray(exchange.getRequestBody()));
            MockHttpServletResponse response = new MockHttpServletResponse();
            try {
                servlet.service(request, response);
            } catch (Exception e) {
                response.setStatus(500);
            }
            for (String name : response.getHeaderNames()) {
                exchange.getResponseHeaders().add(name, String.valueOf(response.getHeader(name)));
            }
            byte[] body = response.getContentAsByteArray();
            exchange.sendResponseHeaders(response.getStatus(), body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        client = Client.createClient(
                new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/unica/servlet/ConfigServer"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static ConfigurationElement element(String path) throws Exception {
        return (ConfigurationElement) client.invoke("getElementByPath", Client.STRING_SIGNATURE, new Object[] { path });
    }

    @Test
    public void readsElementAndSuiteAndWritesValue() throws Exception {
        assertEquals("en_US", ((Property) element("Affinium|Manager|miscellaneous|defaultLocale")).getValue());
        assertEquals("Affinium", ((Suite) client.invoke("getSuite", null, null)).getInternal_name());

        StringProperty company = (StringProperty) element("Affinium|suite|companyName");
        String before = company.getValue();
        String name = "company_" + Long.toString(System.nanoTime(), 36);
        company.setString_value(name);
        client.invoke("update", new Class[] { ConfigurationElement.class }, new Object[] { company });
        try {
            assertEquals(name, ((Property) element("Affinium|suite|companyName")).getValue());
        } finally {
            company.setString_value(before);
            client.invoke("update", new Class[] { ConfigurationElement.class }, new Object[] { company });
        }
    }

    @Test
    public void unknownMethodIsRefused() throws Exception {
        try {
            client.invoke("dropEverything", null, null);
            throw new AssertionError("unknown method run");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("400"));
        }
    }
}
