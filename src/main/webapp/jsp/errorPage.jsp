<%--
  Error page of the web application (web.xml error-page): the status code and, for an exception,
  its message.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" isErrorPage="true"
%><%@ include file="/WEB-INF/jspf/html.jspf"
%><%
    Object status = request.getAttribute("javax.servlet.error.status_code");
    String message = exception != null ? exception.getMessage() : null;
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Platform - Error</title>
<%@ include file="/WEB-INF/jspf/style.jspf" %>
</head>
<body>
<div class="box">
  <h1>Error<%= status != null ? " " + html(status) : "" %></h1>
  <p class="error"><%= message != null ? html(message) : "The request could not be completed." %></p>
  <p><a href="<%= request.getContextPath() %>/jsp/index.jsp">Main page</a></p>
</div>
</body>
</html>
