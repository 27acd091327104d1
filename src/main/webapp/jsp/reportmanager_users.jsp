<%--
  Report of the users. Forwarded from ProcessReports (URL_EDIT_USERS, "/jsp/reportmanager_users.jsp":
  request=edit&edit=3, 4 or 5: FormReports.getAllUserArray() sorted by login, first name or id, one
  row per user as the UI access lists it).
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="com.galrotor.manager.web.auth.forms.FormReports"
%><%@ include file="/jsp/include/admin.jspf"
%><%
    FormReports reports = attr(session, FormReports.SESSION_NAME, FormReports.class);
    String[][] rows = reports == null ? null : reports.getAllUserArray();
    head(out, request, "Users report");
%>
<h1>Users</h1>
<p><a href="<%= request.getContextPath() %>/jsp/index.jsp">Main page</a></p>
<%@ include file="/jsp/include/report_links.jspf" %>
<%= message(reports) %>
<table border="1" id="userReport">
<% if (rows != null) for (int i = 0; i < rows.length; i++) { %>
<tr><% for (int c = 0; rows[i] != null && c < rows[i].length; c++) { %><td><%= html(rows[i][c]) %></td><% } %></tr>
<% } %>
</table>
<% foot(out, request); %>
