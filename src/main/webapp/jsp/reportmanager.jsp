<%--
  Reports on users and groups: the list of reports and reportmanager_welcome.jsp. Forwarded from
  ProcessReports (URL_CONTENT_FRAME, "/jsp/reportmanager.jsp": formName=Reports, request=load).
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ include file="/jsp/include/admin.jspf"
%><% head(out, request, "Reports"); %>
<h1>Reports</h1>
<p><a href="<%= request.getContextPath() %>/jsp/index.jsp">Main page</a></p>
<%@ include file="/jsp/include/report_links.jspf" %>
<jsp:include page="/jsp/reportmanager_welcome.jsp" flush="true"/>
<% foot(out, request); %>
