/*
 * Runs MasterServer in an embedded HTTP server over the test database and reaches it two ways. One
 * is remote.Client's invoke, which names a method and its parameter signature. The other is raw
 * proxy calls built by hand with the headers and serialized body the servlet's proxy path reads.
 * The tests read and write configuration elements and then check refusals. An argument collection
 * of an unexpected class, an unknown method and a java.io.File argument each get a 400, while a
 * second servlet answering with a File makes the client fail with an InvalidClassException cause.
 * The shared server and client live between startServer and stopServer, and the write test puts
 * the old value back.
 */
package com.galrotor.management.configuration.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galrotor.management.configuration.ConfigurationElement;
import com.galrotor.management.configuration.IConfigMaster;
import com.galrotor.management.configuration.Property;
import com.galrotor.management.configuration.StringProperty;
import com.galrotor.management.configuration.Suite;
import com.galrotor.management.configuration.remote.Client;
import com.galrotor.management.exceptions.AMSIOException;
import com.galrotor.manager.common.util.ProxyUtil;
import com.galrotor.manager.tools.ServletHttpServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The configuration server: remote.Client posts IConfigMaster calls to /servlet/ConfigServer
 * (MasterServer, on the configuration master that ConfigMasterImplFactory hands out), which reads
 * an element and the suite and writes a value; a call or an answer carrying a class outside the
 * configuration master's messages is refused.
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
        // init is called by hand because no servlet container runs here to call it.
        servlet.init();
        server = ServletHttpServer.start("/unica/servlet/ConfigServer", servlet);
        client = Client.createClient(
                new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/unica/servlet/ConfigServer"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static ConfigurationElement element(String path) throws Exception {
        // Besides the method name, invoke takes the parameter types; here a single path string.
        return (ConfigurationElement) client.invoke("getElementByPath", Client.STRING_SIGNATURE, new Object[] { path });
    }

    @Test
    public void readsElementAndSuiteAndWritesValue() throws Exception {
        assertEquals("en_US", ((Property) element("Affinium|Manager|miscellaneous|defaultLocale")).getValue());
        // getSuite takes no parameters, so both the signature and the arguments are null.
        assertEquals("Affinium", ((Suite) client.invoke("getSuite", null, null)).getInternal_name());

        // A string property the test can change and then put back.
        StringProperty company = (StringProperty) element("Affinium|suite|companyName");
        String before = company.getValue();
        String name = "company_" + Long.toString(System.nanoTime(), 36);
        // Changed on the local copy only; the update call below sends it to the server.
        company.setString_value(name);
        // The signature names ConfigurationElement, the parameter type of update, although the
        // object sent is a StringProperty.
        client.invoke("update", new Class[] { ConfigurationElement.class }, new Object[] { company });
        try {
            assertEquals(name, ((Property) element("Affinium|suite|companyName")).getValue());
        } finally {
            // Restored in finally so the shared database keeps its company name even when the
            // read-back fails.
            company.setString_value(before);
            client.invoke("update", new Class[] { ConfigurationElement.class }, new Object[] { company });
        }
    }

    /** Posts a proxy call as HTTPProxyServlet reads it: the argument count, then the arguments. */
    private static int proxyCall(Method method, Object... args) throws Exception {
        // Same servlet URL the client uses, but the request is written by hand.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:"
                + server.getAddress().getPort() + "/unica/servlet/ConfigServer").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The message type header selects the proxy path; the method header carries the signature
        // ProxyUtil builds from the Method.
        connection.setRequestProperty("messageType", "proxyCall:1");
        connection.setRequestProperty("method", ProxyUtil.getSignature(method));
        connection.setRequestProperty("content-type", "application/java-serialized-object");
        // Closing the stream flushes the body before the response code is asked for; two arguments
        // give writeInt(2) and then two writeObject calls.
        try (ObjectOutputStream os = new ObjectOutputStream(connection.getOutputStream())) {
            os.writeInt(args.length);
            for (Object arg : args) {
                os.writeObject(arg);
            }
        }
        // Only the HTTP status is returned; the answer body is not read.
        return connection.getResponseCode();
    }

    @Test
    public void proxyCallArgumentOfAnotherClassIsRefused() throws Exception {
        // getElements takes any Collection, so whether a collection class is accepted is decided
        // by the server's own check, not by the method's signature.
        Method getElements = IConfigMaster.class.getMethod("getElements", String.class, Collection.class);
        ArrayList ids = new ArrayList();
        ids.add(0L);
        // An ArrayList holding one Long id is accepted with 200.
        assertEquals(200, proxyCall(getElements, "Affinium|suite|companyName", ids));
        // The same id in a Vector is refused with 400: the collection's class is checked, not only
        // its content.
        assertEquals(400, proxyCall(getElements, "Affinium|suite|companyName", new Vector(ids)));
    }

    @Test
    public void unknownMethodIsRefused() throws Exception {
        try {
            // This method name is expected not to exist; the client reports the refusal as a
            // RuntimeException whose message carries 400.
            client.invoke("dropEverything", null, null);
            throw new AssertionError("unknown method run");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("400"));
        }
    }

    @Test
    public void callOfAClassOutsideTheProtocolIsRefused() throws Exception {
        try {
            // The signature says String but the argument is a File; the refusal message must name
            // java.io.File as well as 400.
            client.invoke("getElementByPath", Client.STRING_SIGNATURE, new Object[] { new File("Affinium") });
            throw new AssertionError("call read");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("400") && e.getMessage().contains("java.io.File"));
        }
    }

    @Test
    public void answerOfAClassOutsideTheProtocolIsRefused() throws Exception {
        // A second server on the same path that answers every POST with a serialized File and a
        // status header of return.
        HttpServer other = ServletHttpServer.start("/unica/servlet/ConfigServer", new HttpServlet() {
            @Override
            protected void doPost(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException {
                response.setContentType("application/java-serialized-object");
                response.setHeader("status", "return");
                try (ObjectOutputStream os = new ObjectOutputStream(response.getOutputStream())) {
                    os.writeObject(new File("Affinium"));
                }
            }
        });
        try {
            Client.createClient(new URL("http://127.0.0.1:" + other.getAddress().getPort() + "/unica/servlet/ConfigServer"))
                    .invoke("getSuite", null, null);
            throw new AssertionError("answer read");
        } catch (AMSIOException e) {
            // The client must refuse to deserialize the File, so the direct cause of the
            // AMSIOException is an InvalidClassException.
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof InvalidClassException);
        } finally {
            // Stopped in finally so the extra server does not outlive the test.
            other.stop(0);
        }
    }
}
