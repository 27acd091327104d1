<%--
  Users, details of the chosen user with the actions on it. Forwarded from ProcessUsers
  (URL_VIEW_USER, "/jsp/useradmin_viewuser.jsp": load, save of passwords, cancel); included by
  useradmin.jsp for detailsFrame=view. Reads FormUsers "Users": getCurrentUser(), getRoleInfo(),
  getGroupInfo(), getDBInfo(). Actions post request=edit&edit=1 (properties), 3 (reset password),
  8 (change own password), 2 (roles), 9 (groups), 5 (data sources), and request=delete.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="com.galrotor.manager.web.auth.forms.FormUsers, com.galrotor.manager.web.auth.forms.FormLogin,
    com.galrotor.manager.web.auth.data.USMUser, com.galrotor.manager.security.datamodel.Role"
%><%@ include file="/jsp/include/admin.jspf"
%><%!
    private static String action(javax.servlet.http.HttpServletRequest request, String label, String requestType, String edit) {
        StringBuilder sb = new StringBuilder();
        sb.append("<form method=\"post\" style=\"display:inline\" action=\"").append(html(fm(request, "Users"))).append("\">");
        sb.append(hidden(request, "Users"));
        sb.append("<input type=\"hidden\" name=\"request\" value=\"").append(requestType).append("\">");
        if (edit != null) sb.append("<input type=\"hidden\" name=\"edit\" value=\"").append(edit).append("\">");
        sb.append("<input type=\"submit\" value=\"").append(html(label)).append("\"></form> ");
        return sb.toString();
    }
%><%
    FormUsers users = attr(session, FormUsers.SESSION_NAME, FormUsers.class);
    USMUser u = users == null ? null : users.getCurrentUser();
    boolean admin = FormLogin.isAdminUser(request);
    boolean self = false;
    if (u != null) {
        try {
            self = u.getUserId().equals(FormLogin.getLoggedInUser(request).getUserId());
        } catch (Exception e) {
            self = false;
        }
    }
    head(out, request, "User");
%>
<%= message(users) %>
<% if (u == null) { %>
<p>No user chosen.</p>
<% } else { %>
<h2>User <span id="userLogin"><%= html(u.getUserLogin()) %></span></h2>
<p>
<%= action(request, "Edit properties", "edit", "1") %>
<% if (admin) { %>
<%= action(request, "Reset password", "edit", "3") %>
<%= action(request, "Edit roles", "edit", "2") %>
<%= action(request, "Edit groups", "edit", "9") %>
<% } %>
<% if (self) { %><%= action(request, "Change password", "edit", "8") %><% } %>
<%= action(request, "Data sources", "edit", "5") %>
<% if (admin) { %><%= action(request, "Delete user", "delete", null) %><% } %>
</p>
<table border="1">
<tr><th>Login</th><td><%= html(u.getUserLogin()) %></td></tr>
<tr><th>First name</th><td><%= html(u.getFirstName()) %></td></tr>
<tr><th>Last name</th><td><%= html(u.getLastName()) %></td></tr>
<tr><th>Title</th><td><%= html(u.getUserTitle()) %></td></tr>
<tr><th>Department</th><td><%= html(u.getDepartment()) %></td></tr>
<tr><th>Company</th><td><%= html(u.getOrganization()) %></td></tr>
<tr><th>Country</th><td><%= html(u.getCountry()) %></td></tr>
<tr><th>E-mail</th><td><%= html(u.getUserEmail()) %></td></tr>
<tr><th>Address</th><td><%= html(u.getAddress1()) %></td></tr>
<tr><th>Work phone</th><td><%= html(u.getPhone1()) %></td></tr>
<tr><th>Mobile phone</th><td><%= html(u.getPhone2()) %></td></tr>
<tr><th>Home phone</th><td><%= html(u.getPhone3()) %></td></tr>
<tr><th>Alternate login</th><td><%= html(u.getAlternateLogin()) %></td></tr>
<tr><th>Status</th><td><%= "1".equals(u.getUserStatus()) ? "Active" : "2".equals(u.getUserStatus()) ? "Disabled" : html(u.getUserStatus()) %></td></tr>
<tr><th>Password expiration</th><td><%= html(u.getPwExpiration()) %></td></tr>
<tr><th>Partition</th><td><%= html(users.getAssignedPartitionName()) %></td></tr>
<tr><th>Created</th><td><%= html(u.getCreateDate()) %> (<%= html(users.getNameForId(u.getCreateBy())) %>)</td></tr>
<tr><th>Updated</th><td><%= html(u.getUpdateDate()) %> (<%= html(users.getNameForId(u.getUpdateBy())) %>)</td></tr>
</table>
<h3>Roles</h3>
<ul id="userRoles">
<%  Role[] roles = users.getRoleInfo();
    if (roles != null) for (int i = 0; i < roles.length; i++) { %>
  <li><%= html(roles[i].getDisplayName() != null ? roles[i].getDisplayName() : roles[i].getName()) %></li>
<%  } %>
</ul>
<h3>Groups</h3>
<ul id="userGroups">
<%  Role[] groups = users.getGroupInfo();
    if (groups != null) for (int i = 0; i < groups.length; i++) { %>
  <li><%= html(groups[i].getName()) %></li>
<%  } %>
</ul>
<% } %>
<% if (!included(request)) { %><p><a href="<%= html(fm(request, "Users") + (u == null ? "" : "&user_id=" + urlEnc(u.getUserId()))) %>">User list</a></p><% } %>
<% foot(out, request); %>
