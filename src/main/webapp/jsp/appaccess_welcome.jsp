<%--
  Application access, no application chosen. Forwarded from ProcessApps (URL_WELCOME,
  "/jsp/appaccess_welcome.jsp": request=load with an app_name not in the form's list); included by
  appaccess.jsp.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="com.galrotor.manager.web.auth.forms.FormApps"
%><%@ include file="/jsp/include/admin.jspf"
%><%
    FormApps apps = attr(session, "Apps", FormApps.class);
    head(out, request, "Application access");
%>
<%= message(apps) %>
<p>Choose an application.</p>
<% if (!included(request)) { %><p><a href="<%= html(fm(request, "Apps")) %>">Applications</a></p><% } %>
<% foot(out, request); %>
