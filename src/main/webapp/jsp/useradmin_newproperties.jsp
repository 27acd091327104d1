<%--
  Users, a new user. Included by useradmin.jsp for detailsFrame=new (ProcessUsers, request=edit&edit=4
  and a new user the handler refused); ProcessUsers also names it URL_EDIT_BLANK
  ("/jsp/useradmin_newproperties.jsp"). Posts request=save&save=4 with user_login, password,
  first_name, last_name, user_title, department, organization, country, user_email, address1,
  phone1, phone2, phone3, alternate_login, user_status and, when there are several partitions,
  partition_id; Cancel posts request=cancel.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="java.util.List, com.galrotor.manager.web.auth.forms.FormUsers, com.galrotor.manager.web.auth.forms.ProcessUsers,
    com.galrotor.manager.web.auth.data.USMUser, com.galrotor.manager.security.RoleManager, com.galrotor.manager.security.datamodel.Role,
    com.galrotor.manager.security.utils.UIUtil"
%><%@ include file="/jsp/include/admin.jspf"
%><%!
    private static String field(String label, String name, String value, String type) {
        return "<tr><th><label for=\"" + name + "\">" + html(label) + "</label></th><td><input type=\"" + type + "\" id=\"" + name
                + "\" name=\"" + name + "\" value=\"" + html(value) + "\"></td></tr>\n";
    }
%><%
    FormUsers users = attr(session, FormUsers.SESSION_NAME, FormUsers.class);
    // after a refused save the handler keeps the values entered on the form's current user
    USMUser u = users == null ? null : users.getCurrentUser();
    if (u == null) u = new USMUser();
    head(out, request, "New user");
%>
<%= message(users) %>
<h2>New user</h2>
<form method="post" action="<%= html(fm(request, "Users")) %>" id="newUser">
<%= hidden(request, "Users") %>
<input type="hidden" name="request" value="save">
<input type="hidden" name="save" value="4">
<table>
<%= field("Login", "user_login", u.getUserLogin(), "text") %>
<%= field("Password", "password", "", "password") %>
<%= field("First name", "first_name", u.getFirstName(), "text") %>
<%= field("Last name", "last_name", u.getLastName(), "text") %>
<%= field("Title", "user_title", u.getUserTitle(), "text") %>
<%= field("Department", "department", u.getDepartment(), "text") %>
<%= field("Company", "organization", u.getOrganization(), "text") %>
<%= field("Country", "country", u.getCountry(), "text") %>
<%= field("E-mail", "user_email", u.getUserEmail(), "text") %>
<%= field("Address", "address1", u.getAddress1(), "text") %>
<%= field("Work phone", "phone1", u.getPhone1(), "text") %>
<%= field("Mobile phone", "phone2", u.getPhone2(), "text") %>
<%= field("Home phone", "phone3", u.getPhone3(), "text") %>
<%= field("Alternate login", "alternate_login", u.getAlternateLogin(), "text") %>
<tr><th><label for="user_status">Status</label></th><td>
  <select id="user_status" name="user_status">
    <option value="1">Active</option>
    <option value="2"<%= on("2".equals(u.getUserStatus()), "selected") %>>Disabled</option>
  </select></td></tr>
<%
    List partitions = null;
    try {
        // the partitions (roles of type 100) the signed-in user may see, as ProcessGroups lists them
        partitions = RoleManager.getInstance().getAllRolesForType(100);
        UIUtil.filterVisiblePartitions(partitions);
    } catch (Exception e) {
        partitions = null;
    }
    if (partitions != null && partitions.size() > 1) {
%>
<tr><th><label for="partition_id">Partition</label></th><td>
  <select id="partition_id" name="partition_id">
<%      for (Object o : partitions) { Role p = (Role) o; %>
    <option value="<%= p.getId() %>"<%= on(String.valueOf(p.getId()).equals(u.getPartitionId()), "selected") %>><%= html(p.getName()) %></option>
<%      } %>
  </select></td></tr>
<%  } %>
</table>
<p><%= html(ProcessUsers.getPasswordRulesToDisplay()) %></p>
<input type="submit" value="Save">
</form>
<form method="post" action="<%= html(fm(request, "Users")) %>">
<%= hidden(request, "Users") %>
<input type="hidden" name="request" value="cancel">
<input type="submit" value="Cancel">
</form>
<% foot(out, request); %>
