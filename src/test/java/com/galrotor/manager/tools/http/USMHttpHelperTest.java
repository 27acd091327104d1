/*
 * Checks how USMHttpHelper.deleteHttpRequestAsJSON treats error statuses by pointing it at a local
 * JDK HttpServer whose two paths answer fixed statuses. The 410 call must return normally, and the
 * 404 call must throw USMHttpException carrying NOT_FOUND. The server is stopped in a finally
 * block.
 */
package com.galrotor.manager.tools.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.galrotor.manager.tools.http.USMHttpException.HTTP_ERROR_CODE;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Properties;

import org.junit.Test;

public class USMHttpHelperTest {

    /** A delete answered 410 Gone has succeeded; one answered 404 is an error. */
    @Test
    public void deleteAnsweredWithAnErrorStatusFails() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each handler sends only a status; -1 means no body follows.
        server.createContext("/gone", exchange -> exchange.sendResponseHeaders(410, -1));
        server.createContext("/missing", exchange -> exchange.sendResponseHeaders(404, -1));
        server.start();
        // The port is read back from the started server because port 0 was requested.
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            USMHttpHelper.deleteHttpRequestAsJSON(new Properties(), url + "/gone", "token");
            try {
                USMHttpHelper.deleteHttpRequestAsJSON(new Properties(), url + "/missing", "token");
                fail("a delete answered 404 passed as done");
            } catch (USMHttpException e) {
                assertEquals(HTTP_ERROR_CODE.NOT_FOUND, e.getErrorCode());
            }
        } finally {
            // A delay of 0 stops the server without waiting for open exchanges.
            server.stop(0);
        }
    }
}
