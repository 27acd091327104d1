<%--
  Users, no user chosen: the form's message and a hint. Forwarded from ProcessUsers
  (URL_WELCOME, "/jsp/useradmin_welcome.jsp": load without user_id); included by useradmin.jsp.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="com.galrotor.manager.web.auth.forms.FormUsers"
%><%@ include file="/jsp/include/admin.jspf"
%><%
    FormUsers users = attr(session, FormUsers.SESSION_NAME, FormUsers.class);
    head(out, request, "Users");
%>
<%= message(users) %>
<p>Choose a user from the list, or create a new one.</p>
<% if (!included(request)) { %><p><a href="<%= html(fm(request, "Users")) %>">User list</a></p><% } %>
<% foot(out, request); %>
