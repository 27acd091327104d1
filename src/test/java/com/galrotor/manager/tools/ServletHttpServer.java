/*
 * Lets a servlet answer real HTTP requests by serving it from the JDK's HttpServer. Each exchange
 * at the path is copied into a MockHttpServletRequest (method, path, every header value, content
 * type and body), passed to servlet.service, and the MockHttpServletResponse's headers, status and
 * body are copied back. The server listens on port 0, so the operating system picks a free port;
 * callers read it from the returned server and stop the server themselves.
 */
package com.galrotor.manager.tools;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;

import org.apache.commons.io.IOUtils;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * An HTTP server on a free port of 127.0.0.1 that hands each exchange at a path to a servlet, so
 * that the platform's HTTP clients reach the servlet as they reach the web application.
 */
public final class ServletHttpServer
{
    /**
     * Only the static start method is used, so no instances are made.
     */
    private ServletHttpServer()
    {
    }

    /** Starts the server; the servlet answers at http://127.0.0.1:PORT + path. */
    public static HttpServer start(String path, final HttpServlet servlet) throws Exception
    {
        // Port 0 asks for any free port, and a backlog of 0 leaves the queue length to the system
        // default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, (HttpExchange exchange) -> {
            MockHttpServletRequest request = new MockHttpServletRequest(exchange.getRequestMethod(),
                    exchange.getRequestURI().getPath());
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                for (String value : header.getValue()) {
                    request.addHeader(header.getKey(), value);
                }
            }
            // The JDK's request headers are looked up case-insensitively, so this finds
            // Content-Type in any spelling; it is null when the header is absent.
            request.setContentType(exchange.getRequestHeaders().getFirst("Content-type"));
            request.setContent(IOUtils.toByteArray(exchange.getRequestBody()));
            MockHttpServletResponse response = new MockHttpServletResponse();
            try {
                servlet.service(request, response);
            } catch (Exception e) {
                // Any exception from the servlet turns into a 500 answer instead of breaking the
                // exchange.
                response.setStatus(500);
            }
            for (String name : response.getHeaderNames()) {
                exchange.getResponseHeaders().add(name, String.valueOf(response.getHeader(name)));
            }
            byte[] body = response.getContentAsByteArray();
            // A length of -1 tells HttpServer that there is no body; a length of 0 would instead
            // start a chunked body.
            exchange.sendResponseHeaders(response.getStatus(), body.length == 0 ? -1 : body.length);
            // Closing the body stream completes the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
