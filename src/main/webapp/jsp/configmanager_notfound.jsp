<%--
  Configuration: the element asked for does not exist (or no element was loaded). Forwarded from
  ProcessConfig (URL_NOTFOUND_PAGE, "/jsp/configmanager_notfound.jsp") and from the Preferences
  servlet (URL_NOTFOUND). Shows the message of the session form "ConfigPropertiesManager".
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="com.galrotor.manager.web.auth.forms.Form"
%><%@ include file="/jsp/include/admin.jspf"
%><%
    Object props = session.getAttribute("ConfigPropertiesManager");
    head(out, request, "Configuration");
%>
<h1>Not found</h1>
<%= props instanceof Form ? message((Form) props) : "" %>
<p>The configuration element was not found.</p>
<p><a href="<%= html(fm(request, "ConfigManager")) %>">Configuration tree</a></p>
<% foot(out, request); %>
