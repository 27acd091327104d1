/*
 * Answers the GrantGroupsToFunction request inside one transaction. It stores the function's
 * access map type, resolves the requesting user and clears the function's group mappings. Only
 * when the map type is "3" does it then write the new group mappings and their date. The XML
 * returned is built from whichever statement ran last, and any error rolls back and rethrows.
 */
package com.galrotor.manager.web.auth.server;

import com.galrotor.manager.web.auth.util.Configuration;
import com.pridaria.auth.dbaccess.DBConnection;
import com.pridaria.auth.dbaccess.DBConnector;
import com.pridaria.auth.dbaccess.SQLCaller;

import java.sql.Date;
import java.sql.ResultSet;
import java.util.HashMap;

public class ReqMapGroupsToFunction extends RequestInterface
{

    public ReqMapGroupsToFunction()
    {
        super("GrantGroupsToFunction");
    }

    public String process(HashMap parameters) throws Exception
    {
        SQLCaller _sqlCaller = new SQLCaller();
        _sqlCaller.setServer(Configuration.getDataSourceType());
        SQLResultToXML _xmlCreator = new SQLResultToXML();
        DBConnector connector = null;
        DBConnection conn = null;
        try
        {
            connector = new DBConnector();
            conn = connector.getConnection();
            // Auto-commit is turned off so the type change, the removal and the new mappings
            // commit together or not at all.
            conn.conn.setAutoCommit(false);
            String accessMapTypeStr = (String) parameters.get("access_map_type");
            boolean mapByGroups = false;
            // Only the exact string "3" selects group mapping; null or any other value leaves the
            // function with its group mappings removed and none added.
            if (accessMapTypeStr != null && accessMapTypeStr.equals("3"))
                mapByGroups = true;
            ResultSet rs = null;
            // The result is overwritten at once; only the statement's effect on the map type is
            // used.
            rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, "UpdateFunctionActionMapType", parameters);
            rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, "GetMapByID", parameters);
            String mapBy = null;
            if (rs == null || !rs.next())
                throw new AuthorizationException("Could not figure out who is making map request", CODE_ACCESS_MAP_FAILURE, getAction());
            mapBy = rs.getString("map_by");
            parameters.put("map_by", mapBy);
            // The removal runs whatever the map type, so earlier group mappings never survive this
            // request.
            rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, "RemoveGroupsFromGroupFunctionTable", parameters);
            if (mapByGroups)
            {
                parameters.put("map_date", new Date((new java.util.Date()).getTime()));
                // Runs the statement named by this request's action, GrantGroupsToFunction, with
                // map_by and map_date now in the parameters.
                rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, getAction(), parameters);
                rs = _sqlCaller.execute(Configuration.getApiXml(), conn.conn, "UpdateFunctionGroupMapDate", parameters);
            }
            // When mapByGroups is false, rs here is the result of the remove statement.
            _xmlCreator.init(rs);
            _xmlCreator.setRootName(getAction());
            String xmlString = _xmlCreator.getXML();
            conn.conn.commit();
            return xmlString;
        }
        catch (Exception e)
        {
            if (conn != null)
                conn.conn.rollback();
            throw e;
        }
        finally
        {
            if (conn != null && connector != null)
                connector.releaseConnection(conn);
            _sqlCaller.cleanUp();
        }
    }

}
