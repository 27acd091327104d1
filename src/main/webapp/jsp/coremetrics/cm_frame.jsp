<%--
  Dashboard portlet of a Digital Analytics report (DashboardConstants.COREMETRIC_PORTLET_PATH,
  "/jsp/coremetrics/cm_frame.jsp?cm_report_uri=<report address>", built by
  PlatformPortletManagerImpl.formatCoremetricUrl): shows the report in a frame. Only http and https
  addresses are shown.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ include file="/jsp/include/admin.jspf"
%><%
    String report = request.getParameter("cm_report_uri");
    boolean valid = report != null && (report.startsWith("http://") || report.startsWith("https://"));
    head(out, request, "Digital Analytics report");
%>
<% if (valid) { %>
<iframe src="<%= html(report) %>" title="Digital Analytics report" style="width:100%;height:40em;border:0"></iframe>
<% } else { %>
<p>No report address given.</p>
<% } %>
<% foot(out, request); %>
