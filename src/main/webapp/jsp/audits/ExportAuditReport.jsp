<%--
  Audit export refused. Forwarded from AuditExportServlet ("/jsp/audits/ExportAuditReport.jsp",
  AuditUtil.EXPORT_AUDIT_REPORT_JSP) with the request attribute "errors" (List of messages) when
  the export type is unknown or the events could not be read.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="java.util.List"
%><%@ include file="/jsp/include/admin.jspf"
%><%
    List errors = (List) request.getAttribute("errors");
    head(out, request, "Audit export");
%>
<h1>Audit export</h1>
<ul id="errors">
<% if (errors != null) for (Object e : errors) { %>  <li><%= html(e) %></li>
<% } %>
</ul>
<p><a href="<%= request.getContextPath() %>/servlet/AuditReportsServlet">Audit events</a></p>
<% foot(out, request); %>
