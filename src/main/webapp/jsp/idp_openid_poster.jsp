<%--
  OpenID Connect: sends the user to the sign-in of OIDCAuthenticationFilter (WEB-INF/manager-security.xml),
  which goes on to the identity provider of the configuration.
--%><%@ page session="false"
%><% response.sendRedirect(request.getContextPath() + "/openid_connect_login"); %>
