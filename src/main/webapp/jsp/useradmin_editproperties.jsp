<%--
  Users, edit the properties of the chosen user. Forwarded from ProcessUsers (URL_EDIT_PROPERTIES,
  "/jsp/useradmin_editproperties.jsp": request=edit&edit=1); included by useradmin.jsp for
  detailsFrame=edit (a save that failed). Posts request=save&save=1 with first_name, last_name,
  user_title, department, organization, country, user_email, address1, phone1, phone2, phone3,
  alternate_login, coremetrics_username, user_status, pw_expiration (fields the LDAP mapping makes
  read-only are shown read-only; the handler keeps their values); Cancel posts request=cancel.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="java.util.Map, com.galrotor.manager.web.auth.forms.FormUsers, com.galrotor.manager.web.auth.forms.FormLogin,
    com.galrotor.manager.web.auth.data.USMUser, com.galrotor.manager.web.auth.util.FormatData"
%><%@ include file="/jsp/include/admin.jspf"
%><%!
    private static String field(String label, String name, String value, Map readOnly) {
        boolean ro = readOnly != null && "readonly".equals(readOnly.get(name));
        return "<tr><th><label for=\"" + name + "\">" + html(label) + "</label></th><td><input type=\"text\" id=\"" + name
                + "\" name=\"" + name + "\" value=\"" + html(value) + "\"" + (ro ? " readonly" : "") + "></td></tr>\n";
    }
%><%
    FormUsers users = attr(session, FormUsers.SESSION_NAME, FormUsers.class);
    USMUser u = users == null ? null : users.getCurrentUser();
    boolean admin = FormLogin.isAdminUser(request);
    head(out, request, "Edit user");
%>
<%= message(users) %>
<% if (u == null) { %>
<p>No user chosen.</p>
<% } else {
    Map ro = FormatData.getReadOnlyFormFields(String.valueOf(2).equals(u.getSystemDefined()));
%>
<h2>Edit user <%= html(u.getUserLogin()) %></h2>
<form method="post" action="<%= html(fm(request, "Users")) %>" id="editUser">
<%= hidden(request, "Users") %>
<input type="hidden" name="request" value="save">
<input type="hidden" name="save" value="1">
<table>
<%= field("First name", "first_name", u.getFirstName(), ro) %>
<%= field("Last name", "last_name", u.getLastName(), ro) %>
<%= field("Title", "user_title", u.getUserTitle(), ro) %>
<%= field("Department", "department", u.getDepartment(), ro) %>
<%= field("Company", "organization", u.getOrganization(), ro) %>
<%= field("Country", "country", u.getCountry(), ro) %>
<%= field("E-mail", "user_email", u.getUserEmail(), ro) %>
<%= field("Address", "address1", u.getAddress1(), ro) %>
<%= field("Work phone", "phone1", u.getPhone1(), ro) %>
<%= field("Mobile phone", "phone2", u.getPhone2(), ro) %>
<%= field("Home phone", "phone3", u.getPhone3(), ro) %>
<% if (admin) { %>
<%= field("Alternate login", "alternate_login", u.getAlternateLogin(), ro) %>
<%= field("Digital Analytics user name", "coremetrics_username", u.getCoremetricsUsername(), null) %>
<%= field("Password expiration", "pw_expiration", FormatData.formatDateASMToScreen(u.getPwExpiration()), null) %>
<tr><th><label for="user_status">Status</label></th><td>
  <select id="user_status" name="user_status">
    <option value="1"<%= on("1".equals(u.getUserStatus()), "selected") %>>Active</option>
    <option value="2"<%= on("2".equals(u.getUserStatus()), "selected") %>>Disabled</option>
  </select></td></tr>
<% } %>
</table>
<input type="submit" value="Save">
</form>
<form method="post" action="<%= html(fm(request, "Users")) %>">
<%= hidden(request, "Users") %>
<input type="hidden" name="request" value="cancel">
<input type="submit" value="Cancel">
</form>
<% } %>
<% foot(out, request); %>
