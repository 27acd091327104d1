<%--
  Groups: the tree of groups (FormGroups.getHtmlTree(), HTML written by GroupsHTMLTree, names
  already escaped there). Forwarded from ProcessGroups (URL_TREE_ONLY, "/jsp/groupmanager_tree.jsp":
  request=tree); included by groupmanager.jsp and groupmanager2..5.jsp. The tree calls
  selectGroup(id) (a new request with group_id: groupmanager2.jsp), expandFolder(id) and
  collapseFolder(id) (request=tree with ta 2 or 1 and sg), and chooseLink('-1') for all groups.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="com.galrotor.manager.web.auth.forms.FormGroups"
%><%@ include file="/jsp/include/admin.jspf"
%><%
    FormGroups groups = attr(session, "Groups", FormGroups.class);
    head(out, request, "Groups");
%>
<script>
  var groupManager = "<%= js(fm(request, "Groups")) %>";
  var groupToken = "&valid_token=" + encodeURIComponent("<%= js(token(request)) %>");
  function selectGroup(id) {
    location.href = groupManager + "&group_id=" + encodeURIComponent(id);
  }
  function chooseLink(id) {
    location.href = groupManager;
  }
  function expandFolder(id) {
    location.href = groupManager + "&request=tree&ta=2&sg=" + encodeURIComponent(id) + groupToken;
  }
  function collapseFolder(id) {
    location.href = groupManager + "&request=tree&ta=1&sg=" + encodeURIComponent(id) + groupToken;
  }
</script>
<div id="groupTree">
<%= groups == null || groups.getHtmlTree() == null ? "" : groups.getHtmlTree() %>
</div>
<% if (!included(request)) { %><p><a href="<%= html(fm(request, "Groups")) %>">Groups</a></p><% } %>
<% foot(out, request); %>
