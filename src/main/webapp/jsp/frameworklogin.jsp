<%--
  Sign-in page. Posts j_username and j_password to /j_spring_security_check (the sign-in filter
  of WEB-INF/manager-security.xml), with the session's form token valid_token that EMMCsrfFilter
  checks for that URL. After a refused sign-in the filter comes back here with login_error=1.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="true"
%><%@ page import="com.galrotor.manager.csrf.EMMCsrfFilter"
%><%@ include file="/WEB-INF/jspf/html.jspf"
%><%
    String token = EMMCsrfFilter.getCurrentToken(request);
    String error = null;
    if (request.getParameter("login_error") != null) {
        Object exception = session.getAttribute("SPRING_SECURITY_LAST_EXCEPTION");
        error = (exception instanceof Throwable && ((Throwable) exception).getMessage() != null)
                ? ((Throwable) exception).getMessage() : "Sign-in failed.";
    }
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Platform - Sign in</title>
<%@ include file="/WEB-INF/jspf/style.jspf" %>
</head>
<body>
<form class="box" id="loginForm" name="loginForm" method="post" action="<%= request.getContextPath() %>/j_spring_security_check" autocomplete="off">
  <h1>Sign in</h1>
<% if (error != null) { %>
  <p class="error" id="loginError"><%= html(error) %></p>
<% } %>
  <label for="j_username">User name</label>
  <input type="text" id="j_username" name="j_username" value="">
  <label for="j_password">Password</label>
  <input type="password" id="j_password" name="j_password" value="">
  <input type="hidden" name="valid_token" value="<%= html(token) %>">
  <p><input type="submit" value="Sign in"></p>
</form>
</body>
</html>
