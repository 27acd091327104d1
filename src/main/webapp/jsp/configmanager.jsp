<%--
  Configuration: the tree of the configuration elements (FormConfig.getHTMLTree(), HTML written by
  HTMLTree). Forwarded from ProcessConfig (URL_WELCOME, "/jsp/configmanager.jsp":
  formName=ConfigManager with no request, request=tree or request=new, optionally path=<element
  path> whose element becomes the session attribute "element_id"). Reads the session form
  "ConfigManager" (FormConfig). The tree calls chooseLink(link, 'id<element id>'), which loads the
  element (request=load&elem=id<n>: configmanager_viewcategory.jsp or, for a template,
  configmanager_editcategory.jsp), and toggleFolder(img), which shows or hides a branch.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="com.galrotor.manager.web.auth.forms.FormConfig"
%><%@ include file="/jsp/include/admin.jspf"
%><%
    FormConfig configForm = attr(session, "ConfigManager", FormConfig.class);
    String elementId = (String) session.getAttribute("element_id");
    head(out, request, "Configuration");
%>
<script>
  var configManager = "<%= js(fm(request, "ConfigManager")) %>";
  function chooseLink(link, id) {
    location.href = configManager + "&request=load&elem=" + encodeURIComponent(id)
        + "&valid_token=" + encodeURIComponent("<%= js(token(request)) %>");
  }
  function toggleFolder(img) {
    var item = img.parentNode.parentNode;
    for (var child = item.firstChild; child; child = child.nextSibling) {
      if (child.nodeName === "UL") {
        var hide = child.style.display !== "none";
        child.style.display = hide ? "none" : "";
        img.src = img.src.replace(hide ? "tree_expanded" : "tree_collapsed", hide ? "tree_collapsed" : "tree_expanded");
      }
    }
  }
</script>
<h1>Configuration</h1>
<p><a href="<%= request.getContextPath() %>/jsp/index.jsp">Main page</a></p>
<%= message(configForm) %>
<% if (elementId != null && request.getParameter("path") != null) { %>
<p><a href="<%= html(fmLink(request, "ConfigManager") + "&request=load&elem=" + urlEnc(elementId)) %>">Open <%= html(request.getParameter("path")) %></a></p>
<% } %>
<div id="configTree">
<%= configForm == null ? "" : configForm.getHTMLTree() %>
</div>
<% foot(out, request); %>
