<%--
  Extensions. Forwarded from ProcessExtensions (EXTENSIONS, "/jsp/extensions.jsp":
  formName=Extensions). The session form "Extensions" (FormExtensions) carries no data beyond its
  message; the page shows it and leads back to the main page.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="com.galrotor.manager.web.auth.forms.FormExtensions"
%><%@ include file="/jsp/include/admin.jspf"
%><%
    FormExtensions extensions = attr(session, FormExtensions.SESSION_NAME, FormExtensions.class);
    head(out, request, "Extensions");
%>
<h1>Extensions</h1>
<%= message(extensions) %>
<p><a href="<%= request.getContextPath() %>/jsp/index.jsp">Main page</a></p>
<% foot(out, request); %>
