/*
 * Serves configuration requests over HTTP by turning each GET or POST into a Command and letting
 * it write the response. doGet hands off to doPost, which times handleRequest when tracing is on.
 * handleRequest checks the request URL, then calls parseRequest, which reads the optional XML body
 * and the query parameters into a command via CommandFactory. It then executes that command.
 * Client errors raised as ConfigurationServletException become HTTP error responses while the
 * response is still uncommitted, and other failures are logged and rethrown as servlet exceptions.
 */
package com.galrotor.manager.web.config.server.http;

import com.galrotor.manager.configuration.ConfigurationServletStatusConstants;
import com.galrotor.manager.utils.StringUtil;
import com.galrotor.manager.web.auth.server.ApiServer;
import com.galrotor.manager.web.auth.server.ResponseUtils;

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

/**
 * Servlet to be used for retrieving configuration settings in XML format.
 */
public class ConfigurationServlet extends HttpServlet 
{
	private static final long serialVersionUID = 7L;
	private static Logger logger = Logger.getLogger(ConfigurationServlet.class);
	
	@Override
	public void init() throws ServletException {
		if(logger.isTraceEnabled()) logger.trace("Entering ConfigurationServlet.init()...");
	}

	@Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		if(logger.isTraceEnabled()) logger.trace("Entering ConfigurationServlet.doGet()...");
		// GET and POST are handled identically, so a command can be sent either way, and a body is
		// still read whenever a positive content-length is given.
		doPost(request, response);
    }

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		// The start time is taken only under trace logging, the same condition that guards the
		// elapsed-time log below.
		long startTime = 0L;
		if(logger.isTraceEnabled()) {
			logger.trace("Entering ConfigurationServlet.doPost(): request = " + request.getRequestURI() + "/" + request.getQueryString() + "...");
			startTime = System.currentTimeMillis();
		}
		handleRequest(request, response);
		if(logger.isTraceEnabled()) {
			logger.trace("-----ConfigurationServlet.doPost(request, response): elapsedTime = " + (System.currentTimeMillis() - startTime));
		}
	}

	/**
	 * Process the incoming request.
	 * @param request The request.
	 * @param response The response.
	 * @throws ServletException The servlet exception.
	 * @throws IOException The IO exception.
	 */
	protected void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		if(logger.isTraceEnabled()) logger.trace("Entering ConfigurationServlet.handleRequest()...");
		try {
			String reqURL = request.getRequestURL().toString();
			// The full request URL goes to ApiServer.testIncomingUrl before anything is parsed or
			// executed, and whatever it throws is handled by the catch blocks below.
			ApiServer.testIncomingUrl(reqURL);
			Command command = parseRequest(request);
			if (logger.isTraceEnabled()) logger.trace("Entering ConfigurationServlet.handleRequest()...");
			command.execute(response);
		} catch (ConfigurationServletException cse) {
			// Once the response is committed its status can no longer be changed, so the exception
			// is rethrown. Otherwise the client receives the exception's status code, with the
			// message passed through ResponseUtils.sanitize.
			if(response.isCommitted()) {
				throw cse;
			} else {
				response.sendError(cse.getStatusCode(), ResponseUtils.sanitize(cse.getMessage()));
			}
		} catch(ServletException se) {
			logger.error(se.getMessage());
			throw se;
		} catch(IOException ioe) {
			logger.error(ioe.getMessage());
			throw ioe;
		} catch (Exception e) {
			// Other exceptions and throwables are logged by message only and wrapped, so the
			// container always sees a ServletException.
			logger.error(e.getMessage());
			throw new ServletException(e);
		} catch (Throwable t) {
			logger.error(t.getMessage());
			throw new ServletException(t);
		}
	}
	
	/**
	 * Parses the request, and creates a Command object out of the request.
	 * @param request The request.
	 * @return A Command object.
	 * @throws ServletException The ServletException.
	 * @throws IOException The IOException.
	 */
	private Command parseRequest(HttpServletRequest request) throws ServletException, IOException {
		
		try {
			// Access the body:
			Document bodyDocument = null;
			try {
		        // The body is parsed only when a content-length header is present and greater than
		        // zero. A non-numeric value makes parseInt throw, and the outer catch turns that
		        // into the unexpected-error status.
		        String contentLength = request.getHeader("content-length");
		        if (!StringUtil.isEmpty(contentLength)) {
		        	int content_length = Integer.parseInt(contentLength);
		        	if (content_length > 0) {
		    			InputStream in = request.getInputStream();
		    			SAXBuilder builder = new SAXBuilder();
		    			// Do not resolve external entities or DTDs from the request body.
		    			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		    			bodyDocument = builder.build(in);
					}
		        }
			} catch (JDOMException je) {
				je.printStackTrace();
				// Malformed XML reaches the client with the unexpected-error status and the
				// parser's message.
				throw new ConfigurationServletException(je.getMessage(), ConfigurationServletStatusConstants.STATUS_CODE_ERROR_CLIENT_UNEXPECTED_ERROR);
			}

			// Get parameters from the URL
			String cmd = request.getParameter("cmd");
			if (StringUtil.isEmpty(cmd)) {
				throw new ConfigurationServletException("Missing command (cmd) in request.", ConfigurationServletStatusConstants.STATUS_CODE_ERROR_CLIENT_MISSING_CMD);
			}
			String suiteName = request.getParameter("suiteName");
			if (StringUtil.isEmpty(suiteName)) {
				throw new ConfigurationServletException("Missing suite name (suiteName) in request.", ConfigurationServletStatusConstants.STATUS_CODE_ERROR_CLIENT_MISSING_SUITE_NAME);
			}
			String applicationName = request.getParameter("applicationName");
			// The category path comes from the servlet path info rather than a parameter, and
			// applicationName may be null since it is not checked.
			String categoryPath = request.getPathInfo();
			String protocolVersion = request.getParameter("protocolVersion");
			// If protocol version is not sent, defaults to version 1.
			if (protocolVersion == null || protocolVersion.trim().equals("")) {
				protocolVersion = "1";
			}
			
			String nLevels = request.getParameter("nLevels");
			if (logger.isDebugEnabled()) { 
				logger.debug("ConfigurationServlet: nLevels: "+ nLevels);
			}
			
			Command command = null;
			// A missing or blank nLevels goes through the six-argument factory method, which
			// passes null. For example, nLevels=3 reaches GetApplicationCategoryCommand as the
			// string "3".
			if (nLevels == null || nLevels.trim().equals("")) {
				command = CommandFactory.createCommand(cmd, suiteName, applicationName, categoryPath, bodyDocument, protocolVersion);
			} else {
				command = CommandFactory.createCommand(cmd, suiteName, applicationName, categoryPath, bodyDocument, protocolVersion, nLevels);				
			}
			
			return command;
		} catch (ConfigurationServletException cse) {
			throw cse;
		} catch (Exception ce) {
			throw new ConfigurationServletException(ce.getMessage(), ConfigurationServletStatusConstants.STATUS_CODE_ERROR_CLIENT_UNEXPECTED_ERROR);
		}
	}
}
