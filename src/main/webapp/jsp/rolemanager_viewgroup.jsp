<%--
  Roles and permissions, the chosen role: its properties, members and groups and the actions on it;
  for a partition (role type 100) the ways to its roles (partition_roles_edit.jsp) and its
  permissions (rolemanager_editpermissions.jsp). Forwarded from ProcessRoles (URL_VIEW_ROLE,
  "/jsp/rolemanager_viewgroup.jsp": request=load&role_id&application&partition_id, a saved change
  of members); included by rolemanager2.jsp. Reads FormRoles "Roles": getCurrentRole(),
  getMembers(), getGroups(), getApplication(), getApplicationId(). Actions post request=edit with
  edit=1 (properties), 6 (members), 5 (new sub-role, roletype), and request=delete.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="com.galrotor.manager.web.auth.forms.FormRoles, com.galrotor.manager.web.auth.data.USMUser,
    com.galrotor.manager.security.datamodel.Role"
%><%@ include file="/jsp/include/admin.jspf"
%><%!
    private static String action(javax.servlet.http.HttpServletRequest request, String label, String requestType, String edit) {
        StringBuilder sb = new StringBuilder();
        sb.append("<form method=\"post\" style=\"display:inline\" action=\"").append(html(fm(request, "Roles"))).append("\">");
        sb.append(hidden(request, "Roles"));
        sb.append("<input type=\"hidden\" name=\"request\" value=\"").append(requestType).append("\">");
        if (edit != null) sb.append("<input type=\"hidden\" name=\"edit\" value=\"").append(edit).append("\">");
        sb.append("<input type=\"submit\" value=\"").append(html(label)).append("\"></form> ");
        return sb.toString();
    }

    private static String name(Role r) {
        return r.getDisplayName() != null && r.getDisplayName().length() > 0 ? r.getDisplayName() : r.getName();
    }
%><%
    FormRoles roles = attr(session, FormRoles.SESSION_NAME, FormRoles.class);
    Role role = roles == null ? null : roles.getCurrentRole();
    String ctx = request.getContextPath();
    head(out, request, "Role");
%>
<%= message(roles) %>
<% if (role == null) { %>
<p>No role chosen.</p>
<% } else if (role.getType() == 100) { %>
<h2>Partition <span id="roleName"><%= html(name(role)) %></span></h2>
<p>Application: <%= html(roles.getApplication()) %></p>
<p><%= html(role.getDescription()) %></p>
<ul>
  <li><a href="<%= ctx %>/jsp/partition_roles_edit.jsp">Roles of this partition</a></li>
  <li><a href="<%= ctx %>/jsp/rolemanager_editpermissions.jsp">Permissions of the roles of this partition</a></li>
</ul>
<% } else { %>
<h2>Role <span id="roleName"><%= html(name(role)) %></span></h2>
<p>
<%= action(request, "Edit properties", "edit", "1") %>
<%= action(request, "Edit members", "edit", "6") %>
<% if (role.getType() == 102) { %><%= action(request, "Delete", "delete", null) %><% } %>
</p>
<table border="1">
<tr><th>Name</th><td><%= html(role.getName()) %></td></tr>
<tr><th>Description</th><td><%= html(role.getDescription()) %></td></tr>
<tr><th>Application</th><td><%= html(roles.getApplication()) %></td></tr>
</table>
<% if (role.getPartitionId() != null) {
       String partition = String.valueOf(role.getPartitionId());
%>
<p><a href="<%= html(fmLink(request, "Roles") + "&request=load&role_id=" + urlEnc(partition) + "&application=" + roles.getApplicationId() + "&partition_id=" + urlEnc(partition)) %>">Partition of this role (its roles and permissions)</a></p>
<% } %>
<h3>Members</h3>
<ul id="roleMembers">
<%  USMUser[] members = roles.getMembers();
    if (members != null) for (int i = 0; i < members.length; i++) { %>
  <li><a href="<%= html(fm(request, "Users") + "&user_id=" + urlEnc(members[i].getUserId())) %>"><%= html(members[i].getUserLogin()) %></a></li>
<%  } %>
</ul>
<h3>Groups</h3>
<ul id="roleGroups">
<%  Role[] groups = roles.getGroups();
    if (groups != null) for (int i = 0; i < groups.length; i++) { %>
  <li><a href="<%= html(fm(request, "Groups") + "&group_id=" + groups[i].getId()) %>"><%= html(groups[i].getName()) %></a></li>
<%  } %>
</ul>
<% } %>
<% if (!included(request)) { %><p><a href="<%= html(fm(request, "Roles")) %>">Roles</a></p><% } %>
<% foot(out, request); %>
