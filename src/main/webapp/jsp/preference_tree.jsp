<%--
  Preferences: the tree of the settings the user may set (session form "ConfigManager", FormConfig
  for the user: getHTMLTree(), HTML written by HTMLTree). The Preferences servlet names it URL_TREE
  ("/jsp/preference_tree.jsp", getTreeURL()); included by preference.jsp. chooseLink(link,
  'id<n>') opens the element (/servlet/Preferences?request=edit&userID&elementID=id<n>:
  preference_edit.jsp); toggleFolder(img) shows or hides a branch.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="com.galrotor.manager.web.auth.forms.FormConfig"
%><%@ include file="/jsp/include/admin.jspf"
%><%
    Object form = session.getAttribute("ConfigManager");
    FormConfig configForm = form instanceof FormConfig ? (FormConfig) form : null;
    head(out, request, "Preferences");
%>
<% if (configForm == null) { %>
<p>No user chosen.</p>
<% } else { %>
<script>
  var preferences = "<%= js(request.getContextPath() + "/servlet/Preferences?request=edit&userID=" + configForm.getUserId()) %>";
  function chooseLink(link, id) {
    location.href = preferences + "&elementID=" + encodeURIComponent(id)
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
<div id="preferenceTree">
<%= configForm.getHTMLTree() %>
</div>
<% } %>
<% foot(out, request); %>
