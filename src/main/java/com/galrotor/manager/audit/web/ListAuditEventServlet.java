/*
 * Answers the audit report page's data requests according to the action parameter. loadArchive
 * returns the archive setting as plain true or false. time returns a JSON object with the current
 * time and short zone name in the logged-in user's time zone. Any other non-empty action returns
 * one page of audit events as a JSON array with a Content-Range header. The page comes from the
 * saved report parameters, or from the sortBy order applied over saved or default event types and
 * dates. Responses are marked non-cacheable, and errors are only logged, with no error response
 * written.
 */
package com.galrotor.manager.audit.web;

import com.galrotor.manager.audit.utils.AuditUtil;
import com.galrotor.manager.exceptions.AMSFormException;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.AffiniumUser;
import com.galrotor.manager.security.AuditEventManager;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.datamodel.AuditEvent;
import com.galrotor.manager.utils.i18n.I18nUtility;
import com.galrotor.manager.web.JsonRestStoreHelper;
import com.galrotor.manager.web.auth.forms.FormLogin;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Servlet implementation class ListAuditEventServlet
 */

public class ListAuditEventServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static Logger LOGGER = Logger.getLogger(ListAuditEventServlet.class);
	/**
	 * Used only for the count query on the default-parameters path; the sorted path calls
	 * AuditEventManager.getInstance() each time.
	 */
	private static final AuditEventManager auditManager = AuditEventManager.getInstance();

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		LOGGER.debug("GET method not supported..passing request to POST method...");
		doPost(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) 
			throws ServletException, IOException {
		LOGGER.debug("Inside POST method of ListAuditDataServlet...");
		// Setting headers to disable caching
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("Pragma", "no-cache");
		response.setDateHeader("Expires", 0);
		processAuditEventsRequest(request, response);
	}

	private void processAuditEventsRequest(HttpServletRequest request, HttpServletResponse response) {
		if(LOGGER.isTraceEnabled()){
			LOGGER.trace("Entering ListAuditEventServlet.processAuditEventsRequest("+request+","+response+")...");
		}
		try {
			String responseString = "";
			String action = request.getParameter("action");
			LOGGER.debug("Received action: " + action);
			// A null or empty action writes nothing.
			if (StringUtils.isNotEmpty(action)) {
				// The range is parsed for every action, including the two that never use it.
				JsonRestStoreHelper.Range range = JsonRestStoreHelper.getRequestedRange(request);
				if ("loadArchive".equalsIgnoreCase(action)) {
					Boolean loadArchive = AuditUtil.inclueArchiveData();
					response.getOutputStream().write(loadArchive.toString().getBytes("UTF-8"));
				} else if ("time".equalsIgnoreCase(action)) {
					JSONObject object = new JSONObject();
					// The time is formatted in the user's zone. The zone name is the short,
					// non-daylight display name in the user's language locale.
					DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					TimeZone timeZone = AuditUtil.getLoggedInUserTimeZone();
					dateFormat.setTimeZone(timeZone);
					object.put("lastUpdated", dateFormat.format(new Date()));
					object.put("timezone", TimeZone.getTimeZone(timeZone.getID()).getDisplayName(false, TimeZone.SHORT, 
							I18nUtility.getLanguageLocaleForCurrentUser()));
					response.getOutputStream().write(object.toString().getBytes("UTF-8"));
				} else {
					Map<String, Boolean> sortCriteria = new LinkedHashMap<String, Boolean>();
					List<Integer> eventTypes = new ArrayList<Integer>();
					List<AuditEvent> auditEvents = null;
					// Each event branch sets both values; they feed the Content-Range header.
					Integer pageSize=0;
					Long totalSize = 0L;
					// The saved-parameter lookups use the id from FormLogin; the partition list
					// uses the user from the security manager.
					Long userID = Long.valueOf(FormLogin.getLoggedInUser(request).getUserId());
					AffiniumUser affUser = BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser();
					String sortInfoStr = request.getParameter("sortBy");
					// Here the flag is read without stripping; only "true", in any letter case,
					// turns it on.
					Boolean loadArchive = Boolean.valueOf(request.getParameter("loadArchive"));
					// With no sortBy, the saved sort order is used, or the defaults when nothing
					// is saved.
					if(StringUtils.isEmpty(sortInfoStr)){
						LOGGER.debug("Sort property is NULL..so sorting using saved sort parameters...");
						String auditReportParams = AuditUtil.getSavedReportParameters(userID);
						LOGGER.debug("Saved audit report parameters: "+auditReportParams);
						if(StringUtils.isEmpty(auditReportParams)){
							LOGGER.debug("Found report parameters empty using default parameters for report..");
							List<Long> partitionList = new ArrayList<Long>();
							eventTypes = AuditUtil.getEnabledEventTypesId();
							auditEvents = AuditUtil.getAllAuditEventsForUser(range);
							// The count query is built with null dates, the still-empty
							// sortCriteria, TRUE and FALSE. The count gets the partition list, but
							// the page comes from getAllAuditEventsForUser.
							String query = AuditUtil.getSQLQuery(null, null, sortCriteria, Boolean.TRUE, Boolean.FALSE);
							LOGGER.debug("Count Query: "+query);
							partitionList.add(Long.valueOf(affUser.getUserPartitionId()));
							// The partition list holds the user's own partition, plus -2 when
							// event type 22 is among the types. Platform admins pass null instead.
							if(eventTypes.contains(22)){
								partitionList.add(Long.valueOf(-2L));
							}
							if(affUser.isPlatformAdmin()){
								partitionList = null;
							}
							totalSize = auditManager.getAuditEventsCountBySQL(query, eventTypes, null, null, partitionList);
							// The page size is the number of events actually returned, which can
							// be fewer than the requested count.
							pageSize = auditEvents.size();
							JSONArray array = AuditUtil.getJSONStringForAuditEvents(auditEvents);
							responseString = array.toString();
						}else{
							LOGGER.debug("Sorting audit report using saved report parameters..");
							AuditUtil.AuditEventsAndCount aec = AuditUtil.getSavedAuditEventsForUser(userID, range, loadArchive);
							auditEvents = aec.getAuditEvents();
							totalSize = aec.getTotalSize();
							pageSize = auditEvents.size();
							JSONArray array = AuditUtil.getJSONStringForAuditEvents(auditEvents);
							responseString = array.toString();
						}
					}else{
						String startDate = null;
						String endDate = null;
						LOGGER.debug("Found Sort Information as: "+sortInfoStr+". Using this sort order by ignoring saved sort value...");
						sortCriteria = JsonRestStoreHelper.getSortProperties(request);
						String auditReportParams = AuditUtil.getSavedReportParameters(userID);
						LOGGER.debug("Audit parameters: "+auditReportParams);
						// With nothing saved, the enabled event types are used and both dates stay
						// null.
						if(StringUtils.isEmpty(auditReportParams)){
							eventTypes = AuditUtil.getEnabledEventTypesId();
							LOGGER.debug("event types: "+eventTypes+" start date: "+startDate+" end date: "+endDate);
						} else {
							eventTypes = AuditUtil.getSavedEventTypesForUser(userID);
							startDate = AuditUtil.getSavedStartDate(userID);
							endDate = AuditUtil.getSavedEndDate(userID);
							LOGGER.debug("In else..event types: "+eventTypes+" start date: "+startDate+" end date: "+endDate);
						}
						List<Long> partitionList = new ArrayList<Long>();
						partitionList.add(Long.valueOf(affUser.getUserPartitionId()));
						if(eventTypes.contains(22)){
							partitionList.add(Long.valueOf(-2L));
						}
						if(affUser.isPlatformAdmin()){
							partitionList = null;
						}
						LOGGER.debug("Partition List: "+partitionList);
						// The type-and-date query, which takes no partition list, runs only when
						// archive data is not requested and the sort uses neither userEmail nor
						// userFullName. Otherwise the SQL from AuditUtil runs with the partition
						// list, once for results (fourth argument FALSE) and once for the count
						// (TRUE).
						if(!loadArchive && !(sortCriteria.containsKey("userEmail") || 
								sortCriteria.containsKey("userFullName"))){
							auditEvents = AuditEventManager.getInstance().getAuditEventsByTypeAndDate(range.getStart(), 
									range.getCount(), eventTypes, sortCriteria, startDate, endDate);
							totalSize = AuditEventManager.getInstance().getAuditEventsCount(eventTypes, startDate, endDate);
							pageSize = auditEvents.size();
						} else {
							String query = AuditUtil.getSQLQuery(startDate, endDate, sortCriteria, Boolean.FALSE, loadArchive);
							LOGGER.debug("Result Query: "+query);
							auditEvents = AuditEventManager.getInstance().getAuditEventsBySQL(query, range.getStart(),
									range.getCount(), eventTypes,startDate, endDate, partitionList);
							query = AuditUtil.getSQLQuery(startDate, endDate, sortCriteria, Boolean.TRUE, loadArchive);
							LOGGER.debug("Count Query: "+query);
							totalSize = AuditEventManager.getInstance().getAuditEventsCountBySQL(query, eventTypes, startDate, endDate, partitionList);
							pageSize = auditEvents.size();
						}
						responseString = AuditUtil.getJSONStringForAuditEvents(auditEvents).toString();
					}
					LOGGER.debug("Response string generated: "+responseString);
					// For example, start 20 with 10 events and 95 in total gives "items 20-29/95";
					// an empty first page gives "items 0--1/0".
					response.setHeader("Content-Range", "items " + range.getStart() + "-"
							+ (range.getStart() + pageSize - 1) + "/" + totalSize);
					response.getOutputStream().write(responseString.getBytes("UTF-8"));
				}
			}
		}catch(JSONException jsonEx){
			LOGGER.error("JSON Exception while constructing JSON array. Cause: "+jsonEx.getMessage(),jsonEx);
		}catch(DbAccessException dbExcp){
			LOGGER.error("DBAccess Exception while constructing JSON array. Cause: "+dbExcp.getMessage(),dbExcp);
		}catch(UnsupportedEncodingException encExcp){
			LOGGER.error("Encodeing Exception while constructing JSON array. Cause: "+encExcp.getMessage(),encExcp);
		}catch(IOException ioExcp){
			LOGGER.error("IO Exception while constructing JSON array. Cause: "+ioExcp.getMessage(),ioExcp);
		}catch(AMSFormException amsEx){
			LOGGER.error("AMSForm Exception while constructing JSON array. Cause: "+amsEx.getMessage(),amsEx);
		}
	}
}
