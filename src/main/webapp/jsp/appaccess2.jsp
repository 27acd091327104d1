<%--
  Application access: the applications of the form (FormApps.getApps(); request=load&app_name
  opens one) beside appaccess_viewapp.jsp. Forwarded from ProcessApps (URL_CONTENT_FRAME2, "/jsp/appaccess2.jsp": after a save, a cancel of an edit).
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="com.galrotor.manager.web.auth.forms.FormApps, com.pridaria.auth.data.USMApplication"
%><%@ include file="/jsp/include/admin.jspf"
%><%
    FormApps apps = attr(session, "Apps", FormApps.class);
    USMApplication[] list = apps == null ? null : apps.getApps();
    head(out, request, "Application access");
%>
<h1>Application access</h1>
<p><a href="<%= request.getContextPath() %>/jsp/index.jsp">Main page</a></p>
<table>
<tr>
<td style="vertical-align:top">
<ul id="applications">
<% if (list != null) for (int i = 0; i < list.length; i++) { %>
  <li><a href="<%= html(fmLink(request, "Apps") + "&request=load&app_name=" + urlEnc(list[i].getAppName())) %>"><%= html(list[i].getDisplayName() != null ? list[i].getDisplayName() : list[i].getAppName()) %></a></li>
<% } %>
</ul>
</td>
<td style="vertical-align:top" id="details"><jsp:include page="/jsp/appaccess_viewapp.jsp" flush="true"/></td>
</tr>
</table>
<% foot(out, request); %>
