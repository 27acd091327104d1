<%--
  Groups, edit the description (and, with several partitions, the partition) of the chosen group.
  Forwarded from ProcessGroups (URL_EDIT_PROPERTIES, "/jsp/groupmanager_editproperties.jsp":
  request=edit&edit=1); included by groupmanager4.jsp (a refused save). Posts request=save&save=1
  with group_desc and partition_id; Cancel posts request=cancel.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="com.galrotor.manager.web.auth.forms.FormGroups, com.galrotor.manager.security.datamodel.Role"
%><%@ include file="/jsp/include/admin.jspf"
%><%
    FormGroups groups = attr(session, "Groups", FormGroups.class);
    Role group = groups == null ? null : groups.getCurrentGroup();
    head(out, request, "Edit group");
%>
<%= message(groups) %>
<% if (group == null) { %>
<p>No group chosen.</p>
<% } else { %>
<h2>Edit group <%= html(group.getName()) %></h2>
<form method="post" action="<%= html(fm(request, "Groups")) %>" id="editGroup">
<%= hidden(request, "Groups") %>
<input type="hidden" name="request" value="save">
<input type="hidden" name="save" value="1">
<p><label for="group_desc">Description</label><br>
<textarea id="group_desc" name="group_desc" rows="4" cols="50"><%= html(group.getDescription()) %></textarea></p>
<%@ include file="/jsp/include/group_partition.jspf" %>
<input type="submit" value="Save">
</form>
<form method="post" action="<%= html(fm(request, "Groups")) %>">
<%= hidden(request, "Groups") %>
<input type="hidden" name="request" value="cancel">
<input type="submit" value="Cancel">
</form>
<% } %>
<% foot(out, request); %>
