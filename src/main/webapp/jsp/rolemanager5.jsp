<%--
  Roles and permissions: the tree beside rolemanager_edituserbygroup.jsp. Forwarded from
  ProcessRoles (URL_CONTENT_FRAME5, "/jsp/rolemanager5.jsp": a change of members the handler
  refused).
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ include file="/jsp/include/admin.jspf"
%><% head(out, request, "Roles and permissions"); %>
<h1>Roles and permissions</h1>
<p><a href="<%= request.getContextPath() %>/jsp/index.jsp">Main page</a></p>
<table>
<tr>
<td style="vertical-align:top"><jsp:include page="/jsp/rolemanager_tree.jsp" flush="true"/></td>
<td style="vertical-align:top" id="details"><jsp:include page="/jsp/rolemanager_edituserbygroup.jsp" flush="true"/></td>
</tr>
</table>
<% foot(out, request); %>
