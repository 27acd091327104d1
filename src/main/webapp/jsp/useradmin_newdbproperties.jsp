<%--
  Users, a new data source for the chosen user. Forwarded from ProcessUsers (URL_EDIT_NEW_DB,
  "/jsp/useradmin_newdbproperties.jsp": request=edit&edit=7, and a refused save). Posts
  request=save&save=6 with data_source, db_login and new_db_password; Cancel posts request=cancel.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="com.galrotor.manager.web.auth.forms.FormUsers, com.galrotor.manager.web.auth.data.USMDBAccess"
%><%@ include file="/jsp/include/admin.jspf"
%><%
    FormUsers users = attr(session, FormUsers.SESSION_NAME, FormUsers.class);
    USMDBAccess db = users == null ? null : users.getCurrentDbInfo();
    head(out, request, "New data source");
%>
<%= message(users) %>
<h2>New data source<%= db == null ? "" : " for " + html(db.getUserLogin()) %></h2>
<form method="post" action="<%= html(fm(request, "Users")) %>" id="newDataSource">
<%= hidden(request, "Users") %>
<input type="hidden" name="request" value="save">
<input type="hidden" name="save" value="6">
<table>
<tr><th><label for="data_source">Data source</label></th><td><input type="text" id="data_source" name="data_source" value="<%= html(db == null ? null : db.getDataSource()) %>"></td></tr>
<tr><th><label for="db_login">Login</label></th><td><input type="text" id="db_login" name="db_login" value="<%= html(db == null ? null : db.getDbLogin()) %>"></td></tr>
<tr><th><label for="new_db_password">Password</label></th><td><input type="password" id="new_db_password" name="new_db_password" autocomplete="new-password"></td></tr>
</table>
<input type="submit" value="Save">
</form>
<form method="post" action="<%= html(fm(request, "Users")) %>">
<%= hidden(request, "Users") %>
<input type="hidden" name="request" value="cancel">
<input type="submit" value="Cancel">
</form>
<% foot(out, request); %>
