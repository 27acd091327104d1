<%--
  Roles and permissions: the roles of a partition (name and description), for the application of
  the session form "Roles" (FormRoles); the partition is the form's current role (loaded through
  the partition view, rolemanager_viewgroup.jsp). RolesUpdateTag forwards here
  ("partition_roles_edit.jsp", relative to /jsp/) with the form's message when a name is refused.
  sec:partitionRoles (PartitionRolesTag) puts the roles into the request attribute
  "PartitionRoles". Posting back saves through sec:rolesUpdate (RolesUpdateTag, role container type
  1 = partition): one roleId, roleName and roleDesc per row, roleId -1 for a new role; a role whose
  name is emptied is deleted (system-defined roles stay).
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="java.util.List, com.galrotor.manager.web.auth.forms.FormRoles, com.galrotor.manager.security.datamodel.Role,
    com.galrotor.manager.web.afc.webcomponents.security.SecurityConstants"
%><%@ taglib prefix="sec" uri="/WEB-INF/tld/security.tld"
%><%@ include file="/jsp/include/admin.jspf"
%><%!
    private static String row(String id, String name, String desc, boolean readOnly) {
        String ro = readOnly ? " readonly" : "";
        return "<tr><td><input type=\"hidden\" name=\"roleId\" value=\"" + html(id) + "\">"
                + "<input type=\"text\" name=\"roleName\" value=\"" + html(name) + "\"" + ro + "></td>"
                + "<td><input type=\"text\" name=\"roleDesc\" size=\"50\" value=\"" + html(desc) + "\"" + ro + "></td></tr>\n";
    }
%><%
    FormRoles roles = attr(session, FormRoles.SESSION_NAME, FormRoles.class);
    Role partition = roles == null ? null : roles.getCurrentRole();
    boolean forwarded = request.getAttribute("javax.servlet.forward.request_uri") != null;
    head(out, request, "Partition roles");
%>
<% if (partition == null || roles.getApplication() == null) { %>
<p>No partition chosen. <a href="<%= html(fm(request, "Roles")) %>">Roles</a></p>
<% } else { %>
<h2>Roles of the partition <%= html(partition.getDisplayName() != null && partition.getDisplayName().length() > 0 ? partition.getDisplayName() : partition.getName()) %></h2>
<p>Application: <%= html(roles.getApplication()) %></p>
<%  if (forwarded) { %>
<%= message(roles) %>
<%  } else if ("POST".equals(request.getMethod()) && request.getParameter("saveRoles") != null) { %>
<sec:rolesUpdate roleContainerType="1" roleContainerId="<%= String.valueOf(partition.getId()) %>"/>
<%      if (request.getAttribute("InvalidRolePolicyMessage") == null) { %>
<p class="message" id="message">The roles are saved.</p>
<%      }
    }
    if (request.getAttribute("InvalidRolePolicyMessage") != null) { %>
<p class="message" id="message"><%= html(request.getAttribute("InvalidRolePolicyMessage")) %></p>
<%  } %>
<sec:partitionRoles partitionId="<%= String.valueOf(partition.getId()) %>"/>
<%
    List partitionRoles = (List) request.getAttribute(SecurityConstants.PARTITIONROLES);
%>
<form method="post" action="<%= html(request.getContextPath() + "/jsp/partition_roles_edit.jsp") %>" id="partitionRoles">
<input type="hidden" name="valid_token" value="<%= html(token(request)) %>">
<input type="hidden" name="saveRoles" value="1">
<table border="1">
<tr><th>Name</th><th>Description</th></tr>
<%  if (partitionRoles != null) for (Object o : partitionRoles) {
        Role r = (Role) o; %><%= row(r.getIdAsString(), r.getDisplayName() != null && r.getDisplayName().length() > 0 ? r.getDisplayName() : r.getName(), r.getDescription(), r.getSystemDefined() == 1) %><%
    }
    for (int i = 0; i < 3; i++) { %><%= row("-1", "", "", false) %><% } %>
</table>
<p>Empty rows add new roles; emptying the name of a role deletes it.</p>
<input type="submit" value="Save">
</form>
<p><a href="<%= html(request.getContextPath() + "/jsp/rolemanager_editpermissions.jsp") %>">Permissions of these roles</a>
 | <a href="<%= html(fm(request, "Roles")) %>">Roles</a></p>
<% } %>
<% foot(out, request); %>
