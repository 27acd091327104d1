<%--
  Suite sign-on poster, forwarded to by SuiteSignOn (/suiteSignOn?target=...). Request attributes
  set there: sso_param (the address to go to), isLocalRedirect, skip, perform_mode_check,
  std_mode_target, std_mode_refresh_url, non_std_mode_refresh_url and, for a target outside this
  application, sso_username, sso_token and sso_sessionid. sso_param and the sso_* values come
  JavaScript-escaped, so they are written into the script as string literals only.
  A local target is opened as it is. Another application's target gets a form posted to it with
  the sign-on token in "token", the user name in "username" (the parameters the receiving sign-on
  filters read) and the session id of this application in "sso_sessionid".
  When the mode check is asked for, the target is no skip target and its rendering mode differs
  from this application's, the whole window goes to the main page of that mode instead
  (std_mode_refresh_url / non_std_mode_refresh_url), which opens the target itself.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false"
%><%@ page import="com.galrotor.manager.common.ApplicationEnum"
%><%!
    /** value as the content of a JavaScript string literal inside a script element. */
    private static String js(Object value) {
        if (value == null) return "";
        String s = value.toString();
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&' || c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** An attribute set by SuiteSignOn that is already JavaScript-escaped; "" when absent. */
    private static String escaped(javax.servlet.ServletRequest request, String name) {
        Object value = request.getAttribute(name);
        return value == null ? "" : value.toString();
    }

    private static boolean flag(javax.servlet.ServletRequest request, String name) {
        return Boolean.TRUE.equals(request.getAttribute(name));
    }
%><%
    response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate, private");
    response.setHeader("Pragma", "no-cache");
    response.setDateHeader("Expires", 0);
    boolean local = flag(request, "isLocalRedirect");
    boolean standardTarget = flag(request, "std_mode_target");
    boolean switchMode = flag(request, "perform_mode_check") && !flag(request, "skip")
            && standardTarget == ApplicationEnum.Manager.isLegacyRenderingMode();
    Object refreshUrl = request.getAttribute(standardTarget ? "std_mode_refresh_url" : "non_std_mode_refresh_url");
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Platform - Signing on</title>
</head>
<body>
<form id="ssoForm" method="post" action=""></form>
<noscript><p>This page needs JavaScript to sign you on.</p></noscript>
<script>
(function () {
<% if (switchMode && refreshUrl != null) { %>
    window.top.location.href = '<%= js(refreshUrl) %>';
<% } else if (local) { %>
    window.location.replace('<%= escaped(request, "sso_param") %>');
<% } else { %>
    var form = document.getElementById('ssoForm');
    function field(name, value) {
        var input = document.createElement('input');
        input.type = 'hidden';
        input.name = name;
        input.value = value;
        form.appendChild(input);
    }
    form.action = '<%= escaped(request, "sso_param") %>';
    field('username', '<%= escaped(request, "sso_username") %>');
<%  if (request.getAttribute("sso_token") != null) { %>
    field('token', '<%= escaped(request, "sso_token") %>');
<%  } %>
    field('sso_sessionid', '<%= escaped(request, "sso_sessionid") %>');
    form.submit();
<% } %>
})();
</script>
</body>
</html>
