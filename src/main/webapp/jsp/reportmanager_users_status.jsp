<%--
  Report of the users by status. Forwarded from ProcessReports (URL_EDIT_STATUS,
  "/jsp/reportmanager_users_status.jsp": request=edit&edit=6: FormReports.getAllUserActive() and
  getAllUserDisabled()).
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="com.galrotor.manager.web.auth.forms.FormReports, com.galrotor.manager.web.auth.data.USMUser"
%><%@ include file="/jsp/include/admin.jspf"
%><%!
    private static void users(javax.servlet.jsp.JspWriter out, javax.servlet.http.HttpServletRequest request, USMUser[] list)
            throws java.io.IOException {
        out.write("<ul>");
        if (list != null) for (int i = 0; i < list.length; i++) {
            out.write("<li><a href=\"" + html(fm(request, "Users") + "&user_id=" + urlEnc(list[i].getUserId())) + "\">"
                    + html(list[i].getUserLogin()) + "</a> " + html(list[i].getFirstName()) + " " + html(list[i].getLastName()) + "</li>");
        }
        out.write("</ul>\n");
    }
%><%
    FormReports reports = attr(session, FormReports.SESSION_NAME, FormReports.class);
    head(out, request, "Users by status");
%>
<h1>Users by status</h1>
<p><a href="<%= request.getContextPath() %>/jsp/index.jsp">Main page</a></p>
<%@ include file="/jsp/include/report_links.jspf" %>
<%= message(reports) %>
<h2>Active</h2>
<% users(out, request, reports == null ? null : reports.getAllUserActive()); %>
<h2>Disabled</h2>
<% users(out, request, reports == null ? null : reports.getAllUserDisabled()); %>
<% foot(out, request); %>
