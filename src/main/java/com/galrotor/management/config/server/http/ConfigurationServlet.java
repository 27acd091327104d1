/*
 * Receives configuration requests over GET and POST and handles both the same way. The request URL
 * is checked first. Then the query parameters, path info and optional XML body become a Command
 * through CommandFactory, and that command writes its own response. Client errors travel as
 * ConfigurationServletException and become an HTTP error status, while other failures are logged
 * and rethrown as ServletException.
 */
package com.galrotor.management.config.server.http;

import com.galrotor.management.common.configuration.ConfigurationServletStatusConstants;
import com.galrotor.manager.utils.StringUtil;
import com.galrotor.management.config.ConfigurationException;
import com.galrotor.manager.web.auth.server.ResponseUtils;
import com.pridaria.auth.server.ApiServer;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class ConfigurationServlet extends HttpServlet
{
	private static final long serialVersionUID = 7L;

	private static Logger logger = Logger.getLogger(ConfigurationServlet.class);

	public void init() throws ServletException
	{
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		handleRequest(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		handleRequest(request, response);
	}

	protected void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		try
		{
			String reqURL = request.getRequestURL().toString();
			// The URL check runs before any parameter or body is read, and anything it throws goes
			// through the catch blocks below like any other failure.
			ApiServer.testIncomingUrl(reqURL);
			Command command = parseRequest(request);
			command.execute(response);
		}
		catch (ConfigurationServletException cse)
		{
			// Once part of the response has been committed, an error status can no longer be set,
			// so the exception is rethrown instead of calling sendError.
			if (response.isCommitted()) throw cse;
			// The status code chosen where the exception was raised becomes the HTTP status, and
			// the message passes through ResponseUtils.sanitize before it is echoed to the client.
			response.sendError(cse.getStatusCode(), ResponseUtils.sanitize(cse.getMessage()));
		}
		catch (ServletException se)
		{
			logger.error(se.getMessage());
			throw se;
		}
		catch (IOException ioe)
		{
			logger.error(ioe.getMessage());
			throw ioe;
		}
		catch (Exception e)
		{
			// Anything else, such as a NumberFormatException from a content-length header like
			// "abc", is logged and wrapped in a ServletException.
			logger.error(e.getMessage());
			throw new ServletException(e);
		}
		catch (Throwable t) {
			logger.error(t.getMessage());
			throw new ServletException(t);
		}
	}

	private Command parseRequest(HttpServletRequest request) throws ServletException, IOException
	{
		try
		{
			// get the body of document
			Document bodyDocument = null;
			try
			{
				String contentLength = request.getHeader("content-length");

				// The body is parsed only when the content-length header is present and greater
				// than zero; otherwise bodyDocument stays null and is passed to the factory as
				// null.
				if (!StringUtil.isEmpty(contentLength) && Integer.parseInt(contentLength) > 0)
				{
					InputStream in = request.getInputStream();
					SAXBuilder builder = new SAXBuilder();
					// keep external entities and DTDs out of the request body
					builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
					builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					bodyDocument = builder.build(in);
				}
			}
			catch (JDOMException je)
			{
				je.printStackTrace();
				// A body that is not well-formed XML becomes a client error with the
				// unexpected-error status.
				throw new ConfigurationServletException(je.getMessage(), ConfigurationServletStatusConstants.STATUS_CODE_ERROR_CLIENT_UNEXPECTED_ERROR);
			}

			// get and check command paremeter
			String cmd = request.getParameter("cmd");

			if (StringUtil.isEmpty(cmd))
			{
				// Fail if no command was specified
				throw new ConfigurationServletException("Missing command (cmd) in request.", ConfigurationServletStatusConstants.STATUS_CODE_ERROR_CLIENT_MISSING_CMD);
			}

			// get and check suite name parameter
			String suiteName = request.getParameter("suiteName");

			if (StringUtil.isEmpty(suiteName))
			{
				// Fail if no suite name was specified
				throw new ConfigurationServletException("Missing suite name (suiteName) in request.", ConfigurationServletStatusConstants.STATUS_CODE_ERROR_CLIENT_MISSING_SUITE_NAME);
			}

			// get target application name parameter
			String applicationName = request.getParameter("applicationName");

			// get category path
			String categoryPath = request.getPathInfo();

			// get protocol version
			String protocolVersion = request.getParameter("protocolVersion");

			// A missing or blank version defaults to "1". GetCommand treats every value other than
			// "2" as protocol 1.
			if(protocolVersion == null || protocolVersion.trim().equals(""))
			{
				protocolVersion = "1";
			}

			// create command
			return CommandFactory.createCommand(cmd, suiteName, applicationName, categoryPath, bodyDocument, protocolVersion);
		}
		catch (ConfigurationException ce)
		{
			throw new ConfigurationServletException(ce.getMessage(), ConfigurationServletStatusConstants.STATUS_CODE_ERROR_CLIENT_UNEXPECTED_ERROR);
		}
	}
}
