<%--
  Groups, the roles of the chosen group. Forwarded from ProcessGroups (URL_EDIT_GROUP_MAP,
  "/jsp/groupmanager_editroles.jsp": request=edit&edit=2). Lists FormGroups.getRoleInfo() (checked)
  and getUnmappedRoles(); posts request=save&save=2 with roles = the checked role ids joined by
  commas (the whole new set); Cancel posts request=cancel.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="java.util.Vector, com.galrotor.manager.web.auth.forms.FormGroups, com.galrotor.manager.security.datamodel.Role"
%><%@ include file="/jsp/include/admin.jspf"
%><%!
    private static String roleBox(Role r, boolean checked) {
        String name = r.getDisplayName() != null && r.getDisplayName().length() > 0 ? r.getDisplayName() : r.getName();
        return "<li><label><input type=\"checkbox\" name=\"pick\" value=\"" + r.getId() + "\"" + (checked ? " checked" : "") + "> "
                + html(name) + (r.getDescription() == null ? "" : " - " + html(r.getDescription())) + "</label></li>\n";
    }
%><%
    FormGroups groups = attr(session, "Groups", FormGroups.class);
    Role group = groups == null ? null : groups.getCurrentGroup();
    head(out, request, "Group roles");
%>
<%= message(groups) %>
<% if (group == null) { %>
<p>No group chosen.</p>
<% } else { %>
<h2>Roles of <%= html(group.getName()) %></h2>
<form method="post" action="<%= html(fm(request, "Groups")) %>" id="editRoles"<%= joinOnSubmit("pick", "roles") %>>
<%= hidden(request, "Groups") %>
<input type="hidden" name="request" value="save">
<input type="hidden" name="save" value="2">
<input type="hidden" name="roles" value="">
<ul>
<%  Role[] mapped = groups.getRoleInfo();
    if (mapped != null) for (int i = 0; i < mapped.length; i++) { %><%= roleBox(mapped[i], true) %><% }
    Vector<Role> unmapped = groups.getUnmappedRoles();
    if (unmapped != null) for (Role r : unmapped) { %><%= roleBox(r, false) %><% } %>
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
