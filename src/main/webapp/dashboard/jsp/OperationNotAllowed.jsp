<%--
  Shown when the signed-in user may not view or change the dashboard asked for: SecurityHelper
  (dashboard security checks) redirects here, to <context URL>/dashboard/jsp/OperationNotAllowed.jsp.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false"
%><% response.setStatus(HttpServletResponse.SC_FORBIDDEN); %><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Platform - Operation not allowed</title>
<%@ include file="/WEB-INF/jspf/style.jspf" %>
</head>
<body>
<div class="box">
  <h1>Operation not allowed</h1>
  <p>You do not have permission to view or change this dashboard.</p>
  <p><a href="<%= request.getContextPath() %>/jsp/index.jsp" target="_top">Main page</a></p>
</div>
</body>
</html>
