<%--
  Shown when the signed-in user is not authorized for the application.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false"
%><% response.setStatus(HttpServletResponse.SC_FORBIDDEN); %><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Platform - Not authorized</title>
<%@ include file="/WEB-INF/jspf/style.jspf" %>
</head>
<body>
<div class="box">
  <h1>Not authorized</h1>
  <p>You are not authorized to use this application.</p>
  <p><a href="<%= request.getContextPath() %>/j_spring_security_logout">Sign out</a></p>
</div>
</body>
</html>
