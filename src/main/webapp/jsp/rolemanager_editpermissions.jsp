<%--
  Roles and permissions: the permissions of the roles of a partition for the application of the
  session form "Roles" (FormRoles), one row per function and one column per role. ProcessRoles
  names it URL_EDIT_ROLE_MAP ("/jsp/rolemanager_editpermissions.jsp"); reached from the partition
  view (rolemanager_viewgroup.jsp). The partition is the current role of the form (for a role: its
  partition). The tag sec:permissions (PermissionsTag, role container type 1 = partition) puts the
  PermissionsData into the request attribute "Permissions". Posting back to this page saves the
  changes through sec:permissionsUpdate (PermissionsUpdateTag): one field per role and function,
  id_<roleId>_<permissionId>_p = <state>_<1 when changed, 0 when not>; states 1 granted, 0 denied,
  2 not granted (inherited).
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="java.util.List, com.galrotor.manager.web.auth.forms.FormRoles, com.galrotor.manager.security.datamodel.Role,
    com.galrotor.manager.security.datamodel.Permission,
    com.galrotor.manager.web.afc.webcomponents.security.PermissionsData,
    com.galrotor.manager.web.afc.webcomponents.security.SecurityConstants"
%><%@ taglib prefix="sec" uri="/WEB-INF/tld/security.tld"
%><%@ include file="/jsp/include/admin.jspf"
%><%!
    private static final String[] STATE_NAMES = { "Denied", "Granted", "Not granted" };

    private static String roleName(Role r) {
        return r.getDisplayName() != null && r.getDisplayName().length() > 0 ? r.getDisplayName() : r.getName();
    }

    /** A choice of the states 2, 1, 0 for one role and function; the current one is sent as unchanged. */
    private static String stateChoice(long roleId, long permissionId, long state) {
        StringBuilder sb = new StringBuilder();
        sb.append("<select name=\"id_").append(roleId).append('_').append(permissionId).append("_p\">");
        long[] order = { 2L, 1L, 0L };
        for (int i = 0; i < order.length; i++) {
            long s = order[i];
            sb.append("<option value=\"").append(s).append(s == state ? "_0\" selected>" : "_1\">")
              .append(STATE_NAMES[(int) s]).append("</option>");
        }
        sb.append("</select>");
        return sb.toString();
    }
%><%
    FormRoles roles = attr(session, FormRoles.SESSION_NAME, FormRoles.class);
    Role current = roles == null ? null : roles.getCurrentRole();
    head(out, request, "Permissions");
%>
<h2>Permissions</h2>
<% if (current == null || roles.getApplication() == null) { %>
<p>No partition chosen. <a href="<%= html(fm(request, "Roles")) %>">Roles</a></p>
<% } else {
    long partitionId = current.getType() == 100 || current.getPartitionId() == null ? current.getId() : current.getPartitionId().longValue();
    if ("POST".equals(request.getMethod()) && request.getParameter("savePermissions") != null) {
%><sec:permissionsUpdate/>
<p class="message" id="message">The permissions are saved.</p>
<%  } %>
<sec:permissions roleContainerId="<%= String.valueOf(partitionId) %>" roleContainerType="1"/>
<%
    PermissionsData data = (PermissionsData) request.getAttribute(SecurityConstants.PERMISSIONS);
    List roleList = data.getRoles();
%>
<p>Application: <%= html(roles.getApplication()) %></p>
<form method="post" action="<%= html(request.getContextPath() + "/jsp/rolemanager_editpermissions.jsp") %>" id="permissions">
<input type="hidden" name="valid_token" value="<%= html(token(request)) %>">
<input type="hidden" name="savePermissions" value="1">
<table border="1">
<tr><th>Function</th>
<%  for (Object o : roleList) { %><th><%= html(roleName((Role) o)) %></th><% } %>
</tr>
<%  for (Object c : data.getCategories()) {
        PermissionsData.CategoryNode category = (PermissionsData.CategoryNode) c; %>
<tr><th colspan="<%= roleList.size() + 1 %>" style="text-align:left"><%= html(category.getFunctionCategory()) %></th></tr>
<%      for (Object f : category.getFunctions()) {
            PermissionsData.FunctionNode function = (PermissionsData.FunctionNode) f;
            Permission permission = function.getFunction(); %>
<tr><td><%= html(permission.getDisplayName() != null && permission.getDisplayName().length() > 0 ? permission.getDisplayName() : permission.getName()) %></td>
<%          for (Object o : roleList) {
                Role r = (Role) o; %><td><%= stateChoice(r.getId(), permission.getId(), function.getPermissionState(r.getId())) %></td><%
            } %>
</tr>
<%      }
    } %>
</table>
<input type="submit" value="Save">
</form>
<p><a href="<%= html(fm(request, "Roles")) %>">Roles</a></p>
<% } %>
<% foot(out, request); %>
