<%--
  Shown when the Windows integrated (NTLM) sign-in failed: NtlmAuthenticationFilter and
  NtlmAuthenticationLoginModule redirect here with the reason in the session attribute
  "errorMessage"; AlwaysFailLoginModule has the JAAS filter forward here. Offers the sign-in form.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ include file="/WEB-INF/jspf/html.jspf"
%><%
    Object message = request.getAttribute("errorMessage");
    if (message == null) {
        message = session.getAttribute("errorMessage");
    }
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Platform - Windows sign-in failed</title>
<%@ include file="/WEB-INF/jspf/style.jspf" %>
</head>
<body>
<div class="box">
  <h1>Windows sign-in failed</h1>
  <p class="error">You could not be signed in with your Windows account.</p>
<% if (message != null) { %>
  <p class="error"><%= html(message) %></p>
<% } %>
  <p><a href="<%= request.getContextPath() %>/jsp/frameworklogin.jsp">Sign in with user name and password</a></p>
</div>
</body>
</html>
