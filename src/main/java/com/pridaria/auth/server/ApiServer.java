package com.pridaria.auth.server;

import com.galrotor.manager.web.auth.server.RequestHandler;
import com.galrotor.manager.amconfig.AMConfig;
import com.galrotor.manager.amconfig.AMConfigFactory;
import com.galrotor.manager.utils.SecurityProvider;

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

/**
 * Servlet that accepts XML API requests by POST only and returns the handler's XML reply.
 */
public class ApiServer extends HttpServlet {
	private static final long serialVersionUID = 7L;
	private static Logger 	logger = Logger.getLogger(ApiServer.class.getName());
	private static RequestHandler requestHandler = null;
	private static AMConfig amConfig = AMConfigFactory.getInstance();

    /**
     * Default constructor. 
     */
    public ApiServer() 
    {
		super();
    }

    public void init() throws ServletException
    {
		try
		{
			logger.info("Starting the ApiServer");
	
			// A single handler is shared by all requests, so it must be usable from several
			// threads at once.
			requestHandler = new RequestHandler();
	
			logger.info("ApiServer initialized");
		}
		catch(Exception e)
		{
      		logger.error(e);
			throw new ServletException(e);
		}
    }

	/**
	 * @param request   - HttpServletRequest  
	 * @param response  - HttpServletResponse
	 * As GET method is not supported we over write the method
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		PrintWriter output = null;
		try {
			output = new PrintWriter(response.getOutputStream());
			output.println("GET method is not supported here.  Please use POST method.");
			output.flush();
		}
		finally {
			if (output != null)
				output.close();
		}
	}

	// POST method to the servlet	
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		OutputStreamWriter 	osw	 	= null;
		
		try {
			//Test Incoming URL
			
			String reqURL = request.getRequestURL().toString();
			// The URL check runs before any processing, so disallowed URLs are rejected without
			// reading the body.
			testIncomingUrl(reqURL);
			
			SecurityProvider.getInstance().init();

			String encoding = amConfig.getCharsetEncoding();
			// The character encoding has to be set before getReader is called, or the container's
			// default is used.
			request.setCharacterEncoding(encoding);
			
			request.getSession().getId();
			request.getRemoteAddr();
				
			// set the incoming request which is in form of XML String 
			// and pass it to the process method of the RequestHandler
			String result		= requestHandler.process(request.getReader());

		 	// Content-Length is counted in encoded bytes, not characters, so multibyte text is
		 	// measured correctly.
		 	response.setHeader("Content-Length", "" + result.getBytes(amConfig.getCharsetEncoding()).length);
			response.setContentType("text/xml;charset="+amConfig.getCharsetEncoding());
			osw	= new OutputStreamWriter(response.getOutputStream(), encoding);
			osw.write(result);
			osw.flush();
		}
		catch(Exception e)
		{
      		logger.error(e);
			throw new ServletException(e);
		}
		finally
		{
			if(osw != null)
				osw.close();
		}
	}

	public void destroy(){
		logger.debug("ApiServer Servlet closing");
	}
	
	/**
	 * When the trusted-application flag is "true", only HTTPS on the configured API port is
	 * accepted; otherwise any URL that parses passes.
	 */
	public static void testIncomingUrl(String urlStr) throws ServletException{
		int incomingPort;
		String proto;
		String taFlag;

		
		if (urlStr == null || urlStr.trim().equals(""))
			throw new ServletException("Invalid server URL: "+urlStr);
		
		try{
			URL url = new URL(urlStr);
			
			// getPort returns -1 when the URL has no explicit port, so with the flag on, a URL
			// without a port fails unless the configured port is -1.
			incomingPort = url.getPort();
			proto = url.getProtocol();
			
			//Get Trusted Application Flag
			taFlag = amConfig.getTrustedAppFlag();
		
			// An unset flag counts as "false". The configured port is read only when the flag is
			// on; a missing or non-numeric one throws, and the general catch turns it into a
			// ServletException.
			if(taFlag != null && taFlag.trim().equalsIgnoreCase("true") && 
				(!proto.equalsIgnoreCase("https") || incomingPort != Integer.parseInt(amConfig.getApiServerPort())))
					throw new ServletException("ASM server not available at URL: "+urlStr);

		}catch(MalformedURLException me){
			logger.error(me);
			throw new ServletException(me.getMessage());
		}
		catch(Exception e)
		{
      		logger.error(e);
			throw new ServletException(e.getMessage());
		}
		
	}
}
