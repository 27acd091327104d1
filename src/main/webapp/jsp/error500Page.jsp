<%--
  Shown when a form handler meets a request it cannot serve (ProcessBase.URL_ERROR_PAGE,
  "/jsp/error500Page.jsp": an unknown edit or save mode, an invalid referer). Status 500.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ include file="/jsp/include/admin.jspf"
%><% response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR); head(out, request, "Error"); %>
<h1>Error</h1>
<p>The request could not be processed.</p>
<p><a href="<%= request.getContextPath() %>/jsp/index.jsp">Main page</a></p>
<% foot(out, request); %>
