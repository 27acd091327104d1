<%--
  Ends the session (FrameworkFilterConstants.kill_Session, "/jsp/KillSession.jsp"): the one page
  PlatformAuthenticationFilter lets a user whose password must be changed reach besides the
  password change, so he can leave instead. Invalidates the session and offers the sign-in page.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false"
%><%
    javax.servlet.http.HttpSession current = request.getSession(false);
    if (current != null) {
        current.invalidate();
    }
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Platform - Signed out</title>
</head>
<body>
<h1>Signed out</h1>
<p>Your session has ended.</p>
<p><a href="<%= request.getContextPath() %>/jsp/frameworklogin.jsp">Sign in</a></p>
</body>
</html>
