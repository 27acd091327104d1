<%--
  Users, the data sources of the chosen user (login and password the applications use for a data
  source). Forwarded from ProcessUsers (URL_VIEW_DBLIST / URL_EDIT_DB_LIST,
  "/jsp/useradmin_viewdblist.jsp": request=edit&edit=5, after a save or delete of a data source).
  Reads FormUsers.getDBInfo(). Edit posts request=edit&edit=6&indexdb=<index in that list>; New posts
  request=edit&edit=7; Back posts request=cancel.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="com.galrotor.manager.web.auth.forms.FormUsers, com.galrotor.manager.web.auth.data.USMUser,
    com.galrotor.manager.web.auth.data.USMDBAccess"
%><%@ include file="/jsp/include/admin.jspf"
%><%
    FormUsers users = attr(session, FormUsers.SESSION_NAME, FormUsers.class);
    USMUser u = users == null ? null : users.getCurrentUser();
    USMDBAccess[] dbs = users == null ? null : users.getDBInfo();
    head(out, request, "Data sources");
%>
<%= message(users) %>
<h2>Data sources<%= u == null ? "" : " of " + html(u.getUserLogin()) %></h2>
<table border="1" id="dataSources">
<tr><th>Data source</th><th>Login</th><th></th></tr>
<% if (dbs != null) for (int i = 0; i < dbs.length; i++) { %>
<tr>
  <td><%= html(dbs[i].getDataSource()) %></td>
  <td><%= html(dbs[i].getDbLogin()) %></td>
  <td><form method="post" action="<%= html(fm(request, "Users")) %>">
    <%= hidden(request, "Users") %>
    <input type="hidden" name="request" value="edit">
    <input type="hidden" name="edit" value="6">
    <input type="hidden" name="indexdb" value="<%= i %>">
    <input type="submit" value="Edit">
  </form></td>
</tr>
<% } %>
</table>
<% if (u != null) { %>
<form method="post" action="<%= html(fm(request, "Users")) %>">
<%= hidden(request, "Users") %>
<input type="hidden" name="request" value="edit">
<input type="hidden" name="edit" value="7">
<input type="submit" value="New data source">
</form>
<% } %>
<form method="post" action="<%= html(fm(request, "Users")) %>">
<%= hidden(request, "Users") %>
<input type="hidden" name="request" value="cancel">
<input type="submit" value="Back">
</form>
<% foot(out, request); %>
