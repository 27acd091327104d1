<%--
  Main page of the signed-in user: who is signed in, and the way to the administration screens
  (FormManager's forms, the audit events, the preferences), the password change and sign-out. Puts the signed-in user's login form in the session.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="com.galrotor.manager.security.AffiniumUser,com.galrotor.manager.security.BaseSecurityManager,com.galrotor.manager.web.auth.data.USMUser,com.galrotor.manager.web.auth.forms.FormLogin"
%><%@ include file="/WEB-INF/jspf/html.jspf"
%><% String ctx = request.getContextPath();
    // the login form of the session (FormLogin.SESSION_NAME), read by the FormManager screens and Preferences
    AffiniumUser signedIn = BaseSecurityManager.getInstance().getAuthenticatedAffiniumUser();
    if (signedIn != null && session.getAttribute(FormLogin.SESSION_NAME) == null) {
        FormLogin login = new FormLogin(request);
        login.setUserInfo(USMUser.createInstance(signedIn.getUser()));
        login.setLoggedInUser(login.getUserInfo());
        login.setAuthenticateState(true);
        login.isAdminUser(signedIn.isPlatformAdmin());
        session.setAttribute(FormLogin.SESSION_NAME, login);
    } %><!DOCTYPE html>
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
<%  String fm = ctx + "/servlet/com.galrotor.manager.web.auth.server.FormManager?formName=";
    String[][] screens = { { "Users", "Users" }, { "Groups", "Groups" }, { "Roles", "Roles" },
            { "ConfigManager", "Configuration" }, { "DataFiltering", "Data filtering" }, { "Apps", "Applications" },
            { "Reports", "Reports" } };
    for (String[] screen : screens) { %>
    <li><a href="<%= fm + screen[0] %>"><%= screen[1] %></a></li>
<%  } %>
    <li><a href="<%= ctx %>/servlet/AuditReportsServlet">Audit events</a></li>
<%  if (signedIn != null) { %>
    <li><a href="<%= ctx %>/servlet/Preferences?request=load&amp;userID=<%= signedIn.getUserId() %>">Preferences</a></li>
<%  } %>
    <li><a href="<%= ctx %>/jsp/frameworkchangepwd.jsp">Change password</a></li>
    <li><a href="<%= ctx %>/j_spring_security_logout">Sign out</a></li>
  </ul>
</div>
</body>
</html>
