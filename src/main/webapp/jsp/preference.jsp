<%--
  Preferences of a user: the banner, the tree of the settings a user may set for himself and
  configmanager_welcome.jsp. Forwarded from the Preferences servlet (URL_POPUP, "/jsp/preference.jsp":
  /servlet/Preferences?request=load&userID=<user id>), with the session form "ConfigManager"
  (FormConfig for that user).
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ include file="/jsp/include/admin.jspf"
%><% head(out, request, "Preferences"); %>
<jsp:include page="/jsp/preference_banner.jsp" flush="true"/>
<table>
<tr>
<td style="vertical-align:top"><jsp:include page="/jsp/preference_tree.jsp" flush="true"/></td>
<td style="vertical-align:top" id="details"><jsp:include page="/jsp/configmanager_welcome.jsp" flush="true"/></td>
</tr>
</table>
<% foot(out, request); %>
