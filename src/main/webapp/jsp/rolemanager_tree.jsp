<%--
  Roles and permissions: the tree of applications, partitions and roles (FormRoles.getHtmlTree(),
  HTML written by RolesHTMLTree, already escaped there). Forwarded from ProcessRoles
  (URL_TREE_ONLY, "/jsp/rolemanager_tree.jsp": request=tree); included by rolemanager.jsp and
  rolemanager2..5.jsp. The tree calls selectRole, expandFolder and collapseFolder with
  (id, application, partition): a role opens through a new request with role_id and application
  (ProcessRoles._processNewRequest, rolemanager2.jsp); expanding and collapsing send request=tree
  with ta (2 expand, 1 collapse), sr, application and partition_id.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="com.galrotor.manager.web.auth.forms.FormRoles"
%><%@ include file="/jsp/include/admin.jspf"
%><%
    FormRoles roles = attr(session, FormRoles.SESSION_NAME, FormRoles.class);
    head(out, request, "Roles and permissions");
%>
<script>
  var roleManager = "<%= js(fm(request, "Roles")) %>";
  function roleQuery(id, application, partition) {
    return "&application=" + encodeURIComponent(application) + "&partition_id=" + encodeURIComponent(partition)
        + "&valid_token=" + encodeURIComponent("<%= js(token(request)) %>");
  }
  function selectRole(id, application, partition) {
    location.href = roleManager + "&role_id=" + encodeURIComponent(id)
        + (application ? "&application=" + encodeURIComponent(application) : "");
  }
  function expandFolder(id, application, partition) {
    location.href = roleManager + "&request=tree&ta=2&sr=" + encodeURIComponent(id) + roleQuery(id, application, partition);
  }
  function collapseFolder(id, application, partition) {
    location.href = roleManager + "&request=tree&ta=1&sr=" + encodeURIComponent(id) + roleQuery(id, application, partition);
  }
</script>
<div id="roleTree">
<%= roles == null || roles.getHtmlTree() == null ? "" : roles.getHtmlTree() %>
</div>
<% if (!included(request)) { %><p><a href="<%= html(fm(request, "Roles")) %>">Roles</a></p><% } %>
<% foot(out, request); %>
