<%--
  Users, a user changes his own password. Forwarded from ProcessUsers (URL_EDIT_CHANGE_PASSWORD,
  "/jsp/useradmin_changepassword.jsp": request=edit&edit=8, and a refused change). Posts
  request=save&save=7 with password (the current one) and new_password; Cancel posts request=cancel.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="com.galrotor.manager.web.auth.forms.FormUsers, com.galrotor.manager.web.auth.forms.ProcessUsers,
    com.galrotor.manager.web.auth.data.USMUser"
%><%@ include file="/jsp/include/admin.jspf"
%><%
    FormUsers users = attr(session, FormUsers.SESSION_NAME, FormUsers.class);
    USMUser u = users == null ? null : users.getCurrentUser();
    head(out, request, "Change password");
%>
<%= message(users) %>
<h2>Change password<%= u == null ? "" : " of " + html(u.getUserLogin()) %></h2>
<form method="post" action="<%= html(fm(request, "Users")) %>" id="changePassword">
<%= hidden(request, "Users") %>
<input type="hidden" name="request" value="save">
<input type="hidden" name="save" value="7">
<p><label for="password">Current password</label>
<input type="password" id="password" name="password" autocomplete="current-password"></p>
<p><label for="new_password">New password</label>
<input type="password" id="new_password" name="new_password" autocomplete="new-password"></p>
<p><%= html(ProcessUsers.getPasswordRulesToDisplay()) %></p>
<input type="submit" value="Save">
</form>
<form method="post" action="<%= html(fm(request, "Users")) %>">
<%= hidden(request, "Users") %>
<input type="hidden" name="request" value="cancel">
<input type="submit" value="Cancel">
</form>
<% foot(out, request); %>
