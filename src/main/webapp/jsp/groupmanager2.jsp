<%--
  Groups: the tree beside groupmanager_viewgroup.jsp. Forwarded from ProcessGroups
  (URL_CONTENT_FRAME2, "/jsp/groupmanager2.jsp": a group chosen (group_id), after its properties or
  roles are saved).
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ include file="/jsp/include/admin.jspf"
%><% head(out, request, "Groups"); %>
<h1>Groups</h1>
<p><a href="<%= request.getContextPath() %>/jsp/index.jsp">Main page</a></p>
<table>
<tr>
<td style="vertical-align:top"><jsp:include page="/jsp/groupmanager_tree.jsp" flush="true"/></td>
<td style="vertical-align:top" id="details"><jsp:include page="/jsp/groupmanager_viewgroup.jsp" flush="true"/></td>
</tr>
</table>
<% foot(out, request); %>
