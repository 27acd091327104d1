<%--
  EMMCsrfFilter forwards here when a request lacks the session's form token (valid_token).
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false"
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Platform - Request refused</title>
<%@ include file="/WEB-INF/jspf/style.jspf" %>
</head>
<body>
<div class="box">
  <h1>Request refused</h1>
  <p class="error">The request did not carry a valid form token.</p>
  <p><a href="<%= request.getContextPath() %>/jsp/index.jsp">Main page</a></p>
</div>
</body>
</html>
