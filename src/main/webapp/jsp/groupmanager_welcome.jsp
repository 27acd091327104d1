<%--
  Groups, nothing chosen: the form's message and the way to a new top-level group. ProcessGroups
  names it URL_WELCOME ("/jsp/groupmanager_welcome.jsp"); included by groupmanager.jsp. New group
  posts request=edit&edit=4.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="com.galrotor.manager.web.auth.forms.FormGroups"
%><%@ include file="/jsp/include/admin.jspf"
%><%
    FormGroups groups = attr(session, "Groups", FormGroups.class);
    head(out, request, "Groups");
%>
<%= message(groups) %>
<p>Choose a group in the tree, or create a new top-level group.</p>
<form method="post" action="<%= html(fm(request, "Groups")) %>">
<%= hidden(request, "Groups") %>
<input type="hidden" name="request" value="edit">
<input type="hidden" name="edit" value="4">
<input type="submit" value="New group">
</form>
<% foot(out, request); %>
