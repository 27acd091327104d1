<%--
  Digital Analytics sign-on: posts the signed sign-on parameters of the signed-in user
  (SSOHelper.getSignOnParamMap: clientId, timestamp, username, locale, authsrc, token) and the
  request parameters named "cmpost_<name>" (passed on as <name>, SSOHelper.getNonSignOnParamMap)
  to the configured analytics server URL (ConfigHelper.getAnalyticsServerURL). Reached through
  SuiteSignOn, which lists "/coremetrics/cm_sso.jsp" among the targets that skip the mode check.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false"
%><%@ page import="java.util.Map,com.galrotor.coremetrics.integration.ConfigHelper,com.galrotor.coremetrics.integration.SSOHelper,com.galrotor.coremetrics.integration.SSOParams"
%><%@ include file="/WEB-INF/jspf/html.jspf"
%><%
    response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, private");
    response.setHeader("Pragma", "no-cache");
    response.setDateHeader("Expires", 0);
    String problem = null;
    String serverUrl = null;
    Map<String, String> signOn = null;
    Map<String, String[]> extra = null;
    try {
        if (!ConfigHelper.getInstance().isIntegrationEnabled()) {
            problem = "The Digital Analytics integration is not enabled.";
        } else {
            serverUrl = ConfigHelper.getInstance().getAnalyticsServerURL();
            if (serverUrl == null || serverUrl.trim().length() == 0) {
                problem = "No Digital Analytics server URL is configured.";
            } else {
                signOn = SSOHelper.getInstance().getSignOnParamMap();
                if (signOn.get(SSOParams.SSO_TOKEN_PARAM_NAME) == null) {
                    problem = "The sign-on information could not be made.";
                } else {
                    extra = SSOHelper.getInstance().getNonSignOnParamMap(request);
                }
            }
        }
    } catch (Exception e) {
        problem = "The Digital Analytics configuration could not be read: " + e.getMessage();
    }
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Platform - Digital Analytics</title>
</head>
<% if (problem != null) { %>
<body>
<h1>Digital Analytics</h1>
<p><%= html(problem) %></p>
</body>
<% } else { %>
<body onload="document.forms[0].submit()">
<form method="post" action="<%= html(serverUrl.trim()) %>">
<%  for (Map.Entry<String, String> p : signOn.entrySet()) { %>
  <input type="hidden" name="<%= html(p.getKey()) %>" value="<%= html(p.getValue()) %>">
<%  }
    for (Map.Entry<String, String[]> p : extra.entrySet()) {
        for (String v : p.getValue()) { %>
  <input type="hidden" name="<%= html(p.getKey()) %>" value="<%= html(v) %>">
<%      }
    } %>
  <noscript><input type="submit" value="Continue"></noscript>
</form>
</body>
<% } %>
</html>
