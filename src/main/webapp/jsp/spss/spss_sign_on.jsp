<%--
  Signs the user on to SPSS Decision Management: forwarded to by SPSSSignOn (/servlet/SPSSSignOn,
  parameter SPSS_TAB_URL) with the request attributes "signOnData" (SignOnData: the SPSS user name and
  password made for the signed-in user) and "SPSS_DM_URL" (the configured Decision Management URL
  with the tab asked for). Posts the user name and password as j_username and j_password to that
  URL.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false"
%><%@ page import="com.galrotor.spss.server.adapter.data.SignOnData"
%><%@ include file="/WEB-INF/jspf/html.jspf"
%><%
    response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, private");
    response.setHeader("Pragma", "no-cache");
    response.setDateHeader("Expires", 0);
    SignOnData data = (SignOnData) request.getAttribute("signOnData");
    Object dmUrl = request.getAttribute("SPSS_DM_URL");
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Platform - SPSS sign-on</title>
</head>
<% if (data == null || dmUrl == null) { %>
<body>
<h1>SPSS sign-on</h1>
<p>No sign-on information was given.</p>
</body>
<% } else { %>
<body onload="document.forms[0].submit()">
<form method="post" action="<%= html(dmUrl) %>">
  <input type="hidden" name="j_username" value="<%= html(data.getUserName()) %>">
  <input type="hidden" name="j_password" value="<%= html(data.getUserPassword()) %>">
  <noscript><input type="submit" value="Continue"></noscript>
</form>
</body>
<% } %>
</html>
