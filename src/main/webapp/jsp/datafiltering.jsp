<%--
  Data filters. Forwarded from ProcessDataFiltering (URL_GWT_APP_DATAFILTERING, "/jsp/datafiltering.jsp":
  formName=DataFiltering, for a user with the data filtering permission). Lists the data
  configurations (DataFilteringApi, the implementation behind /servlet/DataFiltering) and, for the
  one chosen (parameter dataConfigurationId), its data filters with their field constraints and
  the users and groups assigned to each filter. Read-only: filters and assignments are written by
  the applications and the data filter tools through the API.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
%><%@ page import="java.util.*, com.galrotor.management.server.datafiltering.DataFilteringApi,
    com.galrotor.management.common.datafiltering.objectmodel.DataConfiguration,
    com.galrotor.management.common.datafiltering.objectmodel.DataFilter,
    com.galrotor.management.common.datafiltering.objectmodel.FieldConstraint,
    com.galrotor.management.common.datafiltering.objectmodel.LogicalField,
    com.galrotor.management.common.objectsecurity.objectmodel.Assignment"
%><%@ include file="/jsp/include/admin.jspf"
%><%
    // one API object for the application: it keeps its database connection open once made
    DataFilteringApi api;
    synchronized (application) {
        api = (DataFilteringApi) application.getAttribute("jsp.datafiltering.DataFilteringApi");
        if (api == null) {
            api = new DataFilteringApi();
            application.setAttribute("jsp.datafiltering.DataFilteringApi", api);
        }
    }
    ArrayList configurations = api.getDataConfigurations();
    Long chosen = null;
    try {
        chosen = Long.valueOf(request.getParameter("dataConfigurationId"));
    } catch (NumberFormatException e) {
        chosen = null;
    }
    head(out, request, "Data filters");
%>
<h1>Data filters</h1>
<p><a href="<%= request.getContextPath() %>/jsp/index.jsp">Main page</a></p>
<h2>Data configurations</h2>
<ul id="dataConfigurations">
<% if (configurations != null) for (Object o : configurations) {
       DataConfiguration c = (DataConfiguration) o; %>
  <li><a href="<%= html(fm(request, "DataFiltering") + "&dataConfigurationId=" + c.getId()) %>"><%= c.getId() == (chosen == null ? -1L : chosen.longValue()) ? "<b>" + html(c.getName()) + "</b>" : html(c.getName()) %></a></li>
<% } %>
</ul>
<% if (chosen != null) {
       ArrayList filters = api.getDataFiltersForConfiguration(chosen);
       ArrayList assignments = api.getAssignmentsForConfiguration(chosen);
       Map<Long, String> fieldNames = new HashMap<Long, String>();
%>
<h2>Data filters</h2>
<table border="1" id="dataFilters">
<tr><th>Filter</th><th>Field constraints</th><th>Assigned to</th></tr>
<%     if (filters != null) for (Object o : filters) {
           DataFilter f = (DataFilter) o; %>
<tr>
  <td><%= f.getId() %></td>
  <td><%
           ArrayList constraints = f.getFieldConstraints();
           if (constraints != null) for (Object k : constraints) {
               FieldConstraint fc = (FieldConstraint) k;
               String field = fieldNames.get(fc.getLogicalFieldId());
               if (field == null) {
                   ArrayList ids = new ArrayList();
                   ids.add(Long.valueOf(fc.getLogicalFieldId()));
                   ArrayList found = api.getLogicalFieldsById(ids);
                   field = found == null || found.isEmpty() ? String.valueOf(fc.getLogicalFieldId()) : ((LogicalField) found.get(0)).getName();
                   fieldNames.put(fc.getLogicalFieldId(), field);
               } %><%= html(field) %> = <%= html(fc.getExpression()) %><br><%
           } %></td>
  <td><%
           if (assignments != null) for (Object a : assignments) {
               Assignment as = (Assignment) a;
               if (as.getDataObjectId() == f.getId()) { %><%= as.getPrincipalType() == 1 ? "user " : as.getPrincipalType() == 2 ? "group " : "role " %><%= as.getPrincipalId() %><br><% }
           } %></td>
</tr>
<%     } %>
</table>
<% } %>
<% foot(out, request); %>
