<%--
  Shown when the sign-in through the identity provider (SAML, OpenID Connect) failed.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false"
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Platform - Single sign-on failed</title>
<%@ include file="/WEB-INF/jspf/style.jspf" %>
</head>
<body>
<div class="box">
  <h1>Single sign-on failed</h1>
  <p class="error">The sign-in through the identity provider failed.</p>
  <p><a href="<%= request.getContextPath() %>/jsp/frameworklogin.jsp">Sign in</a></p>
</div>
</body>
</html>
