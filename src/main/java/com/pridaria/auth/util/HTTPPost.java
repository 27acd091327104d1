package com.pridaria.auth.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * Sends an XML request to the authorization server (the ApiServer servlet) by HTTP or HTTPS
 * POST and returns the XML text of its reply.
 */
public class HTTPPost {

    private static Logger logger = Logger.getLogger(HTTPPost.class.getName());

    private static final String ENCODING = "UTF-8";

    /**
     * URL of the authorization server.
     */
    protected String _server = null;

    public HTTPPost() {
    }

    /**
     * Sets the URL of the server that requests are posted to.
     * @param url the server URL
     */
    public void setServer(String url) {
        _server = url;
    }

    /**
     * Posts the request to the server.
     * @param request the XML request
     * @return the reply of the server
     * @throws Exception when the server cannot be reached or fails the request
     */
    public String send(String request) throws Exception {
        logger.trace("Entering send(...) to " + _server);
        URLConnector connector = new URLConnector(_server);
        connector.setDoInput(true);
        connector.setDoOutput(true);
        connector.setUseCaches(false);
        connector.setRequestProperty("Content-Type", "text/xml;charset=" + ENCODING);

        OutputStream out = connector.getOutputStream();
        try {
            out.write(request.getBytes(ENCODING));
            out.flush();
        } finally {
            out.close();
        }

        InputStream in = connector.getInputStream();
        try {
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                reply.write(buffer, 0, read);
            }
            return reply.toString(ENCODING);
        } finally {
            in.close();
        }
    }
}
