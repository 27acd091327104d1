<%--
  Password change. PlatformAuthenticationFilter sends a signed-in user here when the password
  must be changed; the form posts passwordMode=changePassword, the current password (password)
  and the new one (j_password) to the main page, where that filter checks and changes it.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ include file="/WEB-INF/jspf/html.jspf"
%><% Object errorMessage = request.getAttribute("errorMessage"); %><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Platform - Change password</title>
<%@ include file="/WEB-INF/jspf/style.jspf" %>
</head>
<body>
<form class="box" id="changePasswordForm" method="post" action="<%= request.getContextPath() %>/jsp/index.jsp" autocomplete="off">
  <h1>Change password</h1>
<% if (errorMessage != null && errorMessage.toString().length() > 0) { %>
  <p class="error"><%= html(errorMessage) %></p>
<% } %>
  <input type="hidden" name="passwordMode" value="changePassword">
  <label for="password">Current password</label>
  <input type="password" id="password" name="password" value="">
  <label for="j_password">New password</label>
  <input type="password" id="j_password" name="j_password" value="">
  <p><input type="submit" value="Change password"></p>
</form>
</body>
</html>
