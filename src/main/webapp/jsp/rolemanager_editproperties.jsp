<%--
  Roles and permissions, edit the description of the chosen role. Forwarded from ProcessRoles
  (URL_EDIT_PROPERTIES, "/jsp/rolemanager_editproperties.jsp": request=edit&edit=1); included by
  rolemanager4.jsp (a refused save). Posts request=save&save=1 with role_desc; Cancel posts
  request=cancel.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="com.galrotor.manager.web.auth.forms.FormRoles, com.galrotor.manager.security.datamodel.Role"
%><%@ include file="/jsp/include/admin.jspf"
%><%
    FormRoles roles = attr(session, FormRoles.SESSION_NAME, FormRoles.class);
    Role role = roles == null ? null : roles.getCurrentRole();
    head(out, request, "Edit role");
%>
<%= message(roles) %>
<% if (role == null) { %>
<p>No role chosen.</p>
<% } else { %>
<h2>Edit role <%= html(role.getName()) %></h2>
<form method="post" action="<%= html(fm(request, "Roles")) %>" id="editRole">
<%= hidden(request, "Roles") %>
<input type="hidden" name="request" value="save">
<input type="hidden" name="save" value="1">
<p><label for="role_desc">Description</label><br>
<textarea id="role_desc" name="role_desc" rows="4" cols="50"><%= html(role.getDescription()) %></textarea></p>
<input type="submit" value="Save">
</form>
<form method="post" action="<%= html(fm(request, "Roles")) %>">
<%= hidden(request, "Roles") %>
<input type="hidden" name="request" value="cancel">
<input type="submit" value="Cancel">
</form>
<% } %>
<% foot(out, request); %>
