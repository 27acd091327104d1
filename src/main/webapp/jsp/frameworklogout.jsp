<%--
  Shown after sign-out (/j_spring_security_logout), and by EMMCsrfFilter when the form token of a
  sign-in does not match the session's.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false"
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Platform - Signed out</title>
<%@ include file="/WEB-INF/jspf/style.jspf" %>
</head>
<body>
<div class="box">
  <h1>Signed out</h1>
  <p>You are signed out.</p>
  <p><a href="<%= request.getContextPath() %>/jsp/frameworklogin.jsp">Sign in again</a></p>
</div>
</body>
</html>
