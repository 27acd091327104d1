<%--
  Groups: the tree beside groupmanager_editproperties.jsp. Forwarded from ProcessGroups
  (URL_CONTENT_FRAME4, "/jsp/groupmanager4.jsp": properties the handler refused).
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ include file="/jsp/include/admin.jspf"
%><% head(out, request, "Groups"); %>
<h1>Groups</h1>
<p><a href="<%= request.getContextPath() %>/jsp/index.jsp">Main page</a></p>
<table>
<tr>
<td style="vertical-align:top"><jsp:include page="/jsp/groupmanager_tree.jsp" flush="true"/></td>
<td style="vertical-align:top" id="details"><jsp:include page="/jsp/groupmanager_editproperties.jsp" flush="true"/></td>
</tr>
</table>
<% foot(out, request); %>
