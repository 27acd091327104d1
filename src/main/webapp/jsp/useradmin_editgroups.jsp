<%--
  Users, the groups of the chosen user. Forwarded from ProcessUsers (URL_EDIT_GROUP_MAP,
  "/jsp/useradmin_editgroups.jsp": request=edit&edit=9). Lists FormUsers.getGroupInfo() (checked) and
  getUnmappedGroups(); posts request=save&save=9 with groups = the checked group ids joined by commas
  (the whole new set); Cancel posts request=cancel.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="java.util.Vector, com.galrotor.manager.web.auth.forms.FormUsers, com.galrotor.manager.web.auth.data.USMUser,
    com.galrotor.manager.security.datamodel.Role"
%><%@ include file="/jsp/include/admin.jspf"
%><%!
    private static String roleBox(Role r, boolean checked) {
        String name = r.getDisplayName() != null && r.getDisplayName().length() > 0 ? r.getDisplayName() : r.getName();
        return "<li><label><input type=\"checkbox\" name=\"pick\" value=\"" + r.getId() + "\"" + (checked ? " checked" : "") + "> "
                + html(name) + (r.getDescription() == null ? "" : " - " + html(r.getDescription())) + "</label></li>\n";
    }
%><%
    FormUsers users = attr(session, FormUsers.SESSION_NAME, FormUsers.class);
    USMUser u = users == null ? null : users.getCurrentUser();
    head(out, request, "User groups");
%>
<%= message(users) %>
<% if (u == null) { %>
<p>No user chosen.</p>
<% } else { %>
<h2>Groups of <%= html(u.getUserLogin()) %></h2>
<form method="post" action="<%= html(fm(request, "Users")) %>" id="editGroups"<%= joinOnSubmit("pick", "groups") %>>
<%= hidden(request, "Users") %>
<input type="hidden" name="request" value="save">
<input type="hidden" name="save" value="9">
<input type="hidden" name="groups" value="">
<ul>
<%  Role[] mapped = users.getGroupInfo();
    if (mapped != null) for (int i = 0; i < mapped.length; i++) { %><%= roleBox(mapped[i], true) %><% }
    Vector unmapped = users.getUnmappedGroups();
    if (unmapped != null) for (Object o : unmapped) { %><%= roleBox((Role) o, false) %><% } %>
</ul>
<input type="submit" value="Save">
</form>
<form method="post" action="<%= html(fm(request, "Users")) %>">
<%= hidden(request, "Users") %>
<input type="hidden" name="request" value="cancel">
<input type="submit" value="Cancel">
</form>
<% } %>
<% foot(out, request); %>
