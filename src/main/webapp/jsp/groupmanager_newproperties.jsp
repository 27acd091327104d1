<%--
  Groups, a new group (top-level, or below the current group). Forwarded from ProcessGroups
  (URL_EDIT_BLANK, "/jsp/groupmanager_newproperties.jsp": request=edit&edit=4, or edit=5 for a
  subgroup); included by groupmanager3.jsp (a refused save). Posts request=save&save=4 with
  group_name, group_desc and partition_id; Cancel posts request=cancel.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="com.galrotor.manager.web.auth.forms.FormGroups, com.galrotor.manager.security.datamodel.Role"
%><%@ include file="/jsp/include/admin.jspf"
%><%
    FormGroups groups = attr(session, "Groups", FormGroups.class);
    Role group = groups == null ? null : groups.getCurrentGroup();
    head(out, request, "New group");
%>
<%= message(groups) %>
<h2>New group</h2>
<% if (groups != null && groups.getParentGroupName() != null && groups.getParentGroupName().length() > 0) { %>
<p>Below: <%= html(groups.getParentGroupName()) %></p>
<% } %>
<form method="post" action="<%= html(fm(request, "Groups")) %>" id="newGroup">
<%= hidden(request, "Groups") %>
<input type="hidden" name="request" value="save">
<input type="hidden" name="save" value="4">
<p><label for="group_name">Name</label><br>
<input type="text" id="group_name" name="group_name" value="<%= html(group == null ? null : group.getName()) %>"></p>
<p><label for="group_desc">Description</label><br>
<textarea id="group_desc" name="group_desc" rows="4" cols="50"><%= html(group == null ? null : group.getDescription()) %></textarea></p>
<%@ include file="/jsp/include/group_partition.jspf" %>
<input type="submit" value="Save">
</form>
<form method="post" action="<%= html(fm(request, "Groups")) %>">
<%= hidden(request, "Groups") %>
<input type="hidden" name="request" value="cancel">
<input type="submit" value="Cancel">
</form>
<% foot(out, request); %>
