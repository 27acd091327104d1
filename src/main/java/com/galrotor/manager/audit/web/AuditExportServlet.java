/*
 * Serves an audit report download. It picks a CSV, TXT or PDF exporter from the auditExportType
 * parameter, normalizes the requested file name and its extension, and loads the audit events
 * chosen by the user's saved report parameters. An invalid type, or a failed database or JSON
 * load, becomes a localized message; the messages go into the request attribute errors and the
 * request is forwarded to the export JSP. Otherwise the events and file name are handed to the
 * exporter, which writes the response itself. GET requests follow the same path as POST.
 */
package com.galrotor.manager.audit.web;

import com.galrotor.manager.audit.export.AbstractAuditExport;
import com.galrotor.manager.audit.export.AuditCSVExport;
import com.galrotor.manager.audit.export.AuditPDFExport;
import com.galrotor.manager.audit.export.AuditTXTExport;
import com.galrotor.manager.audit.utils.AuditUtil;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.datamodel.AuditEvent;
import com.galrotor.manager.utils.i18n.I18nUtility;
import com.galrotor.manager.web.JsonRestStoreHelper;
import com.galrotor.manager.web.auth.server.ResponseUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.json.JSONException;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class AuditExportServlet extends HttpServlet {

	private static final long serialVersionUID = -4089073000690146694L;
	private static final Logger LOG = Logger.getLogger(AuditExportServlet.class);

	/**
	 * Strip XSS content from parameter's value.
	 * @param value
	 * @return Safe String 
	 */
	private String stripXSS(String value) {
        // Returns null unchanged. Otherwise it removes, case-insensitively, whole script blocks
        // first, then stray closing tags, then opening tags with any attributes, so "<script
        // src=x>" becomes empty. An exception during replacement is logged, and the value as
        // changed up to that step is returned.
        if (value != null) {
            try {
                // Avoid null characters
                value = value.replaceAll("", "");

                // Avoid anything between script tags
                Pattern scriptPattern = Pattern.compile("<script>(.*?)</script>",
                        Pattern.CASE_INSENSITIVE);
                value = scriptPattern.matcher(value).replaceAll("");

                // Remove any lonesome </script> tag
                scriptPattern = Pattern.compile("</script>", Pattern.CASE_INSENSITIVE);
                value = scriptPattern.matcher(value).replaceAll("");

                // Remove any lonesome <script ...> tag
                scriptPattern = Pattern.compile("<script(.*?)>",
                        Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
                // DOTALL lets an opening tag whose attributes run over several lines be matched as
                // one tag.
                value = scriptPattern.matcher(value).replaceAll("");
            } catch(Exception e){
            	LOG.error("Error Strpping XSS content.", e);
            }
            
        }
        return value;
    }
	
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doPost(req,resp);
	}
	
	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// The user comes from the security manager rather than the request, and is used only in
		// log messages.
		AffiniumUser usr = BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser();
		List<String> errors = new ArrayList<String>();
		String exportType = req.getParameter("auditExportType");
		//Strip invalid characters from filename property.
		String fileName = req.getParameter("fileName");
		if(fileName!=null){
			// Any one of the listed characters, dot included, matches the pattern, so every
			// occurrence is removed: "../a:b" becomes "ab" and "report.v2" becomes "reportv2".
			fileName = fileName.replaceAll("[.\\\\/:*?\"<>|]?[\\\\/:*?\"<>|]*","");
		}
		LOG.trace("Audit export request received from user "+usr.getUserName()+" with exportType : "+exportType + " and fileName : "+fileName);
		AbstractAuditExport auditExport = null;
		// Every dot was removed above, so a non-null name can never already end in an extension
		// and one is always appended: "report.csv" arrives as "reportcsv" and leaves as
		// "reportcsv.csv".
		if(exportType!=null && exportType.equals(AbstractAuditExport.ExportType.CSV.getExportType())){
			if(fileName!=null && !fileName.endsWith(".csv")){
				fileName = fileName + ".csv";
			}
			auditExport = new AuditCSVExport();
		} else if(exportType!=null && exportType.equals(AbstractAuditExport.ExportType.TXT.getExportType())){
			if(fileName!=null && !fileName.endsWith(".txt")){
				fileName = fileName + ".txt";
			}
			// The TXT exporter receives the txtExportChar parameter exactly as sent.
			auditExport = new AuditTXTExport(req.getParameter("txtExportChar"));
		} else if(AuditUtil.isAuditPdfExportEnabled() && exportType!=null && exportType.equals(AbstractAuditExport.ExportType.PDF.getExportType())){
			if(fileName!=null && !fileName.endsWith(".pdf")){
				fileName = fileName + ".pdf";
			}
			auditExport = new AuditPDFExport();
		} else {
			// The unrecognized type, which may be null, is passed through ResponseUtils.sanitize
			// and HTML-escaped before it goes into the message that the JSP receives.
			errors.add(I18nUtility.createMsg("auditReport.invalidType", 
					new Object[] { StringEscapeUtils.escapeHtml(ResponseUtils.sanitize(exportType))},
					"resourcebundles/managerGui"));
		}
		List<AuditEvent> auditEvents = null;
		// Used only to timestamp log lines.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try{
			LOG.debug("Getting audit event records for export...");
			// With no saved parameters, all of the user's events are loaded with a null range.
			// With saved parameters, the saved query is run using the requested range and the
			// loadArchive flag.
			String auditReportParams = AuditUtil.getSavedReportParameters(
					BaseSecurityManager.getInstance().getAuthenticatedUserId());
			LOG.debug("Saved audit parameters:  "+auditReportParams +" for user: "+usr.getUserName());
			if(StringUtils.isEmpty(auditReportParams)){
				auditEvents = AuditUtil.getAllAuditEventsForUser(null);
			}else{
				LOG.debug("Fetching of audit records started at: " + 
						dateFormat.format(Calendar.getInstance().getTime()));
				// Boolean.valueOf gives true only for "true", in any letter case; a missing
				// parameter gives false.
				Boolean loadArchive = Boolean.valueOf(stripXSS(req.getParameter("loadArchive")));
				JsonRestStoreHelper.Range range = JsonRestStoreHelper.getRequestedRange(req);
				AuditUtil.AuditEventsAndCount aec = AuditUtil.getSavedAuditEventsForUser(
						BaseSecurityManager.getInstance().getAuthenticatedUserId(), 
						range, loadArchive);
				auditEvents = aec.getAuditEvents();
				LOG.debug("Fetching of audit records completed at: " + 
						dateFormat.format(Calendar.getInstance().getTime()));
			}
		} catch(DbAccessException e){
			LOG.error("Error getting audit events for export.", e);
			errors.add(I18nUtility.createMsg("auditReport.error", 
					new Object[] { exportType},
					"resourcebundles/managerGui"));
		} catch(JSONException jsonExp){
			LOG.error(" JSON Exception getting audit events for export.", jsonExp);
			errors.add(I18nUtility.createMsg("auditReport.error", 
					new Object[] { exportType},
					"resourcebundles/managerGui"));
		}
		// The attribute is set even when the list is empty.
		req.setAttribute("errors", errors);
		LOG.debug("Errors: "+errors);
		// The else branch relies on auditExport being non-null. This holds because the only path
		// that leaves it null also adds an error.
		if(errors.size()> 0){
			req.getRequestDispatcher("/jsp/audits/ExportAuditReport.jsp").forward(req, resp);
		} else {
			auditExport.setAuditEvents(auditEvents);
			auditExport.setFileName(fileName);
			Date startTime = Calendar.getInstance().getTime();
			LOG.debug("Export of audit event records started at: " + 
					dateFormat.format(startTime)+" for the file: "+fileName+" for user: "+usr.getUserName());
			auditExport.export(req, resp);
			Date endTime = Calendar.getInstance().getTime();
			LOG.debug("Export of audit event records completed at: " + 
					dateFormat.format(endTime)+" for the file: "+fileName+" for user: "+usr.getUserName());
			// Splits the elapsed milliseconds into hours, minutes and seconds: 3,725,000 ms gives
			// 1 hour, 3725000/60000=62 %60 = 2 minutes, and 3725 %60 = 5 seconds.
			long diff = endTime.getTime() - startTime.getTime();
			long diffSeconds = diff / 1000 % 60;
			long diffMinutes = diff / 60000 % 60; 
			long diffHours = diff / 3600000;   
			LOG.debug("Total time took: "+diffHours+" hours "+diffMinutes+" minutes and "+diffSeconds+" seconds.");
		}
	}

}
