package com.galrotor.management.client.datafiltering;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galrotor.management.common.datafiltering.exceptions.UndefinedDataTableNameException;
import com.galrotor.management.server.datafiltering.servlet.DataFilteringApiServlet;
import com.galrotor.manager.tools.ManagerContextTestBase;
import com.galrotor.manager.tools.ServletHttpServer;
import com.sun.net.httpserver.HttpServer;

import java.net.URL;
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

    private static HttpServer server;
    private static DfInvoker invoker;

    @BeforeClass
    public static void startServer() throws Exception {
        final DataFilteringApiServlet servlet = new DataFilteringApiServlet();
        server = ServletHttpServer.start("/unica/servlet/DataFiltering", servlet);
        invoker = DfInvoker.createInvoker(
                new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/unica/servlet/DataFiltering"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void callsReturnResultsOrExceptions() throws Exception {
        assertTrue(invoker.invoke("getDataTables", null) instanceof List);
        try {
            invoker.invoke("getDataTableByName", new Object[] { unique("noSuchTable") });
            fail("unknown table found");
        } catch (Exception e) {
            Throwable cause = e;
            while (cause != null && !(cause instanceof UndefinedDataTableNameException)) {
                cause = cause.getCause();
            }
            assertTrue("not the server's exception: " + e, cause != null);
        }
    }

    @Test
    public void unknownMethodIsRefused() throws Exception {
        try {
            invoker.invoke("dropAllTables", null);
            fail("unknown method run");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("400"));
        }
    }
}
