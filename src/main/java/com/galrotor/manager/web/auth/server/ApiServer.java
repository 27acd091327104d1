package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.amconfig.AMConfig;
import com.galrotor.manager.amconfig.AMConfigFactory;
import com.galrotor.manager.configuration.ConfigurationManager;
import com.galrotor.manager.utils.SecurityProvider;
import com.galrotor.manager.web.auth.util.Configuration;
import com.galrotor.manager.web.auth.util.InitConfig;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ApiServer extends HttpServlet 
{	
	private static final long serialVersionUID = 7L;

	private static Logger logger = Logger.getLogger(ApiServer.class.getName());
	
	private static RequestHandler requestHandler = null;

	private static AMConfig amConfig = AMConfigFactory.getInstance();
	
	/* Initialize the servlet */
	public void init() throws ServletException 
	{
		if (logger.isTraceEnabled()) logger.trace("Entering ApiServer.init()...");
		try 
		{
			logger.info("Starting the ApiServer");
			requestHandler = new RequestHandler();
			initRequests();
			logger.info("ApiServer initialized");
		} 
		catch (Exception e) 
		{
			logger.error(e);
			throw new ServletException (e);
		}
	}

	/**
	 * The data source and the statements of the requests that run through DBConnector/SQLCaller,
	 * and the app id that the in-process callers (UIAccessFactory's IUIAccess) send with theirs.
	 */
	static void initRequests() throws Exception
	{
		Configuration.setAppServerDataSource("UnicaPlatformDS");
		Configuration.setApiXml(ConfigurationManager.getInstance().getPlatformHome() + File.separator + "xml" + File.separator + "apisql.xml");
		Configuration.setAppId(InitConfig.DEFAULT_APP_ID);
	}
	
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		if (logger.isTraceEnabled()) logger.trace("Entering ApiServer.doGet()...");
		
		PrintWriter output = null;
		try 
		{
			output = new PrintWriter(response.getOutputStream());
			output.println("GET method is not supported here.  Please use POST method.");
			output.flush();
		}
		finally
		{
			if (output != null) output.close();
		}
	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		long startTime = 0;
		
		if (logger.isTraceEnabled()) 
		{
			logger.trace("Entering ApiServer.doPost(): requestURI = " + request.getRequestURI() + "...");
			startTime = System.currentTimeMillis();
		}
		
		OutputStreamWriter osw = null;
		
		try
		{
			String reqURL = request.getRequestURL().toString();
			testIncomingUrl(reqURL);

			SecurityProvider.getInstance().init();
			
			String encoding = amConfig.getCharsetEncoding();
			request.setCharacterEncoding(encoding);
			String result = requestHandler.process(request.getReader());
			response.setHeader("Content-Length", ""+ result.getBytes(encoding).length);
			response.setContentType("text/xml;charset=" + encoding);
			osw = new OutputStreamWriter(response.getOutputStream(), encoding);
			osw.write(result);
			osw.flush();

			if (logger.isTraceEnabled()) logger.trace("-----ApiServer.doPost(request, response): elapsedTime = " + (System.currentTimeMillis() - startTime));
		}
		catch (Exception e) 
		{
			logger.error(e);
			throw new ServletException(e);
		} 
		finally 
		{
			if (osw != null) osw.close();
		}
	}
	
	/**
	 * Clean up resources on shutdown
	 */
	public void destroy() 
	{
		if (logger.isTraceEnabled()) logger.trace("Entering ApiServer.destroy()...");
		logger.debug("ApiServer Servlet closing");
	}
	
	
	/**
	 * Tests whether this servlet should serve the incoming URL. When the
	 * trusted-appserver flag is set, only HTTPS requests on the configured
	 * port are accepted.
	 *
	 * @param urlStr Incoming servlet URL.
	 * @throws ServletException if the URL is empty, malformed or not accepted.
	 */
	public static void testIncomingUrl(String urlStr) throws ServletException 
	{
		if (logger.isTraceEnabled()) logger.trace("Entering ApiServer.testIncomingUrl()...");
		
		if (urlStr == null || urlStr.trim().equals("")) 
		{
			throw new ServletException("Invalid server URL: " + urlStr);
		}
		
		try 
		{
			URL url = new URL(urlStr);
			
			int incomingPort = url.getPort();
			String proto = url.getProtocol();
			// the trusted-appserver setting (uasm.trusted_app_flag); unset counts as "false"
			String taFlag = amConfig.getTrustedAppFlag();
			
			if (taFlag != null && taFlag.trim().equalsIgnoreCase("true")) 
			{
				// the configured port (uasm.api_server_port); unset or not a number refuses the request
				int configuredPort = Integer.parseInt(amConfig.getApiServerPort());
				
				if (!proto.equalsIgnoreCase("https")) 
				{
					// the service port must be an HTTPS port
					throw new ServletException ("ASM server not available at URL: " + urlStr);
				}
				
				if (incomingPort != configuredPort) 
				{
					throw new ServletException ("ASM server not available at URL: " + urlStr);
				}
			}
		} 
		catch (MalformedURLException me) 
		{
			logger.error(me);
			throw new ServletException(me.getMessage());
		} 
		catch (Exception e) 
		{
			logger.error(e);
			throw new ServletException(e.getMessage());
		}
	}
}
