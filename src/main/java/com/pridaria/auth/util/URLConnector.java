package com.pridaria.auth.util;

import com.galrotor.management.config.Category;
import com.galrotor.management.config.client.ConfigurationClientFactory;
import com.galrotor.management.config.util.BootstrapConfigurationValidator;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;

import org.apache.log4j.Logger;

/**
 * The URLConnector class establishes URLConnection's, using HTTPS if required.
 */

public class URLConnector {

    /**
     * Boolean variable to determine whether HTTPS should be used.
     */
    private boolean _isHTTPS = false;

    /**
     * The connection established to the URL passed to the URLConnector class.
     */
    protected URLConnection urlConnection_ = null;

    /**
     * The logger to have information added.
     */
    private static Logger logger_ = Logger.getLogger(URLConnector.class.getName());

    /**
     * Bootstrap category
     */
    private static final Category bootstrapCat_ = ConfigurationClientFactory.createConfigurationClient(null).getBootstrapCategory();

    

    /*
     * Candidate HTTPS URLStreamHandler classes, tried in order when the platform default handler does not
     * produce an HttpsURLConnection. The list can be overridden through the
     * com.galrotor.management.jsse.handlers system property.
     */
    private static final String[] JSSE_HANDLER_CLASSNAMES =
        System.getProperty("com.galrotor.management.jsse.handlers", "sun.net.www.protocol.https.Handler,com.ibm.net.ssl.www2.protocol.https.Handler,com.ibm.net.ssl.www2.protocol.Handler,com.ibm.net.ssl.www.protocol.https.Handler").split(",");
    private static volatile Class<?> HANDLER_CLASS;
    private static volatile ClassNotFoundException EXCEPTION;

    /**
     * Constructor - creates a connection to the URL that is passed in.
     * If the URL starts with "https" then initializes the HTTPS protocol.
     * @param urlString URL
     * @throws Exception Throws an exception if an error occurs
     */
    public URLConnector(String urlString) throws Exception {
		BootstrapConfigurationValidator.validateConfiguration(bootstrapCat_);
	

        if (urlString.trim().toLowerCase().indexOf("https") == 0) {
            // set boolean indicating HTTPS usage
            _isHTTPS = true;
        } else {
            _isHTTPS = false;
        }

        if (_isHTTPS) {
            URL url = new URL(urlString);
            URLConnection tmpConn = url.openConnection();

            if (tmpConn instanceof HttpsURLConnection) {
                // connection object literal has a handler that can handle the https protocol
                logger_.debug("https= " + _isHTTPS + ", using platform JSSE: " + tmpConn.getClass().getName());
                urlConnection_ = tmpConn;
            } else {
                // Connection object does not have a handler that can handle https protocol, load one
                // by class name. This is done through reflection.
                //
                URLStreamHandler jvmHandler = getHTTPSStreamHandler();

                // Now create a URL using the loaded URLStreamHandler
                //
                URL url2 = new URL((URL) null, urlString, jvmHandler);
                tmpConn = url2.openConnection();

                if (tmpConn instanceof HttpsURLConnection) {
				    // NLS comment - developer debug message, do not externalize
                    logger_.debug("using JVM JSSE: " + tmpConn.getClass().getName());
                    urlConnection_ = tmpConn;
                } else {
                    throw new SSLException("unsupported SSL implementation class: " + tmpConn.getClass().getName());
                }
            }

            HttpsURLConnection httpsConn = (HttpsURLConnection) urlConnection_;
            httpsConn.setSSLSocketFactory(UnicaSSLSocketFactory.getSSLSocketFactory());

        } else {
            URL url = new URL(urlString);
            urlConnection_ = url.openConnection();
        }
    }

    public static synchronized URLStreamHandler getHTTPSStreamHandler() throws ClassNotFoundException {
        if (HANDLER_CLASS == null && EXCEPTION == null) {

            Class<?> handlerClass = null;

            for (int i = 0; i < JSSE_HANDLER_CLASSNAMES.length; i++)
                try {
                    logger_.debug("Trying to load class : [" + JSSE_HANDLER_CLASSNAMES[i] + "]");
                    handlerClass = Class.forName(JSSE_HANDLER_CLASSNAMES[i]);
                    break;
                } catch (ClassNotFoundException cnfe) {
                    logger_.debug("Unable to load class : [" + JSSE_HANDLER_CLASSNAMES[i] + "]", cnfe);
                }

            HANDLER_CLASS = handlerClass;

            if (HANDLER_CLASS == null) {
                String classes = "";
                for (int i = 0; i != JSSE_HANDLER_CLASSNAMES.length; i++) {
                    if (i != 0)
                        classes += ", ";
                    classes += JSSE_HANDLER_CLASSNAMES[i];
                }

                EXCEPTION = new ClassNotFoundException(classes);
            } else {
                EXCEPTION = null;
            }
        }

        if (HANDLER_CLASS != null) {
            try {
                return (URLStreamHandler) HANDLER_CLASS.newInstance();
            } catch (Exception e) {
                logger_.error("Unable to instantiate JSSE Handler : [" + HANDLER_CLASS.getName() + "]");
                throw new ClassNotFoundException(e.getMessage(), e);
            }
        } else {
            throw EXCEPTION;
        }
    }

    /**
     * Gets the output stream.
     * @return OutputStream stream to the destination server.
     * @throws Exception Throws an exception if an error occurs.
     */
    public OutputStream getOutputStream() throws Exception {
        return urlConnection_.getOutputStream();
    }

    /**
     * Gets the input stream.
     * @return InputStream stream to from the destination server.
     * @throws Exception Throws an exception if an error occurs.
     */
    public InputStream getInputStream() throws Exception {
        return urlConnection_.getInputStream();
    }

    /**
     * A wrapper method that sets the doInput flag on the stream.
     * @param set Boolean variable to set the doInput flag.
     */
    public void setDoInput(final boolean set) {
        urlConnection_.setDoInput(set);
    }

    /**
     * A wrapper method that sets the doOutput flag on the stream.
     * @param set Boolean variable to set the doOutput flag.
     */
    public void setDoOutput(final boolean set) {
        urlConnection_.setDoOutput(set);
    }

    /**
     * A wrapper method that sets the useCaches flag on the stream.
     * @param set Boolean that sets the useCaches flag.
     */
    public void setUseCaches(final boolean set) {
        urlConnection_.setUseCaches(set);
    }

    /**
     * A wrapper method that sets the request property on the connection.
     * @param name String name of the property.
     * @param val String value of the property.
     */
    public void setRequestProperty(final String name, final String val) {
        urlConnection_.setRequestProperty(name, val);
    }

    /**
     * Method to get the SSLSocketFactory.
     * @return SSLSocketFactory the shared SSLSocketFactory, created on first use.
     * @throws Exception Throws an exception if something inhibits the getting of the factory.
     */
    public static SSLSocketFactory getSSLSocketFactory() throws Exception {
        return UnicaSSLSocketFactory.getSSLSocketFactory();
    }
}
