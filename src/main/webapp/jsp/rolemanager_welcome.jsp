<%--
  Roles and permissions, nothing chosen: the form's message and the way to a new role.
  ProcessRoles names it URL_WELCOME ("/jsp/rolemanager_welcome.jsp"); included by rolemanager.jsp.
  New role posts request=edit&edit=4.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="com.galrotor.manager.web.auth.forms.FormRoles"
%><%@ include file="/jsp/include/admin.jspf"
%><%
    FormRoles roles = attr(session, FormRoles.SESSION_NAME, FormRoles.class);
    head(out, request, "Roles and permissions");
%>
<%= message(roles) %>
<p>Choose a role in the tree (expand an application and a partition), or create a new role.</p>
<form method="post" action="<%= html(fm(request, "Roles")) %>">
<%= hidden(request, "Roles") %>
<input type="hidden" name="request" value="edit">
<input type="hidden" name="edit" value="4">
<input type="submit" value="New role">
</form>
<% foot(out, request); %>
