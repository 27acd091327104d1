<%--
  Dashboard portlet wrapper (PortletDTO.getDecodeURL, DashboardConstants.IFRAME_PORTLET_PAGE_NAME):
  /dashboard/jsp/IframePortlet.jsp?portletID=<id>&portletURL=<source URL>. The source URL is appended
  to the address without encoding, so its own query parameters arrive as parameters of this page:
  the address is taken whole from the query string, everything after "portletURL=". Only http and
  https addresses, and paths on this server, are shown.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false"
%><%@ include file="/WEB-INF/jspf/html.jspf"
%><%
    String query = request.getQueryString();
    String source = null;
    if (query != null) {
        int at = query.startsWith("portletURL=") ? 0 : query.indexOf("&portletURL=") + 1;
        if (at > 0 || query.startsWith("portletURL=")) {
            source = query.substring(at + "portletURL=".length());
        }
    }
    String lower = source == null ? "" : source.toLowerCase();
    boolean valid = lower.startsWith("http://") || lower.startsWith("https://")
            || (lower.startsWith("/") && !lower.startsWith("//"));
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Platform - Portlet</title>
<style>html, body { margin: 0; height: 100%; } iframe { width: 100%; height: 100%; border: 0; display: block; }</style>
</head>
<body>
<% if (valid) { %>
<iframe id="portlet<%= html(request.getParameter("portletID")) %>" src="<%= html(source) %>" title="Portlet"></iframe>
<% } else { %>
<p>No portlet address given.</p>
<% } %>
</body>
</html>
