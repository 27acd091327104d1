<%--
  Audit events report. Forwarded from AuditReportsServlet (AUDIT_MAIN_JSP, "/jsp/audits/AuditReport.jsp").
  Lists the audit events the signed-in user may see, a page of 100 at a time (parameter page), with
  the report parameters the user saved (AuditUtil: saved events, dates, sort order and extra
  columns; none saved: all enabled events, newest first) - the same records ListAuditEventServlet
  gives as JSON. The parameters form posts to SaveReportParameters (action=save, sortType,
  timeType, fromDate, toDate, fromTime, toTime, selectedevnts and selectedcols as comma lists),
  which answers with a bare message, so a small script sends it and reloads the report. The
  export form posts to AuditExportServlet (auditExportType CSV/TXT/PDF, fileName, txtExportChar,
  loadArchive); it forwards refusals to ExportAuditReport.jsp.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="java.util.*, org.apache.commons.json.JSONArray, org.apache.commons.json.JSONObject,
    com.galrotor.manager.audit.utils.AuditUtil, com.galrotor.manager.security.datamodel.AuditEvent,
    com.galrotor.manager.web.JsonRestStoreHelper, com.galrotor.manager.security.BaseSecurityManager,
    com.galrotor.manager.amconfig.AMConfigDB, com.galrotor.manager.configuration.datamodel.ConfigurationElement"
%><%@ include file="/jsp/include/admin.jspf"
%><%!
    private static final int PAGE_SIZE = 100;

    /** The request as the audit helpers read a range of records from it (header "Span: items=a-b"). */
    private static javax.servlet.http.HttpServletRequest withRange(javax.servlet.http.HttpServletRequest request, final int start, final int end) {
        return new javax.servlet.http.HttpServletRequestWrapper(request) {
            @Override
            public String getHeader(String name) {
                if (JsonRestStoreHelper.REQUEST_RANGE.equalsIgnoreCase(name)) {
                    return "items=" + start + "-" + end;
                }
                return super.getHeader(name);
            }
        };
    }

    private static final String[][] EXTRA_COLUMNS = {
        { AuditUtil.JSON_EMAIL_KEY, "E-mail" }, { AuditUtil.JSON_BROWSER_KEY, "Browser" },
        { AuditUtil.JSON_REQUEST_KEY, "Request" }, { AuditUtil.JSON_HOST_KEY, "Host" },
        { AuditUtil.JSON_LONG_DATE_KEY, "Date (long)" }, { AuditUtil.JSON_PARTITION_KEY, "Partition" } };

    private static final String[][] SORT_TYPES = {
        { "-1", "Date (newest first)" }, { "1", "Date, login" }, { "2", "Date, full name, login" },
        { "3", "Date, full name" }, { "4", "Event, date, login" }, { "5", "Event, date, full name" },
        { "6", "Event, login, date" }, { "7", "Event, full name, date" } };

    private static final String[][] TIME_TYPES = {
        { "0", "Today" }, { "-1", "Since yesterday" }, { "7", "Last 7 days" }, { "30", "Last 30 days" },
        { "90", "Last 90 days" }, { "custom", "From - to" } };
%><%
    Long userId = Long.valueOf(BaseSecurityManager.getInstance().getAuthenticatedUserId());
    String saved = AuditUtil.getSavedReportParameters(userId);
    JSONObject savedParams = saved == null || saved.length() == 0 ? new JSONObject() : new JSONObject(saved);
    int pageNo = 1;
    try {
        pageNo = Math.max(1, Integer.parseInt(request.getParameter("page")));
    } catch (NumberFormatException e) {
        pageNo = 1;
    }
    int start = (pageNo - 1) * PAGE_SIZE;
    JsonRestStoreHelper.Range range = JsonRestStoreHelper.getRequestedRange(withRange(request, start, start + PAGE_SIZE - 1));
    List<AuditEvent> events;
    Long total = null;
    if (saved == null || saved.length() == 0) {
        events = AuditUtil.getAllAuditEventsForUser(range);
    } else {
        AuditUtil.AuditEventsAndCount aec = AuditUtil.getSavedAuditEventsForUser(userId.longValue(), range, AuditUtil.inclueArchiveData());
        events = aec.getAuditEvents();
        total = aec.getTotalSize();
    }
    JSONArray rows = AuditUtil.getJSONStringForAuditEvents(events);
    Map<String, String> columns = AuditUtil.getMapOfColumnKeyAndHeaderName(userId, true);
    List<String> savedEvents = AuditUtil.getSavedEventNamesForUser(userId);
    Object savedCols = savedParams.get(AuditUtil.COLUMNS);
    String savedSort = savedParams.get(AuditUtil.SORT_TYPE) == null ? "-1" : savedParams.get(AuditUtil.SORT_TYPE).toString();
    String savedTime = savedParams.get(AuditUtil.TIME_TYPE) == null ? "30" : savedParams.get(AuditUtil.TIME_TYPE).toString();
    String ctx = request.getContextPath();
    head(out, request, "Audit events");
%>
<h1>Audit events</h1>
<p><a href="<%= ctx %>/jsp/index.jsp">Main page</a></p>

<h2>Report parameters</h2>
<form method="post" action="<%= ctx %>/servlet/SaveReportParameters" id="reportParameters"
      onsubmit="return saveParameters(this);">
<input type="hidden" name="valid_token" value="<%= html(token(request)) %>">
<input type="hidden" name="action" value="save">
<input type="hidden" name="selectedevnts" value="">
<input type="hidden" name="selectedcols" value="">
<fieldset><legend>Events</legend>
<%  for (ConfigurationElement e : AMConfigDB.getInstance().getEnabledAuditEvents()) {
        String name = e.getInternal_name(); %>
  <label><input type="checkbox" name="event" value="<%= html(name) %>"<%= on(savedEvents.isEmpty() || savedEvents.contains(name), "checked") %>> <%= html(e.getLocalizedDisplayName()) %></label><br>
<%  } %>
</fieldset>
<fieldset><legend>More columns</legend>
<%  for (int i = 0; i < EXTRA_COLUMNS.length; i++) {
        boolean chosen = savedCols instanceof Collection && ((Collection) savedCols).contains(EXTRA_COLUMNS[i][0]); %>
  <label><input type="checkbox" name="column" value="<%= EXTRA_COLUMNS[i][0] %>"<%= on(chosen, "checked") %>> <%= EXTRA_COLUMNS[i][1] %></label>
<%  } %>
</fieldset>
<p><label for="sortType">Order</label>
<select id="sortType" name="sortType">
<%  for (int i = 0; i < SORT_TYPES.length; i++) { %><option value="<%= SORT_TYPES[i][0] %>"<%= on(SORT_TYPES[i][0].equals(savedSort), "selected") %>><%= SORT_TYPES[i][1] %></option><% } %>
</select>
<label for="timeType">Time</label>
<select id="timeType" name="timeType">
<%  for (int i = 0; i < TIME_TYPES.length; i++) { %><option value="<%= TIME_TYPES[i][0] %>"<%= on(TIME_TYPES[i][0].equals(savedTime), "selected") %>><%= TIME_TYPES[i][1] %></option><% } %>
</select></p>
<p>From <input type="date" name="fromDate"> <input type="time" name="fromTime" step="1">
 to <input type="date" name="toDate"> <input type="time" name="toTime" step="1"> (for "From - to")</p>
<input type="submit" value="Save and show">
</form>
<p id="parametersMessage"></p>
<script>
  function checkedValues(form, name) {
    var v = [], b = form.elements[name];
    if (!b) return "";
    if (b.length === undefined) b = [b];
    for (var i = 0; i < b.length; i++) if (b[i].checked) v.push(b[i].value);
    return v.join(",");
  }
  // the servlets read "HH:mm:ss"; a browser leaves out ":00" seconds
  function seconds(time) {
    return time.length === 5 ? time + ":00" : time;
  }
  function saveParameters(form) {
    form.elements["selectedevnts"].value = checkedValues(form, "event");
    form.elements["selectedcols"].value = checkedValues(form, "column");
    var body = new URLSearchParams();
    ["valid_token", "action", "sortType", "timeType", "fromDate", "toDate", "fromTime", "toTime", "selectedevnts", "selectedcols"]
      .forEach(function (n) { body.append(n, n.indexOf("Time") > 0 && n !== "timeType" && form.elements[n].value ? "T" + seconds(form.elements[n].value) : form.elements[n].value); });
    fetch(form.action, { method: "POST", body: body, credentials: "same-origin" })
      .then(function (r) { return r.text(); })
      .then(function (text) {
        if (text.charAt(0) === "!") { document.getElementById("parametersMessage").textContent = text; }
        else { location.href = location.pathname; }
      });
    return false;
  }
</script>

<h2>Export</h2>
<form method="post" action="<%= ctx %>/servlet/AuditExportServlet" id="auditExport">
<input type="hidden" name="valid_token" value="<%= html(token(request)) %>">
<input type="hidden" name="loadArchive" value="<%= AuditUtil.inclueArchiveData() %>">
<label for="auditExportType">Format</label>
<select id="auditExportType" name="auditExportType">
  <option value="CSV">CSV</option>
  <option value="TXT">Text</option>
<% if (AuditUtil.isAuditPdfExportEnabled()) { %>  <option value="PDF">PDF</option><% } %>
</select>
<label for="fileName">File name</label> <input type="text" id="fileName" name="fileName" value="AuditReport">
<label for="txtExportChar">Separator (text)</label> <input type="text" id="txtExportChar" name="txtExportChar" size="2" value="|">
<input type="submit" value="Export">
</form>

<h2>Events</h2>
<table border="1" id="auditEvents">
<tr><% for (String header : columns.values()) { %><th><%= html(header) %></th><% } %></tr>
<% for (Object o : rows) {
       Map row = (Map) o; %>
<tr><% for (String key : columns.keySet()) { %><td><%= html(row.get(key)) %></td><% } %></tr>
<% } %>
</table>
<p>
<% if (pageNo > 1) { %><a href="<%= ctx %>/servlet/AuditReportsServlet?page=<%= pageNo - 1 %>">Previous</a><% } %>
Page <%= pageNo %><%= total == null ? "" : " (" + total + " events)" %>
<% if (rows.size() == PAGE_SIZE) { %><a href="<%= ctx %>/servlet/AuditReportsServlet?page=<%= pageNo + 1 %>">Next</a><% } %>
</p>
<% foot(out, request); %>
