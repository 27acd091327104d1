<%--
  SAML: posts the SAML request that SAMLWebAuthentication put in the request to the identity
  provider's URL (request attribute "IdPURL"), under the configured parameter name.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false"
%><%@ page import="com.galrotor.manager.security.saml.SAMLUtil,com.galrotor.manager.security.saml.SAMLWebAuthentication"
%><%@ include file="/WEB-INF/jspf/html.jspf"
%><% String param = SAMLUtil.getConfiguredParamater(SAMLWebAuthentication.PROP_SAML_REQUEST); %><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Platform - Single sign-on</title>
</head>
<body onload="document.forms[0].submit()">
<form method="post" action="<%= html(request.getAttribute(SAMLWebAuthentication.PROP_IDP_URL)) %>">
  <input type="hidden" name="<%= html(param) %>" value="<%= html(request.getAttribute(param)) %>">
  <noscript><input type="submit" value="Continue"></noscript>
</form>
</body>
</html>
