<%--
  Report of the groups and their members. Forwarded from ProcessReports (URL_EDIT_GROUPS,
  "/jsp/reportmanager_groups.jsp": request=edit&edit=1, by hierarchy: FormReports.getHtmlList(),
  table rows written and escaped by ProcessReports; edit=2, by name: getAllGroupsArray(), one row
  per group as the UI access lists it). The rows call selectGroup(id) and selectUser(id).
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="com.galrotor.manager.web.auth.forms.FormReports"
%><%@ include file="/jsp/include/admin.jspf"
%><%
    FormReports reports = attr(session, FormReports.SESSION_NAME, FormReports.class);
    head(out, request, "Groups report");
%>
<h1>Groups</h1>
<p><a href="<%= request.getContextPath() %>/jsp/index.jsp">Main page</a></p>
<%@ include file="/jsp/include/report_links.jspf" %>
<%= message(reports) %>
<% if (reports != null && "1".equals(reports.reportSort)) { %>
<table id="groupReport">
<tr><th>Group</th><th>Members</th><th>Users</th></tr>
<%= reports.getHtmlList() == null ? "" : reports.getHtmlList() %>
</table>
<% } else if (reports != null && reports.getAllGroupsArray() != null) {
       String[][] rows = reports.getAllGroupsArray(); %>
<table border="1" id="groupReport">
<%     for (int i = 0; i < rows.length; i++) { %>
<tr><% for (int c = 0; rows[i] != null && c < rows[i].length; c++) { %><td><%= html(rows[i][c]) %></td><% } %></tr>
<%     } %>
</table>
<% } %>
<% foot(out, request); %>
