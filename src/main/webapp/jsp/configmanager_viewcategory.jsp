<%--
  Configuration: the properties of the chosen element (FormConfigProperties.getHTMLDisplay, HTML
  written by HTMLDisplay). Forwarded from ProcessConfig (URL_VIEW_PROPERTIES,
  "/jsp/configmanager_viewcategory.jsp": request=load of an element that is not a template, after
  a save or delete). Reads the session form "ConfigPropertiesManager" (FormConfigProperties).
  Edit posts request=edit&elem=<the element's path> (the handler checks it against the form);
  Delete posts request=delete (for an element that may be removed).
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
<h2 id="elementName"><%= html(props.getDisplayName()) %></h2>
<p><%= html(props.getPath()) %></p>
<div id="properties">
<%  props.getHTMLDisplay(out, "  "); %>
</div>
<form method="post" style="display:inline" action="<%= html(fm(request, "ConfigManager")) %>">
<%= hidden(request, "ConfigManager") %>
<input type="hidden" name="request" value="edit">
<input type="hidden" name="elem" value="<%= html(props.getPath()) %>">
<input type="submit" value="Edit settings">
</form>
<%  if (element.isRemovable()) { %>
<form method="post" style="display:inline" action="<%= html(fm(request, "ConfigManager")) %>">
<%= hidden(request, "ConfigManager") %>
<input type="hidden" name="request" value="delete">
<input type="submit" value="Delete">
</form>
<%  } %>
<% } %>
<% foot(out, request); %>
