<%--
  Users, edit a data source of the chosen user. Forwarded from ProcessUsers (URL_EDIT_DB,
  "/jsp/useradmin_editdbproperties.jsp": request=edit&edit=6&indexdb=n, and a refused save). Reads
  FormUsers.getCurrentDbInfo(). Posts request=save&save=5 with data_source, db_login,
  new_db_password and OLD_PWD (the old password, asked for the SPSS credentials by a non-admin);
  Delete posts request=delete&remove=1; Cancel posts request=cancel.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="com.galrotor.manager.web.auth.forms.FormUsers, com.galrotor.manager.web.auth.data.USMDBAccess"
%><%@ include file="/jsp/include/admin.jspf"
%><%
    FormUsers users = attr(session, FormUsers.SESSION_NAME, FormUsers.class);
    USMDBAccess db = users == null ? null : users.getCurrentDbInfo();
    head(out, request, "Edit data source");
%>
<%= message(users) %>
<% if (db == null) { %>
<p>No data source chosen.</p>
<% } else { %>
<h2>Data source <%= html(db.getDataSource()) %> of <%= html(db.getUserLogin()) %></h2>
<form method="post" action="<%= html(fm(request, "Users")) %>" id="editDataSource">
<%= hidden(request, "Users") %>
<input type="hidden" name="request" value="save">
<input type="hidden" name="save" value="5">
<input type="hidden" name="data_source" value="<%= html(db.getDataSource()) %>">
<table>
<tr><th><label for="db_login">Login</label></th><td><input type="text" id="db_login" name="db_login" value="<%= html(db.getDbLogin()) %>"></td></tr>
<tr><th><label for="OLD_PWD">Old password</label></th><td><input type="password" id="OLD_PWD" name="OLD_PWD" autocomplete="off"></td></tr>
<tr><th><label for="new_db_password">Password</label></th><td><input type="password" id="new_db_password" name="new_db_password" autocomplete="new-password"></td></tr>
</table>
<input type="submit" value="Save">
</form>
<form method="post" action="<%= html(fm(request, "Users")) %>">
<%= hidden(request, "Users") %>
<input type="hidden" name="request" value="delete">
<input type="hidden" name="remove" value="1">
<input type="submit" value="Delete data source">
</form>
<% } %>
<form method="post" action="<%= html(fm(request, "Users")) %>">
<%= hidden(request, "Users") %>
<input type="hidden" name="request" value="cancel">
<input type="submit" value="Cancel">
</form>
<% foot(out, request); %>
