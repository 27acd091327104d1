<%--
  Application access, the chosen application: its functions and the groups that may use each.
  Forwarded from ProcessApps (URL_VIEW_APP, "/jsp/appaccess_viewapp.jsp": request=load&app_name);
  included by appaccess2.jsp. Reads FormApps "Apps": getCurrentApp(), getFunctions(),
  getAccessMap() (function id to USMGroup[]). Edit posts request=edit&edit=1&funcid=<function id>.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="java.util.Map, com.galrotor.manager.web.auth.forms.FormApps, com.pridaria.auth.data.USMApplication,
    com.pridaria.auth.data.USMFunction, com.pridaria.auth.data.USMGroup"
%><%@ include file="/jsp/include/admin.jspf"
%><%
    FormApps apps = attr(session, "Apps", FormApps.class);
    USMApplication app = apps == null ? null : apps.getCurrentApp();
    head(out, request, "Application access");
%>
<%= message(apps) %>
<% if (app == null) { %>
<p>No application chosen.</p>
<% } else {
       USMFunction[] functions = apps.getFunctions();
       Map access = apps.getAccessMap();
%>
<h2>Application <%= html(app.getDisplayName() != null ? app.getDisplayName() : app.getAppName()) %></h2>
<p><%= html(app.getAppDesc()) %></p>
<table border="1" id="functions">
<tr><th>Function</th><th>Groups</th><th></th></tr>
<%     if (functions != null) for (int i = 0; i < functions.length; i++) {
           USMGroup[] groups = access == null ? null : (USMGroup[]) access.get(functions[i].getFuncId()); %>
<tr>
  <td><%= html(functions[i].getDisplayName() != null ? functions[i].getDisplayName() : functions[i].getFuncName()) %></td>
  <td><% if (groups != null) for (int g = 0; g < groups.length; g++) { %><%= html(groups[g].getLocalizedGroupName()) %><br><% } %></td>
  <td><form method="post" action="<%= html(fm(request, "Apps")) %>">
    <%= hidden(request, "Apps") %>
    <input type="hidden" name="request" value="edit">
    <input type="hidden" name="edit" value="1">
    <input type="hidden" name="funcid" value="<%= html(functions[i].getFuncId()) %>">
    <input type="submit" value="Edit">
  </form></td>
</tr>
<%     } %>
</table>
<% } %>
<% if (!included(request)) { %><p><a href="<%= html(fm(request, "Apps")) %>">Applications</a></p><% } %>
<% foot(out, request); %>
