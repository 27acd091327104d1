<%--
  Shown when the JAAS sign-in chain fails through a configuration fault
  (FrameworkFilterConstants.JAAS_ERRORPAGE): request attributes "errorMessage" and
  "filterException" (the exception caught by the filter), as AffiniumJaasFilter sets them.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false"
%><%@ include file="/WEB-INF/jspf/html.jspf"
%><%
    response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
    Object message = request.getAttribute("errorMessage");
    Object error = request.getAttribute("filterException");
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Platform - Security configuration error</title>
<%@ include file="/WEB-INF/jspf/style.jspf" %>
</head>
<body>
<div class="box">
  <h1>Security configuration error</h1>
  <p class="error"><%= message != null ? html(message) : "The sign-in could not be made." %></p>
<% if (error instanceof Throwable && ((Throwable) error).getMessage() != null) { %>
  <p class="error"><%= html(((Throwable) error).getMessage()) %></p>
<% } %>
  <p><a href="<%= request.getContextPath() %>/jsp/frameworklogin.jsp">Sign in</a></p>
</div>
</body>
</html>
