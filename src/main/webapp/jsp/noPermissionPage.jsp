<%--
  Shown when the signed-in user may not open the page asked for (PlatformAuthenticationFilter,
  DirectoryAttackFilter, the access-denied handler of the sign-in chain, status 403).
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false"
%><% response.setStatus(HttpServletResponse.SC_FORBIDDEN); %><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Platform - No permission</title>
<%@ include file="/WEB-INF/jspf/style.jspf" %>
</head>
<body>
<div class="box">
  <h1>No permission</h1>
  <p>You do not have permission to open this page.</p>
  <p><a href="<%= request.getContextPath() %>/jsp/index.jsp">Main page</a></p>
</div>
</body>
</html>
