<%--
  Preferences, nothing chosen yet. The Preferences servlet names it URL_WELCOME
  ("/jsp/configmanager_welcome.jsp", getWelcomeURL()); included by preference.jsp.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ include file="/jsp/include/admin.jspf"
%><% head(out, request, "Preferences"); %>
<p>Choose a category in the tree to see and change its settings.</p>
<% foot(out, request); %>
