package com.pridaria.auth.ldap;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * a servlet used to receive a trigger to sync the LDAP
 */
   
public class LDAPSyncServlet extends HttpServlet {
    
	private static final long serialVersionUID = 7L;

	/**
     * Logger
     */
    private static Logger logger =
        Logger.getLogger(LDAPSyncServlet.class.getName());
    
    /**
     * response flag that LDAP sync succeed
     */
    public static final String SYNC_COMPLETED = "0";
    
    /**
     * response flag that LDAP sync failed
     */
    public static final String SYNC_FAILED = "1";

    /**
     * Servlet initialization
     * @throw ServletException
     */
    public void init()  throws ServletException {
        logger.trace("Entering LDAPSyncServlet.init()...");
    }
    
    /**
     * HTTP GET request. Runs a full sync and writes the status flag.
     * 
     * @param request http request
     * @param response http response
     * 
     * @throw ServletException 
     * @throw IOException
     */    
    public void doGet(HttpServletRequest request, HttpServletResponse response)
                     throws ServletException, IOException{
        logger.trace("LDAPSyncServlet.Entering doGet(" + response + ")...");
        response.setContentType("text/html; charset=UTF-8");
        logger.debug("Character encoding: " + response.getCharacterEncoding());         
        PrintWriter output=new PrintWriter(response.getOutputStream());
        
        
        String status = null;
        try {
            LDAPSyncUserManager.fullSync();
            status = SYNC_COMPLETED;
        } catch (Exception e) {
            status = SYNC_FAILED;
            logger.error(e);
            return;
        } finally {
            logger.debug("Sync status: " + status);
            output.print(status);
            output.flush();
            output.close();
        }
    }   
    
    /**
     * HTTP POST request. Just perform GET
     * 
     * @param request http request
     * @param response http response
     * 
     * @throw ServletException
     * @throw IOException
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) 
                       throws ServletException, IOException{
       logger.trace("Entering LDAPSyncServlet.doPost()...");
       response.setContentType("text/html; charset=UTF-8");
       doGet(request,response);
    }
}
