<%--
  Preferences: edit the user's settings of the chosen element. Forwarded from the Preferences
  servlet (URL_EDIT, "/jsp/preference_edit.jsp": request=edit&userID&elementID=id<n>) with the
  session form "ConfigPropertiesManager" (FormConfigProperties for the user and element) and the
  request attributes isSuite/isAffinium (Boolean: the element is the suite's, where the time zone
  is set). Posts request=save to /servlet/Preferences with timeZone and the property fields
  (HTMLForm, named by property id); the servlet answers with a page for a hidden frame that calls
  control(result, message) in this page, which shows the message.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="java.util.TimeZone, java.util.Vector, com.galrotor.manager.web.auth.forms.FormConfigProperties,
    com.galrotor.manager.security.utils.UIUtil"
%><%@ include file="/jsp/include/admin.jspf"
%><%
    FormConfigProperties props = attr(session, "ConfigPropertiesManager", FormConfigProperties.class);
    boolean suite = Boolean.TRUE.equals(request.getAttribute("isSuite")) || Boolean.TRUE.equals(request.getAttribute("isAffinium"));
    String action = request.getContextPath() + "/servlet/Preferences";
    head(out, request, "Preferences");
%>
<script>
  function control(result, message) {
    document.getElementById("message").textContent = message ? message : result;
  }
</script>
<h1>Preferences</h1>
<p class="message" id="message"></p>
<% if (props == null || props.getElement() == null) { %>
<p>No settings chosen.</p>
<% } else { %>
<h2><%= html(props.getDisplayName()) %></h2>
<%  props.getHTMLFormHeader(out, html(action), "  "); %>
<input type="hidden" name="request" value="save">
<input type="hidden" name="userID" value="<%= props.getUserId() %>">
<input type="hidden" name="valid_token" value="<%= html(token(request)) %>">
<%  if (suite) {
        Vector<String> zones = UIUtil.getFilteredPreferenceTimeZones(); %>
<p><label for="timeZone">Time zone</label>
<select id="timeZone" name="timeZone">
  <option value="SERVER_DEFAULT">Server default (<%= html(TimeZone.getDefault().getID()) %>)</option>
<%      if (zones != null) for (String z : zones) { %>  <option value="<%= html(z) %>"><%= html(z) %></option>
<%      } %>
</select></p>
<%  } %>
<%  props.getHTMLFormBody(out, "  "); %>
<input type="submit" value="Save">
</form>
<% } %>
<iframe name="preferenceSave" title="save" style="display:none"></iframe>
<script>
  (function () {
    var f = document.forms[0];
    if (f) f.target = "preferenceSave";
  })();
</script>
<% foot(out, request); %>
