/*
 * Starts the proxy servlet on an embedded HTTP server with a StringBuilder target exposed as
 * Appendable. The test then posts calls to Appendable.append(CharSequence) and checks the HTTP
 * status of each. A String argument is run with 200, while a StringBuilder argument is refused
 * with 400, although it is also a CharSequence.
 */
package com.galrotor.manager.web.server.util;

import static org.junit.Assert.assertEquals;

import com.galrotor.manager.common.util.ProxyUtil;
import com.galrotor.manager.tools.ServletHttpServer;
import com.sun.net.httpserver.HttpServer;

import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

/**
 * A proxy call posted to the servlet: the method's signature in a header, then the argument count
 * and the arguments, run on the target the servlet was given (here a StringBuilder as Appendable).
 */
public class HTTPProxyServletTest {

    private static int post(HttpServer server, Object arg) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:"
                + server.getAddress().getPort() + "/proxy").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("messageType", "proxyCall:1");
        connection.setRequestProperty("method",
                ProxyUtil.getSignature(Appendable.class.getMethod("append", CharSequence.class)));
        connection.setRequestProperty("content-type", "application/java-serialized-object");
        // Closing the object stream finishes the body before getResponseCode sends the request and
        // reads the status.
        try (ObjectOutputStream os = new ObjectOutputStream(connection.getOutputStream())) {
            os.writeInt(1);
            os.writeObject(arg);
        }
        return connection.getResponseCode();
    }

    @Test
    public void argumentOfAClassTheMethodDoesNotNameIsRefused() throws Exception {
        HttpServer server = ServletHttpServer.start("/proxy", new HTTPProxyServlet() {
            {
                // The anonymous subclass's instance initializer sets the target before the servlet
                // is handed to the server.
                setTarget(new StringBuilder(), new Class[] { Appendable.class });
            }
        });
        try {
            assertEquals(200, post(server, "text"));
            assertEquals(400, post(server, new StringBuilder("text")));
        } finally {
            server.stop(0);
        }
    }
}
