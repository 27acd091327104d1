<%--
  Roles and permissions, a new role (below the parent role, if any). Forwarded from ProcessRoles
  (URL_EDIT_BLANK, "/jsp/rolemanager_newproperties.jsp": request=edit&edit=4, or edit=5 for a
  sub-role of the current role); included by rolemanager3.jsp (a refused save). Posts
  request=save&save=4 with role_name and role_desc; Cancel posts request=cancel.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="com.galrotor.manager.web.auth.forms.FormRoles, com.galrotor.manager.security.datamodel.Role"
%><%@ include file="/jsp/include/admin.jspf"
%><%
    FormRoles roles = attr(session, FormRoles.SESSION_NAME, FormRoles.class);
    Role role = roles == null ? null : roles.getCurrentRole();
    head(out, request, "New role");
%>
<%= message(roles) %>
<h2>New role</h2>
<% if (roles != null && roles.getParentRoleName() != null && roles.getParentRoleName().length() > 0) { %>
<p>Below: <%= html(roles.getParentRoleName()) %></p>
<% } %>
<form method="post" action="<%= html(fm(request, "Roles")) %>" id="newRole">
<%= hidden(request, "Roles") %>
<input type="hidden" name="request" value="save">
<input type="hidden" name="save" value="4">
<p><label for="role_name">Name</label><br>
<input type="text" id="role_name" name="role_name" value="<%= html(role == null ? null : role.getName()) %>"></p>
<p><label for="role_desc">Description</label><br>
<textarea id="role_desc" name="role_desc" rows="4" cols="50"><%= html(role == null ? null : role.getDescription()) %></textarea></p>
<input type="submit" value="Save">
</form>
<form method="post" action="<%= html(fm(request, "Roles")) %>">
<%= hidden(request, "Roles") %>
<input type="hidden" name="request" value="cancel">
<input type="submit" value="Cancel">
</form>
<% foot(out, request); %>
