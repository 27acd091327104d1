<%--
  Users (ProcessUsers, formName=Users): the page of users (search, sort, pages of 25) beside the
  details of the chosen user. Forwarded from ProcessUsers (URL_DEFAULT_PAGE / URL_CONTENT_FRAME,
  "/jsp/useradmin.jsp", also with ?detailsFrame=...&noLoadList=true). The request attribute or
  parameter detailsFrame picks the details part: view, new, edit, permissions; none: welcome.
  Reads the session form "Users" (FormUsers).
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="com.galrotor.manager.web.auth.forms.FormUsers, com.galrotor.manager.web.auth.data.USMUser"
%><%@ include file="/jsp/include/admin.jspf"
%><%
    FormUsers users = attr(session, FormUsers.SESSION_NAME, FormUsers.class);
    String details = (String) request.getAttribute("detailsFrame");
    if (details == null) details = request.getParameter("detailsFrame");
    if (details == null && users != null && users.getCurrentUser() != null && "cancel".equals(request.getParameter("request"))) {
        // a cancelled edit comes back to the user it started from
        details = "view";
    }
    String detailsPage = "/jsp/useradmin_welcome.jsp";
    if ("view".equals(details)) detailsPage = "/jsp/useradmin_viewuser.jsp";
    else if ("new".equals(details)) detailsPage = "/jsp/useradmin_newproperties.jsp";
    else if ("edit".equals(details)) detailsPage = "/jsp/useradmin_editproperties.jsp";
    else if ("permissions".equals(details)) detailsPage = "/jsp/useradmin_editpermissions.jsp";
    String base = fm(request, "Users");
    head(out, request, "Users");
%>
<h1>Users</h1>
<p><a href="<%= request.getContextPath() %>/jsp/index.jsp">Main page</a></p>
<table>
<tr><td style="vertical-align:top">
<div id="userList">
<form method="get" action="<%= html(request.getContextPath() + "/servlet/com.galrotor.manager.web.auth.server.FormManager") %>">
  <%= hidden(request, "Users") %>
  <input type="text" name="searchText" value="<%= html(users == null ? null : users.getSearchText()) %>">
  <input type="submit" value="Search">
</form>
<form method="post" action="<%= html(base) %>">
  <%= hidden(request, "Users") %>
  <input type="hidden" name="request" value="edit">
  <input type="hidden" name="edit" value="4">
  <input type="submit" value="New user">
</form>
<%
    USMUser[] list = users == null ? null : users.getUserInfo();
    String listQuery = "";
    if (users != null) {
        listQuery = (users.getSortProperty() == null || users.getSortProperty().length() == 0 ? ""
                : "&sort=" + urlEnc(users.getSortProperty()) + "&desc=" + users.isDesc())
                + (users.getSearchText() == null || users.getSearchText().length() == 0 ? "" : "&searchText=" + urlEnc(users.getSearchText()));
    }
%>
<table border="1">
<tr>
  <th><a href="<%= html(base + "&sort=name&desc=" + (users != null && "name".equals(users.getSortProperty()) && !users.isDesc())) %>">Login</a></th>
  <th>Name</th>
</tr>
<%
    if (list != null) {
        for (int i = 0; i < list.length; i++) {
            USMUser u = list[i];
            boolean current = users.getCurrentUser() != null && u.getUserId().equals(users.getCurrentUser().getUserId());
%>
<tr<%= current ? " class=\"current\"" : "" %>>
  <td><a href="<%= html(base + "&user_id=" + urlEnc(u.getUserId()) + "&page=" + users.getPage() + listQuery) %>"><%= current ? "<b>" + html(u.getUserLogin()) + "</b>" : html(u.getUserLogin()) %></a></td>
  <td><%= html(u.getFirstName()) %> <%= html(u.getLastName()) %></td>
</tr>
<%
        }
    }
%>
</table>
<% if (users != null && users.getTotalPages() > 1) { %>
<p>Page:
<%  for (int p = 1; p <= users.getTotalPages(); p++) { %>
  <% if (p == users.getPage()) { %><b><%= p %></b><% } else { %><a href="<%= html(base + "&page=" + p + listQuery) %>"><%= p %></a><% } %>
<%  } %>
</p>
<% } %>
</div>
</td>
<td style="vertical-align:top" id="details">
<jsp:include page="<%= detailsPage %>" flush="true"/>
</td>
</tr>
</table>
<% foot(out, request); %>
