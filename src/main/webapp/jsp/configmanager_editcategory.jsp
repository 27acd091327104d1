<%--
  Configuration: edit the settings of the chosen element, or for a template create a new element
  from it. Forwarded from ProcessConfig (URL_EDIT_PROPERTIES, "/jsp/configmanager_editcategory.jsp":
  request=edit, request=load of a template, a save the handler refused). Reads the session form
  "ConfigPropertiesManager" (FormConfigProperties); the form head and fields are written by
  getHTMLFormHeader/getHTMLFormBody (HTMLForm: parentKey and one field per property, named by its
  id, refilled from this request after a refused save). Posts request=save, with create = the new
  name for a template; Cancel loads the element again (request=load&elem=id<n>).
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="com.galrotor.manager.web.auth.forms.FormConfigProperties,
    com.galrotor.manager.configuration.datamodel.ConfigurationElement"
%><%@ include file="/jsp/include/admin.jspf"
%><%
    FormConfigProperties props = attr(session, "ConfigPropertiesManager", FormConfigProperties.class);
    ConfigurationElement element = props == null ? null : props.getElement();
    head(out, request, "Configuration");
%>
<h1>Configuration</h1>
<p><a href="<%= html(fm(request, "ConfigManager")) %>">Configuration tree</a></p>
<%= message(props) %>
<% if (element == null) { %>
<p>No element chosen.</p>
<% } else { %>
<h2 id="elementName"><%= html(element.isTemplate() ? "New element from " + props.getDisplayName() : props.getDisplayName()) %></h2>
<p><%= html(props.getPath()) %></p>
<%  props.getHTMLFormHeader(out, html(fm(request, "ConfigManager") + "&request=save"), "  "); %>
<%= hidden(request, "ConfigManager") %>
<input type="hidden" name="request" value="save">
<%  if (element.isTemplate()) { %>
<p><label for="create">Name</label>
<input type="text" id="create" name="create" maxlength="64" value="<%= html(request.getParameter("create")) %>"></p>
<%  } %>
<%  props.getHTMLFormBody(request.getParameter("parentKey") != null ? request : null, out, "  "); %>
<input type="submit" value="Save">
</form>
<%  if (!element.isTemplate()) { %>
<form method="post" action="<%= html(fm(request, "ConfigManager")) %>">
<%= hidden(request, "ConfigManager") %>
<input type="hidden" name="request" value="load">
<input type="hidden" name="elem" value="id<%= props.getElementId() %>">
<input type="submit" value="Cancel">
</form>
<%  } %>
<% } %>
<% foot(out, request); %>
