/*
 * Turns audit events into localized rows of strings that format-specific exporters write to an
 * HTTP response. The constructor resolves six fixed column titles from a resource bundle and then
 * loads the current user's saved extra columns into exportColumnsMap. A subclass's export normally
 * calls setHeaders, then getHeaderRow once, then getAuditRow for each event in auditEvents.
 * Callers must call setAuditEvents and setFileName before export, because the header value and the
 * row loop read those fields.
 */
package com.galrotor.manager.audit.export;

import com.galrotor.manager.amconfig.AMConfigDB;
import com.galrotor.manager.audit.utils.AuditUtil;
import com.galrotor.manager.exceptions.DbAccessException;
import com.galrotor.manager.security.BaseSecurityManager;
import com.galrotor.manager.security.RoleManager;
import com.galrotor.manager.security.UserManager;
import com.galrotor.manager.security.datamodel.AuditEvent;
import com.galrotor.manager.security.datamodel.Role;
import com.galrotor.manager.security.datamodel.User;
import com.galrotor.manager.utils.i18n.I18nUtility;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.json.JSONException;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public abstract class AbstractAuditExport {

	private static final Logger logger = Logger.getLogger(AbstractAuditExport.class);

	/**
	 * Each constant carries the same text as its name, which toString and getExportType both
	 * return.
	 */
	public enum ExportType {
		PDF("PDF"), TXT("TXT"), CSV("CSV");
		String exportType;

		private ExportType(String exportType) {
			this.exportType = exportType;
		}

		public String toString() {
			return this.exportType;
		}

		public String getExportType() {
			return this.exportType;
		}
	}

	/**
	 * These two values are prefixes: setHeaders appends the encoded file name directly after them,
	 * so they should end where the name belongs, as in "text/csv; name=".
	 */
	private String CONTENT_TYPE;
	private String CONTENT_DISPOSITION;
	private String fileName;
	protected DateFormat longDateFormat;
	protected DateFormat dateFormat;
	protected Map<String, String> exportColumnsMap;
	protected List<AuditEvent> auditEvents;
	protected ExportType auditExportType;
	protected String col_short_date;
	protected String col_event;
	protected String col_desc;
	protected String col_login;
	protected String col_full_name;
	protected String col_severity;

	protected AbstractAuditExport(ExportType auditExportType, String CONTENT_TYPE, String CONTENT_DISPOSITION) {
		this.longDateFormat = new SimpleDateFormat("MMMM dd, yyyy 'at' hh:mm:ss a zzzz",
				I18nUtility.getLanguageLocaleForCurrentUser());
		// The short date uses the JVM default locale and time zone, unlike longDateFormat, which
		// is built with the current user's language locale.
		this.dateFormat = DateFormat.getDateTimeInstance();
		// This empty map stays in place if loading the saved columns fails, so the export then has
		// only the six fixed columns.
		this.exportColumnsMap = new HashMap<String, String>();
		this.col_short_date = I18nUtility.createMsg("auditReport.columnShortDate", "resourcebundles/managerGui");
		this.col_event = I18nUtility.createMsg("auditReport.columnEvent", "resourcebundles/managerGui");
		this.col_desc = I18nUtility.createMsg("auditReport.columnDesc", "resourcebundles/managerGui");
		this.col_login = I18nUtility.createMsg("auditReport.columnLogin", "resourcebundles/managerGui");
		this.col_full_name = I18nUtility.createMsg("auditReport.columnFullName", "resourcebundles/managerGui");
		this.col_severity = I18nUtility.createMsg("auditReport.columnSeverity", "resourcebundles/managerGui");
		this.auditExportType = auditExportType;
		this.CONTENT_TYPE = CONTENT_TYPE;
		this.CONTENT_DISPOSITION = CONTENT_DISPOSITION;
		// This runs last so that a successful load replaces the empty map set up above.
		populateSavedAuditColumns();
	}

	/**
	 * Populating the columns which are saved by user
	 */
	private void populateSavedAuditColumns() {
		logger.trace("Entering populateSavedAuditColumns()...");
		Map<String, String> auditColumns = null;
		try {
			Long userId = BaseSecurityManager.getInstance().getAuthenticatedUserId();
			auditColumns = AuditUtil.getMapOfColumnKeyAndHeaderName(userId, false);
			// Keys select which extra value getAuditRow emits for a column, and values are the
			// header titles shown by getHeaderRow.
			exportColumnsMap = auditColumns;
			logger.trace("Saved audit columns: " + exportColumnsMap);
		} catch (DbAccessException e) {
			Long userId = BaseSecurityManager.getInstance().getAuthenticatedUserId();
			logger.error("DB Error getting saved audit columns for user : " + userId, e);
		} catch (JSONException e) {
			Long userId = BaseSecurityManager.getInstance().getAuthenticatedUserId();
			logger.error("JSON Error getting saved audit columns for user : " + userId, e);
		}
	}

	/**
	 * method to export the report on demand in specified format
	 * @param req
	 * @param resp
	 * @throws IOException
	 */
	public abstract void export(HttpServletRequest req, HttpServletResponse resp) throws IOException;

	/**
	 * method to set the header for export type in response
	 * @param response
	 */
	public void setHeaders(HttpServletResponse response) {
		try {
			// URLEncoder uses form encoding, so a name such as "audit report.csv" becomes
			// "audit+report.csv" in both headers.
			String encodedFileName = URLEncoder.encode(getFileName(), "UTF-8");
			// The encoded file name is inserted between the content-type prefix and the charset
			// parameter.
			response.setContentType(CONTENT_TYPE + encodedFileName + ";charset=UTF-8");
			response.setCharacterEncoding("UTF-8");
			response.addHeader("Content-Disposition", CONTENT_DISPOSITION + encodedFileName);
		} catch (UnsupportedEncodingException e) {
			logger.error("Error encoing file name for export.", e);
		}
	}

	public void setAuditEvents(List<AuditEvent> auditEvents) {
		this.auditEvents = auditEvents;
	}

	public List<AuditEvent> getAuditEvents() {
		return auditEvents;
	}

	public ExportType getAuditExportType() {
		return auditExportType;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Returns header row as String array for all export type  
	 * @return
	 */
	public String[] getHeaderRow() {
		String[] fixedHeaderRow = new String[] { col_short_date, col_event, col_desc, col_login, col_full_name,
				col_severity };
		// The values are read from the same map whose keySet getAuditRow walks, which keeps header
		// titles and row cells in matching order while the map is unchanged.
		String[] headerRow = new String[exportColumnsMap.size()];
		headerRow = exportColumnsMap.values().toArray(headerRow);
		// adding fixed header columns and user selected columns
		return (String[]) ArrayUtils.addAll(fixedHeaderRow, headerRow);
	}

	/**
	 * Returns audit row as String array for all export type
	 * @param auditEvent
	 * @return
	 */
	public String[] getAuditRow(final AuditEvent auditEvent) {
		logger.trace("Entering getAuditRow(" + auditEvent + ")...");
		String user = auditEvent.getUserName();
		logger.trace("User name: "+user);
		List<String> auditRow = new ArrayList<String>();
		User userByName = null;
		// An empty or null user name skips the lookup. Full name and email then fall back to
		// "N/A".
		if (StringUtils.isEmpty(user)) {
			user = "N/A";
		} else {
			try {
				userByName = UserManager.getInstance().getUserByName(user);
			} catch (DbAccessException e) {
				// A failed lookup is only logged, and the row is still built with "N/A" for the
				// name-derived cells.
				logger.error("Error getting user by name : " + user, e);
			}
		}
		// formatted event date
		auditRow.add(dateFormat.format(auditEvent.getDate()));
		// getting event name from resource bundle.
		auditRow.add(I18nUtility.createMsg(auditEvent.getEvent(), null,
				"resourcebundles/com/galrotor/manager/configuration/Affinium"));
		// getting event description
		auditRow.add(AuditUtil.getEventDescription(auditEvent, Boolean.FALSE));
		auditRow.add("" + user);
		String fullName = "N/A";
		// If only the last name is set, that name is used. If only the first name is set, that
		// name is used. If both are set, the result is "Last,First", for example "Smith,Ann".
		if (userByName != null) {
			if (StringUtils.isNotEmpty(userByName.getLastName())) {
				fullName = userByName.getLastName();
			}
			if (StringUtils.isNotEmpty(userByName.getFirstName())) {
				fullName = userByName.getFirstName();
			}
			if (StringUtils.isNotEmpty(userByName.getLastName()) && StringUtils.isNotEmpty(userByName.getFirstName())) {
				fullName = userByName.getLastName() + "," + userByName.getFirstName();
			}
		}
		auditRow.add("" + fullName);
		// getting severity from resource bundle using type as key.
		auditRow.add(I18nUtility.createMsg(
				AMConfigDB.getInstance().getSeverityLevel(Integer.valueOf(auditEvent.getType())),
				"resourcebundles/com/galrotor/manager/configuration/Affinium"));
		// Each key the code recognises, compared without regard to case, adds exactly one cell in
		// map order after the six fixed cells.
		for (Iterator<String> columnKeys = exportColumnsMap.keySet().iterator(); columnKeys.hasNext();) {
			String column = columnKeys.next();
			if (column.equalsIgnoreCase("request")) {
				auditRow.add(auditEvent.getRequest());
			} else if (column.equalsIgnoreCase("browser")) {
				auditRow.add("" + auditEvent.getBrowser());
			} else if (column.equalsIgnoreCase("hostName")) {
				auditRow.add(auditEvent.getHostName());
			} else if (column.equalsIgnoreCase("longDate")) {
				//setting timezone form loggedin user
				longDateFormat.setTimeZone(AuditUtil.getLoggedInUserTimeZone());
				auditRow.add("" + longDateFormat.format(auditEvent.getDate()));
			} else if (column.equalsIgnoreCase("userEmail")) {
				String mail = "N/A";
				if (userByName != null && StringUtils.isNotEmpty(userByName.getEmail())) {
					mail = userByName.getEmail();
				}
				auditRow.add("" + mail);
			} else if (column.equalsIgnoreCase("partition")) {
				Role role = null;
				try {
					// A partition is resolved through RoleManager and shown by its display name.
					role = RoleManager.getInstance().getRole(auditEvent.getPartition());
				} catch (DbAccessException excp) {
					logger.error("DbAccessException while getting partition information.", excp);
				}
				// When no role is found, either because the lookup failed or because it returned
				// null, events whose severity key is "auditSev.sev5noSevLeg" show "-1" followed by
				// the localized legacy label. All other events show "N/A".
				if (role == null) {
					if ("auditSev.sev5noSevLeg".equalsIgnoreCase(auditEvent.getSeverity())) {
						auditRow.add("-1 "
								+ I18nUtility.createMsg(
										"auditSev.legacy",
										null,
										"resourcebundles/com/galrotor/manager/configuration/Affinium"));
					} else {
						auditRow.add("N/A");
					}
				} else {
					auditRow.add(role.getDisplayName());
				}
			}
			logger.trace("Audit row after all values fetched: " + auditRow);
		}
		// The list is copied into an array sized exactly to the cells added, which is 6 plus one
		// for each recognised saved column.
		String[] auditRowArray = new String[auditRow.size()];
		auditRowArray = auditRow.toArray(auditRowArray);
		return auditRowArray;
	}
}
