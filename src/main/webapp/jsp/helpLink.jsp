<%--
  Help on signing in, open without sign-in (the unprotected URL lists of the security filters,
  FrameworkFilterConstants).
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false"
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Platform - Help</title>
<%@ include file="/WEB-INF/jspf/style.jspf" %>
</head>
<body>
<div class="box">
  <h1>Help</h1>
  <p>Sign in with the user name and password that your administrator gave you.</p>
  <p>When your password has expired you are asked to choose a new one after signing in.</p>
  <p>When your account is locked after too many failed attempts, ask your administrator to unlock it.</p>
  <p><a href="<%= request.getContextPath() %>/jsp/frameworklogin.jsp">Sign in</a></p>
</div>
</body>
</html>
