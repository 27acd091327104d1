<%--
  Error of the sign-in framework; the message, if any, is the request attribute "filterException"
  or "errorMessage".
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ include file="/WEB-INF/jspf/html.jspf"
%><%
    Object message = request.getAttribute("filterException");
    if (message == null) message = request.getAttribute("errorMessage");
    if (message instanceof Throwable) message = ((Throwable) message).getMessage();
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Platform - Error</title>
<%@ include file="/WEB-INF/jspf/style.jspf" %>
</head>
<body>
<div class="box">
  <h1>Error</h1>
  <p class="error"><%= message != null ? html(message) : "The request could not be completed." %></p>
  <p><a href="<%= request.getContextPath() %>/jsp/frameworklogin.jsp">Sign in</a></p>
</div>
</body>
</html>
