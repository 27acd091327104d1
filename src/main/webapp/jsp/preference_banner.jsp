<%--
  Preferences: the heading with the user whose preferences are shown (session form "ConfigManager",
  FormConfig.getUserName()). The Preferences servlet names it URL_BANNER
  ("/jsp/preference_banner.jsp", getBannerURL()); included by preference.jsp.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="com.galrotor.manager.web.auth.forms.FormConfig"
%><%@ include file="/jsp/include/admin.jspf"
%><%
    Object form = session.getAttribute("ConfigManager");
    String userName = form instanceof FormConfig ? ((FormConfig) form).getUserName() : null;
    head(out, request, "Preferences");
%>
<h1>Preferences<%= userName == null ? "" : " of " + html(userName) %></h1>
<p><a href="<%= request.getContextPath() %>/jsp/index.jsp">Main page</a></p>
<% foot(out, request); %>
