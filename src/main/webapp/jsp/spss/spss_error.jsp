<%--
  Shown when SPSSSignOn cannot sign the user on to SPSS: request attribute "spssServerException"
  (the SPSSConfigurationException, whose message tells why).
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false"
%><%@ include file="/WEB-INF/jspf/html.jspf"
%><% Object error = request.getAttribute("spssServerException"); %><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Platform - SPSS sign-on failed</title>
<%@ include file="/WEB-INF/jspf/style.jspf" %>
</head>
<body>
<div class="box">
  <h1>SPSS sign-on failed</h1>
  <p class="error"><%= error instanceof Throwable && ((Throwable) error).getMessage() != null
        ? html(((Throwable) error).getMessage()) : "The sign-on to SPSS could not be made." %></p>
</div>
</body>
</html>
