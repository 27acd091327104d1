<%--
  Users, an administrator sets a new password for the chosen user. Forwarded from ProcessUsers
  (URL_EDIT_PASSWORD, "/jsp/useradmin_resetpassword.jsp": request=edit&edit=3, and a refused save).
  Posts request=save&save=3 with new_password; Cancel posts request=cancel.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="com.galrotor.manager.web.auth.forms.FormUsers, com.galrotor.manager.web.auth.forms.ProcessUsers,
    com.galrotor.manager.web.auth.data.USMUser"
%><%@ include file="/jsp/include/admin.jspf"
%><%
    FormUsers users = attr(session, FormUsers.SESSION_NAME, FormUsers.class);
    USMUser u = users == null ? null : users.getCurrentUser();
    head(out, request, "Reset password");
%>
<%= message(users) %>
<% if (u == null) { %>
<p>No user chosen.</p>
<% } else { %>
<h2>Reset the password of <%= html(u.getUserLogin()) %></h2>
<form method="post" action="<%= html(fm(request, "Users")) %>" id="resetPassword">
<%= hidden(request, "Users") %>
<input type="hidden" name="request" value="save">
<input type="hidden" name="save" value="3">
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
<% } %>
<% foot(out, request); %>
