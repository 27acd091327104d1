<%--
  Licence error page: the licence filter (SuiteDelegatingFilterProxyImpl) sends requests here
  (also served as /servlet/count) when the product named by the parameter "product" has no valid
  licence.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false"
%><%@ include file="/WEB-INF/jspf/html.jspf"
%><% String product = request.getParameter("product"); %><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Platform - Licence</title>
<%@ include file="/WEB-INF/jspf/style.jspf" %>
</head>
<body>
<div class="box" id="licenseError">
  <h1>No valid licence</h1>
  <p class="error">No valid licence was found<%= product != null ? " for " + html(product) : "" %>.</p>
  <p>Ask your administrator to install a licence for this product.</p>
</div>
</body>
</html>
