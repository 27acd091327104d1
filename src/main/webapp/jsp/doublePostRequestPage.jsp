<%--
  EMMCsrfFilter forwards here when the same form was sent twice.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false"
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Platform - Request sent twice</title>
<%@ include file="/WEB-INF/jspf/style.jspf" %>
</head>
<body>
<div class="box">
  <h1>Request sent twice</h1>
  <p class="error">This form was already sent.</p>
  <p><a href="<%= request.getContextPath() %>/jsp/index.jsp">Main page</a></p>
</div>
</body>
</html>
