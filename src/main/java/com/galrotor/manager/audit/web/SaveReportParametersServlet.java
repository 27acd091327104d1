/*
 * Saves the audit report settings a user picks. On action save, it builds a JSON object from the
 * sort, time range, event and column parameters and stores it as that user's audit report
 * personalization. The reply is a text/html body holding a localized message: the save text, or
 * the error text prefixed with "! " when building the JSON or storing it fails. GET is handled as
 * POST.
 */
package com.galrotor.manager.audit.web;

import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.personalization.PlatformPersonalizationUtils;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.utils.i18n.I18nUtility;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.apache.log4j.Logger;

public class SaveReportParametersServlet extends HttpServlet {
	private static Logger LOGGER = Logger.getLogger(SaveReportParametersServlet.class);
	private static final long serialVersionUID = 3465963449899601035L;

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		LOGGER.info("GET request is not supported...forwarding the request to post request.");
		doPost(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		LOGGER.trace("In SaveReportParametersServlet.doPost("+request+","+response+")...");
		
		String action = request.getParameter("action");
		// The settings are keyed by the authenticated user's id, never by a request parameter.
		Long userId = Long.valueOf(BaseSecurityManager.getInstance().getAuthenticatedUserId());
		String sortType = request.getParameter("sortType");
		String timeType = request.getParameter("timeType");
		String fromDate = request.getParameter("fromDate");
		String toDate = request.getParameter("toDate");
		String fromTime = request.getParameter("fromTime");
		String toTime = request.getParameter("toTime");
		String event = request.getParameter("selectedevnts");
		String column = request.getParameter("selectedcols");
		
		
		// This string is used only for the debug log below; the JSON object is what gets stored.
		StringBuffer reportParam = new StringBuffer();
		reportParam.append("{");
		reportParam.append("sortType:"+sortType);
		reportParam.append("userId:"+userId);
		reportParam.append("timeType:"+timeType);
		reportParam.append("fromDate:"+fromDate);
		reportParam.append("toDate:"+toDate);
		reportParam.append("fromTime:"+fromTime);
		reportParam.append("toTime:"+toTime);
		reportParam.append("selectedevnts:"+event);
		reportParam.append("selectedcols:"+column);
		reportParam.append("}");
		
		LOGGER.debug("Report parameters are: "+reportParam.toString());
		// The save text is set in advance, so an action other than save still receives it although
		// nothing is stored.
		String responseMessage = I18nUtility.createMsg("auditReport.save", 
				null, "resourcebundles/managerGui");
		try{
			if("save".equals(action)) {
				// Creating JSON object.....
				LOGGER.debug("Now creating JSON object of report parameters...if action is save");
				JSONObject reportDataObject = new JSONObject();
				reportDataObject.put("sortType",sortType);
				reportDataObject.put("timeType",timeType);
				// Only a custom time type stores the bounds, each as a [date, time] pair; other
				// time types leave them out.
				if("custom".equalsIgnoreCase(timeType)) {
					reportDataObject.put("fromDate",new Object[]{fromDate,fromTime});
					reportDataObject.put("toDate",new Object[]{toDate,toTime});
				}
				// "3,7,12" is stored as ["3","7","12"]. On save, selectedevnts and selectedcols
				// must both be present, since split is called on them directly.
				String[] events = event.split(",");
				reportDataObject.put("selectedevnts",events);
				String[] columns = column.split(",");
				reportDataObject.put("selectedcols",columns);	
				LOGGER.debug("Report data as JSON: "+reportDataObject.toString()+" for user: "+userId);
				PlatformPersonalizationUtils.setAuditReportParameters(userId, reportDataObject.toString());
				LOGGER.debug("Stored report data successfully..Now returning the response...");
			}
		}catch(JSONException excp){
			// The leading "! " separates the failure text from the success text in the same body.
			responseMessage = "! "+I18nUtility.createMsg("auditReport.error", 
					null, "resourcebundles/managerGui");
			LOGGER.error("Exception while creating JSON object for report parameters. Cause: "+excp.getMessage(),excp);
		}catch(DbAccessException excp){
			responseMessage = "! "+I18nUtility.createMsg("auditReport.error", 
					null, "resourcebundles/managerGui");
			LOGGER.error("Exception while sotring personalization data for report parameters. Cause: "+excp.getMessage(),excp);
		}
		
		response.setContentType("text/html");
	    response.getOutputStream().write(responseMessage.getBytes("UTF-8"));
}
}
