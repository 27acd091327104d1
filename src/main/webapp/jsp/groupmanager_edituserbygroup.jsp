<%--
  Groups, the members of the chosen group. Forwarded from ProcessGroups
  (URL_EDIT_USERS, "/jsp/groupmanager_edituserbygroup.jsp": request=edit&edit=6); included by
  groupmanager5.jsp (a refused change). Lists FormGroups.getMembers() (checked) and getNotMembers();
  posts request=save&save=6 with users = the checked user logins joined by commas (the whole new
  set); Cancel posts request=cancel.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="com.galrotor.manager.web.auth.forms.FormGroups, com.galrotor.manager.web.auth.data.USMUser,
    com.galrotor.manager.security.datamodel.Role"
%><%@ include file="/jsp/include/admin.jspf"
%><%!
    private static String userBox(USMUser u, boolean checked) {
        return "<li><label><input type=\"checkbox\" name=\"pick\" value=\"" + html(u.getUserLogin()) + "\"" + (checked ? " checked" : "")
                + "> " + html(u.getUserLogin()) + " (" + html(u.getFirstName()) + " " + html(u.getLastName()) + ")</label></li>\n";
    }
%><%
    FormGroups groups = attr(session, "Groups", FormGroups.class);
    Role group = groups == null ? null : groups.getCurrentGroup();
    head(out, request, "Group members");
%>
<%= message(groups) %>
<% if (group == null) { %>
<p>No group chosen.</p>
<% } else { %>
<h2>Members of <%= html(group.getName()) %></h2>
<form method="post" action="<%= html(fm(request, "Groups")) %>" id="editMembers"<%= joinOnSubmit("pick", "users") %>>
<%= hidden(request, "Groups") %>
<input type="hidden" name="request" value="save">
<input type="hidden" name="save" value="6">
<input type="hidden" name="users" value="">
<ul>
<%  USMUser[] members = groups.getMembers();
    if (members != null) for (int i = 0; i < members.length; i++) { %><%= userBox(members[i], true) %><% }
    USMUser[] others = groups.getNotMembers();
    if (others != null) for (int i = 0; i < others.length; i++) { %><%= userBox(others[i], false) %><% } %>
</ul>
<input type="submit" value="Save">
</form>
<form method="post" action="<%= html(fm(request, "Groups")) %>">
<%= hidden(request, "Groups") %>
<input type="hidden" name="request" value="cancel">
<input type="submit" value="Cancel">
</form>
<% } %>
<% foot(out, request); %>
