/*
 * Exposes a full LDAP user synchronization over HTTP. A GET or POST runs the sync in the request
 * thread and answers with a one-character body: "0" for success or "1" for failure.
 */
package com.galrotor.manager.ldap;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class LDAPSyncServlet extends HttpServlet {
	private static final long serialVersionUID = 7L;
	private static Logger logger = Logger.getLogger(LDAPSyncServlet.class.getName());
	public static final String SYNC_COMPLETED = "0";
	public static final String SYNC_FAILED = "1";
	
	public void init() throws ServletException {
		logger.trace("Entering LDAPSyncServlet.init()...");
	}
	
	/*
	 * Runs a full LDAP synchronization and writes the status code to the response.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		if(logger.isTraceEnabled()){
			logger.trace("LDAPSyncServlet.Entering doGet("+response+")...");
		}

		response.setContentType("text/html; charset=UTF-8");

		PrintWriter output = new PrintWriter(response.getOutputStream());
		
		String status = null;
		
		// Any Exception from fullSync is caught and turned into SYNC_FAILED, so the caller learns
		// the outcome only from the body, and the response status is not changed.
		try{
			LDAPSyncUserManager.getInstance().fullSync();
			status = SYNC_COMPLETED;
		}catch(Exception e){
			status = SYNC_FAILED;
			logger.error(e);
		}finally{
			logger.debug("Sync status: "+status);
			output.print(status);
			output.flush();
			output.close();
		}	
	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		if(logger.isTraceEnabled()){
			logger.trace("Entering LDAPSyncServlet.doPost()...");
		}
        
		response.setContentType("text/html; charset=UTF-8");
		
		// POST requests run the same full sync as GET.
		doGet(request, response);
	}
}
