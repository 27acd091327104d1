<%--
  Reports, none chosen: the message of the session form "Reports" (FormReports). ProcessReports
  names it URL_WELCOME ("/jsp/reportmanager_welcome.jsp"); included by reportmanager.jsp.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="com.galrotor.manager.web.auth.forms.Form"
%><%@ include file="/jsp/include/admin.jspf"
%><%
    Object reports = session.getAttribute("Reports");
    head(out, request, "Reports");
%>
<%= reports instanceof Form ? message((Form) reports) : "" %>
<p>Choose a report.</p>
<% foot(out, request); %>
