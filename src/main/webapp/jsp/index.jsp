<%--
  Main page of the signed-in user: who is signed in, and the way to the administration screens,
  the password change and sign-out.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ include file="/WEB-INF/jspf/html.jspf"
%><% String ctx = request.getContextPath(); %><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Platform</title>
<%@ include file="/WEB-INF/jspf/style.jspf" %>
</head>
<body>
<div class="box" id="main">
  <h1>Platform</h1>
  <p>Signed in as <strong id="userName"><%= html(request.getRemoteUser()) %></strong>.</p>
  <ul>
    <li><a href="<%= ctx %>/servlet/com.galrotor.manager.web.auth.server.FormManager?formName=Users">Users</a></li>
    <li><a href="<%= ctx %>/jsp/frameworkchangepwd.jsp">Change password</a></li>
    <li><a href="<%= ctx %>/j_spring_security_logout">Sign out</a></li>
  </ul>
</div>
</body>
</html>
