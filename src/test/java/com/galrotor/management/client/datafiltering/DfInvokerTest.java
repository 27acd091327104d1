/*
 * Starts the DataFiltering servlet once on an embedded HTTP server, points one DfInvoker at it,
 * and drives calls through that invoker. Serialized calls must bring back results or the server's
 * exceptions, and an unknown method or a wrongly typed argument list must be turned away with a
 * 400. XML calls are checked only as the text of their answers. Two tests start a second,
 * short-lived server with a MethodInvoker over a small local class. One checks what the client
 * does with an answer of an unexpected class; the other checks how an XML call is matched to a
 * method taking an interface and a primitive. The shared server and invoker exist only between
 * startServer and stopServer.
 */
package com.galrotor.management.client.datafiltering;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galrotor.management.common.datafiltering.exceptions.UndefinedDataTableNameException;
import com.galrotor.management.common.datafiltering.objectmodel.LogicalField;
import com.galrotor.management.exceptions.AMSIOException;
import com.galrotor.management.server.datafiltering.servlet.DataFilteringApiServlet;
import com.galrotor.management.server.servlet.MethodInvoker;
import com.galrotor.manager.tools.ManagerContextTestBase;
import com.galrotor.manager.tools.ServletHttpServer;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InvalidClassException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The data-filtering client and server: DfInvoker posts a method call as serialized objects to
 * the DataFiltering servlet, which runs it on the DataFilteringApi and sends back the result or
 * the exception; a method the API does not have is refused.
 */
public class DfInvokerTest extends ManagerContextTestBase {

    /**
     * The embedded server the DataFiltering servlet runs on; its port is read back from the
     * running server rather than fixed, so the URL below follows it.
     */
    private static HttpServer server;
    /**
     * Invoker bound to that server's URL; tests that need another endpoint build their own invoker
     * instead.
     */
    private static DfInvoker invoker;

    @BeforeClass
    public static void startServer() throws Exception {
        final DataFilteringApiServlet servlet = new DataFilteringApiServlet();
        server = ServletHttpServer.start("/unica/servlet/DataFiltering", servlet);
        // The path in the URL repeats the context path the servlet was registered under, so calls
        // reach that servlet.
        invoker = DfInvoker.createInvoker(
                new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/unica/servlet/DataFiltering"));
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 closes the server without waiting for open exchanges to finish.
        server.stop(0);
    }

    @Test
    public void callsReturnResultsOrExceptions() throws Exception {
        // getDataTables takes no arguments, so null is passed for them; only the type of the
        // answer is checked, so an empty list also passes.
        assertTrue(invoker.invoke("getDataTables", null) instanceof List);
        try {
            // The lookup of this name is expected to fail on the server, and the failure must come
            // back to the client.
            invoker.invoke("getDataTableByName", new Object[] { unique("noSuchTable") });
            fail("unknown table found");
        } catch (Exception e) {
            // The server's exception may arrive wrapped, so the cause chain is walked until an
            // UndefinedDataTableNameException turns up or the chain ends; for a wrapper whose
            // cause is that exception, the loop stops at the second link.
            Throwable cause = e;
            while (cause != null && !(cause instanceof UndefinedDataTableNameException)) {
                cause = cause.getCause();
            }
            // cause is null only when no link of the chain was the expected exception.
            assertTrue("not the server's exception: " + e, cause != null);
        }
    }

    @Test
    public void unknownMethodIsRefused() throws Exception {
        try {
            invoker.invoke("dropAllTables", null);
            fail("unknown method run");
        } catch (RuntimeException e) {
            // The refusal shows only in the RuntimeException's message, which must carry the HTTP
            // status 400.
            assertTrue(e.getMessage(), e.getMessage().contains("400"));
        }
    }

    @Test
    public void argumentOfAnotherClassIsRefused() throws Exception {
        // A raw list, so a Date can later take the place the LogicalField held.
        ArrayList fields = new ArrayList();
        fields.add(new LogicalField());
        // A list of LogicalField is read by the server and updateLogicalFields answers null.
        assertNull(invoker.invoke("updateLogicalFields", new Object[] { fields }));
        // The same list and call, now holding a class the call does not take: the server must
        // refuse to read it with a 400 rather than run the method.
        fields.set(0, new Date());
        try {
            invoker.invoke("updateLogicalFields", new Object[] { fields });
            fail("a list holding a Date was read");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("400"));
        }
    }

    /** Answers with a class the data-filtering calls never return. */
    public static class Clock {
        public Date now() {
            return new Date();
        }
    }

    @Test
    public void answerOfAnotherClassIsRefused() throws Exception {
        // A second server on its own port whose MethodInvoker runs calls on a Clock, so a Date is
        // sent back to a DfInvoker.
        HttpServer clock = ServletHttpServer.start("/clock", new MethodInvoker() {
            protected Object getMethodImplementor() {
                return new Clock();
            }
        });
        try {
            DfInvoker.createInvoker(new URL("http://127.0.0.1:" + clock.getAddress().getPort() + "/clock"))
                    .invoke("now", null);
            fail("a Date answer was read");
        } catch (AMSIOException e) {
            // Only the direct cause is checked here, not the whole chain: the invoker must report
            // the refused Date as an AMSIOException wrapping an InvalidClassException.
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof InvalidClassException);
        } finally {
            // Stopped in finally so a failed assertion does not leave the extra server running.
            clock.stop(0);
        }
    }

    /** Posts an XML method invocation with invokeXML; answers the XML that comes back. */
    private static String invokeXML(DfInvoker client, String method, String arguments) throws Exception {
        // Collects the raw answer bytes, decoded as UTF-8 once invokeXML has written them.
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        // The method name and arguments are pasted into the XML as they are, so arguments must
        // already be well-formed elements such as <string>x</string>, or empty for none.
        client.invokeXML(new ByteArrayInputStream(("<MethodInvocation><methodName>" + method
                + "</methodName><orderedArguments>" + arguments + "</orderedArguments></MethodInvocation>")
                .getBytes("UTF-8")), answer);
        return answer.toString("UTF-8");
    }

    @Test
    public void xmlCallReturnsItsResult() throws Exception {
        // An unknown table comes back as a MethodError naming the server's exception, not as an
        // exception thrown in the client.
        String answer = invokeXML(invoker, "getDataTableByName", "<string>" + unique("noSuchTable") + "</string>");
        assertTrue(answer, answer.contains("<MethodError>") && answer.contains("UndefinedDataTableNameException"));
        // Empty orderedArguments calls the no-argument method, whose answer is wrapped in
        // MethodResult.
        answer = invokeXML(invoker, "getDataTables", "");
        assertTrue(answer, answer.contains("<MethodResult>"));
    }

    /** Takes an interface and a primitive, which an XML call's arguments do not name. */
    public static class Texts {
        /**
         * Neither parameter type matches an XML argument tag directly: <string> has to be matched
         * to CharSequence and <int> to the primitive int.
         */
        public String repeat(CharSequence text, int times) {
            StringBuilder repeated = new StringBuilder();
            for (int i = 0; i < times; i++) {
                repeated.append(text);
            }
            return repeated.toString();
        }
    }

    @Test
    public void xmlCallFindsTheMethodThatTakesItsArguments() throws Exception {
        // A <null/> argument carries no class to match on, yet the call must still reach
        // getDataConfigurationByName.
        String answer = invokeXML(invoker, "getDataConfigurationByName", "<null/>");
        // Checked without the closing bracket, so a MethodResult tag with attributes or a
        // self-closed one also passes.
        assertTrue(answer, answer.contains("<MethodResult"));
        HttpServer texts = ServletHttpServer.start("/texts", new MethodInvoker() {
            protected Object getMethodImplementor() {
                return new Texts();
            }
        });
        try {
            answer = invokeXML(DfInvoker.createInvoker(new URL("http://127.0.0.1:" + texts.getAddress().getPort() + "/texts")),
                    "repeat", "<string>ab</string><int>2</int>");
            assertTrue(answer, answer.contains("abab"));
        } finally {
            // Stopped in finally so the extra server does not outlive the test.
            texts.stop(0);
        }
    }
}
