package com.galrotor.management.configuration.servlet;

import com.galrotor.management.exceptions.AMSCheckedException;
import com.galrotor.management.exceptions.AMSIOException;
import com.galrotor.management.exceptions.AMSParsingException;
import com.galrotor.management.exceptions.AMSSecurityException;
import com.galrotor.management.util.XMLPool;
import com.galrotor.manager.web.auth.server.ResponseUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.serialization.ValidatingObjectInputStream;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * The Server class provides a generic invocation framework over HTTP POST. It responds to two
 * kinds of requests, chosen by the content type:
 * 
 * <OL><LI><CODE>application/java-serialized-object</CODE>: the method name is taken from the
 *         <CODE>method</CODE> header, and the body holds the serialized argument signature
 *         (a <CODE>Class[]</CODE>) followed by the serialized arguments (an
 *         <CODE>Object[]</CODE>). The result or exception is serialized back.</LI>
 *     <LI><CODE>text/xml</CODE>: the name of the document's root element is the method name; the
 *         method is called with the root element, the response writer and an empty string.</LI></OL>
 * Only public methods declared by the servlet's own class can be invoked. Errors are reported
 * with a status 400 and an <CODE>errorMsg</CODE> header.
 */
public class Server extends HttpServlet {
	/** For serialization. */
	private static final long serialVersionUID = 1L;
	/** The argument signature, a saved convenience to reduce object creation. */
	private static final Class[] XML_SIGNATURE
        = { Element.class, java.io.PrintWriter.class, String.class };
	/** The response header carrying an error message. */
	public static final String ERROR_MSG_TAG = "errorMsg";
    /** A common logging object. */
    private static Logger logger =
        Logger.getLogger(Server.class.getName());

	/**
	 * Creates a lexical string representation of the objects in the array.
     * <P>Note that this method is only used for the messages prior to throwing one of several
     * exceptions - it's quite probable that some, if not all, of the objects will not implement the
     * toString() method and will be useless to the user</P>
	 * @param array The array <CODE>toString()</CODE> is to be invoked on.
     * @return The comma-delimited, sub-string of the objects in the array
	 */
	public static String toString(Object[] array) {
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < array.length; i += 1) {
			if (i > 0) buffer.append(", ");
			buffer.append(array[i]);
		}
		return buffer.toString();
	}

	/**
	 * Renames the element to "wrote" and writes it to the <CODE>Writer</CODE>.
	 * @param root The element to write to the <CODE>Writer</CODE>.
	 * @param out The <CODE>Writer</CODE> for <CODE>Element</CODE>.
	 * @throws AMSIOException if an <CODE>IOException</CODE> occurrs
	 */
	public static void write(Element root, Writer out)
	throws AMSIOException {
        root.setName("wrote");
		try {
			new XMLOutputter().output(root, out);
		} catch (IOException oops) {
			throw AMSIOException.xmlOutput(out, oops);
		}
	}

	/**
	 * A do-nothing <CODE>init()</CODE> method.
	 */
	public void init() throws ServletException {
	}

	/**
	 * A do-nothing <CODE>destroy()</CODE> method to make it patently explicit.
	 */
	public void destroy() {
	}

	/**
	 * Redirect all <CODE>GET</CODE> requests to the <CODE>POST</CODE> mechanism, logging a
     * warning message at debug level.
	 * @param request The object to pass to <CODE>doPost()</CODE>.
	 * @param response The objext to pass to <CODE>doPost()</CODE>.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
        logger.debug("doGet(): " +
            AMSCheckedException.getMessage(
            "ams-unexpectedHTTPGET", new Serializable[] {}));
		doPost(request, response);
	}

	/**
	 * Invokes a public method declared by this servlet's class.
	 * @param method The String to tell <CODE>Class.getDeclaredMethod()</CODE> and not throw an
     *        exception
	 * @param types The Class[] to tell <CODE>getDeclaredMethod()</CODE> not to throw an exception.
	 * @param args The Object[] passed to <CODE>Method.invoke()</CODE>.
	 * @throws AMSSecurityException If the method isn't public or can't be accessed.
	 * @throws IllegalArgumentException If the arguments don't fit the method.
     * @throws NoSuchMethodException Thrown by <CODE>getDeclaredMethod()</CODE>
     * @throws InvocationTargetException If the invoked method throws an exception.
	 */
	private Object invoke(String method, Class[] types, Object[] args)
	throws AMSSecurityException, NoSuchMethodException,
        IllegalArgumentException, InvocationTargetException {
		// Try the Java Reflect method.
		Method remoteMethod
            = this.getClass().getDeclaredMethod(method, types);

		// Only public methods may be invoked.
		if ((remoteMethod.getModifiers() & Modifier.PUBLIC) != Modifier.PUBLIC) {
			String iTried = this.getClass().getName() + '.' + method + '('
				+ toString(types) + ')';

			throw AMSSecurityException.nonPublic(iTried);
		}
		try {
            return remoteMethod.invoke(this, args);
		} catch (IllegalAccessException e) {
			String iTried = this.getClass().getName() + '.' + method + '('
				+ toString(types) + ')';

			throw AMSSecurityException.illegalAccess(iTried, e);
		}
	}

    /**
     * Parses the serialized streams in the request, perhaps invokes some logic, and then attempts
     * to serialized the responses.
     * @param request The <CODE>HttpServletRequest</CODE> to read.
     * @param response to echo with a status error or serialized data
     * @throw IOException On communication failure
     */
    private void handleInvoke
        (HttpServletRequest request, HttpServletResponse response) throws IOException {

        // Ok, what are we gonna do...
        String method = request.getHeader("method");

        if (method == null) {
            Serializable[] parms = { "method" };
            String oops = AMSCheckedException.getMessage("ams-missingParameter", parms);
            response.setHeader(ERROR_MSG_TAG, ResponseUtils.cleanseSplitting(oops));
            response.sendError(
                HttpServletResponse.SC_BAD_REQUEST, ResponseUtils.sanitize(oops));
            return;
        }

        ObjectInputStream is =
            new ValidatingObjectInputStream(request.getInputStream()).accept(Class[].class, Object[].class);
        Class[] signature;
        Object[] args;

        try {
            signature = (Class[]) is.readObject();
        } catch (ClassNotFoundException e) {
            Serializable[] parms = { e.getMessage() };
            String oops = AMSCheckedException.getMessage("ams-badSignature", parms);
            response.setHeader(ERROR_MSG_TAG, ResponseUtils.cleanseSplitting(oops));
            response.sendError(
                HttpServletResponse.SC_BAD_REQUEST, ResponseUtils.sanitize(oops));
            return;
        }

        try {
            args = (Object[]) is.readObject();
        } catch (Exception excp) {
            Serializable[] parms = { excp.getMessage() };
            String oops =
                AMSCheckedException.getMessage("ams-badMethodArguments", parms);
            response.setHeader(ERROR_MSG_TAG, ResponseUtils.cleanseSplitting(oops));
            response.sendError(
                HttpServletResponse.SC_BAD_REQUEST, ResponseUtils.sanitize(oops));
            return;
        } finally {
            is.close();
        }

        Object result = null;
        boolean hasException = false;

        try {
            result = invoke(method, signature, args);
        } catch (AMSSecurityException e) {
            response.setHeader(ERROR_MSG_TAG, ResponseUtils.cleanseSplitting(e.getMessage()));
            response.sendError(
                HttpServletResponse.SC_BAD_REQUEST, ResponseUtils.sanitize(e.getMessage()));
            return;
        } catch (IllegalArgumentException e) {
            response.setHeader(ERROR_MSG_TAG, ResponseUtils.cleanseSplitting(e.getMessage()));
            response.sendError(
                HttpServletResponse.SC_BAD_REQUEST, ResponseUtils.sanitize(e.getMessage()));
            return;
        } catch (NoSuchMethodException e) {
            String fullName =
                this.getClass().getName() + '.' + method + '('
                    + toString(signature) + ')';

            Serializable[] parms =
                { fullName, request.getRemoteHost() };
            String oops =
                AMSCheckedException.getMessage("ams-unknownMethod", parms);
            response.setHeader(ERROR_MSG_TAG, ResponseUtils.cleanseSplitting(oops));
            response.sendError(
                HttpServletResponse.SC_BAD_REQUEST, ResponseUtils.sanitize(oops));
            return;
        } catch (InvocationTargetException e) {
            result = e.getCause();
            hasException = true;
        } catch (Exception excp) {
            result = excp;
            hasException = true;
        }

        // Output the results
        response.setContentType("application/java-serialized-object");
        response.setHeader("status", ResponseUtils.cleanseSplitting(hasException ? "exception" : "return"));
        if (result == null) {
            // The exception or return value was null.
            response.setHeader("null", "true");
        } else {
            ObjectOutputStream os =
                new ObjectOutputStream(response.getOutputStream());
            os.writeObject(result);
            os.close();
        }
    }

    /**
     * Parses the XML in the request, perhaps invokes some logic, and then attempts
     * to XML the responses.
     * @param request The <CODE>HttpServletRequest</CODE> to read.
     * @param response to echo with a status error or serialized data
     * @throw IOException On communication failure
     */
    private void handleInvokeXML
        (HttpServletRequest request, HttpServletResponse response) throws IOException {

        // Read the whole document from the request stream.
        Document doc;
        Throwable exception;

        try {
            doc = XMLPool.buildDocument(request.getInputStream());
        } catch (AMSParsingException e) {
            response.setContentType("text/html");
            response.setHeader(ERROR_MSG_TAG, ResponseUtils.cleanseSplitting(e.getMessage()));
            response.sendError(
                HttpServletResponse.SC_BAD_REQUEST, ResponseUtils.sanitize(e.getMessage()));
            return;
        }

        // What are we gonna do...
        response.setContentType("text/xml");
        response.setHeader("status", ResponseUtils.sanitize("return"));

        // The root element's name is the method to invoke.
        Element root = doc.getRootElement();
        String method = root.getName();
        Class[] signature = XML_SIGNATURE;
        Object[] args = { root, response.getWriter(), "" };

        exception = null;
        try {
            invoke(method, signature, args);
        } catch (AMSSecurityException e) {
            response.setContentType("text/html");
            response.setHeader(ERROR_MSG_TAG, ResponseUtils.cleanseSplitting(e.getMessage()));
            response.sendError(
                HttpServletResponse.SC_BAD_REQUEST, ResponseUtils.sanitize(e.getMessage()));
            return;
        } catch (IllegalArgumentException e) {
            response.setContentType("text/html");
            response.setHeader(ERROR_MSG_TAG, ResponseUtils.cleanseSplitting(e.getMessage()));
            response.sendError(
                HttpServletResponse.SC_BAD_REQUEST, ResponseUtils.sanitize(e.getMessage()));
            return;
        } catch (NoSuchMethodException e) {
            String fullName =
                this.getClass().getName() + '.' + method + '('
                    + toString(signature) + ')';

            Serializable[] parms =
                { fullName, request.getRemoteHost() };
            String oops =
                AMSCheckedException.getMessage("ams-unknownMethod", parms);
            response.setHeader(ERROR_MSG_TAG, ResponseUtils.cleanseSplitting(oops));
            response.sendError(
                HttpServletResponse.SC_BAD_REQUEST, ResponseUtils.sanitize(oops));
            return;
        } catch (InvocationTargetException e) {
            exception = e.getCause();
        } catch (Exception excp) {
            exception = excp;
        }

        // Output the results
        if (exception != null) {
            response.reset();
            response.setContentType("text/xml");
            response.setHeader("status", "exception");
            response.setHeader("exceptionType",
                ResponseUtils.cleanseSplitting(exception.getClass().getName()));

            response.setHeader("exceptionMessage",
                ResponseUtils.sanitize(exception.getMessage()));
        }
    }

	/**
	 * Dispatches the request to the handler matching its content type.
	 * @param request The request to dispatch.
	 * @param response The response to dispatch.
     */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
        String type = request.getContentType();

        if ("application/java-serialized-object".equalsIgnoreCase(type)) {
            handleInvoke(request, response);
        } else if ("text/xml".equalsIgnoreCase(type)) {
            handleInvokeXML(request, response);
        } else {
            response.setHeader(ERROR_MSG_TAG, ResponseUtils.cleanseSplitting(
                "bad content type: " + type));
            response.sendError(
                HttpServletResponse.SC_BAD_REQUEST,
                ResponseUtils.sanitize
                    ("bad content type: " + type));
        }
    }
}
