<%--
  Application access, the groups that may use the chosen function. Forwarded from ProcessApps
  (URL_EDIT_PROPERTIES, "/jsp/appaccess_editproperties.jsp": request=edit&edit=1&funcid). Reads
  FormApps "Apps": getCurrentFunction(), getMappedGroups(), getUnmappedGroups(). Posts
  request=save with groups = the names of the checked groups joined by tabs and accessmap (the
  access map type of the function); Cancel posts request=cancel.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="com.galrotor.manager.web.auth.forms.FormApps, com.pridaria.auth.data.USMFunction,
    com.pridaria.auth.data.USMGroup"
%><%@ include file="/jsp/include/admin.jspf"
%><%!
    private static String groupBox(USMGroup g, boolean checked) {
        return "<li><label><input type=\"checkbox\" name=\"pick\" value=\"" + html(g.getGroupName()) + "\"" + (checked ? " checked" : "")
                + "> " + html(g.getLocalizedGroupName()) + "</label></li>\n";
    }
%><%
    FormApps apps = attr(session, "Apps", FormApps.class);
    USMFunction function = apps == null ? null : apps.getCurrentFunction();
    head(out, request, "Function access");
%>
<%= message(apps) %>
<% if (function == null) { %>
<p>No function chosen.</p>
<% } else { %>
<h2>Groups that may use <%= html(function.getDisplayName() != null ? function.getDisplayName() : function.getFuncName()) %></h2>
<form method="post" action="<%= html(fm(request, "Apps")) %>" id="functionGroups"<%= joinOnSubmit("pick", "groups", "\\t") %>>
<%= hidden(request, "Apps") %>
<input type="hidden" name="request" value="save">
<input type="hidden" name="groups" value="">
<input type="hidden" name="accessmap" value="<%= html(function.getAccessMapType() == null ? "2" : function.getAccessMapType()) %>">
<ul>
<%  USMGroup[] mapped = apps.getMappedGroups();
    if (mapped != null) for (int i = 0; i < mapped.length; i++) { %><%= groupBox(mapped[i], true) %><% }
    USMGroup[] unmapped = apps.getUnmappedGroups();
    if (unmapped != null) for (int i = 0; i < unmapped.length; i++) { %><%= groupBox(unmapped[i], false) %><% } %>
</ul>
<input type="submit" value="Save">
</form>
<form method="post" action="<%= html(fm(request, "Apps")) %>">
<%= hidden(request, "Apps") %>
<input type="hidden" name="request" value="cancel">
<input type="submit" value="Cancel">
</form>
<% } %>
<% foot(out, request); %>
