<%--
  Groups, the chosen group: properties, members, roles and the actions on it. Forwarded from
  ProcessGroups (URL_VIEW_GROUP, "/jsp/groupmanager_viewgroup.jsp": request=load&group_id, a saved
  change of members); included by groupmanager2.jsp. Reads FormGroups "Groups": getCurrentGroup(),
  getMembers(), getRoleInfo(). Actions post request=edit with edit=1 (properties), 6 (members),
  2 (roles), 5 (new subgroup), and request=delete.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="com.galrotor.manager.web.auth.forms.FormGroups, com.galrotor.manager.web.auth.data.USMUser,
    com.galrotor.manager.security.datamodel.Role"
%><%@ include file="/jsp/include/admin.jspf"
%><%!
    private static String action(javax.servlet.http.HttpServletRequest request, String label, String requestType, String edit) {
        StringBuilder sb = new StringBuilder();
        sb.append("<form method=\"post\" style=\"display:inline\" action=\"").append(html(fm(request, "Groups"))).append("\">");
        sb.append(hidden(request, "Groups"));
        sb.append("<input type=\"hidden\" name=\"request\" value=\"").append(requestType).append("\">");
        if (edit != null) sb.append("<input type=\"hidden\" name=\"edit\" value=\"").append(edit).append("\">");
        sb.append("<input type=\"submit\" value=\"").append(html(label)).append("\"></form> ");
        return sb.toString();
    }
%><%
    FormGroups groups = attr(session, "Groups", FormGroups.class);
    Role group = groups == null ? null : groups.getCurrentGroup();
    head(out, request, "Group");
%>
<%= message(groups) %>
<% if (group == null || group.getName() == null || group.getName().length() == 0) { %>
<p>No group chosen.</p>
<% } else { %>
<h2>Group <span id="groupName"><%= html(group.getName()) %></span></h2>
<p>
<%= action(request, "Edit properties", "edit", "1") %>
<%= action(request, "Edit members", "edit", "6") %>
<%= action(request, "Edit roles", "edit", "2") %>
<%= action(request, "New subgroup", "edit", "5") %>
<%= action(request, "Delete", "delete", null) %>
</p>
<table border="1">
<tr><th>Name</th><td><%= html(group.getName()) %></td></tr>
<tr><th>Description</th><td><%= html(group.getDescription()) %></td></tr>
</table>
<h3>Members</h3>
<ul id="groupMembers">
<%  USMUser[] members = groups.getMembers();
    if (members != null) for (int i = 0; i < members.length; i++) { %>
  <li><a href="<%= html(fm(request, "Users") + "&user_id=" + urlEnc(members[i].getUserId())) %>"><%= html(members[i].getUserLogin()) %></a></li>
<%  } %>
</ul>
<h3>Roles</h3>
<ul id="groupRoles">
<%  Role[] roles = groups.getRoleInfo();
    if (roles != null) for (int i = 0; i < roles.length; i++) { %>
  <li><%= html(roles[i].getDisplayName() != null && roles[i].getDisplayName().length() > 0 ? roles[i].getDisplayName() : roles[i].getName()) %></li>
<%  } %>
</ul>
<% } %>
<% if (!included(request)) { %><p><a href="<%= html(fm(request, "Groups")) %>">Groups</a></p><% } %>
<% foot(out, request); %>
