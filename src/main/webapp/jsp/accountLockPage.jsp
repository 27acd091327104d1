<%--
  The licence filter forwards here when the account is deactivated (Affinium|Manager|miscellaneous|deactivateaccount).
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false"
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Platform - Account deactivated</title>
<%@ include file="/WEB-INF/jspf/style.jspf" %>
</head>
<body>
<div class="box">
  <h1>Account deactivated</h1>
  <p class="error">This account is deactivated.</p>
  <p><a href="<%= request.getContextPath() %>/jsp/frameworklogout.jsp">Sign out page</a></p>
</div>
</body>
</html>
